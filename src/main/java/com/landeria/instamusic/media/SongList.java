/*
 * Holds the play queue for Player: the original list, an optional shuffled copy, and the current
 * position, where -1 means no song is selected. mList points at whichever list is active, so every
 * index refers to it. getOffsetIndex computes a neighbouring position under the repeat mode
 * without moving; setCurrentIndex applies it.
 */
package com.landeria.instamusic.media;

import android.util.Log;

import com.landeria.instamusic.type.Song;

import java.util.ArrayList;
import java.util.Collections;

public class SongList {
    public enum RepeatMode {
        NONE, ALL, ONE;

        /**
         * Cycles NONE, ALL, ONE and back; ONE has ordinal 2, and 3 % 3 gives 0.
         */
        public RepeatMode next() {
            RepeatMode[] modes = RepeatMode.values();
            int ordinal = ordinal();
            ordinal++;
            ordinal %= modes.length;
            return modes[ordinal];
        }
    }

    private final String DEBUG_TAG = this.getClass().getSimpleName();
    private ArrayList<Song> mList;
    private ArrayList<Song> mListOriginal;
    private ArrayList<Song> mListShuffled;
    private int mCurrentPosition;                       // starting from index 0
    private boolean mShuffleMode;
    private RepeatMode mRepeatMode;

    public SongList(ArrayList<Song> list) {
        mCurrentPosition = -1;
        mShuffleMode = false;
        mRepeatMode = RepeatMode.NONE;
        mListOriginal = list;
        mListShuffled = null;
        mList = mListOriginal;
    }

    public Song getSongAt(int index) {
        // -1 maps to null like an unselected position; other indexes are not range-checked.
        return index == -1 ? null : mList.get(index);
    }

    public Song getCurrentSong() {
        return (mCurrentPosition >= 0 && mCurrentPosition < mList.size()) ?
                mList.get(mCurrentPosition) : null;
    }

    public int getCurrentIndex() {
        return mCurrentPosition;
    }

    public ArrayList<Song> getList() {
        return mList;
    }

    public void setCurrentIndex(int index) {
        // An empty list leaves the position unchanged.
        if (mList.size() == 0) {
            return;
        }
        if (index >= 0 && index < mList.size()) {
            mCurrentPosition = index;
        } else {
            Log.e(DEBUG_TAG, "Position " + index + " not found");
        }
    }

    public int getOffsetIndex(int offset) {
        int newIndex = mCurrentPosition + offset;
        int maxIndex = mList.size() - 1;
        switch (mRepeatMode) {
            case NONE:
                if (newIndex < 0) newIndex = -1;
                else if (newIndex > maxIndex) newIndex = -1;
                break;
            case ALL:
                // Java's % keeps the sign, so the size is added before the second modulo: with 5
                // songs at index 0 and offset -1, -1 % 5 is -1, then (-1 + 5) % 5 gives 4; at
                // index 4 with offset 1 it gives 0.
                newIndex = (newIndex % mList.size() + mList.size()) % mList.size();
                break;
            case ONE:
                // The offset is ignored, so next and previous repeat the current song.
                newIndex = mCurrentPosition;
                break;
            default:
                Log.wtf(DEBUG_TAG, new Throwable("Offset Error"));
                newIndex = -1;
        }
        return newIndex;
    }

    public boolean getShuffleMode() {
        return mShuffleMode;
    }

    public void setShuffleMode(boolean mode) {
        if (mList.size() == 0) {
            return;
        }
        mShuffleMode = mode;
        if (mShuffleMode) { // shuffle
            // Always shuffles a fresh copy of the original, so turning shuffle on again reorders
            // everything.
            mListShuffled = new ArrayList<Song>(mListOriginal);
            Collections.shuffle(mListShuffled);
            // With no song selected (position -1), s is null and the position stays -1.
            Song s = getCurrentSong();
            // getCurrentSong ran before mList switches, so it read from the old order; indexOf
            // finds that song's first match in the new one.
            mCurrentPosition = mListShuffled.indexOf(s);
            mList = mListShuffled;
        } else { // unshuffle
            // Read before mList switches back, so this is the song at the shuffled position.
            Song s = getCurrentSong();
            mCurrentPosition = mListOriginal.indexOf(s);
            mListShuffled.clear();
            mListShuffled = null;
            mList = mListOriginal;
        }
    }

    public RepeatMode getRepeatMode() {
        return mRepeatMode;
    }

    public void setRepeatMode(RepeatMode mode) {
        mRepeatMode = mode;
    }
}
