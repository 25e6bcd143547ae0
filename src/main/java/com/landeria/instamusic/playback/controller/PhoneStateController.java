/*
 * Forwards telephony call-state changes to an optional listener as a two-value State: idle, or in
 * use while a call rings or is active. The constructor starts listening for call state through
 * TelephonyManager, and destroy stops it by re-registering with LISTEN_NONE.
 */
package com.landeria.instamusic.playback.controller;

import android.content.Context;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;
import android.util.Log;

public class PhoneStateController extends PhoneStateListener {

    public enum State {
        IDLE, USING
    };

    public static abstract class OnStateChangeListener {
        public abstract void changed(State state);
    }

    private final String DEBUG_TAG = getClass().getSimpleName();
    private Context mContext;

    private TelephonyManager mTelephonyManager;
    private OnStateChangeListener mOnStateChangeListener;

    public PhoneStateController(Context context) {
        mContext = context;
        mTelephonyManager = (TelephonyManager) mContext.getSystemService(Context.TELEPHONY_SERVICE);
        mTelephonyManager.listen(this, PhoneStateListener.LISTEN_CALL_STATE);
    }

    public void destroy() {
        mTelephonyManager.listen(this, PhoneStateListener.LISTEN_NONE);
    }

    @Override
    public void onCallStateChanged(int state, String incomingNumber) {
        // Ringing and off-hook both map to USING, so a listener sees no difference between an
        // incoming call and one in progress; other codes are ignored.
        switch (state) {
            case TelephonyManager.CALL_STATE_IDLE:
                Log.d(DEBUG_TAG, "Phone got idle");
                if (mOnStateChangeListener != null)
                    mOnStateChangeListener.changed(State.IDLE);
                break;

            case TelephonyManager.CALL_STATE_OFFHOOK:
            case TelephonyManager.CALL_STATE_RINGING:
                Log.d(DEBUG_TAG, "Phone is in use");
                if (mOnStateChangeListener != null)
                    mOnStateChangeListener.changed(State.USING);
                break;
        }
    }

    public void setOnStateChangeListener(OnStateChangeListener listener) {
        mOnStateChangeListener = listener;
    }
}
