/*
 * A checkbox preference whose key has the app's version appended, so each version stores its own
 * checked state.
 */
package com.landeria.instamusic.view.preference;

import android.content.Context;
import android.preference.CheckBoxPreference;
import android.util.AttributeSet;

import com.landeria.instamusic.util.SystemUtils;

public class VersionCheckBoxPreference extends CheckBoxPreference {

	public VersionCheckBoxPreference(Context context, AttributeSet attrs) {
		super(context, attrs);

		String version = SystemUtils.getVersion(context);
		// For example, the key "tips" becomes "tips_" followed by the version string.
		setKey(getKey() + "_" + version);
	}
}
