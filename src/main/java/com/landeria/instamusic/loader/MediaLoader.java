/*
 * Builds the display lists for a music library browser by querying Android's MediaStore audio
 * tables and turning each cursor row into a row of a List. Every public method follows one
 * pattern: configure a CursorLoader with a URI, a projection, a selection and a sort order, run
 * the query synchronously, walk the cursor from first to last, add one row per record with an
 * Action and a typed payload (Song, Album, Artist, Genre or Playlist), then close the cursor. Most
 * queries narrow the rows through the selection text returned by Setting.getMusicFilterSelection
 * over the DATA column. Grouped lists use GROUP BY to get one row per album or artist, and the
 * genre and playlist drill-downs query the members of one genre or playlist. Nothing is shared
 * between calls, and a null cursor makes a method return null instead of a List.
 */
package com.landeria.instamusic.loader;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.BaseColumns;
import android.provider.MediaStore;
import android.support.v4.content.CursorLoader;
import android.util.Log;

import com.landeria.instamusic.adapter.List;
import com.landeria.instamusic.adapter.List.Action;
import com.landeria.instamusic.type.Album;
import com.landeria.instamusic.type.Artist;
import com.landeria.instamusic.type.Genre;
import com.landeria.instamusic.type.Playlist;
import com.landeria.instamusic.type.Song;
import com.landeria.instamusic.util.Setting;

public class MediaLoader {

    /**
     * Tag used for every log line written by this class.
     */
    private static final String DEBUG_TAG = "MediaLoader";
    /**
     * Constant true, so each public method writes one debug log line naming the list it builds.
     */
    private final static boolean DEBUG_MODE = true;

    /**
     * Get a list in debug mode.
     * 
     * @param context
     * 
     * @return List
     */
    public static List getDebugList(Context context) {
        // Runs the same query, filter and title sort as getSongList, but each row shows a
        // multi-line detail text instead of only the title.
        if (DEBUG_MODE) Log.d(DEBUG_TAG, "Generating debug list.");

        // Query
        CursorLoader loader = new CursorLoader(context);
        // The external audio media table holds one row per audio file, so every result row here is
        // a single song.
        loader.setUri(android.provider.MediaStore.Audio.Media.EXTERNAL_CONTENT_URI);
        // Projection order fixes the cursor indexes read below: 0 is _ID, 1 TITLE, 2 ARTIST, 3
        // ALBUM and 4 DATA.
        loader.setProjection(new String[] {BaseColumns._ID
                , android.provider.MediaStore.Audio.Media.TITLE
                , android.provider.MediaStore.Audio.Media.ARTIST
                , android.provider.MediaStore.Audio.Media.ALBUM
                , android.provider.MediaStore.Audio.Media.DATA});
        loader.setSortOrder(android.provider.MediaStore.Audio.Media.TITLE);
        loader.setSelection(Setting.getMusicFilterSelection(
                android.provider.MediaStore.Audio.Media.DATA, context));
        // CursorLoader.loadInBackground runs the query directly on the calling thread, so this
        // method must not be called from the UI thread; a null cursor ends the method with a null
        // result that callers have to check.
        Cursor cursor = loader.loadInBackground();
        if (cursor == null) return null;
        List list = new List(context);
        // The shuffle row is added before any song rows, so it comes first in the list.
        list.addShuffleRow();
        // On an empty cursor, moveToFirst fails and isAfterLast is already true, so the loop never
        // runs and the list holds only the shuffle row.
        cursor.moveToFirst();
        String displayText;
        while (cursor.isAfterLast() == false) {
            displayText = "ARTIST: " + cursor.getString(2) + "\n"
                    + "ALBUM: " + cursor.getString(3) + "\n"
                    + "DATA: " + cursor.getString(4) + "\n"
                    + "PATH: " + Uri.withAppendedPath(
                    android.provider.MediaStore.Audio.Media.EXTERNAL_CONTENT_URI
                    , cursor.getString(0));
            // The same _ID is used as the row id and as the Song's id, and the Song takes title,
            // artist, album and file path from indexes 1 to 4.
            list.addDoubleRow(cursor.getLong(0)
                    , cursor.getString(1)
                    , displayText
                    , Action.PLAY_SONG
                    , new Song(cursor.getLong(0)
                            , cursor.getString(1)
                            , cursor.getString(2)
                            , cursor.getString(3)
                            , cursor.getString(4)));
            cursor.moveToNext();
        }
        // The cursor is closed only after the loop has read every value the rows need.
        cursor.close();
        return list;
    }
    
    /**
     * Get all songs.
     * 
     * @param context
     * 
     * @return List.
     */
    public static List getSongList(Context context) {
        // Lists every song that passes the music filter, sorted by title, as single-line rows that
        // play the song.
        if (DEBUG_MODE) Log.d(DEBUG_TAG, "Generating song list.");
        // Query
        CursorLoader loader = new CursorLoader(context);
        loader.setUri(android.provider.MediaStore.Audio.Media.EXTERNAL_CONTENT_URI);
        loader.setProjection(new String[] {BaseColumns._ID
                , android.provider.MediaStore.Audio.Media.TITLE
                , android.provider.MediaStore.Audio.Media.ARTIST
                , android.provider.MediaStore.Audio.Media.ALBUM
                , android.provider.MediaStore.Audio.Media.DATA});
        loader.setSortOrder(android.provider.MediaStore.Audio.Media.TITLE);
        loader.setSelection(Setting.getMusicFilterSelection(
                android.provider.MediaStore.Audio.Media.DATA, context));
        Cursor cursor = loader.loadInBackground();
        if (cursor == null) return null;
        List list = new List(context);
        list.addShuffleRow();
        cursor.moveToFirst();
        while (cursor.isAfterLast() == false) {
            // Each row shows only the title, while the attached Song still carries artist, album
            // and path for playback.
            list.addSingleRow(cursor.getLong(0)
                    , cursor.getString(1)
                    , Action.PLAY_SONG
                    , new Song(cursor.getLong(0)
                            , cursor.getString(1)
                            , cursor.getString(2)
                            , cursor.getString(3)
                            , cursor.getString(4)));
            cursor.moveToNext();
        }
        cursor.close();
        return list;
    }

    /**
     * Get all albums.
     *
     * @param context
     *
     * @return List
     */
    public static List getAlbumList(Context context) {
        // Builds one row per album from the song table, sorted by album name, with the artist as
        // the second line and a thumbnail.
        if (DEBUG_MODE) Log.d(DEBUG_TAG, "Generating album list.");
        // Query
        CursorLoader loader = new CursorLoader(context);
        loader.setUri(android.provider.MediaStore.Audio.Media.EXTERNAL_CONTENT_URI);
        // No separate album table is queried, so column 0 is a song's _ID taken from one row of
        // the album's group and is used as the Album's id.
        loader.setProjection(new String[] {BaseColumns._ID
                , android.provider.MediaStore.Audio.Media.ALBUM
                , android.provider.MediaStore.Audio.Media.ARTIST});
        loader.setSortOrder(android.provider.MediaStore.Audio.Media.ALBUM);
        // The selection closes a parenthesis after the filter and opens one before ALBUM; with the
        // provider placing the selection inside its own parentheses, the clause reads (filter)
        // GROUP BY (album), which collapses the songs to one row per album name.
        loader.setSelection(Setting.getMusicFilterSelection(
                android.provider.MediaStore.Audio.Media.DATA, context) + ")"
                + " GROUP BY ("
                + android.provider.MediaStore.Audio.Media.ALBUM);
        Cursor cursor = loader.loadInBackground();
        if (cursor == null) return null;
        List list = new List(context);
        cursor.moveToFirst();
        while (cursor.isAfterLast() == false) {
            // Index 1 is ALBUM and index 2 is ARTIST, matching the three-column projection above.
            list.addDoubleRowThumb(cursor.getLong(0)
                    , cursor.getString(1)
                    , cursor.getString(2)
                    , Action.OPEN_ALBUM
                    , new Album(cursor.getLong(0)
                            , cursor.getString(1)
                            , cursor.getString(2)));
            cursor.moveToNext();
        }
        // Thumbnails are loaded once, after every album row has been added.
        list.loadThumbnails();
        cursor.close();
        return list;
    }

    /**
     * Get song of a album.
     *
     * @param context
     * @param albumName
     *
     * @return List
     */
    public static List getAlbumSongList(Context context, String albumName) {
        // Lists the songs whose ALBUM equals albumName exactly, in track order, as rows that play
        // the song.
        if (DEBUG_MODE) Log.d(DEBUG_TAG, "Generating song list for the album '" + albumName + "'");
        // Query
        CursorLoader loader = new CursorLoader(context);
        loader.setUri(android.provider.MediaStore.Audio.Media.EXTERNAL_CONTENT_URI);
        loader.setProjection(new String[] {android.provider.BaseColumns._ID
                , android.provider.MediaStore.Audio.Media.TITLE
                , android.provider.MediaStore.Audio.Media.ARTIST
                , android.provider.MediaStore.Audio.Media.ALBUM
                , android.provider.MediaStore.Audio.Media.DATA});
        // The filter is wrapped in its own parentheses so that an OR inside it cannot absorb the
        // AND that follows.
        loader.setSelection("(" + Setting.getMusicFilterSelection(
                android.provider.MediaStore.Audio.Media.DATA, context) + ")"
                + " AND "
                + android.provider.MediaStore.Audio.Media.ALBUM + "=?");
        // The album name is bound to the ? placeholder, so quotes or other SQL characters in the
        // name are treated as plain text.
        loader.setSelectionArgs(new String[] {albumName});
        // Sorting by TRACK keeps the album's playback order instead of alphabetical order.
        loader.setSortOrder(android.provider.MediaStore.Audio.Media.TRACK);
        Cursor songCursor = loader.loadInBackground();
        if (songCursor == null) return null;
        List list = new List(context);
        list.addShuffleRow();
        // Category visibility is switched off for this album view, while the shuffle row added
        // just before it remains.
        list.setCategoryVisibility(false);
        songCursor.moveToFirst();
        while (songCursor.isAfterLast() == false) {
            list.addSingleRow(songCursor.getLong(0)
                    , songCursor.getString(1)
                    , Action.PLAY_SONG
                    , new Song(songCursor.getLong(0)
                            , songCursor.getString(1)
                            , songCursor.getString(2)
                            , songCursor.getString(3)
                            , songCursor.getString(4)));
            songCursor.moveToNext();
        }
        songCursor.close();
        return list;
    }

    /**
     * Get artist of a album.
     *
     * @param context
     * @param albumName
     *
     * @return List
     */
    public static List getAlbumArtistList(Context context,
            String albumName) {
        // Lists the distinct artists who have songs on the named album, as rows that open the
        // artist.
        if (DEBUG_MODE) Log.d(DEBUG_TAG, "Generating artist list for the album '" + albumName + "'");
        // Query
        CursorLoader loader = new CursorLoader(context);
        loader.setUri(android.provider.MediaStore.Audio.Media.EXTERNAL_CONTENT_URI);
        loader.setProjection(new String[] {android.provider.BaseColumns._ID
                , android.provider.MediaStore.Audio.Media.ARTIST});
        // The provider's surrounding parentheses complete this text as ((filter) AND album=?)
        // GROUP BY (artist), so each artist on the album appears once.
        loader.setSelection("(" + Setting.getMusicFilterSelection(
                android.provider.MediaStore.Audio.Media.DATA, context) + ")"
                + " AND "
                + android.provider.MediaStore.Audio.Media.ALBUM + "=?) GROUP BY ("
                + android.provider.MediaStore.Audio.Media.ARTIST);
        loader.setSelectionArgs(new String[] {albumName});
        // The sort is by TRACK even though the rows are grouped by artist.
        loader.setSortOrder(android.provider.MediaStore.Audio.Media.TRACK);
        Cursor songCursor = loader.loadInBackground();
        if (songCursor == null) return null;
        List list = new List(context);
        list.setCategoryVisibility(false);
        songCursor.moveToFirst();
        while (songCursor.isAfterLast() == false) {
            // Index 1 is ARTIST here, and column 0 is a song _ID from the group, which becomes the
            // Artist's id.
            list.addSingleRow(songCursor.getLong(0)
                    , songCursor.getString(1)
                    , Action.OPEN_ARTIST
                    , new Artist(songCursor.getLong(0)
                            , songCursor.getString(1)));
            songCursor.moveToNext();
        }
        songCursor.close();
        return list;
    }

    /**
     * Get all artists.
     *
     * @param context
     *
     * @return List
     */
    public static List getArtistList(Context context) {
        // Builds one row per artist across the filtered song table, sorted by artist name, with no
        // shuffle row.
        if (DEBUG_MODE) Log.d(DEBUG_TAG, "Generating artist list.");
        // Query
        CursorLoader loader = new CursorLoader(context);
        loader.setUri(android.provider.MediaStore.Audio.Media.EXTERNAL_CONTENT_URI);
        loader.setProjection(new String[] {android.provider.BaseColumns._ID
                , android.provider.MediaStore.Audio.Media.ARTIST});
        // Same parenthesis pattern as in getAlbumList, so the clause reads (filter) GROUP BY
        // (artist).
        loader.setSelection(Setting.getMusicFilterSelection(
                android.provider.MediaStore.Audio.Media.DATA, context) + ")"
                + " GROUP BY ("
                + android.provider.MediaStore.Audio.Media.ARTIST);
        loader.setSortOrder(android.provider.MediaStore.Audio.Media.ARTIST);
        Cursor cursor = loader.loadInBackground();
        if (cursor == null) return null;
        List list = new List(context);
        cursor.moveToFirst();
        while (cursor.isAfterLast() == false) {
            // Each row opens the artist; the Artist payload holds the grouped row's song _ID and
            // the artist name.
            list.addSingleRow(cursor.getLong(0)
                    , cursor.getString(1)
                    , Action.OPEN_ARTIST
                    , new Artist(cursor.getLong(0)
                            , cursor.getString(1)));
            cursor.moveToNext();
        }
        cursor.close();
        return list;
    }

    /**
     * Get Album list of a artist.
     *
     * @param context
     * @param artistName
     *
     * @return List
     */
    public static List getArtistAlbumList(Context context,
            String artistName) {
        // Lists the distinct albums of the named artist, sorted by album name, as thumbnail rows
        // that open the album.
        if (DEBUG_MODE) Log.d(DEBUG_TAG, "Generating album list for the artist '" + artistName + "'");
        // Query
        CursorLoader loader = new CursorLoader(context);
        loader.setUri(android.provider.MediaStore.Audio.Media.EXTERNAL_CONTENT_URI);
        loader.setProjection(new String[] {android.provider.BaseColumns._ID
                , android.provider.MediaStore.Audio.Media.ALBUM
                , android.provider.MediaStore.Audio.Media.ARTIST});
        // With the provider's parentheses this reads ((filter) AND artist=?) GROUP BY (album), so
        // an album with several songs by the artist appears once.
        loader.setSelection("(" + Setting.getMusicFilterSelection(
                android.provider.MediaStore.Audio.Media.DATA, context) + ")"
                + " AND "
                + android.provider.MediaStore.Audio.Media.ARTIST + "=?) GROUP BY ("
                + android.provider.MediaStore.Audio.Media.ALBUM);
        loader.setSelectionArgs(new String[] {artistName});
        loader.setSortOrder(android.provider.MediaStore.Audio.Media.ALBUM);
        Cursor cursor = loader.loadInBackground();
        if (cursor == null) return null;
        List list = new List(context);
        list.setCategoryVisibility(false);
        cursor.moveToFirst();
        while (cursor.isAfterLast() == false) {
            // The second line repeats the artist from index 2, and the Album payload matches what
            // getAlbumList builds.
            list.addDoubleRowThumb(cursor.getLong(0)
                    , cursor.getString(1)
                    , cursor.getString(2)
                    , Action.OPEN_ALBUM
                    , new Album(cursor.getLong(0)
                            , cursor.getString(1)
                            , cursor.getString(2)));
            cursor.moveToNext();
        }
        // As in the other album lists, thumbnails are loaded after all rows exist and before the
        // cursor is closed.
        list.loadThumbnails();
        cursor.close();
        return list;
    }

    /**
     * Get Song list of a artist.
     *
     * @param context
     * @param artistName
     *
     * @return List
     */
    public static List getArtistSongList(Context context,
            String artistName) {
        // Lists the named artist's songs that pass the filter, sorted by title, led by a shuffle
        // row.
        if (DEBUG_MODE) Log.d(DEBUG_TAG, "Generating Song list for the artist '" + artistName + "'");
        // Query
        CursorLoader loader = new CursorLoader(context);
        loader.setUri(android.provider.MediaStore.Audio.Media.EXTERNAL_CONTENT_URI);
        loader.setProjection(new String[] {BaseColumns._ID
                , android.provider.MediaStore.Audio.Media.TITLE
                , android.provider.MediaStore.Audio.Media.ARTIST
                , android.provider.MediaStore.Audio.Media.ALBUM
                , android.provider.MediaStore.Audio.Media.DATA});
        // The artist name is bound as a selection argument and must match the ARTIST column
        // exactly.
        loader.setSelection("(" + Setting.getMusicFilterSelection(
                android.provider.MediaStore.Audio.Media.DATA, context) + ")"
                + " AND "
                + android.provider.MediaStore.Audio.Media.ARTIST + "=?");
        loader.setSelectionArgs(new String[] {artistName});
        // Title order is used here, while getAlbumSongList uses track order.
        loader.setSortOrder(android.provider.MediaStore.Audio.Media.TITLE);
        Cursor cursor = loader.loadInBackground();
        if (cursor == null) return null;
        List list = new List(context);
        list.addShuffleRow();
        cursor.moveToFirst();
        while (cursor.isAfterLast() == false) {
            list.addSingleRow(cursor.getLong(0)
                    , cursor.getString(1)
                    , Action.PLAY_SONG
                    , new Song(cursor.getLong(0)
                            , cursor.getString(1)
                            , cursor.getString(2)
                            , cursor.getString(3)
                            , cursor.getString(4)));
            cursor.moveToNext();
        }
        cursor.close();
        return list;
    }

    public static List getGenreList(Context context) {
        // Lists every genre from the genres table, sorted by name, without the music filter or a
        // shuffle row.
        if (DEBUG_MODE) Log.d(DEBUG_TAG, "Generating genre list.");
        // Query
        CursorLoader loader = new CursorLoader(context);
        // The genres table has its own ids, which later identify the genre's member URI in the
        // genre drill-down methods.
        loader.setUri(android.provider.MediaStore.Audio.Genres.EXTERNAL_CONTENT_URI);
        loader.setProjection(new String[] {android.provider.MediaStore.Audio.Genres._ID
                , android.provider.MediaStore.Audio.Genres.NAME});
        loader.setSortOrder(android.provider.MediaStore.Audio.Genres.NAME);
        Cursor cursor = loader.loadInBackground();
        if (cursor == null) return null;
        List list = new List(context);
        // Category visibility is switched off for the genre list.
        list.setCategoryVisibility(false);
        cursor.moveToFirst();
        while (cursor.isAfterLast() == false) {
            list.addSingleRow(cursor.getLong(0)
                    , cursor.getString(1)
                    , Action.OPEN_GENRE
                    , new Genre(cursor.getLong(0)
                            , cursor.getString(1)));
            cursor.moveToNext();
        }
        cursor.close();
        return list;
    }

    public static List getGenreAlbumList(Context context, Long genreId) {
        // Lists the distinct albums among the songs tagged with the given genre, with thumbnails.
        if (DEBUG_MODE) Log.d(DEBUG_TAG, "Generating album list for genre '" + genreId + "'");
        // Query
        CursorLoader loader = new CursorLoader(context);
        // The genre id is appended as "<id>/members", so the query reads the audio rows that
        // belong to that genre; for example, id 7 gives the path 7/members under the genres URI.
        loader.setUri(Uri.withAppendedPath(
                android.provider.MediaStore.Audio.Genres.EXTERNAL_CONTENT_URI
                , genreId + "/members"));
        loader.setProjection(new String[] {BaseColumns._ID
                , android.provider.MediaStore.Audio.Media.ALBUM
                , android.provider.MediaStore.Audio.Media.ARTIST});
        // Same grouping trick as getAlbumList, applied to the genre's member rows, giving (filter)
        // GROUP BY (album).
        loader.setSelection(Setting.getMusicFilterSelection(
                android.provider.MediaStore.Audio.Media.DATA, context) + ")"
                + " GROUP BY ("
                + android.provider.MediaStore.Audio.Media.ALBUM);
        loader.setSortOrder(android.provider.MediaStore.Audio.Media.ALBUM);
        Cursor cursor = loader.loadInBackground();
        if (cursor == null) return null;
        List list = new List(context);
        cursor.moveToFirst();
        while (cursor.isAfterLast() == false) {
            list.addDoubleRowThumb(cursor.getLong(0)
                    , cursor.getString(1)
                    , cursor.getString(2)
                    , Action.OPEN_ALBUM
                    , new Album(cursor.getLong(0)
                            , cursor.getString(1)
                            , cursor.getString(2)));
            cursor.moveToNext();
        }
        list.loadThumbnails();
        cursor.close();
        return list;
    }

    public static List getGenreSongList(Context context, Long genreId) {
        // Lists the songs of the given genre that pass the filter, sorted by title, led by a
        // shuffle row.
        if (DEBUG_MODE) Log.d(DEBUG_TAG, "Generating song list for genre '" + genreId + "'");
        // Query
        CursorLoader loader = new CursorLoader(context);
        loader.setUri(Uri.withAppendedPath(
                android.provider.MediaStore.Audio.Genres.EXTERNAL_CONTENT_URI
                , genreId + "/members"));
        loader.setProjection(new String[] {BaseColumns._ID
                , android.provider.MediaStore.Audio.Media.TITLE
                , android.provider.MediaStore.Audio.Media.ARTIST
                , android.provider.MediaStore.Audio.Media.ALBUM
                , android.provider.MediaStore.Audio.Media.DATA});
        // No grouping is applied, so every member song of the genre becomes its own row.
        loader.setSelection(Setting.getMusicFilterSelection(
                android.provider.MediaStore.Audio.Media.DATA, context));
        loader.setSortOrder(android.provider.MediaStore.Audio.Media.TITLE);
        Cursor cursor = loader.loadInBackground();
        if (cursor == null) return null;
        List list = new List(context);
        list.addShuffleRow();
        cursor.moveToFirst();
        while (cursor.isAfterLast() == false) {
            list.addSingleRow(cursor.getLong(0)
                    , cursor.getString(1)
                    , Action.PLAY_SONG
                    , new Song(cursor.getLong(0)
                            , cursor.getString(1)
                            , cursor.getString(2)
                            , cursor.getString(3)
                            , cursor.getString(4)));
            cursor.moveToNext();
        }
        cursor.close();
        return list;
    }

    public static List getGenreArtistList(Context context, Long genreId) {
        // Lists the distinct artists among the songs of the given genre, sorted by artist name.
        if (DEBUG_MODE) Log.d(DEBUG_TAG, "Generating artist list for genre '" + genreId + "'");
        // Query
        CursorLoader loader = new CursorLoader(context);
        loader.setUri(Uri.withAppendedPath(
                android.provider.MediaStore.Audio.Genres.EXTERNAL_CONTENT_URI
                , genreId + "/members"));
        loader.setProjection(new String[] {BaseColumns._ID
                , android.provider.MediaStore.Audio.Media.ARTIST});
        // With the provider's parentheses this reads (filter) GROUP BY (artist) over the genre's
        // member rows.
        loader.setSelection(Setting.getMusicFilterSelection(
                android.provider.MediaStore.Audio.Media.DATA, context) + ")"
                + " GROUP BY ("
                + android.provider.MediaStore.Audio.Media.ARTIST);
        loader.setSortOrder(android.provider.MediaStore.Audio.Media.ARTIST);
        Cursor cursor = loader.loadInBackground();
        if (cursor == null) return null;
        List list = new List(context);
        cursor.moveToFirst();
        while (cursor.isAfterLast() == false) {
            list.addSingleRow(cursor.getLong(0)
                    , cursor.getString(1)
                    , Action.OPEN_ARTIST
                    , new Artist(cursor.getLong(0)
                            , cursor.getString(1)));
            cursor.moveToNext();
        }
        cursor.close();
        return list;
    }

    /**
     * Playlists are listed without the music filter. Each row carries an Playlist holding the
     * playlist id and name.
     */
    public static List getPlaylistList(Context context) {
        // Uses the playlists table directly, sorted by playlist name, with no shuffle row.
        if (DEBUG_MODE) Log.d(DEBUG_TAG, "Generating playlist page");
        // Query
        CursorLoader loader = new CursorLoader(context);
        // Rows come from the playlists table itself, so column 0 is the playlist id used later by
        // getPlaylistSongList.
        loader.setUri(android.provider.MediaStore.Audio.Playlists.EXTERNAL_CONTENT_URI);
        loader.setProjection(new String[] {android.provider.MediaStore.Audio.Playlists._ID
                , android.provider.MediaStore.Audio.Playlists.NAME});
        loader.setSortOrder(android.provider.MediaStore.Audio.Playlists.NAME);
        Cursor cursor = loader.loadInBackground();
        if (cursor == null) return null;

        // Fill in list.
        List list = new List(context);
        list.setCategoryVisibility(false);
        cursor.moveToFirst();
        while (cursor.isAfterLast() == false) {
            list.addSingleRow(cursor.getLong(0)
                    , cursor.getString(1)
                    , Action.OPEN_PLAYLIST
                    , new Playlist(cursor.getLong(0)
                            , cursor.getString(1)));
            cursor.moveToNext();
        }
        cursor.close();
        return list;
    }

    public static List getPlaylistSongList(Context context, Long playlistId) {

        // Lists the songs of one playlist as two-line rows of title and artist, led by a shuffle
        // row.
        if (DEBUG_MODE) Log.d(DEBUG_TAG, "Generating playlist page");
        // Query
        CursorLoader loader = new CursorLoader(context);
        // Members.getContentUri builds the member URI for the playlist on the "external" volume,
        // so rows are the playlist's entries joined with their audio data.
        loader.setUri(MediaStore.Audio.Playlists.Members.getContentUri("external", playlistId));
        // Index 0 is AUDIO_ID, the song's id in the audio table, while index 4 is the member
        // table's own _ID; the Song's file path is therefore read from index 5.
        loader.setProjection(new String[] {MediaStore.Audio.Playlists.Members.AUDIO_ID
                , MediaStore.Audio.Media.TITLE
                , MediaStore.Audio.Media.ARTIST
                , MediaStore.Audio.Media.ALBUM
                , BaseColumns._ID
                , MediaStore.Audio.Media.DATA});
        // The provider's surrounding parentheses turn this into (filter) AND (is_music != 0),
        // which keeps only members flagged as music.
        loader.setSelection(Setting.getMusicFilterSelection(
                android.provider.MediaStore.Audio.Media.DATA, context) + ")"
                + " AND ("
                + android.provider.MediaStore.Audio.Media.IS_MUSIC + " != 0 ");
        Cursor cursor = loader.loadInBackground();
        if (cursor == null) return null;
        List list = new List(context);
        list.addShuffleRow();
        list.setCategoryVisibility(false);
        cursor.moveToFirst();
        while (cursor.isAfterLast() == false) {
            // Row id and Song id both come from AUDIO_ID, so playing a row refers to the song
            // itself and not to its playlist entry.
            list.addDoubleRow(cursor.getLong(0)
                    , cursor.getString(1)
                    , cursor.getString(2)
                    , List.Action.PLAY_SONG
                    , new Song(cursor.getLong(0)
                            , cursor.getString(1)
                            , cursor.getString(2)
                            , cursor.getString(3)
                            , cursor.getString(5)));

            cursor.moveToNext();
        }
        cursor.close();
        return list;
    }
}
