/*
 * Starts PlaybackService, binds to it, and passes the service instance to a listener once binding
 * completes. Because the service is started as well as bound, it keeps running after disconnect
 * unbinds it, until it stops itself.
 */
package com.landeria.instamusic.playback;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;
import android.util.Log;

public class PlaybackServiceConnection implements ServiceConnection {

    /* TAG */
    private final String DEBUG_TAG = getClass().getSimpleName();

    /* Data members */
    private Context mContext;

    /* Listener */
    private OnConnectedListener mOnConnectedListener;

    /* Constructor */
    public PlaybackServiceConnection(Context context) {
        mContext = context;
    }

    public void connect() {
        // Start it as a service
        Intent intent = new Intent();
        intent.setClass(mContext.getApplicationContext(),
                PlaybackService.class);
        // Starting comes before binding, so unbinding alone does not end the service.
        mContext.startService(intent);
        // Bind to it
        mContext.bindService(intent, this, Context.BIND_AUTO_CREATE);
    }

    public void disconnect() {
        mContext.unbindService(this);
    }

    public void setOnConnectListener(OnConnectedListener listener) {
        mOnConnectedListener = listener;
    }

    @Override
    public void onServiceConnected(ComponentName name, IBinder service) {
        Log.d(DEBUG_TAG, "Service connected");
        PlaybackService playback = ((PlaybackService.ServiceBinder) service)
                .getPlaybackService();
        // The listener is called without a null check, so setOnConnectListener must be called
        // before connect.
        mOnConnectedListener.connected(playback);
    }

    @Override
    public void onServiceDisconnected(ComponentName name) {
        // The listener is not told about a lost connection; this only logs it.
        Log.d(DEBUG_TAG, "Service disconnected");
    }

    public static abstract class OnConnectedListener {
        public abstract void connected(PlaybackService service);
    }

}
