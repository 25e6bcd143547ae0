/*
 * Registers itself on construction for the system screen-on broadcast and calls an optional
 * listener each time the screen turns on; destroy unregisters it from the same context.
 */
package com.landeria.instamusic.util.controller;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.util.Log;

public class ScreenOnController extends BroadcastReceiver {

	public abstract static class EventListener { abstract public void on(); }
	
	private final String DEBUG_TAG = getClass().getSimpleName();
	
	private Context mContext;
	
	public ScreenOnController(Context context) {
		mContext = context;
		// Screen-on broadcasts reach only receivers registered at runtime like this one, not those
		// declared in the manifest.
		context.registerReceiver(this, new IntentFilter(Intent.ACTION_SCREEN_ON));
	}

	public void destroy() {
		mContext.unregisterReceiver(this);
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		Log.d(DEBUG_TAG, "Screen on");
		// With no listener set, the event is only logged.
		if (mEventListener != null)
			mEventListener.on();
	}

	private EventListener mEventListener;

	public void setScreenOnListener(EventListener listener) {
		mEventListener = listener;
	}

}
