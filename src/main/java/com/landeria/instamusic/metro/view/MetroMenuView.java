/*
 * A horizontally scrolling strip of text labels, one per data-set entry, all held in a single
 * LinearLayout inside the scroll view. A label becomes selected when it is tapped (ClickListener)
 * or when a drag is released (TouchListener), which snaps the scroll offset to the nearest label's
 * left edge. Both paths recolour the labels so that only the selected one has the active colour,
 * and then notify the OnSelectionChangeListener. Label offsets are sums of child widths, so they
 * are only meaningful after layout. setDataSet must run before setPosition, and the view's context
 * must be an Activity.
 */
package com.landeria.instamusic.metro.view;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.util.Log;
import android.util.TypedValue;
import android.view.Display;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.landeria.instamusic.util.TypefaceUtils;

public class MetroMenuView extends HorizontalScrollView {

    private final String DEBUG_TAG = getClass().getSimpleName();

    private String[] mDataSet;
    /**
     * Size in sp, because every label applies it with COMPLEX_UNIT_SP.
     */
    private float mFontSize = 16;
    private int mActiveColor = Color.WHITE;
    private int mInactiveColor = Color.GRAY;
    private int mHorizontalPadding = 8;

    private LinearLayout mContainer;
    private Typeface mTypeface;

    private OnSelectionChangeListener mListener;
    private OnClickListener mOnClickListener;

    public MetroMenuView(Context context, AttributeSet attrs) {
        super(context, attrs);
        onCreate();
    }

    /**
     * Applies to the existing labels at once and is kept for labels that setDataSet builds later;
     * setFontSize below works the same way.
     */
    public void setTypeface(Typeface typeface) {
        mTypeface = typeface;
        for (int i = 0; i < mContainer.getChildCount(); i++) {
            TextView textView = (TextView) mContainer.getChildAt(i);
            textView.setTypeface(mTypeface);
        }
    }

    public void setFontSize(float fontsize) {
        mFontSize = fontsize;
        for (int i = 0; i < mContainer.getChildCount(); i++) {
            TextView textView = (TextView) mContainer.getChildAt(i);
            textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, mFontSize);
        }
    }

    /**
     * Colours are only stored; they take effect at the next updateTextColor call, that is on a
     * selection change or in setDataSet.
     */
    public void setActiveColor(int activeColor) {
        mActiveColor = activeColor;
    }

    public void setInactiveColor(int inactiveColor) {
        mInactiveColor = inactiveColor;
    }

    public void setPosition(int position) {
        smoothScrollToItemAt(position);
    }

    public void setListener(OnSelectionChangeListener listener) {
        mListener = listener;
    }

    /**
     * Stores a left padding in pixels without touching existing labels, so it only affects labels
     * built by a later setDataSet call.
     */
    public void setPadding(int horizontalPadding) {
        mHorizontalPadding = horizontalPadding;
    }

    /**
     * Discards the previous labels and builds one per entry, tagging each with its index so that
     * ClickListener can read the position back.
     */
    public void setDataSet(String[] dataset) {
        mDataSet = dataset;
        mContainer.removeAllViews();
        for (int i = 0; i < mDataSet.length; i++) {
            TextView textView = new TextView(getContext());
            textView.setText(mDataSet[i].toLowerCase());
            textView.setPadding(mHorizontalPadding, 0, 0, 0);
            textView.setTextColor(mInactiveColor);
            textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, mFontSize);
            textView.setTypeface(mTypeface);
            textView.setTag(i);
            textView.setOnClickListener(mOnClickListener);
            mContainer.addView(textView);
        }
        // Widening the last label to the display width gives enough scroll range, when the view is
        // no wider than the display, for the last label's left edge to reach the view's left side,
        // so snapping can select it.
        Display display = ((Activity) getContext()).getWindowManager()
                .getDefaultDisplay();
        mContainer.getChildAt(mDataSet.length - 1).getLayoutParams().width = display
                .getWidth();
        // The first label starts out highlighted, with no scroll and no listener callback.
        updateTextColor(0);
    }

    private void onCreate() {
        setHorizontalScrollBarEnabled(false);
        setVerticalScrollBarEnabled(false);
        setScrollbarFadingEnabled(false);
        setOnTouchListener(new TouchListener());

        mContainer = new LinearLayout(getContext());
        mContainer.setLayoutParams(new FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.FILL_PARENT,
                FrameLayout.LayoutParams.FILL_PARENT));
        addView(mContainer);

        mTypeface = TypefaceUtils.getNormalTypeface(getContext());
        mOnClickListener = new ClickListener();
    }

    /**
     * A position with no child, because it is out of range or the strip is empty, leaves every
     * colour unchanged.
     */
    private void updateTextColor(int position) {
        if (mContainer.getChildCount() == 0
                || mContainer.getChildAt(position) == null) {
            return;
        }
        for (int i = 0; i < mContainer.getChildCount(); i++) {
            if (i != position) {
                ((TextView) mContainer.getChildAt(i))
                        .setTextColor(mInactiveColor);
            }
        }
        ((TextView) mContainer.getChildAt(position)).setTextColor(mActiveColor);
    }

    /**
     * The target offset is the sum of the widths of the labels before position; with widths 80,
     * 120 and 100, position 2 scrolls to 200. Before layout the widths are zero, so every position
     * scrolls to 0.
     */
    private void smoothScrollToItemAt(int position) {
        Log.d(DEBUG_TAG, "Smooth scroll to " + mDataSet[position]);
        int itemPosition = 0;
        for (int i = 0; i < position; i++) {
            itemPosition += mContainer.getChildAt(i).getWidth();
        }
        smoothScrollTo(itemPosition, getScrollY());
        updateTextColor(position);
    }

    private class ClickListener implements OnClickListener {

        @Override
        public void onClick(View v) {
            int position = (Integer) v.getTag();
            Log.d(DEBUG_TAG, "Clicked on [" + position + "]"
                    + mDataSet[position]);
            // A tap scrolls and recolours like setPosition, but it also notifies the listener.
            smoothScrollToItemAt(position);
            if (mListener != null) {
                mListener.selected(position);
            }
        }

    }

    /**
     * On release, finds the label whose span [start, end) contains the scroll offset and snaps to
     * whichever of its two edges is nearer.
     */
    private class TouchListener implements OnTouchListener {

        @Override
        public boolean onTouch(View v, MotionEvent event) {
            if (event.getAction() == MotionEvent.ACTION_UP
                    || event.getAction() == MotionEvent.ACTION_CANCEL) {
                int lastItemPosition = 0;
                int nextItemPosition = 0;
                for (int i = 0; i < mContainer.getChildCount(); i++) {
                    lastItemPosition = nextItemPosition;
                    nextItemPosition += mContainer.getChildAt(i).getWidth();
                    if (lastItemPosition <= getScrollX()
                            && getScrollX() < nextItemPosition) {
                        // Ties go to the next label. The last label never snaps forward because no
                        // label follows it. With spans 0–100 and 100–250 and scrollX 60, the next
                        // edge is 40 away and the current one 60, so the strip snaps to 100 and
                        // selects 1.
                        if (Math.abs(nextItemPosition - getScrollX()) <= Math
                                .abs(lastItemPosition - getScrollX())
                                && i != mContainer.getChildCount() - 1) {
                            Log.d(DEBUG_TAG, "Snapping to [" + (i + 1) + "]"
                                    + mDataSet[i + 1] + " [next] ["
                                    + nextItemPosition + "px]");
                            smoothScrollTo(nextItemPosition, getScrollY());
                            updateTextColor(i + 1);
                            if (mListener != null) {
                                mListener.selected(i + 1);
                            }
                        } else {
                            Log.d(DEBUG_TAG, "Snapping to [" + (i) + "]"
                                    + mDataSet[i] + " [last] ["
                                    + lastItemPosition + "px]");
                            smoothScrollTo(lastItemPosition, getScrollY());
                            updateTextColor(i);
                            if (mListener != null) {
                                mListener.selected(i);
                            }
                        }
                        break;
                    }
                }
                // Consuming up and cancel keeps the scroll view's own release handling, such as a
                // fling, from overriding the snap. Other actions return false so that dragging
                // scrolls normally.
                return true;
            } else {
                return false;
            }
        }

    }

    public static abstract class OnSelectionChangeListener {
        public abstract void selected(int position);
    }

}
