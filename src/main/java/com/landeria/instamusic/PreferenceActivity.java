/*
 * Shows a settings screen built from the preference resources the controller supplies, and records
 * whether any shared preference changes while it is open. The change listener is registered in
 * onCreate and unregistered in onDestroy on the controller's SharedPreferences. On back press the
 * activity returns that flag to its caller as a boolean extra. Clicks on special keys either clear
 * the cache on a background task or restore default values.
 */
package com.landeria.instamusic;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.preference.Preference;
import android.preference.PreferenceScreen;
import android.util.Log;
import android.widget.Toast;

import com.landeria.instamusic.util.cache.CacheManager;
import com.landeria.instamusic.util.controller.PreferenceController;

public class PreferenceActivity extends android.preference.PreferenceActivity implements SharedPreferences.OnSharedPreferenceChangeListener{

	// Debug
	private final String DEBUG_TAG = this.getClass().getSimpleName();
	
	// Layout
	private PreferenceController mPreferenceController;

	// Communication
	public static final int REQUEST_CODE = 487623;
	/**
	 * Key under which callers read the boolean changed flag from the result Intent.
	 */
	public static final String RESPONSE_CODE = "SETTING_RESULT_RESPONSE_CODE";
	/**
	 * Once set, this stays true for the life of this instance.
	 */
	private boolean mSettingChanged;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// init
		mSettingChanged = false;
		mPreferenceController = new PreferenceController(this);

		// create preference layout
		int[] preferenceList = mPreferenceController.getPreferenceList();
		// Each resource id adds its items to the same screen, in array order.
		for (int i : preferenceList)
			addPreferencesFromResource(i);
		
		// The listener is registered only after the layout is built, and removed in onDestroy.
		mPreferenceController.getSharedPreferences()
			.registerOnSharedPreferenceChangeListener(this);
	}

	@Override
	protected void onDestroy() {
		mPreferenceController.getSharedPreferences()
			.unregisterOnSharedPreferenceChangeListener(this);
		
		super.onDestroy();
	}

	@Override
	public void onBackPressed() {
		// return if setting changed
		setResult(RESULT_OK, new Intent()
				.putExtra(RESPONSE_CODE, mSettingChanged));
		// setResult runs before super.onBackPressed so the result is in place when the activity
		// finishes.
		Log.d(DEBUG_TAG, "Back pressed " + (mSettingChanged ? "with" : "without") + " changes");

		super.onBackPressed();
	}

	@Override
	public boolean onPreferenceTreeClick(
			PreferenceScreen preferenceScreen, Preference preference) {
		// do specials stuff based on key
		final String key = preference.getKey();
		// Preferences without a key skip the special handling and go straight to the base method.
		if (key != null) {
			if (key.equals("CLEAR_CACHE"))
				clearCache();
			else if (key.equals("RESET_PREFERENCES")){
				mPreferenceController.setDefaultValues();
				Toast.makeText(this, "Preferences Reset", Toast.LENGTH_SHORT).show();
			} else if (key.equals("DONATE"))
				;
		}

		// base method
		return super.onPreferenceTreeClick(preferenceScreen, preference);
	}

	@Override
	public void onSharedPreferenceChanged(
			SharedPreferences sharedPreferences, String key) {
		// setting changed, tell previous activity
		mSettingChanged = true;
	}

	// clear all cached images
	private void clearCache() {
		// CacheManager.clear runs off the UI thread, while both toasts show on the UI thread.
		new AsyncTask<Void, Void, Void>(){

			@Override
			protected void onPreExecute() {
				// alert user
				Toast.makeText(PreferenceActivity.this, "Clearing Cache...", Toast.LENGTH_SHORT).show();

				super.onPreExecute();
			}

			@Override
			protected Void doInBackground(Void... params) {
				// clear all cached images
				CacheManager.clear();

				return null;
			}

			@Override
			protected void onPostExecute(Void result) {
				// alert user
				Toast.makeText(PreferenceActivity.this, "Cache Cleared", Toast.LENGTH_SHORT).show();
			}

		}.execute();
	}
}
