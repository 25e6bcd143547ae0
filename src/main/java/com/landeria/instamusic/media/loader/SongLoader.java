/*
 * Lists songs from the device's audio media as two-line items that play the song, with the title
 * on top and album / artist below. Callers configure it before loading. setFilter either adds an
 * equality condition or switches the source to a genre's or playlist's members, setOrderByTrack
 * sorts by the track column, and setShowTrackNumber prefixes titles with the track number. onLoad
 * uses the fields as they stand at that moment. Calls made after a playlist filter can therefore
 * overwrite the selection or order that filter set.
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
import com.landeria.instamusic.type.Song;

public class SongLoader extends ContentLoader {
    private final String DEBUG_TAG = this.getClass().getSimpleName();

    private String mSelection;
    private Uri mUri = MediaStore.Audio.Media.EXTERNAL_CONTENT_URI;
    /**
     * onLoad reads by position: 0 id, 1 title, 2 artist, 3 album, 4 data, 5 track. The array
     * belongs to this instance, and a playlist filter rewrites slot 0.
     */
    private String[] mProjection = new String[] {
            MediaStore.Audio.Media._ID,
            MediaStore.Audio.Media.TITLE,
            MediaStore.Audio.Media.ARTIST,
            MediaStore.Audio.Media.ALBUM,
            MediaStore.Audio.Media.DATA,
            MediaStore.Audio.Media.TRACK
    };
    private boolean mShowTrackNumber = false;
    /**
     * Default sort is by title, ignoring case.
     */
    private String mOrder = MediaStore.Audio.Media.TITLE + " COLLATE NOCASE";

    public SongLoader(Context context) {
        super(context);
    }

    public void setOrderByTrack(boolean enabled) {
        // Passing false leaves the current order untouched; it does not restore title order.
        if (enabled) {
            mOrder = MediaStore.Audio.Media.TRACK + " COLLATE NOCASE";
        }
    }

    public void setShowTrackNumber(boolean enabled) {
        mShowTrackNumber = enabled;
    }

    @Override
    public void setFilter(Filter filter, String keyword) {
        // Writes column="keyword" using the filter's string form and the escaped keyword,
        // replacing any earlier selection.
        mSelection = filter + "=\"" + escape(keyword) + "\"";
    }

    @Override
    public void setFilter(Filter filter, long id) {
        switch (filter) {
            case GENRE:
                // Only the source changes here; selection, projection and order stay as they were.
                mUri = MediaStore.Audio.Genres.Members.getContentUri("external", id);
                break;
            case PLAYLIST:
                mUri = MediaStore.Audio.Playlists.Members.getContentUri("external", id);
                // Playlist member rows have their own row id, so slot 0 reads the audio id column
                // instead and item ids name the song itself.
                mProjection[0] = MediaStore.Audio.Playlists.Members.AUDIO_ID;
                // Replaces any keyword selection set earlier with a music-only condition; a
                // keyword filter set afterwards replaces this in turn.
                mSelection = MediaStore.Audio.Media.IS_MUSIC + " != 0";
                // Also discards any track order set before this call; a later
                // setOrderByTrack(true) sets it again.
                mOrder = null;
                break;
            default:
                // Other filters are logged and otherwise ignored.
                Log.e(DEBUG_TAG, "Unsupport filter");
                break;
        }
    }

    @Override
    protected void onLoad() {
        ContentStore store = new ContentStore(getContext());
        store.uri = mUri;
        store.projection = mProjection;
        store.selection = mSelection;
        store.order = mOrder;

        Cursor cursor = store.query();
        if (cursor != null) {
            // An empty result leaves the cursor past its last row, so nothing is emitted.
            cursor.moveToFirst();
            while (! cursor.isAfterLast()) {
                MetroItem item = new MetroItem();
                item.type = MetroItem.Type.DOUBLE_ROW;
                item.id = cursor.getLong(0);
                item.title = cursor.getString(1);
                // e.g. album Blue and artist Smith give the subtitle Blue / Smith.
                item.subtitle = cursor.getString(3) + " / " + cursor.getString(2);
                item.action = MetroItem.Action.PLAY_SONG;
                item.data = new Song(cursor.getLong(0), cursor.getString(1), cursor
                        .getString(2), cursor.getString(3), cursor
                        .getString(4));
                if (mShowTrackNumber) {
                    // the track column holds the disk number in its thousands
                    int track = cursor.getInt(5) % 1000;
                    int disk = cursor.getInt(5) / 1000;
                    item.title = track + ". " + cursor.getString(1);
                    // e.g. a stored 2005 gives track 5 and disk 2, so the title becomes 5. Name
                    // and the subtitle Disk 2 / Blue / Smith; a stored 7 gives disk 0 and no
                    // label.
                    if (disk > 0) {
                        item.subtitle = "Disk " + disk + " / " + item.subtitle;
                    }
                }
                // Notified after the optional track and disk changes, so the item goes out in its
                // final form.
                notify(item);

                cursor.moveToNext();
            }

            cursor.close();
        }
    }
}
