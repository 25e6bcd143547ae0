/*
 * Sets the row's summary once, at construction, from the unlocked state. Each state uses a string
 * resource id taken from a custom attribute, or a built-in string when that attribute is absent.
 */
package com.landeria.instamusic.view.preference;

import android.content.Context;
import android.preference.Preference;
import android.util.AttributeSet;

import com.landeria.instamusic.R;
import com.landeria.instamusic.util.SystemUtils;

public class UnlockPreference extends Preference {

    private static final String NICSHOP_NAMESPACE = "http://appmaker.example";

    public UnlockPreference(Context context, AttributeSet attrs) {
        super(context, attrs);

        // Checked only here, so an existing row keeps its summary after the unlocked state
        // changes.
        boolean unlocked = SystemUtils.isUnlocked(context);

        if (unlocked) {
            // getAttributeResourceValue returns the given fallback id when the attribute is
            // missing.
            int id = attrs.getAttributeResourceValue(NICSHOP_NAMESPACE, "unlockedSummary",
                    R.string.preference_unlock_unlocked_summary);
            String summary = context.getResources().getString(id);
            setSummary(summary);
        } else {
            int id = attrs.getAttributeResourceValue(NICSHOP_NAMESPACE, "lockedSummary",
                    R.string.preference_unlock_locked_summary);
            String summary = context.getResources().getString(id);
            setSummary(summary);
        }

    }
}
