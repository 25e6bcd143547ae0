/*
 * Plays the songs of a SongList through one MediaPlayer and reports START, STOP and PAUSE to an
 * optional EventListener. setSongList must run before play, next or previous, which read the
 * current song from that list. The player registers itself as the MediaPlayer's completion
 * listener, so each finished song advances through next under the list's repeat mode. Every song
 * change goes through prepare, which resets the MediaPlayer before loading the new source.
 */
package com.landeria.instamusic.media;

import android.content.Context;
import android.media.MediaPlayer;
import android.util.Log;

import com.landeria.instamusic.playback.controller.RefreshController;
import com.landeria.instamusic.type.Song;

import java.io.IOException;

public class Player implements MediaPlayer.OnCompletionListener {
    private final String DEBUG_TAG = this.getClass().getSimpleName();
    private Context mContext;
    private MediaPlayer mMediaPlayer;
    private SongList mSongList;
    /**
     * Set by pause(true) and cleared by start; while set, next and previous load the new song
     * without starting it.
     */
    private boolean mPaused;
    /**
     * False until setSongList runs, so a completion before any list exists does not call next.
     */
    private boolean mInitialised;
    private EventListener mEventListener;

    public enum Event {START, STOP, PAUSE}

    public static abstract class EventListener {
        public abstract void updated(Event event);
    }

    public Player(Context context) {
        mContext = context;
        mMediaPlayer = new MediaPlayer();
        mMediaPlayer.setOnCompletionListener(this);
        mInitialised = false;
    }

    public void setSongList(SongList songlist) {
        mSongList = songlist;
        mInitialised = true;
    }

    public SongList getSongList() {
        return mSongList;
    }

    public boolean isPaused() {
        return mPaused;
    }

    public boolean isPlaying() {
        return mMediaPlayer.isPlaying();
    }

    public boolean isInitialised() {
        return mInitialised;
    }

    public int getSongCurrentPlaybackPosition() {
        return mMediaPlayer.getCurrentPosition();
    }

    public int getSongDuration() {
        return mMediaPlayer.getDuration();
    }

    /**
     * Returns false when the song could not be opened or prepared, so it must not be started.
     */
    private boolean prepare(Song song) {
        Log.d(DEBUG_TAG, "Preparing '" + song.title + "'...");
        // reset returns the MediaPlayer to idle, the state setDataSource needs, whatever state the
        // previous song left it in.
        mMediaPlayer.reset();
        try {
            mMediaPlayer.setDataSource(mContext, song.getContentUri());
            mMediaPlayer.prepare();
            return true;
        } catch (SecurityException e) {
            e.printStackTrace();
        } catch (IllegalStateException e) {
            // ignored
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            // Runs on success and after every caught failure alike.
            RefreshController.broadcast(mContext);
        }
        return false;
    }

    private void start() {
        mPaused = false;
        mMediaPlayer.start();
        if (mEventListener != null) {
            mEventListener.updated(Event.START);
        }
    }

    public void play() {
        if (prepare(mSongList.getCurrentSong())) start();
    }

    public void stop() {
        // The listener hears STOP before the MediaPlayer is stopped and reset; after reset, play
        // must prepare again.
        if (mEventListener != null) {
            mEventListener.updated(Event.STOP);
        }
        mMediaPlayer.stop();
        mMediaPlayer.reset();
    }

    /**
     * Next song in play list.
     */
    public void next() {
        int newPosition = mSongList.getOffsetIndex(1);
        // -1: the last song of a list that does not repeat is done, so playback stops.
        if (newPosition == -1) {
            stop();
            return;
        }
        mSongList.setCurrentIndex(newPosition);
        boolean prepared = prepare(mSongList.getCurrentSong());
        // While paused the new song stays prepared but silent; pause(false) later starts it.
        if (prepared && !mPaused && mSongList.getCurrentSong() != null) start();
    }

    /**
     * Previous song in play list.
     */
    public void previous() {
        int newPosition = mSongList.getOffsetIndex(-1);
        // With RepeatMode NONE on the first song the offset gives -1, which setCurrentIndex
        // rejects, so the current song is prepared again from its start.
        mSongList.setCurrentIndex(newPosition);
        boolean prepared = prepare(mSongList.getCurrentSong());
        if (prepared && !mPaused && mSongList.getCurrentSong() != null) start();
    }

    public void pause(boolean state) {
        if (state) {
            Log.d(DEBUG_TAG, "Paused");
            mMediaPlayer.pause();
            if (mEventListener != null) {
                mEventListener.updated(Event.PAUSE);
            }
            mPaused = true;
        } else {
            Log.d(DEBUG_TAG, "Unpaused");
            // start already clears mPaused and fires START.
            start();
            mPaused = false;
        }
    }

    public void seekTo(int position) {
        mMediaPlayer.seekTo(position);
    }

    @Override
    public void onCompletion(MediaPlayer mp) {
        if (mInitialised) {
            // With RepeatMode NONE on the last song, next stops instead of preparing.
            mMediaPlayer.reset();
            next();
        }
    }

    public void setEventListener(EventListener listener) {
        mEventListener = listener;
    }
}
