/*
 * Shows one artist as three pages: songs and albums filtered by the artist's name through the
 * shared adapter helper, then a biography view. Each page is added to the pager in that order,
 * which also fixes the order of the menu tabs. The intent item is cast to Artist each time it is
 * read.
 */
package com.landeria.instamusic;

import com.landeria.instamusic.media.Filter;
import com.landeria.instamusic.metro.helper.MetroAdapterHelper;
import com.landeria.instamusic.metro.view.MetroListView;
import com.landeria.instamusic.type.Artist;
import com.landeria.instamusic.view.BiographyView;

public class LibraryArtistActivity extends LibraryActivity {
	@Override
	protected void onLoad() {
		super.setDebugInfo(this.getClass().getSimpleName());
		super.onLoad();

		// Song
		MetroListView songList = new MetroListView(this);
		songList.setTitle(getResources().getString(R.string.library_page_songs));
		songList.setOnItemClickListener(super.getOnItemClickListener());
		// Passes the artist name as the filter value, so the match is by name rather than by id.
		songList.setAdapter(super.getAdapterHelper().createAdapter(
				MetroAdapterHelper.Type.SONG, Filter.ARTIST,
				((Artist) super.getIntentInfo()).name));
		super.getViewPager().addPage(songList.getTitle(), songList);

		// Album
		MetroListView albumList = new MetroListView(this);
		albumList.setTitle(getResources().getString(R.string.library_page_albums));
		albumList.setOnItemClickListener(super.getOnItemClickListener());
		albumList.setAdapter(super.getAdapterHelper().createAdapter(
				MetroAdapterHelper.Type.ALBUM, Filter.ARTIST,
				((Artist) super.getIntentInfo()).name));
		super.getViewPager().addPage(albumList.getTitle(), albumList);

		// Biography
		BiographyView biographyView = new BiographyView(
				this);
		// The biography receives only the artist name. Its title comes from the view itself rather
		// than from a string resource.
		biographyView.setArtist(((Artist) super.getIntentInfo()).name);
		super.getViewPager().addPage(biographyView.getTitle(),
				biographyView);
	}
}
