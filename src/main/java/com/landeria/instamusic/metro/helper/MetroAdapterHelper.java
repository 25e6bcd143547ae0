/*
 * Creates MetroAdapters, each fed by a new ContentLoader chosen by content type, optionally
 * restricted by a Filter with an id or a keyword. Every loader it starts is kept, so destroy can
 * cancel them all together, for example when the owning screen goes away. Each createAdapter
 * builds the loader, records it, wraps it in an adapter, then starts it.
 */
package com.landeria.instamusic.metro.helper;

import android.content.Context;

import com.landeria.instamusic.media.Filter;
import com.landeria.instamusic.media.content.ContentLoader;
import com.landeria.instamusic.media.loader.AlbumLoader;
import com.landeria.instamusic.media.loader.ArtistLoader;
import com.landeria.instamusic.media.loader.GenreLoader;
import com.landeria.instamusic.media.loader.PlaylistLoader;
import com.landeria.instamusic.media.loader.SongLoader;
import com.landeria.instamusic.metro.MetroAdapter;

import java.util.ArrayList;

public class MetroAdapterHelper {
    private Context mContext;
    /**
     * Loaders started by this helper, kept only so destroy can cancel them.
     */
    private ArrayList<ContentLoader> mLoaderList;

    public MetroAdapterHelper(Context context) {
        mContext = context;
        mLoaderList = new ArrayList<ContentLoader>();
    }

    public void destroy() {
        for (ContentLoader loader : mLoaderList) {
            loader.cancel(true);
        }
        // Clearing the list after cancelling keeps a repeated destroy from acting on the same
        // loaders again.
        mLoaderList.clear();
    }

    public MetroAdapter createAdapter(Type type) {
        ContentLoader loader = getLoader(type);
        mLoaderList.add(loader);
        // The adapter is built before execute so its change listener is registered before loading
        // starts; reversing these steps could miss early notifications.
        MetroAdapter adapter = new MetroAdapter(mContext, loader);
        loader.execute();
        return adapter;
    }

    public MetroAdapter createAdapter(Type type, Filter filter, long id) {
        ContentLoader loader = getLoader(type);
        // The filter is set before the loader is recorded and started, so the load already uses
        // it.
        loader.setFilter(filter, id);
        mLoaderList.add(loader);
        MetroAdapter adapter = new MetroAdapter(mContext, loader);
        loader.execute();
        return adapter;
    }

    public MetroAdapter createAdapter(Type type, Filter filter, String keyword) {
        ContentLoader loader = getLoader(type);
        loader.setFilter(filter, keyword);
        mLoaderList.add(loader);
        MetroAdapter adapter = new MetroAdapter(mContext, loader);
        loader.execute();
        return adapter;
    }

    /**
     * Every Type constant has a case, so no enum value leads to a null loader. DEBUG uses the base
     * ContentLoader itself, and a null type makes the switch throw a NullPointerException.
     */
    private ContentLoader getLoader(Type type) {
        ContentLoader loader = null;
        switch (type) {
            case SONG:
                loader = new SongLoader(mContext);
                break;
            case ALBUM:
                loader = new AlbumLoader(mContext);
                break;
            case ARTIST:
                loader = new ArtistLoader(mContext);
                break;
            case GENRE:
                loader = new GenreLoader(mContext);
                break;
            case PLAYLIST:
                loader = new PlaylistLoader(mContext);
                break;
            case DEBUG:
                loader = new ContentLoader(mContext);
                break;
        }
        return loader;
    }

    public static enum Type {
        SONG, ALBUM, ARTIST, GENRE, PLAYLIST, DEBUG
    }
}
