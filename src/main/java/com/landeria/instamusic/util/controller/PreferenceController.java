/*
 * Wraps the default SharedPreferences and seeds them from the app's preference XML resources. On
 * construction each listed resource is parsed once. Its android:key and android:defaultValue pairs
 * are written as int, boolean or string, and a per-resource flag is stored so later constructions
 * skip that resource. Typed getters log a wtf for missing keys and then return a fixed fallback.
 */
package com.landeria.instamusic.util.controller;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.XmlResourceParser;
import android.preference.PreferenceManager;
import android.util.Log;

import com.landeria.instamusic.R;
import com.landeria.instamusic.util.ConversionUtils;

import java.io.IOException;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class PreferenceController {
	
	private static final String NAMESPACE = "http://schemas.android.com/apk/res/android";

	/**
	 * Prefix for the per-resource flag key; the resource id is appended to it.
	 */
	private static final String PREF_HAS_DEFAULT_VALUES = "__HAS_DEFAULT_VALUE__";

	/**
	 * When two resources define the same key and are seeded in one pass, the later resource's
	 * default is the one that remains.
	 */
	private static final int[] mPreferencesList = { 
		R.xml.preference_header,
		R.xml.preference_donate,
		R.xml.preference_main, 
		R.xml.preference_playback, 
		R.xml.preference_appearance,
		R.xml.preference_headset,
		R.xml.preference_misc,
		R.xml.preference_footer 
	};
	
	private static final String DEBUG_TAG = PreferenceController.class.getSimpleName();
	
	/**
	 * When true, defaults are rewritten on every construction, overwriting the user's values.
	 */
	private static final boolean FORCE_RESET_PREFERENCES = false;

	private Context mContext;

	private SharedPreferences mSharedPreferences;

	public PreferenceController(Context context) {
		mContext = context;
		mSharedPreferences = PreferenceManager.getDefaultSharedPreferences(mContext);

		for (int preference : mPreferencesList)
			load(preference);
	}
	
	public SharedPreferences getSharedPreferences() {
		return mSharedPreferences;
	}

	/**
	 * Returns the internal array itself, so changes a caller makes to it affect this class.
	 */
	public int[] getPreferenceList() {
		return mPreferencesList;
	}

	/**
	 * After check logs a missing key, the fallbacks are "" for strings, false for booleans and -1
	 * for ints.
	 */
	public String getString(String key) {
		check(key);
		String value = mSharedPreferences.getString(key, "");
		return value;
	}

	public boolean getBoolean(String key) {
		check(key);
		boolean value = mSharedPreferences.getBoolean(key, false);
		return value;
	}

	public int getInt(String key) {
		check(key);
		int value = mSharedPreferences.getInt(key, -1);
		return value;
	}
	
	/**
	 * Reports through Log.wtf, passing a Throwable so a stack trace is included; the calling
	 * getter then reads its fallback.
	 */
	public void check(String key) {
		if (!mSharedPreferences.contains(key))
			Log.wtf(DEBUG_TAG, new Throwable("No such preference: " + key));
	}

	// Writes the defaults of a preference resource only once, marked by a flag per resource
	private void load(int resId) {
		// With FORCE_RESET_PREFERENCES false, the stored flag alone decides.
		boolean hasDefaultValues = mSharedPreferences.getBoolean(PREF_HAS_DEFAULT_VALUES + resId, false) && (FORCE_RESET_PREFERENCES == false);
		if (hasDefaultValues == false) {
			setDefaultValues(resId);
			// Set once setDefaultValues returns, which it does even when parsing stopped on an
			// error, so each resource is seeded at most once.
			mSharedPreferences.edit().putBoolean(PREF_HAS_DEFAULT_VALUES + resId, true).commit();
		}
	}

	/**
	 * Rewrites every default over the current values, leaving the per-resource flags untouched.
	 */
	public void setDefaultValues() {
		for (int preference : mPreferencesList)
			setDefaultValues(preference);
	}

	public void setDefaultValues(int resId) {
		XmlResourceParser xpp = mContext.getResources().getXml(resId);
		SharedPreferences.Editor editor = mSharedPreferences.edit();
		
		try {
			int eventType = xpp.getEventType();
			while (eventType != XmlPullParser.END_DOCUMENT) {
				if (eventType == XmlPullParser.START_DOCUMENT || eventType == XmlPullParser.START_TAG) {
					String key = xpp.getAttributeValue(NAMESPACE, "key");
					String defaultValue = xpp.getAttributeValue(NAMESPACE, "defaultValue");
					// Only elements that carry both an android:key and an android:defaultValue are
					// written.
					if (key != null && defaultValue != null) {
						// The type is chosen in order: an int when ConversionUtils.getInteger
						// gives a value, then a boolean for "true" or "false" in any case (for
						// example "True"), otherwise the raw string.
						Integer intValue = ConversionUtils.getInteger(defaultValue);

						if (intValue != null)
							editor.putInt(key, intValue);
						
						else if (defaultValue.toLowerCase().equals("true"))
							editor.putBoolean(key, true);

						else if (defaultValue.toLowerCase().equals("false"))
							editor.putBoolean(key, false);

						else
							editor.putString(key, defaultValue);
					}
				}
				eventType = xpp.next();
			}
		} catch (XmlPullParserException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			// Runs even after a parse error, so defaults read before the error are still saved and
			// the parser is closed.
			editor.commit();
			xpp.close();
		}
	}

}
