/*
 * Loads the app's bundled Segoe typefaces from assets, or returns null when the user setting asks
 * for the system font.
 */
package com.landeria.instamusic.util;

import android.content.Context;
import android.graphics.Typeface;

public class Font {

	public static final String SegoeWP_Semibold = "fonts/SegoeWP-Semibold.ttf";
	public static final String SegoeWP_Semilight = "fonts/SegoeWP-Semilight.ttf";
	
	/**
	 * Each call creates a new Typeface from the asset; nothing is cached.
	 */
	public static Typeface getTypeface(Context context, String typeface) { 
		return Typeface.createFromAsset(context.getAssets(), typeface); 
	}
	
	public static Typeface getNormalTypeface(Context context) {
		// Here null means the system font should be used, not that loading failed.
		if (Setting.isSystemFontUsed(context)) return null;
		else return Typeface.createFromAsset(context.getAssets(), SegoeWP_Semilight);
	}
	
	public static Typeface getBoldTypeface(Context context) {
		if (Setting.isSystemFontUsed(context)) return null;
		else return Typeface.createFromAsset(context.getAssets(), SegoeWP_Semibold);
	}

}
