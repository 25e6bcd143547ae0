/*
 * Displays an artist biography as scrollable styled text. The constructors build one TextView
 * inside the ScrollView, and setArtist fills it in the background from LastFmUtils. The title is
 * only stored and returned for the caller to show.
 */
package com.landeria.instamusic.view;

import android.content.Context;
import android.os.AsyncTask;
import android.text.Html;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.widget.ScrollView;
import android.widget.TextView;

import com.landeria.instamusic.R;
import com.landeria.instamusic.util.LastFmUtils;
import com.landeria.instamusic.util.SystemUtils;

/**
 * BiographyView is for showing artist's biography.
 */
public class BiographyView extends ScrollView {

    private TextView mTextView;
    private String mArtist;
    private String mTitle;

    /**
     * Instantiates a new Biography view.
     *
     * @param context the context
     */
    public BiographyView(Context context) {
        super(context);
        onCreate();
    }

    /**
     * Instantiates a new Biography view.
     *
     * @param context the context
     * @param attr    the attr
     */
    public BiographyView(Context context, AttributeSet attr) {
        super(context, attr);
        onCreate();
    }

    /**
     * On create.
     */
    private void onCreate() {
        // Default title, returned by getTitle until setTitle replaces it.
        mTitle = "Biography";

        mTextView = new TextView(getContext());
        // getDimension already returns pixels, so the size is set in COMPLEX_UNIT_PX to avoid a
        // second scaling.
        mTextView.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(
                R.dimen.fontsize_small));
        mTextView.setTextColor(getResources().getColor(
                R.color.color_solid_white));
        mTextView.setLayoutParams(new LayoutParams(
                LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        mTextView.setPadding(
                getResources().getDimensionPixelSize(R.dimen.padding_full), 0,
                0, 0);
        mTextView.setLineSpacing(0, 1.25f);
        // A ScrollView holds one direct child, so this TextView is the only content.
        addView(mTextView);
        setLayoutParams(new LayoutParams(
                LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        setVerticalScrollBarEnabled(true);
    }

    /**
     * Sets artist.
     *
     * @param artist the artist
     */
    public void setArtist(String artist) {
        // Without a network the message is shown at once, and mArtist keeps its previous value.
        if (SystemUtils.isNetworkAvailable(getContext())) {
            mTextView.setText("Loading...");
            mArtist = artist;
            // Each call starts its own task, so with rapid calls the task that finishes last
            // decides the text shown.
            new AsyncTask<Void, Void, String>() {
                @Override
                protected String doInBackground(Void... params) {
                    String html = LastFmUtils.getArtistBiography(mArtist);

                    return html;
                }

                @Override
                protected void onPostExecute(String html) {
                    // A null result leaves "Loading..." in the view.
                    if (html != null) {
                        // Html.fromHtml turns the returned markup into styled text instead of
                        // showing raw tags.
                        mTextView.setText(Html.fromHtml(html));
                    }
                }

            }.execute();
        } else {
            mTextView.setText("Network Unavailable");
        }
    }

    public void setTitle(String title) {
        mTitle = title;
    }

    public String getTitle() {
        return mTitle;
    }
}
