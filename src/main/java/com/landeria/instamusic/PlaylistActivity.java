package com.landeria.instamusic;

import com.landeria.instamusic.type.Playlist;
import com.landeria.instamusic.loader.MediaLoader;
import com.landeria.instamusic.ui.VerticalListView;

public class PlaylistActivity extends ActivityBase {
    @Override
    protected void onLoad() {
        setDebugInfo("PlaylistActivity", true);
        super.onLoad();

        /* Populate songs into a new list */
        VerticalListView songList = new VerticalListView(getApplicationContext(), "Songs");
        // The launching intent must carry an Playlist. Its id selects which playlist's songs fill the
        // list.
        songList.setAdapter(MediaLoader.getPlaylistSongList(getApplicationContext(), ((Playlist) getIntentInfo()).id));
        songList.setOnItemClickListener(mStandardClickListener);
        songList.appendTo(mPageView);
    }
}
