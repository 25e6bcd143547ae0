/*
 * Artist detail screen with a Songs page and an Albums page. Both are queried with getIntentTitle,
 * which is the INFO payload's toString, rather than with a field of the payload.
 */
package com.landeria.instamusic;

import com.landeria.instamusic.loader.MediaLoader;
import com.landeria.instamusic.ui.VerticalListView;

public class ArtistActivity extends ActivityBase {

    @Override
    protected void onLoad() {
        super.setDebugInfo("ArtistActivity", true);
        super.onLoad();

        VerticalListView songs = new VerticalListView(getApplicationContext(), "Songs");
        songs.setAdapter(MediaLoader.getArtistSongList(getApplicationContext(), getIntentTitle()));
        songs.setOnItemClickListener(mStandardClickListener);
        songs.appendTo(mPageView);

        // Although the variable is named artists, it holds the Albums page.
        VerticalListView artists = new VerticalListView(getApplicationContext(), "Albums");
        artists.setAdapter(MediaLoader.getArtistAlbumList(getApplicationContext(), getIntentTitle()));
        artists.setOnItemClickListener(mStandardClickListener);
        artists.appendTo(mPageView);
    }

}
