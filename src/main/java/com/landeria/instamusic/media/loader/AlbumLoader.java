/*
 * Queries the device's audio media, grouped on the album column and sorted by album name
 * case-insensitively, and emits one two-line thumbnail item per row that opens the album. Callers
 * may narrow the query before loading. setFilter with a keyword adds an equality condition, and
 * setFilter with an id swaps the source for a genre's or playlist's member list. onLoad then turns
 * that state into a single ContentStore query.
 */
package com.landeria.instamusic.media.loader;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;
import android.util.Log;

import com.landeria.instamusic.media.Filter;
import com.landeria.instamusic.media.content.ContentLoader;
import com.landeria.instamusic.media.content.ContentStore;
import com.landeria.instamusic.metro.MetroItem;
import com.landeria.instamusic.type.Album;

public class AlbumLoader extends ContentLoader {
    private final String DEBUG_TAG = this.getClass().getSimpleName();

    /**
     * Stays null unless setFilter(Filter, String) is called, so by default no selection is passed
     * to the query.
     */
    private String mSelection;
    /**
     * Starts as all external audio and is replaced only by the id-based filter.
     */
    private Uri mUri = MediaStore.Audio.Media.EXTERNAL_CONTENT_URI;

    public AlbumLoader(Context context) {
        super(context);
    }

    @Override
    public void setFilter(Filter filter, String keyword) {
        // Builds a condition of the form column="keyword" from the filter's string form; the
        // keyword is escaped because it sits inside double quotes.
        mSelection = filter + "=\"" + escape(keyword) + "\"";
    }

    @Override
    public void setFilter(Filter filter, long id) {
        // Only GENRE and PLAYLIST change the source; any other filter is logged and ignored,
        // leaving the earlier URI in place.
        switch (filter) {
            case GENRE:
                mUri = MediaStore.Audio.Genres.Members.getContentUri("external", id);
                break;
            case PLAYLIST:
                mUri = MediaStore.Audio.Playlists.Members.getContentUri("external", id);
                break;
            default:
                Log.e(DEBUG_TAG, "Unsupport filter");
                break;
        }
    }

    @Override
    protected void onLoad() {
        ContentStore store = new ContentStore(getContext());
        store.uri = mUri;
        // onLoad reads these columns by position: 0 is the id, 2 the artist and 3 the album.
        store.projection = new String[] {
                MediaStore.Audio.Media._ID,
                MediaStore.Audio.Media.TITLE,
                MediaStore.Audio.Media.ARTIST,
                MediaStore.Audio.Media.ALBUM,
                MediaStore.Audio.Media.DATA
        };
        store.selection = mSelection;
        store.order = MediaStore.Audio.Media.ALBUM + " COLLATE NOCASE";
        store.group = MediaStore.Audio.Media.ALBUM;

        Cursor cursor = store.query();
        if (cursor != null) {
            // On an empty cursor this leaves it after the last row, so the loop body never runs
            // and nothing is emitted.
            cursor.moveToFirst();
            while (! cursor.isAfterLast()) {
                MetroItem item = new MetroItem();
                item.type = MetroItem.Type.DOUBLE_ROW_THUMB;
                item.id = cursor.getLong(0);
                // The album name becomes the title and the artist the subtitle; the Album value
                // reuses the same id and strings.
                item.title = cursor.getString(3);
                item.subtitle = cursor.getString(2);
                item.action = MetroItem.Action.OPEN_ALBUM;
                item.data = new Album(cursor.getLong(0), cursor.getString(3), cursor.getString(2));
                // Hands each item to the base loader, one per row in query order.
                notify(item);
                cursor.moveToNext();
            }
            cursor.close();
        }
    }
}
