/*
 * Shows lyrics under a title, using the nowplaying_lyrics layout. onCreate inflates the layout,
 * finds its title and lyrics TextViews, styles the lyrics text and applies the Normal typeface to
 * both through TypefaceHelper. The two setters only replace text.
 */
package com.landeria.instamusic.view;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.landeria.instamusic.R;
import com.landeria.instamusic.view.helper.TypefaceHelper;
import com.landeria.instamusic.view.helper.TypefaceHelper.Type;

import java.util.HashMap;

/**
 * LyricsView is for showing the lyrics.
 */
public class LyricsView extends RelativeLayout {

    private TextView mLyricsTextView;
    private TextView mTitleTextView;

    /**
     * Instantiates a new Lyrics view.
     *
     * @param context the context
     */
    public LyricsView(Context context) {
        super(context);
        onCreate();
    }

    /**
     * Instantiates a new Lyrics view.
     *
     * @param context the context
     * @param attr    the attr
     */
    public LyricsView(Context context, AttributeSet attr) {
        super(context, attr);
        onCreate();
    }

    /**
     * On create.
     */
    private void onCreate() {
        LayoutInflater inflater = (LayoutInflater) getContext()
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // With a null root, the layout's own layout_ attributes are not applied, so addView gives
        // the child default parameters.
        RelativeLayout view = (RelativeLayout) inflater.inflate(
                R.layout.nowplaying_lyrics, null);
        addView(view);

        // The layout must hold TextViews with ids title and lyrics, or the cast or the following
        // setText call fails.
        mTitleTextView = (TextView) view.findViewById(R.id.title);
        mTitleTextView.setText("lyrics");

        mLyricsTextView = (TextView) view.findViewById(R.id.lyrics);
        mLyricsTextView.setLineSpacing(0, 1.25f);
        mLyricsTextView.setGravity(Gravity.CENTER);
        mLyricsTextView.setTextColor(Color.WHITE);
        // getDimension returns pixels, hence the PX unit.
        mLyricsTextView.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(
                R.dimen.fontsize_small));

        TypefaceHelper helper = new TypefaceHelper(getContext());
        // The anonymous HashMap subclass fills itself in an instance initializer. It declares
        // serialVersionUID because HashMap is Serializable.
        helper.setTypefaceToViewList(new HashMap<TextView, Type>() {
            /**
             * The constant serialVersionUID.
             */
            private static final long serialVersionUID = 542115935456742664L;

            {
                // Both views are assigned by now, so the map keys are not null.
                put(mTitleTextView, Type.Normal);
                put(mLyricsTextView, Type.Normal);
            }
        });
    }

    /**
     * Sets lyrics.
     *
     * @param lyrics the lyrics
     */
    public void setLyrics(String lyrics) {
        mLyricsTextView.setText(lyrics);
    }

    /**
     * Sets title.
     *
     * @param title the title
     */
    public void setTitle(String title) {
        mTitleTextView.setText(title);
    }

}
