/*
 * Stores an integer preference and shows it in a row made of the normal title and summary with a
 * seek bar below. The constructor reads a suffix from a custom namespace and defaultValue and max
 * from the android namespace. onAttachedToActivity writes the stored value into the summary.
 * onCreateView sets the bar from the persisted value, and each user drag step saves the value and
 * updates the summary text.
 */
package com.landeria.instamusic.view.preference;

import android.content.Context;
import android.preference.Preference;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.landeria.instamusic.R;

@SuppressWarnings("deprecation")
public class SeekBarPreference extends Preference implements SeekBar.OnSeekBarChangeListener {

    private static final String ANDROID_NAMESPACE = "http://schemas.android.com/apk/res/android";
    /**
     * Namespace of the custom "suffix" attribute.
     */
    private static final String NICSHOP_NAMESPACE = "http://appmaker.example";

    private int mMax;
    private int mDefault;
    private String mSuffix;
    private String mSummary;

    private SeekBar mSeekBar;
    private TextView mSummaryTextView;
    private int mValue;

    public SeekBarPreference(Context context, AttributeSet attrs) {
        super(context, attrs);
        mSuffix = attrs.getAttributeValue(NICSHOP_NAMESPACE, "suffix");
        // If the attributes are missing, the defaults are 0 and 100.
        mDefault = attrs.getAttributeIntValue(ANDROID_NAMESPACE, "defaultValue", 0);
        mMax = attrs.getAttributeIntValue(ANDROID_NAMESPACE, "max", 100);
        // The trailing space separates the XML summary from the number appended after it.
        mSummary = getSummary() + " ";
        mValue = 0;
    }

    @Override
    protected void onAttachedToActivity() {
        // For example, a stored 40 with suffix "%" produces the summary text, then "40%".
        int seekbar = getSharedPreferences().getInt(getKey(), mDefault);
        setSummary(mSummary + seekbar + mSuffix);
        super.onAttachedToActivity();
    }

    @Override
    protected View onCreateView(ViewGroup parent) {
        LinearLayout linearLayout = new LinearLayout(getContext());
        linearLayout.setOrientation(LinearLayout.VERTICAL);

        // Get Summary textView
        View normalView = super.onCreateView(parent);
        linearLayout.addView(normalView);
        mSummaryTextView = (TextView) normalView.findViewById(android.R.id.summary);
        // Allows up to ten lines, so a long summary wraps instead of being cut off.
        mSummaryTextView.setMaxLines(10);

        // Create extra view with seekbar
        LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View seekBarView = inflater.inflate(R.layout.preference_seekbar, null);
        linearLayout.addView(seekBarView);
        mSeekBar = (SeekBar) seekBarView.findViewById(R.id.seekbar);
        mSeekBar.setOnSeekBarChangeListener(this);

        // mValue is only set here; without persistence it keeps its earlier value.
        if (shouldPersist()) {
            mValue = getPersistedInt(mDefault);
        }

        mSeekBar.setMax(mMax);
        // This call is not from the user, so onProgressChanged ignores it and nothing is saved or
        // reported.
        mSeekBar.setProgress(mValue);

        return linearLayout;
    }

    public void onStopTrackingTouch(SeekBar seekBar) {
    }

    public void onStartTrackingTouch(SeekBar seekBar) {
    }

    /**
     * Only user drags are handled. The value is saved before listeners are called, and
     * callChangeListener's result is not checked.
     */
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        if (fromUser) {
            if (shouldPersist()) {
                persistInt(progress);
            }
            callChangeListener(progress);
            // Sets the TextView directly rather than calling setSummary, so the preference's own
            // summary changes only at the next onAttachedToActivity.
            mSummaryTextView.setText(mSummary + progress + mSuffix);
        }
    }
}
