/*
 * Lets any part of the app trigger a refresh: broadcast sends an intent with REFRESH_FILTER_CODE,
 * and each live RefreshController, registered for that action in its constructor, runs its
 * OnRefreshListener. Every registered instance reacts to a single broadcast, and destroy must be
 * called to unregister.
 */
package com.landeria.instamusic.playback.controller;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.util.Log;

public class RefreshController extends BroadcastReceiver {

    public static abstract class OnRefreshListener {
        public abstract void run();
    }

    public static final String REFRESH_FILTER_CODE = "com.landeria.instamusic.REFRESH_UPDATE";

    private final String DEBUG_TAG = getClass().getSimpleName();
    private Context mContext;

    private OnRefreshListener mOnRefreshListener;

    public RefreshController(Context context) {
        mContext = context;
        IntentFilter refreshFilter = new IntentFilter(REFRESH_FILTER_CODE);
        context.registerReceiver(this, refreshFilter);
    }

    public void setOnRefreshListener(OnRefreshListener listener) {
        mOnRefreshListener = listener;
    }

    public void destroy() {
        mContext.unregisterReceiver(this);
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        Log.d(DEBUG_TAG, "Refresh command received.");
        if (mOnRefreshListener != null) {
            mOnRefreshListener.run();
        } else {
            // The owning context's class name is logged so a missing listener can be traced to the
            // screen or service that built this controller.
            Log.e(DEBUG_TAG, "OnRefreshListener in " + mContext.getClass().getSimpleName()
                    + " not set");
        }
    }

    public static void broadcast(Context context) {
        context.sendBroadcast(new Intent(REFRESH_FILTER_CODE));
    }

}
