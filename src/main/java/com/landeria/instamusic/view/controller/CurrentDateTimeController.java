package com.landeria.instamusic.view.controller;

import android.os.Handler;
import android.os.Message;
import android.text.format.Time;

import java.util.Timer;
import java.util.TimerTask;

public class CurrentDateTimeController {

    /**
     * Tick period in milliseconds.
     */
    private final int TIME_INTERVAL = 1000;
    private int mAccTime = 0;
    /**
     * Static, so every instance shares one listener and the latest setOnUpdateListener call wins.
     */
    private static OnTimeUpdateListener mOnUpdateListener;
    private Timer mCurrentInfoTimer;
    private TimerTask mCurrentInfoTimerTask;
    private OnTimeUpdateHandler mOnTimeUpdateHandler = new OnTimeUpdateHandler();

    public CurrentDateTimeController() {
        // Create a new timer
        mCurrentInfoTimerTask = new TimerTask() {
            public void run() {
                // 1000(ms)
                mAccTime += TIME_INTERVAL;
                // Update current date & time
                Time now = new Time();
                now.setToNow();
                // After destroy the handler is null, so a run already in progress posts nothing.
                // It is read once, so destroy() between the check and the post cannot null it.
                Handler handler = mOnTimeUpdateHandler;
                if (handler != null) {
                    // Posts to the handler, so the listener runs on the looper thread that built
                    // this controller. The elapsed time travels in msg.what and the time in
                    // msg.obj.
                    handler.obtainMessage(mAccTime, now).sendToTarget();
                }
            }
        };
        mCurrentInfoTimer = new Timer();
        mCurrentInfoTimer.scheduleAtFixedRate(mCurrentInfoTimerTask, 0, TIME_INTERVAL);
    }

    public void setOnUpdateListener(OnTimeUpdateListener listener) {
        mOnUpdateListener = listener;
    }

    /**
     * Destroy.
     */
    public void destroy() {
        mCurrentInfoTimerTask.cancel();
        mCurrentInfoTimerTask = null;
        mCurrentInfoTimer.cancel();
        mCurrentInfoTimer.purge();
        mCurrentInfoTimer = null;
        mOnTimeUpdateHandler = null;
    }

    /**
     * Handler passing the timer's updates to the listener.
     */
    private static class OnTimeUpdateHandler extends Handler {
        public OnTimeUpdateHandler() {
        }

        @Override
        public void handleMessage(Message msg) {
            int accuTime = msg.what;
            Time time = (Time) msg.obj;
            // The listener must be set before the first posted message is handled.
            mOnUpdateListener.updated(accuTime, time);
        }

    };

    /**
     * The interface On time update listener.
     */
    public abstract static class OnTimeUpdateListener {
        public abstract void updated(int accuTime, Time time);
    }

}
