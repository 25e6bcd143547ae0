/*
 * Shows the preference screen loaded from a resource and records whether any shared preference
 * changed while it was open, reporting that flag to the caller through the result set on back
 * press. Clicks on certain preference keys trigger side actions: clearing the cache, launching a
 * cropping image picker that writes to the wallpaper cache path, or opening a web page. A
 * successful pick result then stores that path as the library background. The change listener is
 * registered in onCreate and unregistered in onDestroy, so changes only count while this activity
 * exists.
 */
package com.landeria.instamusic;

import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.preference.PreferenceManager;
import android.preference.PreferenceScreen;
import android.provider.MediaStore;
import android.util.Log;

import com.landeria.instamusic.util.Cache;
import com.landeria.instamusic.util.Setting;

import java.io.File;

/**
 * Settings screen built on the system PreferenceActivity
 */
public class SettingActivity extends PreferenceActivity implements SharedPreferences.OnSharedPreferenceChangeListener {
    public final static String RESPONSE_CODE = "SETTING_RESULT_RESPONSE_CODE";
    public final static int REQUEST_CODE = 487623;
    private final static String DEBUG_TAG = "SettingActivity";
    private final static boolean DEBUG_MODE = true;
    private static final int PICK_IMAGE_REQUEST_CODE = 123523;

    /**
     * Becomes true on the first change of any key and is never reset, so one change followed by
     * undoing it still reports true.
     */
    private boolean mSettingChanged = false;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        addPreferencesFromResource(R.xml.setting);

        SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(this);
        sharedPref.registerOnSharedPreferenceChangeListener(this);
    }

    @Override
    protected void onDestroy() {
        PreferenceManager.getDefaultSharedPreferences(this).unregisterOnSharedPreferenceChangeListener(this);
        super.onDestroy();
    }

    /**
     * The result is set here, before leaving, so the caller learns whether any preference changed.
     */
    @Override
    public void onBackPressed() {
        // The result must be set before super.onBackPressed finishes the activity, or the caller
        // would not receive the flag.
        setResult(RESULT_OK, new Intent().putExtra(RESPONSE_CODE, mSettingChanged));
        super.onBackPressed();
        if (DEBUG_MODE) Log.d(DEBUG_TAG, "Back pressed " + (mSettingChanged ? "with" : "without") + " changes");
    }

    @Override
    public boolean onPreferenceTreeClick(PreferenceScreen preferenceScreen, Preference preference) {
        if (DEBUG_MODE) Log.d(DEBUG_TAG, "Preference tree clicked");
        // Preferences without a key can still be clicked, so a null key skips the key-specific
        // actions and goes straight to the default handling.
        if (preference.getKey() != null) {
            if (preference.getKey().equals(Setting.CLEAR_CACHE)) {
                Cache.clear(getApplicationContext());
            }

            else if (preference.getKey().equals(Setting.LIBRARY_BACKGROUND)) {
                Intent pickPhoto = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
                pickPhoto.setType("image/*");
                // These extras ask the picker to crop and write a JPEG into the wallpaper cache
                // file instead of only returning the picked image.
                pickPhoto.putExtra("crop", "true");

                File file = new File(Cache.getWallpaperPath());
                Uri fileURI = Uri.fromFile(file);
                pickPhoto.putExtra("output", fileURI);
                pickPhoto.putExtra("outputFormat", Bitmap.CompressFormat.JPEG.toString());
                startActivityForResult(pickPhoto, PICK_IMAGE_REQUEST_CODE);
            }

            else if (preference.getKey().equals(Setting.ABOUT_INSTAMUSIC)) {
                startActivity(new Intent(Intent.ACTION_VIEW).setData(Uri.parse("http://appmaker.example")));
            }
        } return super.onPreferenceTreeClick(preferenceScreen, preference);
    }

    @Override
    public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
        mSettingChanged = true;
        if (DEBUG_MODE) Log.d(DEBUG_TAG, "Preference Changed");
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only an accepted pick sets the background, and the stored value is the cache path the
        // picker was told to write, not anything read from data.
        if (requestCode == PICK_IMAGE_REQUEST_CODE && resultCode == RESULT_OK) {
            if (data != null) {
                Setting.setLibraryBackground(getApplicationContext(), Cache.getWallpaperPath());
            }
        }
    }
}
