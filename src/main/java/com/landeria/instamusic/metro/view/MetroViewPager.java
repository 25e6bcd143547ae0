/*
 * Shows one view per page and keeps a title for each, in the order the pages were added. addPage
 * appends to two parallel lists that the inner adapter reads by position. The pager's own
 * page-change callback forwards each selected index to the listener, if one is set. Pages are only
 * ever appended.
 */
package com.landeria.instamusic.metro.view;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;

/**
 * Pager of views, each page with a title; the listener hears the index of each page selected.
 */
public class MetroViewPager extends ViewPager {

    /**
     * mTitles and mPages stay index-aligned because addPage appends to both together;
     * getPageTitle(i) relies on that.
     */
    private ArrayList<String> mTitles = new ArrayList<String>();
    private ArrayList<View> mPages = new ArrayList<View>();
    /**
     * Stays null until setListener is called, so page changes before then are dropped by the null
     * check in onPageSelected.
     */
    private OnChangeListener mListener;

    public MetroViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
        setAdapter(new PageAdapter());
        setOnPageChangeListener(new SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                if (mListener != null) {
                    mListener.pageChanged(position);
                }
            }
        });
    }

    public void addPage(String title, View view) {
        mTitles.add(title);
        mPages.add(view);
        // Tells the adapter the count changed, so the pager picks up the new page; without it the
        // pager keeps the old getCount.
        getAdapter().notifyDataSetChanged();
    }

    public void addPage(View view) {
        addPage("", view);
    }

    public String[] getTitles() {
        // Returns a new array, so callers can change it without touching the stored titles.
        return mTitles.toArray(new String[mTitles.size()]);
    }

    public void setListener(OnChangeListener listener) {
        mListener = listener;
    }

    public static abstract class OnChangeListener {
        public abstract void pageChanged(int index);
    }

    private class PageAdapter extends PagerAdapter {
        @Override
        public int getCount() {
            return mPages.size();
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            // Pages are keyed by the view itself, so a page matches only its own object.
            return view == object;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            // The stored view is attached each time the pager asks for that position and is
            // returned as its own key.
            container.addView(mPages.get(position));
            return mPages.get(position);
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            // Detaches the page the pager no longer needs; the view stays in mPages, so it can be
            // attached again later.
            container.removeView((View) object);
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return mTitles.get(position);
        }
    }
}
