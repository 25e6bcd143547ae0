/*
 * Registers itself on the seek bar when constructed and passes progress on only when the user
 * moved the bar. Progress that code sets, with fromUser false, is not echoed to the listener, and
 * touch start and stop are ignored.
 */
package com.landeria.instamusic.view.controller;

import android.widget.SeekBar;

/**
 * Reports the progress that the user seeks to on a seek bar.
 */
public class SeekBarChangeController implements SeekBar.OnSeekBarChangeListener {

    private OnChangeListener mOnChangeListener;

    public SeekBarChangeController(SeekBar seekBar) {
        seekBar.setOnSeekBarChangeListener(this);
    }

    public void setOnChangeListener(OnChangeListener listener) {
        mOnChangeListener = listener;
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        // Both checks are needed: code-driven updates must not reach the listener, and with no
        // listener set the change is dropped.
        if (fromUser && mOnChangeListener != null) {
            mOnChangeListener.callback(progress);
        }
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
    }

    public abstract static class OnChangeListener {
        public abstract void callback(int progress);
    }
}
