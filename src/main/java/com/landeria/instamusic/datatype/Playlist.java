package com.landeria.instamusic.datatype;

import android.util.Log;

import com.landeria.instamusic.type.Song;

import java.util.Collections;
import java.util.Vector;

/**
 * <p>
 * Playlist class contains playlist information, including tracks, playing list
 * number etc.
 */
public class Playlist {
	private static final String DEBUG_TAG = "Playlist";
	private static final boolean DEBUG_MODE = true;

	public static final int REPEAT_NONE = 0;
	public static final int REPEAT_ALL = 1;
	public static final int REPEAT_ONE = 2;

	private Vector<Song> mListOriginal;
	private Vector<Song> mListShuffled;
	private Vector<Song> mList;

	private String mTitle;

	private int mCurrentPosition;
	private int mRepeatMode;
	private boolean mShuffleEnabled;

	/** Create an empty untitled playlist */
	public Playlist() {
		this.mRepeatMode = REPEAT_NONE;
		this.mShuffleEnabled = false;
		this.mCurrentPosition = 0;
		this.mTitle = "Untitled";
		this.mListOriginal = new Vector<Song>();
		this.mList = mListOriginal;
	}

	/**
	 * Copies only the title and the original order. Repeat mode, shuffle and position take field
	 * defaults: REPEAT_NONE, off, 0.
	 */
	public Playlist(Playlist oldList){
		this.mTitle = oldList.mTitle;
		this.mListOriginal = new Vector<Song>(oldList.mListOriginal);
		this.mList = mListOriginal;
	}
	
	/** Create a playlist with a title */
	public Playlist(String title) {
		this.mRepeatMode = REPEAT_NONE;
		this.mShuffleEnabled = false;
		this.mCurrentPosition = 0;
		this.mTitle = title;
		this.mListOriginal = new Vector<Song>();
		this.mList = mListOriginal;
	}

	/** Toggle repeat mode and return value */
	public int toggleRepeatMode() {
		// Cycles NONE -> ALL -> ONE -> NONE; this relies on the constants being 0, 1, 2.
		mRepeatMode = (mRepeatMode + 1) % 3;
		return mRepeatMode;
	}

	/** Return repeat mode */
	public int getRepeatMode() {
		return mRepeatMode;
	}

	/** Directly set repeat mode */
	public void setRepeatMode(int mode) {
		mRepeatMode = mode;
	}

	/** Directly set shuffle mode */
	public void setShuffleEnabled(boolean enabled) {
		mShuffleEnabled = enabled;
		if (mShuffleEnabled) {
			mListShuffled = new Vector<Song>(mListOriginal);
			Collections.shuffle(mListShuffled);
			// Finds the current song's index in the new order so the same song stays current. get
			// throws on an empty list or an out-of-range position.
			mCurrentPosition = mListShuffled.indexOf(mList.get(mCurrentPosition));
			mList = mListShuffled;
		} else {
			mCurrentPosition = mListOriginal.indexOf(mList.get(mCurrentPosition));
			mListShuffled = null;
			mList = mListOriginal;
		}
	}

	/** Toggle shuffle mode and return shuffle enabled */
	public boolean toggleShuffleMode() {
		setShuffleEnabled(!mShuffleEnabled);
		return mShuffleEnabled;
	}

	/** Return shuffle enabled */
	public boolean isShuffleMode() {
		return mShuffleEnabled;
	}

	/** return list title */
	public String getTitle() {
		return mTitle;
	}

	/** Directly set list title */
	public void setTitle(String title) {
		this.mTitle = title;
	}

	/** Return the position of current playing track */
	public int getCurrent() {
		return mCurrentPosition;
	}

	/** Directly set current playing number */
	public void setCurrent(int index) {
		// Wraps forward: size 5, index 7 -> 2. An empty list throws ArithmeticException, and -1
		// stays -1, which getCurrentSong reports as null.
		mCurrentPosition = index % mList.size();
	}

	/** Return current playing song */
	public Song getCurrentSong() {
		return mCurrentPosition >= 0 && mCurrentPosition < mList.size() ? mList
				.get(mCurrentPosition) : null;
	}

	/** Return a song at a position +/- index around the current position */
	public Song getSongAround(int position) {
		Song song = null;
		switch (mRepeatMode) {
		case REPEAT_NONE:
			// Past either end gives null.
			song = mCurrentPosition + position >= 0 && mCurrentPosition + position < mList.size() ? mList
					.get(mCurrentPosition + position) : null;
			break;
		case REPEAT_ALL:
			// Wraps both ways: size 4, current 3, offset 2 -> index 1; current 0, offset -1 -> 3.
			song = mList.get(((mCurrentPosition + position) % mList.size() + mList.size()) % mList.size());
			break;
		case REPEAT_ONE:
			// In REPEAT_ONE only offset 0 yields a song; other offsets give null.
			if(position == 0)
				song = getCurrentSong();
			break;
		}
		return song;
	}

	/**
	 * <p>
	 * - Modify current-playing-position to previous track then return the new song <br>
	 * - Cyclic if repeat-all mode is on <br>
	 * - Return null if at the beginning
	 */
	public Song iteratePreviousSong() {
		// REPEAT_ONE changes nothing and returns the current song again. In REPEAT_NONE a null
		// return leaves the position at -1.
		switch (mRepeatMode) {
		case REPEAT_NONE:
			if (--mCurrentPosition < 0)
				return null;
			break;
		case REPEAT_ALL:
			if (--mCurrentPosition < 0)
				mCurrentPosition = getLastIndex();
			break;
		}
		return mList.get(mCurrentPosition);
	}

	/**
	 * <p>
	 * - Modify current-playing-position to next track then return the new song <br>
	 * - Cyclic if repeat-all mode is on <br>
	 * - Return null if at the end
	 */
	public Song iterateNextSong() {
		switch (mRepeatMode) {
		case REPEAT_NONE:
			// On null the position is left one past the end.
			if (++mCurrentPosition > getLastIndex())
				return null;
			break;
		case REPEAT_ALL:
			if (++mCurrentPosition > getLastIndex())
				mCurrentPosition = 0;
			break;
		}
		return mList.get(mCurrentPosition);
	}

	/** Add a song to the end of the current list */
	public void addSong(Song song) {
		// While shuffled, the original order gets the song too, so unshuffling keeps it.
		if (mList != mListOriginal) mListOriginal.add(song);
		mList.add(song);
	}

	/** Return total numbers of track */
	public int getCount() {
		return mList.size();
	}

	/** Return the position of the last track */
	public int getLastIndex() {
		// -1 when empty. Right after addSong it is the new song's index.
		return mList.size() - 1;
	}

	/** Return the playlist as a vector */
	public Vector<Song> getVector() {
		// Returns the live list, which is the shuffled one while shuffle is on.
		return mList;
	}

	/** Return the playlist as an array */
	public Song[] getArray() {
		return mList.toArray(new Song[0]);
	}

	/** output playlist to logcat */
	public void debug() {
		// firstElement throws NoSuchElementException on an empty list.
		Log.d(DEBUG_TAG, mList.firstElement().album);
		for (Song song : mList)
			Log.d(DEBUG_TAG, " - " + song.title);
	}
}
