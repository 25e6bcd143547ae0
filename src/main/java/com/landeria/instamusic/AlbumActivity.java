/*
 * Album detail screen: it reads the Album passed as INFO and adds a Songs page and an Artists
 * page, both loaded by the album's name. Rows on both pages use the base class's standard click
 * handling.
 */
package com.landeria.instamusic;

import com.landeria.instamusic.type.Album;
import com.landeria.instamusic.loader.MediaLoader;
import com.landeria.instamusic.ui.VerticalListView;

public class AlbumActivity extends ActivityBase {

    @Override
    protected void onLoad() {
        // The tag is set before super.onLoad so the base class logs under it from the start.
        super.setDebugInfo("AlbumActivity", true);
        super.onLoad();

        VerticalListView songs = new VerticalListView(getApplicationContext(), "Songs");
        songs.setAdapter(MediaLoader.getAlbumSongList(getApplicationContext(),
                ((Album) getIntentInfo()).name));
        songs.setOnItemClickListener(mStandardClickListener);
        songs.appendTo(mPageView);

        VerticalListView artists = new VerticalListView(getApplicationContext(), "Artists");
        artists.setAdapter(MediaLoader.getAlbumArtistList(getApplicationContext(),
                ((Album) getIntentInfo()).name));
        artists.setOnItemClickListener(mStandardClickListener);
        artists.appendTo(mPageView);
    }
}
