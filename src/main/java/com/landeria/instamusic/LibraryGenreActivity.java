/*
 * Shows one genre as three pages: songs, albums and artists, each built by the shared adapter
 * helper with a genre filter. Unlike the album and artist pages, the filter value is the genre's
 * id, not its name. The three fields are never assigned; the pages live only in local variables
 * handed to the pager.
 */
package com.landeria.instamusic;

import com.landeria.instamusic.media.Filter;
import com.landeria.instamusic.metro.helper.MetroAdapterHelper;
import com.landeria.instamusic.metro.view.MetroListView;
import com.landeria.instamusic.type.Genre;

public class LibraryGenreActivity extends LibraryActivity {
	MetroListView mSongListView;
	MetroListView mAlbumListView;
	MetroListView mArtistListView;

	@Override
	protected void onLoad() {
		super.setDebugInfo(this.getClass().getSimpleName());
		super.onLoad();
		
		// Song
		MetroListView songList = new MetroListView(this);
		songList.setTitle(getResources().getString(R.string.library_page_songs));
		songList.setOnItemClickListener(super.getOnItemClickListener());
		// Each adapter call reads and casts the intent item again. It must be a Genre, or the cast
		// fails.
		songList.setAdapter(super.getAdapterHelper().createAdapter(
				MetroAdapterHelper.Type.SONG, Filter.GENRE,
				((Genre) super.getIntentInfo()).id));
		// Adding order sets the order of the tabs: songs, then albums, then artists.
		super.getViewPager().addPage(songList.getTitle(), songList);

		// Album
		MetroListView albumList = new MetroListView(this);
		albumList.setTitle(getResources().getString(R.string.library_page_albums));
		albumList.setOnItemClickListener(super.getOnItemClickListener());
		albumList.setAdapter(super.getAdapterHelper().createAdapter(
				MetroAdapterHelper.Type.ALBUM, Filter.GENRE,
				((Genre) super.getIntentInfo()).id));
		super.getViewPager().addPage(albumList.getTitle(), albumList);

		// Artist
		MetroListView artistList = new MetroListView(this);
		artistList.setTitle(getResources().getString(
				R.string.library_page_artists));
		artistList.setOnItemClickListener(super.getOnItemClickListener());
		artistList.setAdapter(super.getAdapterHelper().createAdapter(
				MetroAdapterHelper.Type.ARTIST, Filter.GENRE,
				((Genre) super.getIntentInfo()).id));
		super.getViewPager().addPage(artistList.getTitle(), artistList);
	}
}
