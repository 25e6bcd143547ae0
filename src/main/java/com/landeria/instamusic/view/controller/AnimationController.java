/*
 * Runs a one-shot alpha animation on the given view. Because setFillAfter is true, the view stays
 * drawn at the end alpha; for example, alpha(1f, 0.5f, 300) leaves it half-faded.
 */
package com.landeria.instamusic.view.controller;

import android.view.View;
import android.view.animation.AlphaAnimation;

/**
 * Fades a view; the end alpha stays after the animation.
 */
public class AnimationController {

    private View mView;

    public AnimationController(View view) {
        mView = view;
    }

    public void alpha(float from, float to, int duration) {
        AlphaAnimation animation = new AlphaAnimation(from, to);
        animation.setDuration(duration);
        animation.setFillAfter(true);
        mView.startAnimation(animation);
    }
}
