package com.landeria.ui.infinitepageview;

/**
 * Being an abstract class, a listener subclass cannot extend any other class.
 */
public abstract class InfinitePageListener {

    /**
     * Listen for scrolling from InfinitePageView.
     *
     * @param position The new position of the target.
     */
    public abstract void onPageChanged(int position);
}
