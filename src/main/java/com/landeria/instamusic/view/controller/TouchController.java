package com.landeria.instamusic.view.controller;

import android.util.Log;
import android.view.MotionEvent;
import android.view.View;

import java.util.Timer;
import java.util.TimerTask;

/**
 * TouchController is for handling ongoing touch event,
 * currently supporting on hold function.
 */
public class TouchController implements View.OnTouchListener {

    private final String DEBUG_TAG = getClass().getSimpleName();
    private Timer mTimer;
    private OnHoldListener mOnHoldListener;

    /**
     * Instantiates a new Touch controller.
     *
     * @param listener the listener
     */
    public TouchController(OnHoldListener listener) {
        mOnHoldListener = listener;
    }

    @Override
    public boolean onTouch(final View view, MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            // User presses the view
            mTimer = new Timer();
            // Hold callbacks start 1000 ms after the press and repeat every 100 ms.
            mTimer.scheduleAtFixedRate(new TimerTask() {
                // 1/10(sec)
                int mAccuTime = 0;
                int mSeekTime = 500;

                @Override
                public void run() {
                    // 1/10 (sec)
                    mAccuTime += 100;
                    // The seek step grows with hold time: 500 ms at first, 2000 ms from 2000, then
                    // 5000 ms from 5000. The counter starts after the initial delay, so 2000 is
                    // reached 3 s after the press.
                    if (mAccuTime == 2000) {
                        // 2 (sec)
                        mSeekTime = 2000;
                    }
                    if (mAccuTime == 5000) {
                        // 5 (sec)
                        mSeekTime = 5000;
                    }
                    Log.d(DEBUG_TAG, "Held " + mAccuTime + "ms, "
                            + "seek time " + mSeekTime + "ms");
                    // Runs on the Timer's background thread, not the UI thread.
                    mOnHoldListener.callback(view, mAccuTime, mSeekTime);
                }
            }, 1000, 100);
        } else if (event.getAction() == MotionEvent.ACTION_UP
                || event.getAction() == MotionEvent.ACTION_CANCEL) {
            // User releases the view, or a parent takes the gesture over
            mTimer.cancel();
            mTimer = null;
        }
        // Returning false leaves the event unconsumed, so the view's own touch handling still
        // runs.
        return false;

    }

    /**
     * The type On hold listener.
     */
    public abstract static class OnHoldListener {
        /**
         * Instantiates a new On hold listener.
         */
        public OnHoldListener() {
        }

        public abstract void callback(View view, int accuTime, int seekTime);
    }

}
