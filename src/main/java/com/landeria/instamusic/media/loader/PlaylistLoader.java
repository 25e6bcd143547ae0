/*
 * Lists every playlist from the media store, sorted by name case-insensitively, and emits each as
 * a single-line item that opens the playlist. There is no member check, so empty playlists are
 * listed too.
 */
package com.landeria.instamusic.media.loader;

import android.content.Context;
import android.database.Cursor;
import android.provider.MediaStore;

import com.landeria.instamusic.media.content.ContentLoader;
import com.landeria.instamusic.media.content.ContentStore;
import com.landeria.instamusic.metro.MetroItem;
import com.landeria.instamusic.type.Playlist;

public class PlaylistLoader extends ContentLoader {
    public PlaylistLoader(Context context) {
        super(context);
    }

    @Override
    protected void onLoad() {
        ContentStore store = new ContentStore(getContext());
        store.uri = MediaStore.Audio.Playlists.EXTERNAL_CONTENT_URI;
        store.projection = new String[] {
                MediaStore.Audio.Playlists._ID,
                MediaStore.Audio.Playlists.NAME,
        };
        store.location = "0=0";
        // Sorting happens in the query, so items reach the base loader already in name order.
        store.order = MediaStore.Audio.Playlists.NAME + " COLLATE NOCASE";

        Cursor cursor = store.query();
        if (cursor != null) {
            // With no playlists the cursor starts past its last row and the loop never runs.
            cursor.moveToFirst();
            while (! cursor.isAfterLast()) {
                MetroItem item = new MetroItem();
                item.type = MetroItem.Type.SINGLE_ROW;
                item.id = cursor.getLong(0);
                item.title = cursor.getString(1);
                item.action = MetroItem.Action.OPEN_PLAYLIST;
                // Built from the item's own id and title, which were just read from columns 0 and
                // 1.
                item.data = new Playlist(item.id, item.title);
                notify(item);

                cursor.moveToNext();
            }

            // Closed only after all rows have been emitted.
            cursor.close();
        }
    }
}
