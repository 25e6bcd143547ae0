/*
 * Polls a Player ten times a second on a Timer thread and, while it is playing, posts the song's
 * duration and current position to a Handler. The Handler hands the pair to the listener on the
 * thread whose Looper it was bound to when the controller was built. The listener is kept in a
 * static field, so every controller reports to whichever listener was set last. destroy() stops
 * the polling for good.
 */
package com.landeria.instamusic.media.controller;

import android.os.Handler;
import android.os.Message;

import com.landeria.instamusic.media.Player;

import java.util.Timer;
import java.util.TimerTask;

public class SongProgressController {
    /**
     * Static so that the static nested handler class can read it, which also makes it shared by
     * all controllers.
     */
    private static OnProgressUpdateListener mOnProgressUpdateListener;
    private Timer mProgressTimer;
    private Player mPlayer;
    private TimerTask mProgressTimerTask;
    private OnProgressUpdateHandler mOnProgressUpdateHandler;

    public SongProgressController(Player player) {
        mPlayer = player;
        mOnProgressUpdateHandler = new OnProgressUpdateHandler();
        // Runs on the Timer's own thread, so it only reads the player and posts a message instead
        // of calling the listener directly.
        mProgressTimerTask = new TimerTask() {
            @Override
            public void run() {
                if (mPlayer.isPlaying()) {
                    int max = mPlayer.getSongDuration();
                    int progress = mPlayer.getSongCurrentPlaybackPosition();
                    // arg1 carries the duration and arg2 the position; e.g. a duration of 180000
                    // at position 42000 arrives as arg1=180000, arg2=42000.
                    mOnProgressUpdateHandler.obtainMessage(0, max, progress).sendToTarget();
                }
            }
        };
        mProgressTimer = new Timer();
        // First run happens at once, then one every 100 ms for as long as the timer lives.
        mProgressTimer.scheduleAtFixedRate(mProgressTimerTask, 0L, 100L);
    }

    public void setOnUpdateListener(OnProgressUpdateListener listener) {
        mOnProgressUpdateListener = listener;
    }

    /**
     * A cancelled Timer cannot be rescheduled, so a controller cannot be restarted after this.
     */
    public void destroy() {
        mProgressTimer.cancel();
        mProgressTimer.purge();
        mProgressTimer = null;

        mProgressTimerTask.cancel();
        mProgressTimerTask = null;
    }

    public static abstract class OnProgressUpdateListener {
        public abstract void updated(int max, int progress);
    }

    private static class OnProgressUpdateHandler extends Handler {
        @Override
        public void handleMessage(Message message) {
            int max = message.arg1;
            int progress = message.arg2;
            mOnProgressUpdateListener.updated(max, progress);
        }
    }
}
