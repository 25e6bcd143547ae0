/*
 * Genre detail screen: it reads the Genre passed as INFO and appends Songs, Albums and Artists
 * pages, each loaded by the genre's id. The tabs appear in the order the pages are appended.
 */
package com.landeria.instamusic;

import com.landeria.instamusic.type.Genre;
import com.landeria.instamusic.loader.MediaLoader;
import com.landeria.instamusic.ui.VerticalListView;

public class GenreActivity extends ActivityBase {

    @Override
    protected void onLoad() {
        super.setDebugInfo("GenreActivity", true);
        super.onLoad();

        VerticalListView songs = new VerticalListView(getApplicationContext(), "Songs");
        // Each of the three queries reads the intent extra again and casts it, so a payload that
        // is not a Genre throws ClassCastException here.
        songs.setAdapter(MediaLoader.getGenreSongList(getApplicationContext(),
                ((Genre) getIntentInfo()).id));
        songs.setOnItemClickListener(mStandardClickListener);
        songs.appendTo(mPageView);

        VerticalListView albums = new VerticalListView(getApplicationContext(), "Albums");
        albums.setAdapter(MediaLoader.getGenreAlbumList(getApplicationContext(),
                ((Genre) getIntentInfo()).id));
        albums.setOnItemClickListener(mStandardClickListener);
        albums.appendTo(mPageView);

        VerticalListView artists = new VerticalListView(getApplicationContext(), "Artists");
        artists.setAdapter(MediaLoader.getGenreArtistList(getApplicationContext(),
                ((Genre) getIntentInfo()).id));
        artists.setOnItemClickListener(mStandardClickListener);
        artists.appendTo(mPageView);
    }

}
