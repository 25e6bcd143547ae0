package com.landeria.instamusic.view.preference;

import android.content.Context;
import android.preference.Preference;
import android.util.AttributeSet;

import com.landeria.instamusic.util.SystemUtils;

public class VersionPreference extends Preference {

    public VersionPreference(Context context, AttributeSet attrs) {
        super(context, attrs);
        String version = SystemUtils.getVersion(getContext());
        // Puts the version on its own line above the summary from XML, if there is one.
        setSummary(getSummary() == null ? version : version + "\n" + getSummary());
    }

}
