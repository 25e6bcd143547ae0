/*
 * Shows one album as two pages: its songs, then the artists on that album. The song adapter is
 * built directly with a SongLoader filtered by album name, ordered by track and showing track
 * numbers. The artist page comes from the shared adapter helper with the same album filter.
 */
package com.landeria.instamusic;

import com.landeria.instamusic.media.Filter;
import com.landeria.instamusic.media.loader.SongLoader;
import com.landeria.instamusic.metro.MetroAdapter;
import com.landeria.instamusic.metro.helper.MetroAdapterHelper;
import com.landeria.instamusic.metro.view.MetroListView;
import com.landeria.instamusic.type.Album;

public class LibraryAlbumActivity extends LibraryActivity {
	@Override
	protected void onLoad() {
		// Set first, so the tag is in place before the rest of loading and before onStart logs.
		super.setDebugInfo(this.getClass().getSimpleName());
		super.onLoad();
		
		// Song page.
		SongLoader songLoader = new SongLoader(this);
		// Casts the intent item to Album. The album name, not an id, is the filter value.
		songLoader.setFilter(Filter.ALBUM, ((Album) super.getIntentInfo()).name);
		songLoader.setOrderByTrack(true);
		songLoader.setShowTrackNumber(true);
		MetroAdapter songAdapter = new MetroAdapter(this,
				songLoader);
		// Turns off category grouping for this list. The helper-built adapters elsewhere do not
		// receive this call.
		songAdapter.setCategory(false);
		// The loader is started by hand here, unlike the helper-created adapters.
		songAdapter.runLoader();

		MetroListView songPage = new MetroListView(this);
		songPage.setTitle(getResources().getString(R.string.library_page_songs));
		songPage.setOnItemClickListener(super.getOnItemClickListener());
		songPage.setAdapter(songAdapter);
		// Pages appear in the order added, and the menu tabs follow this order.
		super.getViewPager().addPage(songPage.getTitle(), songPage);

		// Artist page.
		MetroListView artistList = new MetroListView(this);
		artistList.setTitle(getResources().getString(
				R.string.library_page_artists));
		artistList.setOnItemClickListener(super.getOnItemClickListener());
		artistList.setAdapter(super.getAdapterHelper().createAdapter(
				MetroAdapterHelper.Type.ARTIST, Filter.ALBUM,
				((Album) super.getIntentInfo()).name));

		super.getViewPager().addPage(artistList.getTitle(), artistList);
	}
}
