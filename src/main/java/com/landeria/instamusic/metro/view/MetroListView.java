package com.landeria.instamusic.metro.view;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.widget.ListView;

import com.landeria.instamusic.R;

public class MetroListView extends ListView {

    private String mTitle;

    public MetroListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        onCreate();
    }

    public MetroListView(Context context) {
        super(context);
        onCreate();
    }

    /**
     * Shared setup for both constructors; the title defaults to "Untitled" until setTitle is
     * called.
     */
    private void onCreate() {
        mTitle = "Untitled";
        setDividerHeight(0);
        setVerticalScrollBarEnabled(false);
        // A transparent cache color hint keeps the list background visible while scrolling instead
        // of a solid fill.
        setCacheColorHint(Color.TRANSPARENT);
        // Add fading edge
        setFadingEdgeLength(20);
        setVerticalFadingEdgeEnabled(true);
        // Custom listview selector
        setSelector(R.xml.list_selector);
    }

    public void setTitle(String title) {
        mTitle = title;
    }

    public String getTitle() {
        return mTitle;
    }
}
