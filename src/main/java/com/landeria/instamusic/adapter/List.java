/*
 * Builds the rows of a ListView from parallel lists (type, id, title, subtitle, click action,
 * click data) that the add methods keep in step, inserting letter headers and gathering song rows
 * into one playlist. getView inflates a layout per row type, fills its text and tags the view with
 * the row's click action and data under ACTION_CODE and DATA_CODE. loadThumbnails starts a thread
 * that resolves cached artwork per row id and posts the paths to a Handler, which stores the
 * drawables and fills any thumbnail still waiting. After clear() every list is null, so adding
 * rows or binding views then throws.
 */
package com.landeria.instamusic.adapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.landeria.instamusic.R;
import com.landeria.instamusic.datatype.Playlist;
import com.landeria.instamusic.type.Song;
import com.landeria.instamusic.experiment.Explain;
import com.landeria.instamusic.util.Cache;
import com.landeria.instamusic.util.Font;
import com.landeria.instamusic.util.Media;

import java.util.ArrayList;
import java.util.HashMap;

public class List extends BaseAdapter {
	private static final String DEBUG_TAG = "List";
	private static final boolean DEBUG_MODE = true;

	/**
	 * View.setTag(int, Object) needs keys that are app resource ids, so two layout ids serve as
	 * keys for the click action and its data.
	 */
	public static final int ACTION_CODE = R.id.title;
	public static final int DATA_CODE = R.id.subtitle;

	private Context mContext;
	private LayoutInflater mLayoutInflater;

	private boolean mCategoryEnabled = true;

	/**
	 * Each add appends exactly one entry to every one of these lists, so index i names the same
	 * row in all of them; getCount uses the size of mTitles.
	 */
	private ArrayList<Type> mTypes;
	private ArrayList<Long> mIds;
	private ArrayList<String> mTitles;
	private ArrayList<String> mSubtitles;
	private ArrayList<Action> mOnClickActions;
	private ArrayList<Object> mOnClickData;

	/**
	 * Keyed by row position; a key with a null value means the artwork load ended without a
	 * drawable, which getView shows as the placeholder.
	 */
	private HashMap<Integer, Drawable> mDrawables;
	/**
	 * Thumbnail views showing the placeholder, keyed by the row position whose drawable they wait
	 * for.
	 */
	private HashMap<Integer, ImageView> mPendingImages;

	/**
	 * Created on the first PLAY_SONG row; each song row's click data is its index in this
	 * playlist.
	 */
	private Playlist mPlaylist;

	public static enum Action { NONE, SHUFFLE_ALL, PLAY_SONG, OPEN_ALBUM, OPEN_ARTIST, OPEN_GENRE, OPEN_PLAYLIST  }
	public static enum Type { SHUFFLE, HEADER, SINGLE_ROW, DOUBLE_ROW, DOUBLE_ROW_THUMB }

	public List(Context context) {
		mContext = context;
		mLayoutInflater = LayoutInflater.from(context);
		mTypes = new ArrayList<Type>();
		mIds = new ArrayList<Long>();
		mTitles = new ArrayList<String>();
		mSubtitles = new ArrayList<String>();
		mOnClickActions = new ArrayList<Action>();
		mOnClickData = new ArrayList<Object>();
		mDrawables = new HashMap<Integer, Drawable>();
		mPendingImages = new HashMap<Integer, ImageView>();
	}

	public void clear(){
		mContext = null;
		mLayoutInflater = null;
		mTypes = null;
		mIds = null;
		mTitles = null;
		mSubtitles = null;
		mOnClickActions = null;
		mOnClickData = null;
		mDrawables = null;
		mPendingImages = null;
		Log.d(DEBUG_TAG, "Cleared.");
	}

	/** Set category header visibility */
	public void setCategoryVisibility(boolean state) {
		mCategoryEnabled = state;
	}

	public void addShuffleRow() {
		mTypes.add(Type.SHUFFLE);
		mIds.add(null);
		mTitles.add(null);
		mSubtitles.add(null);
		mOnClickActions.add(Action.SHUFFLE_ALL);
		mOnClickData.add(null);
		if(DEBUG_MODE)
			Log.d(DEBUG_TAG, "Shuffle row added.");
	}

	/**
	 * A header goes in when the list is empty, when the last row is the shuffle row, or when the
	 * last row is not a header and its title falls in another category. Example: last title
	 * "Abba", new "Beatles" gives header "B"; new "Air" adds none.
	 */
	private void addCategoryRow(String title) {
		if(mCategoryEnabled)
			if(mTypes.isEmpty() || (!mTypes.isEmpty() && mTypes.get(mTypes.size()-1) == Type.SHUFFLE) ||
					(!mTypes.isEmpty() && mTypes.get(mTypes.size()-1) != Type.HEADER &&
					!getCategoryChar(mTitles.get(mTitles.size()-1)).equals(getCategoryChar(title)))) {
				mTypes.add(Type.HEADER);
				mIds.add(null);
				mTitles.add(getCategoryChar(title));
				mSubtitles.add(null);
				mOnClickActions.add(Action.NONE);
				mOnClickData.add(new Intent(mContext, Explain.class).addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP));
			}
	}
	
	/**
	 * Characters '!' through '@' (punctuation, digits and '@') share the "#" category; any other
	 * first character is its own category, case-sensitive, so "abc" and "Abc" differ. Expects a
	 * non-empty name.
	 */
	private String getCategoryChar(String name){
		return name.charAt(0) >= '!' && name.charAt(0) <= '@' ? "#"
				: ""+name.charAt(0);
	}

	/**
	 * The header is added first so it lands above this row. For PLAY_SONG the Song is appended to
	 * the playlist and the click data becomes its index: the third song row gets 2.
	 */
	private void addRow(Type type, long id, String title, String subtitle, Action action, Object data) {
		addCategoryRow(title);
		mTypes.add(type);
		mIds.add(id);
		mTitles.add(title);
		mSubtitles.add(subtitle);
		if(action == Action.PLAY_SONG){
			if(mPlaylist == null)
				mPlaylist = new Playlist("Song");
			mPlaylist.addSong((Song)data);
			data = mPlaylist.getLastIndex();
		}
		mOnClickActions.add(action);
		mOnClickData.add(data);
	}

	public void addSingleRow(long id, String title, Action action, Object data){
		addRow(Type.SINGLE_ROW, id, title, null, action, data);
	}

	public void addDoubleRow(long id, String title, String subtitle, Action action, Object data){
		addRow(Type.DOUBLE_ROW, id, title, subtitle, action, data);
	}

	public void addDoubleRowThumb(long id, String title, String subtitle, Action action, Object data){
		addRow(Type.DOUBLE_ROW_THUMB, id, title, subtitle, action, data);
	}

	@Override
	/** Returns view type at specified position */
	public int getItemViewType(int position) {
		// The ordinal stays below getViewTypeCount, so the ListView can keep one recycle pool per
		// Type.
		return mTypes.get(position).ordinal();
	}

	@Override
	/** Returns the number of different view types */
	public int getViewTypeCount() {
		return Type.values().length; // number of different type
	}

	@Override
	public int getCount() {
		return mTitles.size(); // number of items
	}

	@Override
	public Object getItem(int position) {
		return position; // whatever data we want here
	}

	@Override
	public long getItemId(int position) {
		return position; // position as identifier
	}

	/**
	 * Stored as the view's tag so a recycled view reuses its looked-up children instead of calling
	 * findViewById again.
	 */
	class Holder {
		TextView title;
		TextView subtitle;
		ImageView thumbnail;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		Holder holder;
		// The ListView hands back only views of the same view type, so a recycled holder has the
		// fields this row's type needs.
		if (convertView == null) {
			holder = new Holder();
			switch (mTypes.get(position)) {
			case SHUFFLE:
				convertView = mLayoutInflater.inflate(R.layout.list_item_shuffle, null);
				holder.title = (TextView) convertView.findViewById(R.id.text);
				holder.title.setText("Shuffle All");
				holder.title.setTypeface(Font.getNormalTypeface(mContext));
				break;
			case HEADER:
				convertView = mLayoutInflater.inflate(R.layout.list_item_category, null);
				holder.title = (TextView) convertView.findViewById(R.id.text);
				holder.title.setTypeface(Font.getNormalTypeface(mContext));
				break;
			case SINGLE_ROW:
				convertView = mLayoutInflater.inflate(R.layout.list_item_single, null);
				holder.title = (TextView) convertView.findViewById(R.id.title);
				holder.title.setTypeface(Font.getNormalTypeface(mContext));
				break;
			case DOUBLE_ROW:
				convertView = mLayoutInflater.inflate(R.layout.list_item_double, null);
				holder.title = (TextView) convertView.findViewById(R.id.title);
				holder.title.setTypeface(Font.getNormalTypeface(mContext));
				holder.subtitle = (TextView) convertView.findViewById(R.id.subtitle);
				holder.subtitle.setTypeface(Font.getNormalTypeface(mContext));
				break;
			case DOUBLE_ROW_THUMB:
				convertView = mLayoutInflater.inflate(R.layout.list_item_double_thumb, null);
				holder.title = (TextView) convertView.findViewById(R.id.title);
				holder.title.setTypeface(Font.getNormalTypeface(mContext));
				holder.subtitle = (TextView) convertView.findViewById(R.id.subtitle);
				holder.subtitle.setTypeface(Font.getNormalTypeface(mContext));
				holder.thumbnail = (ImageView) convertView.findViewById(R.id.image);
				break;
			}
			convertView.setTag(holder);
		} else {
			holder = (Holder) convertView.getTag();
		}
		/* Set onClick Tag */
		convertView.setTag(ACTION_CODE, mOnClickActions.get(position));
		convertView.setTag(DATA_CODE, mOnClickData.get(position));

		// The shuffle row's text is set once at inflate time, and its holder has no other text to
		// fill.
		if(!(mTypes.get(position) == Type.SHUFFLE))
			holder.title.setText(mTitles.get(position));
		if (mTypes.get(position) == Type.DOUBLE_ROW_THUMB || mTypes.get(position) == Type.DOUBLE_ROW)
			holder.subtitle.setText(mSubtitles.get(position));
		if (mTypes.get(position) == Type.DOUBLE_ROW_THUMB)
			if(mDrawables != null){
				// A recycled view drops the queue entry of the row it showed before.
				mPendingImages.values().remove(holder.thumbnail);
				// A key present means loading has ended for this row; no key means it is still
				// pending, so the view is queued for handleMessage to fill.
				if(mDrawables.containsKey(position)){
					if(mDrawables.get(position) != null)
						holder.thumbnail.setImageDrawable(mDrawables.get(position));
					else
						holder.thumbnail.setImageResource(R.drawable.album_art_100);
				}else{
					holder.thumbnail.setImageResource(R.drawable.album_art_100);
					mPendingImages.put(position, holder.thumbnail);
				}
			}
			else{
				Log.d(DEBUG_TAG, "Cache image not found for ["+position+". "+mTitles.get(position)+"]");
			}

		return convertView;
	}

	public Playlist getPlaylist() {
		return mPlaylist;
	}

	/**
	 * new Handler() binds to the calling thread's Looper, so this must run on a thread with one,
	 * such as the UI thread; handleMessage then runs there and may touch views. Each message
	 * carries the row position in what and a file path in obj.
	 */
	public void loadThumbnails() {
		new ThumbnailCache(new Handler(){
			@Override
			public void handleMessage(Message msg) {
				// Stored even when the path is null, so the row's key exists and getView shows the
				// placeholder instead of queuing the view again.
				mDrawables.put(msg.what, Drawable.createFromPath((String)msg.obj));
				if(msg.obj != null)
					if(mPendingImages.containsKey(msg.what)){
						mPendingImages.get(msg.what).setImageDrawable(mDrawables.get(msg.what));
						mPendingImages.remove(msg.what);
						Log.d(DEBUG_TAG, "Fixed Image for ["+msg.what+". "+mTitles.get(msg.what)+"]");
					}
			}
		}).start();
	}

	public class ThumbnailCache extends Thread {
		private Handler mHandler;
		public ThumbnailCache(Handler handler) {
			mHandler = handler;
		}
		/**
		 * Runs off the UI thread and reads mIds directly. Shuffle and header rows hold null ids
		 * and are skipped. One message goes to the Handler per row with a non-null id: the
		 * existing cached path, or the result of creating a cache entry from the song's artwork.
		 */
		public void run() {
			for(int i=0; i<mIds.size(); ++i)
				if(mIds.get(i) != null)
					if(Cache.contain(Cache.Type.THUMBNAIL, mIds.get(i)))
						mHandler.obtainMessage(i, Cache.convertPath(Cache.Type.THUMBNAIL, mIds.get(i))).sendToTarget();
					else
						mHandler.obtainMessage(i, Cache.create(Cache.Type.THUMBNAIL, Media.getSongArtwork(mContext, mIds.get(i)), mIds.get(i))).sendToTarget();
			Log.d(DEBUG_TAG, "Caching done!");
		}
	}
}
