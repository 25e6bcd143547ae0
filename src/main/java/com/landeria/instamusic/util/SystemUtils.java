/*
 * Provides static helpers tied to the device and the package manager. It creates a hidden base
 * folder on external storage on demand and reads the installed version name. It also checks
 * whether an active network is connected and whether a separate unlocker package is installed. The
 * cache code builds its own folder under this base folder.
 */
package com.landeria.instamusic.util;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Environment;

import java.io.File;

public class SystemUtils {
	
	private static final String UNLOCKER_PACKAGE = "com.landeria.instamusicunlocker";

	/**
	 * Computed once when the class loads, so it reflects the external storage path at that moment.
	 */
	private static final String EXTERNAL_FOLDER = Environment.getExternalStorageDirectory().toString(); 
	
	private static final String BASE_FOLDER = EXTERNAL_FOLDER + "/.landeria/";

	/**
	 * Calls mkdirs on every call so callers get an existing folder; the result of mkdirs (false
	 * when the folder already exists) is ignored.
	 */
	public static String getBaseFolder() {
		(new File(BASE_FOLDER)).mkdirs();
		return BASE_FOLDER;
	}

	public static String getVersion(Context context) {
        String versionName;
        try {
            String packageName = context.getPackageName();
            PackageInfo packageInfo = context.getPackageManager().getPackageInfo(packageName, 0);
            versionName = packageInfo.versionName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
            // Falls back to "0" when the app's own package can't be looked up.
            versionName = "0";
        } 
        return versionName;
    }
	
	public static boolean isNetworkAvailable(Context context) {
		ConnectivityManager connectivityManager
		      = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
		// A null active network counts as unavailable, as does one that exists but is not
		// connected.
		return activeNetworkInfo != null && activeNetworkInfo.isConnected();
	}
	
	public static boolean isUnlocked(Context context) {
		PackageManager pm = context.getPackageManager();
		boolean app_installed = false;
		try {
			// Only whether this lookup throws matters; the returned package info is ignored.
			pm.getPackageInfo(UNLOCKER_PACKAGE, PackageManager.GET_ACTIVITIES);
			app_installed = true;
		} catch (PackageManager.NameNotFoundException e) {
			app_installed = false;
		}
		return app_installed;
	}
}
