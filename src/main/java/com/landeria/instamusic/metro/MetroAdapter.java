/*
 * Builds the rows of a list screen from items that a ContentLoader delivers one at a time, and
 * binds those rows to views. Each time the loader reports a change, the adapter appends the newest
 * loaded item to its own row list, first adding a letter header row when category mode is on.
 * getView inflates one of five layouts according to the row's MetroItem.Type. It stores the row's
 * action and data on the view under the Code keys, which the click handler reads back. Album
 * thumbnails are decoded once, kept through CacheManager, and faded in.
 */
package com.landeria.instamusic.metro;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.landeria.instamusic.R;
import com.landeria.instamusic.media.content.ContentLoader;
import com.landeria.instamusic.type.Album;
import com.landeria.instamusic.util.BitmapUtils;
import com.landeria.instamusic.util.TypefaceUtils;
import com.landeria.instamusic.util.cache.Cache;
import com.landeria.instamusic.util.cache.CacheManager;
import com.landeria.instamusic.view.controller.AnimationController;

import java.util.ArrayList;

public class MetroAdapter extends BaseAdapter {

    private Context mContext;
    private LayoutInflater mLayoutInflater;
    /**
     * The list returned by the loader's getList at construction; only its last element is read, on
     * each change notification.
     */
    private ArrayList<MetroItem> mDataSet;
    /**
     * The rows actually shown: loaded items plus any header rows inserted between them, so
     * positions here differ from positions in mDataSet.
     */
    private ArrayList<MetroItem> mItemList;
    /**
     * Defaults to true. It only affects items appended after a change, so rows already built keep
     * their headers.
     */
    private boolean mCategoryEnabled;
    private ContentLoader mLoader;

    public MetroAdapter(Context context, ContentLoader loader) {
        mContext = context;
        mCategoryEnabled = true;
        mLayoutInflater = LayoutInflater.from(context);
        mItemList = new ArrayList<MetroItem>();

        mLoader = loader;
        mDataSet = mLoader.getList();
        // Registering here means every later change from this loader lands in onUpdateDataSet.
        mLoader.setOnDataSetChangeListener(new DataSetChangeListener());
    }

    public void setCategory(boolean enable) {
        mCategoryEnabled = enable;
    }

    public void runLoader() {
        mLoader.execute();
    }

    private void onUpdateDataSet() {
        // Each notification appends exactly one row, the last item of the loader's list, so the
        // list must be non-empty and each notification must follow exactly one new item.
        MetroItem lastItemInDataSet = mDataSet.get(mDataSet.size() - 1);
        if (mCategoryEnabled) {
            char charOfLastItemInDataSet = toCategoryChar(lastItemInDataSet.title);
            // A header is added only when the letter differs from the previous row's, so only
            // consecutive runs are grouped. A header row's own title maps back to itself: "A"
            // gives 'A' and "#" gives '#', since '#' lies between ' ' and '@'. For example,
            // "apple", "Banana", "1984" gives headers A, B and #, while unsorted "Abba", "Beck",
            // "Adele" gives A, B, A.
            if (mItemList.size() == 0 || toCategoryChar(mItemList.get(mItemList.size() - 1).title) != charOfLastItemInDataSet) {
                MetroItem category = new MetroItem();
                category.type = MetroItem.Type.HEADER;
                category.title = String.valueOf(charOfLastItemInDataSet);
                category.action = MetroItem.Action.NONE;
                mItemList.add(category);
            }
        }
        mItemList.add(lastItemInDataSet);
        notifyDataSetChanged();
    }

    // Empty names and names starting with a character from ' ' to '@' fall under '#'
    private char toCategoryChar(String name) {
        if (name == null || name.length() == 0) {
            return '#';
        }
        if (name.charAt(0) >= ' ' && name.charAt(0) <= '@') {
            return '#';
        }
        // Lower-case ASCII letters are upper-cased so "apple" and "Apple" share 'A'. Any other
        // first character, such as an accented letter, '[' or a control character below ' ', is
        // returned unchanged and gets its own header.
        if (name.charAt(0) >= 'a' && name.charAt(0) <= 'z') {
            return Character.toUpperCase(name.charAt(0));
        }
        return name.charAt(0);
    }

    @Override
    public int getItemViewType(int position) {
        // The type's ordinal is the view type, and the count is the number of enum values, so
        // ListView only hands getView a convertView inflated for the same type, and the reused
        // Holder has the fields that type needs.
        return mItemList.get(position).type.ordinal();
    }

    @Override
    public int getViewTypeCount() {
        return MetroItem.Type.values().length;
    }

    @Override
    public int getCount() {
        return mItemList.size();
    }

    @Override
    public MetroItem getItem(int position) {
        return mItemList.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The row position doubles as the id, so ids are not stable across inserted headers.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        Holder holder;
        if (convertView == null) {
            // Which Holder fields are filled depends on the type: subtitle only for the two
            // double-row layouts and thumbnail only for DOUBLE_ROW_THUMB; the rest stay null.
            holder = new Holder();
            switch (mItemList.get(position).type) {
                case SHUFFLE:
                    convertView = mLayoutInflater.inflate(R.layout.list_item_shuffle, null);
                    holder.title = (TextView) convertView.findViewById(R.id.text);
                    holder.title.setTypeface(TypefaceUtils.getNormalTypeface(mContext));
                    break;
                case HEADER:
                    convertView = mLayoutInflater.inflate(R.layout.list_item_category, null);
                    holder.title = (TextView) convertView.findViewById(R.id.text);
                    holder.title.setTypeface(TypefaceUtils.getNormalTypeface(mContext));
                    break;
                case SINGLE_ROW:
                    convertView = mLayoutInflater.inflate(R.layout.list_item_single, null);
                    holder.title = (TextView) convertView.findViewById(R.id.title);
                    holder.title.setTypeface(TypefaceUtils.getNormalTypeface(mContext));
                    break;
                case DOUBLE_ROW:
                    convertView = mLayoutInflater.inflate(R.layout.list_item_double, null);
                    holder.title = (TextView) convertView.findViewById(R.id.title);
                    holder.title.setTypeface(TypefaceUtils.getNormalTypeface(mContext));
                    holder.subtitle = (TextView) convertView.findViewById(R.id.subtitle);
                    holder.subtitle.setTypeface(TypefaceUtils.getNormalTypeface(mContext));
                    break;
                case DOUBLE_ROW_THUMB:
                    convertView = mLayoutInflater.inflate(R.layout.list_item_double_thumb, null);
                    holder.title = (TextView) convertView.findViewById(R.id.title);
                    holder.title.setTypeface(TypefaceUtils.getNormalTypeface(mContext));
                    holder.subtitle = (TextView) convertView.findViewById(R.id.subtitle);
                    holder.subtitle.setTypeface(TypefaceUtils.getNormalTypeface(mContext));
                    holder.thumbnail = (ImageView) convertView.findViewById(R.id.image);
                    break;
            }
            convertView.setTag(holder);
        } else {
            holder = (Holder) convertView.getTag();
        }

        // Tags are rewritten on every call because a recycled view may still carry the previous
        // row's action and data.
        convertView.setTag(Code.ACTION, mItemList.get(position).action);
        convertView.setTag(Code.DATA, mItemList.get(position).data);

        // Shuffle rows have no bound title text; their layout is used as inflated.
        if (mItemList.get(position).type != MetroItem.Type.SHUFFLE) {
            holder.title.setText(mItemList.get(position).title);
        }

        if (mItemList.get(position).type == MetroItem.Type.DOUBLE_ROW_THUMB ||
                mItemList.get(position).type == MetroItem.Type.DOUBLE_ROW) {
            holder.subtitle.setText(mItemList.get(position).subtitle);
        }

        if (mItemList.get(position).type == MetroItem.Type.DOUBLE_ROW_THUMB) {
            // The thumbnail is made invisible at once, then faded to full opacity over 300 ms once
            // an image is set, including a recycled image view.
            AnimationController controller = new AnimationController(holder.thumbnail);
            controller.alpha(0.f, 0.f, 0);

            // A DOUBLE_ROW_THUMB row's data must be an Album; its id forms the cache key under
            // "thumbnail".
            Album album = (Album) mItemList.get(position).data;
            Cache cache = new Cache("thumbnail", String.valueOf(album.id));

            // Decoding happens synchronously inside getView, only on a cache miss, at the
            // artwork_thumbnail dimension for both width and height. The decoded bitmap is
            // recycled right after CacheManager.create, so the view afterwards loads the image
            // through the cache's URI rather than from that bitmap.
            if (!CacheManager.contain(cache)) {
                float thumbnailWidth = mContext.getResources()
                        .getDimension(R.dimen.artwork_thumbnail);
                Bitmap bitmap = BitmapUtils.getBitmapFromContentUri(mContext, album.getArtworkUri(),
                        thumbnailWidth, thumbnailWidth);
                if (bitmap != null) {
                    CacheManager.create(cache, bitmap);
                    bitmap.recycle();
                }
            }

            if (CacheManager.contain(cache)) {
                holder.thumbnail.setImageURI(cache.getUri());
            } else {
                // If decoding returned null, or the cache entry still does not exist, the default
                // album artwork is shown.
                holder.thumbnail.setImageResource(R.drawable.album_art_100);
            }

            controller.alpha(0.f, 1.f, 300);
        }

        return convertView;
    }

    /**
     * The loader calls run on each change, and run forwards to onUpdateDataSet.
     */
    private class DataSetChangeListener extends ContentLoader.OnDataSetChangeListener {
        @Override
        public void run() {
            onUpdateDataSet();
        }
    }

    /**
     * View.setTag(int, Object) needs a resource id as key, hence R.id values. MetroListenerHelper
     * reads the tags back under these keys.
     */
    public class Code {
        public static final int ACTION = R.id.title;
        public static final int DATA = R.id.subtitle;
    }

    /**
     * View holder stored as the view's plain tag, so findViewById and the typeface lookup run only
     * when a view is first inflated.
     */
    private class Holder {
        TextView title;
        TextView subtitle;
        ImageView thumbnail;
    }
}
