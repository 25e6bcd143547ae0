/*
 * Switches the app's resource locale by writing the locale into the resources' configuration and
 * applying it through updateConfiguration.
 */
package com.landeria.instamusic.util.controller;

import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.util.Log;

import java.util.Locale;

public class LocaleController {

	private final String DEBUG_TAG = getClass().getSimpleName();
	
	private Context mContext;
	
	public LocaleController(Context context) {
		// Keeps the application context, so its Resources are the ones changed rather than those
		// of one activity.
		mContext = context.getApplicationContext();
	}
	
	public void changeTo(Locale locale) {
		Log.d(DEBUG_TAG, "Setting locale to " + locale.getDisplayName() + "...");
		Resources resources = mContext.getResources();
		Configuration config = resources.getConfiguration();
		// The configuration returned by getConfiguration is changed in place, and the new locale
		// only takes effect once updateConfiguration is called.
		config.locale = locale;
		resources.updateConfiguration(config, resources.getDisplayMetrics());
	}
	
}
