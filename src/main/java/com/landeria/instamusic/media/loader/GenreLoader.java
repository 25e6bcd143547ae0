/*
 * Lists genres by name, sorted case-insensitively, and drops those with an empty name. It emits
 * only the genres that have members: for each genre row it runs a second query that counts that
 * genre's members. A genre with a count above zero becomes a single-line item that opens the
 * genre. The load therefore costs one extra query per genre.
 */
package com.landeria.instamusic.media.loader;

import android.content.Context;
import android.database.Cursor;
import android.provider.MediaStore;

import com.landeria.instamusic.media.content.ContentLoader;
import com.landeria.instamusic.media.content.ContentStore;
import com.landeria.instamusic.metro.MetroItem;
import com.landeria.instamusic.type.Genre;

public class GenreLoader extends ContentLoader {
    public GenreLoader(Context context) {
        super(context);
    }

    @Override
    protected void onLoad() {
        ContentStore store = new ContentStore(getContext());
        store.uri = MediaStore.Audio.Genres.EXTERNAL_CONTENT_URI;
        store.projection = new String[] {
                MediaStore.Audio.Genres._ID,
                MediaStore.Audio.Genres.NAME,
        };
        store.location = "0=0";
        // Drops genres whose name is an empty string.
        store.selection = MediaStore.Audio.Genres.NAME + " != \"\"";
        store.order = MediaStore.Audio.Genres.NAME + " COLLATE NOCASE";

        Cursor cursor = store.query();
        if (cursor != null) {
            cursor.moveToFirst();
            while (! cursor.isAfterLast()) {
                ContentStore gstore = new ContentStore(this.getContext());
                // A fresh store per genre, pointed at that genre's member list by the id in column
                // 0 of the outer cursor.
                gstore.uri = MediaStore.Audio.Genres.Members.getContentUri("external",
                        cursor.getLong(0));
                // An aggregate projection, so the result is one row with the member count in
                // column 0.
                gstore.projection = new String[] {"COUNT(" + MediaStore.Audio.Media._ID + ")"};

                Cursor gcursor = gstore.query();
                if (gcursor != null) {
                    gcursor.moveToFirst();
                    // e.g. a count of 0 skips the genre, while a count of 3 emits it.
                    if (gcursor.getInt(0) > 0) {
                        MetroItem item = new MetroItem();
                        item.type = MetroItem.Type.SINGLE_ROW;
                        // Id and name come from the outer genre cursor, not from the count cursor.
                        item.id = cursor.getLong(0);
                        item.title = cursor.getString(1);
                        item.action = MetroItem.Action.OPEN_GENRE;
                        item.data = new Genre(cursor.getLong(0), cursor.getString(1));
                        notify(item);
                    }
                    // Closed inside the loop so one count cursor is released before the next
                    // genre's is opened.
                    gcursor.close();
                }

                cursor.moveToNext();
            }

            cursor.close();
        }
    }
}
