/*
 * Sets up TextViews so that text too long to fit scrolls once as a marquee.
 */
package com.landeria.instamusic.view.helper;

import android.text.TextUtils;
import android.view.ViewGroup;
import android.widget.TextView;

public class MarqueeTextViewHelper {

    public static void setTextView(TextView tv) {
        ViewGroup.LayoutParams layout = tv.getLayoutParams();
        layout.width = ViewGroup.LayoutParams.FILL_PARENT;
        tv.setLayoutParams(layout);
        // A marquee scrolls only while its view is selected or focused; the view must already have
        // layout params.
        tv.setSelected(true);
        tv.setFocusable(true);
        tv.setFocusableInTouchMode(true);
        tv.setEllipsize(TextUtils.TruncateAt.MARQUEE);
        tv.setMarqueeRepeatLimit(1);
    }

    public static void setTextViews(TextView[] tvList) {

        for (TextView tv : tvList) {
            setTextView(tv);
        }
    }
}
