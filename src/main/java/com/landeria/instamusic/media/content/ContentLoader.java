/*
 * Loads every audio row under the preferred media location into MetroItems in the background.
 * doInBackground calls onLoad, which queries external audio through a ContentStore sorted by title
 * regardless of case, turns each cursor row into a PLAY_SONG item carrying a Song, and passes it
 * through notify to publishProgress. onProgressUpdate appends the item to the shared list and runs
 * the data-set listener, which must be set before rows arrive.
 */
package com.landeria.instamusic.media.content;

import android.content.Context;
import android.database.Cursor;
import android.provider.MediaStore;
import android.util.Log;

import com.landeria.instamusic.media.Filter;
import com.landeria.instamusic.metro.MetroItem;
import com.landeria.instamusic.type.Song;

import java.util.ArrayList;

public class ContentLoader extends ContentTask<Void, MetroItem, Void> {
    private final String DEBUG_TAG = this.getClass().getSimpleName();
    private Context mContext;
    private ArrayList<MetroItem> mItemList;
    private OnDataSetChangeListener mOnDataSetChangeListener;

    public static abstract class OnDataSetChangeListener {
        public abstract void run();
    }

    public ContentLoader(Context context) {
        mContext = context;
        mItemList = new ArrayList<MetroItem>();
    }

    public ArrayList<MetroItem> getList() {
        return mItemList;
    }

    protected Context getContext() {
        return mContext;
    }

    /**
     * This loader filters nothing; both overloads only log an error.
     */
    public void setFilter(Filter type, String arg) {
        Log.e(DEBUG_TAG, "No filter set");
    }

    public void setFilter(Filter type, long arg) {
        Log.e(DEBUG_TAG, "No filter set");
    }

    public void setOnDataSetChangeListener(OnDataSetChangeListener listener) {
        mOnDataSetChangeListener = listener;
    }

    protected void onLoad() {
        ContentStore store = new ContentStore(mContext);
        store.uri = MediaStore.Audio.Media.EXTERNAL_CONTENT_URI;
        store.projection = new String[]{
                MediaStore.Audio.Media._ID,
                MediaStore.Audio.Media.TITLE,
                MediaStore.Audio.Media.ARTIST,
                MediaStore.Audio.Media.ALBUM,
                MediaStore.Audio.Media.DATA
        };
        store.order = MediaStore.Audio.Media.TITLE + " COLLATE NOCASE";
        Cursor c = store.query();
        if (c != null) {
            // On an empty cursor moveToFirst fails and isAfterLast is already true, so the loop is
            // skipped.
            c.moveToFirst();
            while (!c.isAfterLast()) {
                MetroItem item = new MetroItem();
                item.type = MetroItem.Type.DOUBLE_ROW;
                // Column indexes follow the projection order: 0 id, 1 title, 2 artist, 3 album, 4
                // data path.
                item.id = c.getLong(0);
                item.title = c.getString(1);
                item.subtitle = "ID:" + c.getLong(0) + "\n";
                item.subtitle += "ARTIST: " + c.getString(2) + "\n";
                item.subtitle += "ALBUM: " + c.getString(3) + "\n";
                item.subtitle += "DATA: " + c.getString(4) + "\n";
                item.action = MetroItem.Action.PLAY_SONG;
                item.data = new Song(c.getLong(0), c.getString(1), c.getString(2), c.getString(3),
                        c.getString(4));
                // Items are published one row at a time, so the list and listener update while
                // rows are still being read.
                notify(item);
                c.moveToNext();
            }
            c.close();
        }
    }

    protected void notify(MetroItem item) {
        this.publishProgress(item);
    }

    @Override
    protected Void doInBackground(Void... params) {
        onLoad();
        return null;
    }

    /**
     * Run in main UI thread.
     */
    @Override
    protected void onProgressUpdate(MetroItem... values) {
        // Each publish carries one item, so only values[0] is used.
        mItemList.add(values[0]);
        mOnDataSetChangeListener.run();
    }

    protected String escape(String string) {
        // Doubles each double quote, e.g. a"b becomes a""b, for use inside a double-quoted
        // literal.
        return string.replace("\"", "\"\"");
    }

}
