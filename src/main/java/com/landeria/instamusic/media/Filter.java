package com.landeria.instamusic.media;

/**
 * What a loader narrows its rows by. The loaders use the name as the column of a keyword filter.
 */
public enum Filter {
    ALBUM, ARTIST, GENRE, PLAYLIST
}
