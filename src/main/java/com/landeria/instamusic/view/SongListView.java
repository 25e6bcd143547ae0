package com.landeria.instamusic.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.landeria.instamusic.R;
import com.landeria.instamusic.view.helper.TypefaceHelper;
import com.landeria.instamusic.view.helper.TypefaceHelper.Type;

import java.util.HashMap;

/**
 * SongListView is for showing the current list of songs.
 */
public class SongListView extends RelativeLayout {

    private TextView mTitleTextView;
    private FrameLayout mFrameLayout;

    /**
     * Instantiates a new Song list view.
     *
     * @param context the context
     */
    public SongListView(Context context) {
        super(context);
        onCreate();
    }

    /**
     * Instantiates a new Song list view.
     *
     * @param context the context
     * @param attr    the attr
     */
    public SongListView(Context context, AttributeSet attr) {
        super(context, attr);
        onCreate();
    }

    /**
     * On create.
     */
    private void onCreate() {
        LayoutInflater inflater = (LayoutInflater) getContext()
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Inflating with a null root ignores the layout_* attributes on the XML root.
        RelativeLayout view = (RelativeLayout) inflater.inflate(
                R.layout.nowplaying_songlist, null);
        addView(view);

        // The layout must provide a TextView with id title and a FrameLayout with id list.
        mTitleTextView = (TextView) view.findViewById(R.id.title);
        mFrameLayout = (FrameLayout) view.findViewById(R.id.list);
        mTitleTextView.setText("now playing");

        TypefaceHelper helper = new TypefaceHelper(getContext());
        // Only the title gets the typeface; views passed to setView are not touched.
        helper.setTypefaceToViewList(new HashMap<TextView, Type>() {
            /**
             * The constant serialVersionUID.
             */
            private static final long serialVersionUID = 5421159231487252664L;

            {
                put(mTitleTextView, Type.Normal);
            }
        });
    }

    /**
     * Sets title.
     *
     * @param title the title
     */
    public void setTitle(String title) {
        mTitleTextView.setText(title);
    }

    /**
     * Sets view.
     *
     * @param view the view
     */
    public void setView(View view) {
        // Keeps exactly one child in the frame; the previous content is dropped. A view that
        // already has a parent cannot be added.
        mFrameLayout.removeAllViews();
        mFrameLayout.addView(view);
    }

}
