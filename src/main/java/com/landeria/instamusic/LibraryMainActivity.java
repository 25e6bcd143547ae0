/*
 * Builds the top-level library with no filter: an optional debug page, then songs, albums,
 * artists, genres and playlists from the shared adapter helper. The header is reset to the main
 * library string, since the base class already falls back to it when no item is passed. A message
 * dialog is created and shown on every load. Because onActivityResult reruns onCreate after a
 * settings change, the dialog appears again then.
 */
package com.landeria.instamusic;

import com.landeria.instamusic.metro.helper.MetroAdapterHelper;
import com.landeria.instamusic.metro.view.MetroListView;
import com.landeria.instamusic.util.controller.PreferenceController;
import com.landeria.instamusic.view.dialog.MessageDialog;

public class LibraryMainActivity extends LibraryActivity {
	@Override
	protected void onLoad() {
		super.setDebugInfo(this.getClass().getSimpleName());
		super.onLoad();

		// Calls the String overload, so this sets the header view rather than the window title.
		super.setTitle(getResources().getString(R.string.library_main_header));

		PreferenceController preferenceController = new PreferenceController(
				this);
		MessageDialog messageDialog = new MessageDialog(this);
		messageDialog.show();
		// When the DEBUG_MODE preference is on, the debug page is added before the others and
		// becomes the first tab. When it is off, songs come first.
		if (preferenceController.getBoolean("DEBUG_MODE")) {
			MetroListView debugList = new MetroListView(this);
			debugList
					.setTitle(getResources().getString(R.string.library_page_debugs));
			debugList.setOnItemClickListener(super.getOnItemClickListener());
			debugList.setAdapter(super.getAdapterHelper().createAdapter(
					MetroAdapterHelper.Type.DEBUG));
			super.getViewPager().addPage(debugList.getTitle(), debugList);
		}

		MetroListView songList = new MetroListView(this);
		songList.setTitle(getResources().getString(R.string.library_page_songs));
		songList.setOnItemClickListener(super.getOnItemClickListener());
		// The single-argument createAdapter applies no filter, so each list covers the whole
		// library.
		songList.setAdapter(super.getAdapterHelper().createAdapter(
				MetroAdapterHelper.Type.SONG));
		super.getViewPager().addPage(songList.getTitle(), songList);

		MetroListView albumList = new MetroListView(this);
		albumList.setTitle(getResources().getString(R.string.library_page_albums));
		albumList.setOnItemClickListener(super.getOnItemClickListener());
		albumList.setAdapter(super.getAdapterHelper().createAdapter(
				MetroAdapterHelper.Type.ALBUM));
		super.getViewPager().addPage(albumList.getTitle(), albumList);

		MetroListView artistList = new MetroListView(this);
		artistList.setTitle(getResources().getString(
				R.string.library_page_artists));
		artistList.setOnItemClickListener(super.getOnItemClickListener());
		artistList.setAdapter(super.getAdapterHelper().createAdapter(
				MetroAdapterHelper.Type.ARTIST));
		super.getViewPager().addPage(artistList.getTitle(), artistList);

		MetroListView genreList = new MetroListView(this);
		genreList.setTitle(getResources().getString(R.string.library_page_genres));
		genreList.setOnItemClickListener(super.getOnItemClickListener());
		genreList.setAdapter(super.getAdapterHelper().createAdapter(
				MetroAdapterHelper.Type.GENRE));
		// Genre and playlist items lead to pages that filter by the item's id.
		super.getViewPager().addPage(genreList.getTitle(), genreList);

		MetroListView playlistList = new MetroListView(this);
		playlistList
				.setTitle(getResources().getString(R.string.library_page_playlists));
		playlistList.setOnItemClickListener(super.getOnItemClickListener());
		playlistList.setAdapter(super.getAdapterHelper().createAdapter(
				MetroAdapterHelper.Type.PLAYLIST));
		super.getViewPager().addPage(playlistList.getTitle(), playlistList);
	}
}
