/*
 * Reads and writes the app's preferences through the default SharedPreferences and gives each key
 * a default when it is unset. Most getters stand alone. The opacity getters build on one another,
 * and getMusicFilterSelection combines the two storage-location values into an SQL selection
 * clause.
 */
package com.landeria.instamusic.util;

import android.content.Context;
import android.preference.PreferenceManager;

public class Setting {
	public static final String CLEAR_CACHE = "ClearCache",
	ABOUT_INSTAMUSIC = "AboutInstaMusic", LIBRARY_BACKGROUND = "LibraryBackground";

	/**
	 * Returns null until setLibraryBackground has stored a path.
	 */
	public static String getLibraryBackground(Context ctx) {
		return PreferenceManager.getDefaultSharedPreferences(ctx)
		.getString(LIBRARY_BACKGROUND, null);
	}

	/**
	 * commit writes synchronously and blocks until the value is saved.
	 */
	public static void setLibraryBackground(Context ctx, String path) {
		PreferenceManager.getDefaultSharedPreferences(ctx)
		.edit().putString(LIBRARY_BACKGROUND, path).commit();
	}

	/**
	 * The value is stored as a string and parsed here, so a non-numeric value throws
	 * NumberFormatException; the default "1" gives 1.
	 */
	public static int getInternalFilter(Context ctx) {
		return Integer.parseInt(PreferenceManager.getDefaultSharedPreferences(ctx)
				.getString("InternalLocation", "1"));
	}

	public static int getExternalFilter(Context ctx) {
		return Integer.parseInt(PreferenceManager.getDefaultSharedPreferences(ctx)
				.getString("ExternalLocation", "1"));
	}

	public static boolean isHeadsetControlEnabled(Context ctx) {
		return PreferenceManager.getDefaultSharedPreferences(ctx)
		.getBoolean("HeadsetControl", true);
	}

	public static boolean isRepeatAllInDefaultEnabled(Context ctx) {
		return PreferenceManager.getDefaultSharedPreferences(ctx)
		.getBoolean("RepeatAllInDefault", true);
	}

	public static boolean isShuffleInDefaultEnabled(Context ctx) {
		return PreferenceManager.getDefaultSharedPreferences(ctx)
		.getBoolean("ShuffleInDefault", false);
	}

	public static boolean isLibraryBackgroundEnabled(Context ctx) {
		return PreferenceManager.getDefaultSharedPreferences(ctx)
		.getBoolean("ShowLibraryBackground", true);
	}

	public static boolean isArtistBackgroundEnabled(Context ctx) {
		return PreferenceManager.getDefaultSharedPreferences(ctx)
		.getBoolean("ShowArtistBackground", true);
	}

	public static boolean isAlbumBackgroundEnabled(Context ctx) {
		return PreferenceManager.getDefaultSharedPreferences(ctx)
		.getBoolean("ShowAlbumBackground", true);
	}

	public static boolean isAnimatedPlayingTextEnabled(Context ctx) {
		return PreferenceManager.getDefaultSharedPreferences(ctx)
		.getBoolean("AnimatePlayingText", false);
	}

	public static boolean isSystemFontUsed(Context ctx) {
		return PreferenceManager.getDefaultSharedPreferences(ctx)
		.getBoolean("UseSystemFont", false);
	}

	public static boolean isDebugModeEnabled(Context ctx) {
		return PreferenceManager.getDefaultSharedPreferences(ctx)
		.getBoolean("DebugMode", false);
	}

	/**
	 * Defaults to 700; this code sets no unit.
	 */
	public static int getHeadsetButtonTiming(Context ctx) {
		return PreferenceManager.getDefaultSharedPreferences(ctx)
		.getInt("HeadsetButtonTiming", 700);
	}

	public static int getBackgroundOpacity(Context ctx) {
		return PreferenceManager.getDefaultSharedPreferences(ctx)
		.getInt("BackgroundOpacity", 70);
	}

	/**
	 * The default opacity of 70 gives 0.7.
	 */
	public static float getBackgroundOpacityPercentage(Context ctx) {
		return getBackgroundOpacity(ctx) / 100f;
	}

	public static int getBackgroundOpacityHex(Context ctx) {
		// Maps a percent to a 0–255 alpha value. 100 gives 255, 70 gives (int)178.2 = 178, 0 gives 0.
		return Math.max((int)(256 * Setting.getBackgroundOpacityPercentage(ctx) - 1), 0);
	}

	/**
	 * Builds a WHERE clause on the given column from the internal and external location settings.
	 * Because external_sd sits inside /mnt/sdcard, the internal rules use NOT LIKE to leave it
	 * out. For example, field _data with internal 1 and external 2 gives "_data LIKE
	 * '/mnt/sdcard/music/%'". SQLite's LIKE ignores ASCII case by default, so a folder named Music
	 * also matches.
	 */
	public static String getMusicFilterSelection(String field, Context ctx) {
		int internalFilter = Setting.getInternalFilter(ctx);
		int externalFilter = Setting.getExternalFilter(ctx);

		switch (internalFilter) {
		case 0:
			switch (externalFilter) {
			case 0: // Both
				return field + " LIKE '/mnt/sdcard/%'";
			case 1: // Music folder
				return "(" + field + " LIKE '/mnt/sdcard/%'"
				+ " AND " + field + " NOT LIKE '/mnt/sdcard/external_sd/%')"
				+ " OR " + field + " LIKE '/mnt/sdcard/external_sd/music/%'";
			case 2: // None
				return field + " LIKE '/mnt/sdcard/%'"
						+ " AND " + field + " NOT LIKE '/mnt/sdcard/external_sd/%'";
			}

		case 1:
			switch (externalFilter) {
			case 0: // Both
				return field + " LIKE '/mnt/sdcard/music/%'"
				+ " OR " + field + " LIKE '/mnt/sdcard/external_sd/%'";
			case 1: // Music folder
				return field + " LIKE '/mnt/sdcard/music/%'"
				+ " OR " + field + " LIKE '/mnt/sdcard/external_sd/music/%'";
			case 2: // None
				return field + " LIKE '/mnt/sdcard/music/%'";
			}

		case 2:
			switch (externalFilter) {
			case 0: // Both
				return field + " LIKE '/mnt/sdcard/external_sd/%'";
			case 1: // Music folder
				return field + " LIKE '/mnt/sdcard/external_sd/music/%'";
			case 2: // None
				// With neither location chosen, only paths outside /mnt/sdcard are kept.
				return field + " NOT LIKE '/mnt/sdcard/%'";
			}
		}
		
		// Returns null when no branch above matched the stored values.
		return null;
	}

}
