/*
 * Loads bundled font files from assets. For the normal and bold styles it returns null instead
 * when the "USE_SYSTEM_FONT" preference is true, so callers keep the system font.
 */
package com.landeria.instamusic.util;

import android.content.Context;
import android.graphics.Typeface;

import com.landeria.instamusic.util.controller.PreferenceController;

public class TypefaceUtils {

	public static final String SegoeWP_Semilight = "fonts/SegoeWP-Semilight.ttf";
	public static final String SegoeWP_Semibold = "fonts/SegoeWP-Semibold.ttf";

	public static Typeface getTypeface(Context context, String typeface) {
		return Typeface.createFromAsset(context.getAssets(), typeface);
	}

	public static Typeface getNormalTypeface(Context context) {
		// Null means the system font should be used; otherwise each call creates a new Typeface
		// from assets.
		return isSystemFontUsed(context) ? null : Typeface.createFromAsset(context.getAssets(), SegoeWP_Semilight);
	}
	
	public static Typeface getBoldTypeface(Context context) {
		return isSystemFontUsed(context) ? null : Typeface.createFromAsset(context.getAssets(), SegoeWP_Semibold);
	}

	private static boolean isSystemFontUsed(Context context) {
		// Builds a new PreferenceController on each call, which also runs its default-value
		// seeding.
		return new PreferenceController(context)
				.getBoolean("USE_SYSTEM_FONT");
	}
}
