/*
 * Resends every intent it receives, with all extras, as a new broadcast under MEDIA_BUTTON_CODE;
 * HeadsetController registers this class with AudioManager and listens for that action, so headset
 * button presses reach it.
 */
package com.landeria.instamusic.playback.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class MediaButtonReceiver extends BroadcastReceiver {

	public static final String MEDIA_BUTTON_CODE =
            "com.landeria.instamusic.MEDIA_BUTTON";

	@Override
	public void onReceive(Context context, Intent intent) {
	    Intent i = new Intent(MEDIA_BUTTON_CODE);
	    i.putExtras(intent);
	    context.sendBroadcast(i);
	}
}
