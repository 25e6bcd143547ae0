/*
 * Shows a banner ad as a preference row when SystemUtils.isUnlocked is false, and an empty view
 * when it is true. onCreateView builds the ad layout only once, sizes its holder to the full
 * display width and 50dp, and registers this object as the ad listener. When an ad arrives,
 * onReceiveAd shows two cross images at the ad's edges, and a click on either hides the whole
 * holder. mEnabled records which branch onCreateView took, and both onActivityDestroy and
 * onClick(View) check it before touching the ad views.
 */
package com.landeria.instamusic.view.preference;

import android.content.Context;
import android.preference.DialogPreference;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.google.ads.Ad;
import com.google.ads.AdListener;
import com.google.ads.AdRequest;
import com.google.ads.AdView;
import com.landeria.instamusic.R;
import com.landeria.instamusic.util.SystemUtils;

public class AdmobPreference extends DialogPreference implements AdListener, View.OnClickListener {
    private RelativeLayout mViewHolder;
    private AdView mAdView;
    private View mPreferenceView;
    /**
     * Set to true only when onCreateView takes the ad branch, and reset to false whenever the
     * unlocked branch runs.
     */
    private boolean mEnabled;

    public AdmobPreference(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected View onCreateView(ViewGroup parent) {
        // The unlocked state is checked on every call, so a row created after unlocking gets the
        // empty view.
        if (SystemUtils.isUnlocked(getContext())) {
            mEnabled = false;
            // Return an empty view so nothing is shown
            return new View(getContext());
        } else {
            mEnabled = true;
            // The inflated view is cached, so later calls return the same view and the listener is
            // not registered again.
            if (mPreferenceView == null) {
                WindowManager wm = (WindowManager) getContext().getSystemService(Context.WINDOW_SERVICE);
                Display display = wm.getDefaultDisplay();

                LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                mPreferenceView = inflater.inflate(R.layout.preference_admob, null);
                mAdView = (AdView) mPreferenceView.findViewById(R.id.adview);
                mAdView.setAdListener(this);
                mViewHolder = (RelativeLayout) mPreferenceView.findViewById(R.id.holder);
                // The height is 50dp converted to pixels and the width is the raw display width,
                // so the holder spans the screen.
                mViewHolder.setLayoutParams(new LinearLayout.LayoutParams(display.getWidth(), getDipValue(50)));
            }
            return mPreferenceView;
        }
    }

    /**
     * Destroys the ad only if one was created and the ad branch was the last one taken, then lets
     * the superclass finish its own teardown.
     */
    public void onActivityDestroy() {
        if (mAdView != null && mEnabled) {
            mAdView.destroy();
        }
        super.onActivityDestroy();
    }

    @Override
    protected void onClick() {
        // Do nothing, no dialog is shown for this preference
    }

    /**
     * Converts dp to pixels for the current density and truncates the result; for example, 50dp at
     * density 1.5 gives 75 pixels.
     */
    private int getDipValue(int dp) {
        DisplayMetrics metrics = getContext().getResources().getDisplayMetrics();
        int dpValue = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, metrics);
        return dpValue;
    }

    // ////////////////////////////////////////////////
    // Implementations for AdListener
    public void onDismissScreen(Ad ad) {
    }

    /**
     * A failed request leaves the crosses untouched.
     */
    public void onFailedToReceiveAd(Ad ad, AdRequest.ErrorCode code) {
    }

    public void onLeaveApplication(Ad ad) {
    }

    /**
     * The crosses are moved inward by half of the gap between the display and this row. For
     * example, a 720-pixel display and a 480-pixel row give a margin of 120 on each side; a margin
     * of zero or less keeps the layout's own margins.
     */
    public void onReceiveAd(Ad ad) {
        WindowManager wm = (WindowManager) getContext().getSystemService(Context.WINDOW_SERVICE);
        Display display = wm.getDefaultDisplay();
        int margin = (display.getWidth() - mPreferenceView.getWidth()) / 2;

        ImageView crossLeft = (ImageView) mPreferenceView.findViewById(R.id.cross_left);
        crossLeft.setVisibility(View.VISIBLE);
        crossLeft.setOnClickListener(this);
        ImageView crossRight = (ImageView) mPreferenceView.findViewById(R.id.cross_right);
        crossRight.setVisibility(View.VISIBLE);
        crossRight.setOnClickListener(this);
        if (margin > 0) {
            ((RelativeLayout.LayoutParams) crossLeft.getLayoutParams()).setMargins(margin, 0, 0, 0);
            ((RelativeLayout.LayoutParams) crossRight.getLayoutParams()).setMargins(0, 0, margin, 0);
        }
    }

    public void onPresentScreen(Ad ad) {
    }

    // ////////////////////////////////////////////////
    // 2 Buttons onClick
    public void onClick(View view) {
        // GONE removes the holder from layout entirely, so the row collapses instead of leaving a
        // blank 50dp strip.
        if (mEnabled) {
            mViewHolder.setVisibility(View.GONE);
        }
    }

}
