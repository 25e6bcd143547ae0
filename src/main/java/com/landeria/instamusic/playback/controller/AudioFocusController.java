/*
 * Asks the platform for transient audio focus on the music stream as soon as it is built, and
 * turns later focus changes into State values passed to one optional listener. The DYNAMIC_PAUSE
 * preference is read on every change, so turning it off silences notifications without re-creating
 * the controller. Call destroy to give the focus back; the instance itself is the registered focus
 * listener, so abandoning uses the same object.
 */
package com.landeria.instamusic.playback.controller;

import android.content.Context;
import android.media.AudioManager;
import android.os.Build;
import android.util.Log;

import com.landeria.instamusic.util.controller.PreferenceController;

public class AudioFocusController implements AudioManager.OnAudioFocusChangeListener {

    public enum State {
        GAIN, GAIN_TRANSIENT, GAIN_DUCK,
        LOSS, LOSS_TRANSIENT, LOSS_DUCK
    }

    public static abstract class OnFocusChangeListener {
        public abstract void changed(State focusChange);
    }

    private final String DEBUG_TAG = getClass().getSimpleName();
    private Context mContext;
    private PreferenceController mPreferenceController;

    private OnFocusChangeListener mOnFocusChangeListener;

    public AudioFocusController(Context context) {
        mContext = context;
        mPreferenceController = new PreferenceController(mContext);
        // Audio focus requests need API level 8, so older devices only log an error and never
        // receive focus callbacks.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.FROYO) {
            Log.e(DEBUG_TAG, "SDK Version lower than 8!");
        } else {
            AudioManager am = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
            am.requestAudioFocus(this, AudioManager.STREAM_MUSIC,
                    AudioManager.AUDIOFOCUS_GAIN_TRANSIENT);
        }
    }

    public void destroy() {
        AudioManager am = (AudioManager) mContext.getSystemService(Context.AUDIO_SERVICE);
        am.abandonAudioFocus(this);
    }

    /**
     * Translates a platform focus code into the matching State; a code outside the six handled
     * cases yields null.
     */
    private AudioFocusController.State getState(int state) {
        State s = null;
        switch (state) {
            case AudioManager.AUDIOFOCUS_GAIN:
                s = State.GAIN;
                break;
            case AudioManager.AUDIOFOCUS_GAIN_TRANSIENT:
                s = State.GAIN_TRANSIENT;
                break;
            case AudioManager.AUDIOFOCUS_GAIN_TRANSIENT_MAY_DUCK:
                s = State.GAIN_DUCK;
                break;
            case AudioManager.AUDIOFOCUS_LOSS:
                s = State.LOSS;
                break;
            case AudioManager.AUDIOFOCUS_LOSS_TRANSIENT:
                s = State.LOSS_TRANSIENT;
                break;
            case AudioManager.AUDIOFOCUS_LOSS_TRANSIENT_CAN_DUCK:
                s = State.LOSS_DUCK;
                break;
        }
        return s;
    }

    public void setOnFocusChangeListener(OnFocusChangeListener listener) {
        mOnFocusChangeListener = listener;
    }

    @Override
    public void onAudioFocusChange(int focusChange) {
        // When the preference is off the change is dropped before mapping, so neither a log line
        // nor a listener call happens.
        boolean enabled = mPreferenceController.getBoolean("DYNAMIC_PAUSE");
        if (enabled) {
            State s = getState(focusChange);
            Log.d(DEBUG_TAG, "Audio focus changed to " + s.name());
            if (mOnFocusChangeListener != null)
                mOnFocusChangeListener.changed(s);
        }
    }
}
