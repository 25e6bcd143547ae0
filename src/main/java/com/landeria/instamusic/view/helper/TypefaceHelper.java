/*
 * Applies the bundled normal typeface to TextViews, either one view at a time depending on the
 * USE_SYSTEM_FONT preference, or as a batch from a map.
 */
package com.landeria.instamusic.view.helper;

import android.content.Context;
import android.widget.TextView;

import com.landeria.instamusic.util.TypefaceUtils;
import com.landeria.instamusic.util.controller.PreferenceController;

import java.util.Map;

public class TypefaceHelper {

    public static enum Type {
        Normal,
    }

    Context mContext;

    public TypefaceHelper(Context context) {
        mContext = context;
    }
    
    public void setTypefaceToView(TextView tv) {
        // The bundled typeface applies only when the USE_SYSTEM_FONT preference is off.
        if (!isSystemFontUsed()) {
            tv.setTypeface(TypefaceUtils.getNormalTypeface(mContext));
        }
    }
    
    public void setTypefaceToViewList(Map<TextView, Type> viewTypeList) {
        for (TextView tv : viewTypeList.keySet()) {
            // Only the map's keys are read and the preference is not checked here, so each view
            // gets the bundled typeface whatever its Type.
            tv.setTypeface(TypefaceUtils.getNormalTypeface(mContext));
        }
    }
    
    private boolean isSystemFontUsed() {
        return new PreferenceController(mContext).getBoolean("USE_SYSTEM_FONT");
    }
    
}
