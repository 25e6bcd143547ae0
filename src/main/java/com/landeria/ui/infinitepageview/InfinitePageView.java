/*
 * Wraps an InfinitePageListener in MetroViewPager's OnChangeListener, so onPageChanged receives
 * the index of each page the pager selects; all other behaviour comes from MetroViewPager.
 */
package com.landeria.ui.infinitepageview;

import android.content.Context;
import android.util.AttributeSet;

import com.landeria.instamusic.metro.view.MetroViewPager;

/**
 * The earlier name of MetroViewPager, taking the earlier listener.
 */
public class InfinitePageView extends MetroViewPager {

    public InfinitePageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setListener(final InfinitePageListener listener) {
        setListener(new OnChangeListener() {
            @Override
            public void pageChanged(int index) {
                listener.onPageChanged(index);
            }
        });
    }
}
