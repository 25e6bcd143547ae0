/*
 * Shows one playlist as a single song page, filtered through the shared adapter helper by the
 * playlist's id. The field is never assigned; the list lives only in the local variable.
 */
package com.landeria.instamusic;

import com.landeria.instamusic.media.Filter;
import com.landeria.instamusic.metro.helper.MetroAdapterHelper;
import com.landeria.instamusic.metro.view.MetroListView;
import com.landeria.instamusic.type.Playlist;

public class LibraryPlaylistActivity extends LibraryActivity {
	MetroListView mSongListView;

	@Override
	protected void onLoad() {
		super.setDebugInfo(this.getClass().getSimpleName());
		super.onLoad();

		// Song
		MetroListView songList = new MetroListView(this);
		songList.setTitle(getResources().getString(R.string.library_page_songs));
		songList.setOnItemClickListener(super.getOnItemClickListener());
		songList.setAdapter(super.getAdapterHelper().createAdapter(
				MetroAdapterHelper.Type.SONG, Filter.PLAYLIST,
				((Playlist) super.getIntentInfo()).id));
		super.getViewPager().addPage(songList.getTitle(), songList);
	}
}
