package com.landeria.instamusic.metro;

/**
 * Row model for MetroAdapter. Type picks the layout, while action and data are set on the row view
 * as tags for click handling.
 */
public class MetroItem {
    public Type type;
    public long id;
    public String title;
    public String subtitle;
    public Action action;
    public Object data;

    public enum Type {
        SHUFFLE, HEADER, SINGLE_ROW, DOUBLE_ROW, DOUBLE_ROW_THUMB
    }

    public enum Action {
        NONE,
        // Handled like PLAY_SONG
        SHUFFLE_ALL,
        // Play the song list starting from this song
        // Code.DATA is a Song
        PLAY_SONG,
        // Open Album Activity
        // Code.DATA is a Album
        OPEN_ALBUM,
        // Open Artist Activity
        // Code.DATA is a Artist
        OPEN_ARTIST,
        // Open Genre Activity
        // Code.DATA is a Genre
        OPEN_GENRE,
        // Open Playlist Activity
        // Code.DATA is a Playlist
        OPEN_PLAYLIST,
        PLAY_INDEX
    }
}
