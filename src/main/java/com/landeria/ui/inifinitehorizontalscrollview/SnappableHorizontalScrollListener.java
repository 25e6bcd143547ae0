package com.landeria.ui.inifinitehorizontalscrollview;

/**
 * Subclasses must override onSelectionChanged and cannot extend any other class.
 */
public abstract class SnappableHorizontalScrollListener {

    /**
     * Listen for scrolling from SnappableHorizontalScrollView.
     *
     * @param newSelected The new selection for the target.
     */
    public abstract void onSelectionChanged(int newSelected);
}
