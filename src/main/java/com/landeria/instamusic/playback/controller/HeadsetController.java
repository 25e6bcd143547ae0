/*
 * Watches headset plug events and counts presses of the headset media button, reporting both
 * through optional listeners. The constructor registers the instance for plug broadcasts and for
 * the app's own media-button action, and registers MediaButtonReceiver with AudioManager so
 * hardware button presses are rebroadcast under that action and come back to onReceive. Presses
 * are grouped into a count: the first press opens a timed window and the total is delivered once
 * it closes. destroy undoes the registrations.
 */
package com.landeria.instamusic.playback.controller;

import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.media.AudioManager;
import android.util.Log;
import android.view.KeyEvent;

import com.landeria.instamusic.playback.receiver.MediaButtonReceiver;
import com.landeria.instamusic.util.controller.PreferenceController;

import java.util.Timer;
import java.util.TimerTask;

public class HeadsetController extends BroadcastReceiver {

    public enum State {
        PLUGGED, UNPLUGGED
    }

    /**
     * Values of the integer "state" extra carried by the headset-plug broadcast.
     */
    private static class HeadsetState {
        private static final int UNPLUGGED = 0;
        private static final int PLUGGED = 1;
    }

    public static abstract class OnClickListener {
        public abstract void clicked(int clickCount);
    }
    public static abstract class OnPlugListener {
        public abstract void plugged(State state);
    }

    private final String DEBUG_TAG = getClass().getSimpleName();

    private Context mContext;
    private PreferenceController mPreferenceController;

    private Timer mTimer;
    private int mClickCount;

    private OnClickListener mOnClickListener;
    private OnPlugListener mOnPlugListener;

    private AudioManager mAudioManager;
    private ComponentName mMediaButtonReceiver;

    /**
     * Set only by plug broadcasts; button counts are reported only while this is true.
     */
    private boolean mIsPlugged;

    public HeadsetController(Context context) {
        mContext = context;
        mPreferenceController = new PreferenceController(mContext);
        mClickCount = 0;
        mIsPlugged = false;

        // The headset-plug broadcast is sticky, so this registration also delivers the current
        // plug state at once, filling mIsPlugged.
        IntentFilter plugFilter = new IntentFilter(Intent.ACTION_HEADSET_PLUG);
        mContext.registerReceiver(this, plugFilter);

        IntentFilter buttonFilter = new IntentFilter(MediaButtonReceiver.MEDIA_BUTTON_CODE);
        mContext.registerReceiver(this, buttonFilter);

        mMediaButtonReceiver = new ComponentName(mContext.getPackageName(),
                MediaButtonReceiver.class.getName());
        mAudioManager = (AudioManager) mContext.getSystemService(Context.AUDIO_SERVICE);
        mAudioManager.registerMediaButtonEventReceiver(mMediaButtonReceiver);
    }

    public void setOnClickListener(OnClickListener listener) {
        mOnClickListener = listener;
    }

    public void setOnPlugListener(OnPlugListener listener) {
        mOnPlugListener = listener;
    }

    public void destroy() {
        mContext.unregisterReceiver(this);
        mAudioManager.unregisterMediaButtonEventReceiver(mMediaButtonReceiver);
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        if (intent.getAction().equals(MediaButtonReceiver.MEDIA_BUTTON_CODE)) {
            onClick(intent);
        } else if (intent.getAction().equals(Intent.ACTION_HEADSET_PLUG)) {
            onPlug(intent);
        }
    }

    private void onPlug(Intent intent) {
        // A missing extra is treated as unplugged.
        int state = intent.getIntExtra("state", HeadsetState.UNPLUGGED);
        mIsPlugged = state == HeadsetState.PLUGGED;
        if (mOnPlugListener != null)
            mOnPlugListener.plugged(mIsPlugged ? State.PLUGGED : State.UNPLUGGED);
        if (mIsPlugged) {
            Log.d(DEBUG_TAG, "Headset plugged");
        } else {
            Log.d(DEBUG_TAG, "Headset unplugged");
        }
    }

    private void onClick(Intent intent) {
        KeyEvent key = intent.getParcelableExtra(Intent.EXTRA_KEY_EVENT);
        // Only key-down events count, so a press followed by its key-up adds one, not two.
        if (key.getAction() == KeyEvent.ACTION_DOWN) {
            // A zero count means no window is open: this press starts a new timer lasting
            // HEADSET_BUTTON_TIMING milliseconds, and any old timer is stopped first.
            if (mClickCount == 0) {
                if (mTimer != null) {
                    mTimer.cancel();
                    mTimer.purge();
                }
                int timing = mPreferenceController.getInt("HEADSET_BUTTON_TIMING");
                mClickCount = 0;
                mTimer = new Timer();
                mTimer.schedule(new TimerTask() {
                    // Runs on the Timer's own thread once the window ends; for example three
                    // presses inside the window give clicked(3). The count is reset and the timer
                    // cancelled so the next press opens a fresh window.
                    @Override
                    public void run() {
                        if (!mIsPlugged) {
                            Log.d(DEBUG_TAG, "Headset is unplugged, button click miscounted.");
                        } else if (mOnClickListener != null) {
                            mOnClickListener.clicked(mClickCount);
                        }
                        mClickCount = 0;
                        mTimer.cancel();
                        mTimer.purge();
                    }
                }, timing);
            }
            mClickCount++;
        }
    }
}
