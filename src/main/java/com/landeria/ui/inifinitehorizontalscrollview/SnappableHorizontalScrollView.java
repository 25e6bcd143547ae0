/*
 * Adapts a SnappableHorizontalScrollListener to MetroMenuView's OnSelectionChangeListener, passing
 * each selected position to onSelectionChanged. smoothScrollToItemAt is only a forward to
 * setPosition with the same position.
 */
package com.landeria.ui.inifinitehorizontalscrollview;

import android.content.Context;
import android.util.AttributeSet;

import com.landeria.instamusic.metro.view.MetroMenuView;

/**
 * The earlier name of MetroMenuView, taking the earlier listener.
 */
public class SnappableHorizontalScrollView extends MetroMenuView {

    public SnappableHorizontalScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setListener(final SnappableHorizontalScrollListener listener) {
        setListener(new OnSelectionChangeListener() {
            @Override
            public void selected(int position) {
                listener.onSelectionChanged(position);
            }
        });
    }

    public void smoothScrollToItemAt(int position) {
        setPosition(position);
    }
}
