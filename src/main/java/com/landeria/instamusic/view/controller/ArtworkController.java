/*
 * Loads a song's artwork into an ImageView and turns taps on it into an on/off toggle. setImage
 * hides the view, shows a placeholder, fetches the album's image through CacheManager on a
 * background thread, and then fades the view in. Each click flips mIsActivated, reports the new
 * state to the listener and dims the image to half opacity or restores it. setOnClickListener must
 * be called before the first tap, since onClick calls the listener unconditionally.
 */
package com.landeria.instamusic.view.controller;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.util.Log;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.widget.ImageView;

import com.landeria.instamusic.R;
import com.landeria.instamusic.type.Song;
import com.landeria.instamusic.util.BitmapUtils;
import com.landeria.instamusic.util.cache.Cache;
import com.landeria.instamusic.util.cache.CacheManager;

/**
 * ArtworkController is for supporting playing controller features.
 */
public class ArtworkController implements View.OnClickListener {

    private final String DEBUG_TAG = getClass().getSimpleName();
    private ImageView mImageView;
    private Context mContext;
    /**
     * Starts false, so the first tap activates.
     */
    private boolean mIsActivated;
    private AlphaAnimation mAlphaAnimation;
    private OnImageClickListener mOnClickListener;

    /**
     * Instantiates a new Artwork controller.
     *
     * @param imageView the image view
     */
    public ArtworkController(ImageView imageView) {
        mImageView = imageView;
        mContext = imageView.getContext();
        mIsActivated = false;
        imageView.setOnClickListener(this);
    }

    /**
     * Sets image.
     *
     * @param song the song
     */
    public void setImage(Song song) {
        // A 0 to 0 alpha animation with fillAfter hides the view at once, so the placeholder swap
        // is not seen before the fade-in.
        AlphaAnimation alpha = new AlphaAnimation(0.0f, 0.0f);
        alpha.setDuration(0); // Make animation instant
        alpha.setFillAfter(true);
        mImageView.startAnimation(alpha);
        mImageView.setImageResource(R.drawable.album_art_200);

        new AsyncTask<Song, Void, Drawable>() {
            @Override
            protected Drawable doInBackground(Song... song) {
                // The cache key is the album, so every song from one album shares one artwork
                // entry.
                Cache cache = new Cache("artwork", song[0].album);

                // Decoding from the content URI happens only on a cache miss.
                if (!CacheManager.contain(cache)) {
                    // Artwork not in cache
                    // Load artwork from Android
                    float size = mContext.getResources().getDimension(
                            R.dimen.artwork_nowplaying);
                    // The same dimension is passed as both width and height, giving a square
                    // target size.
                    final Bitmap src = BitmapUtils
                            .getBitmapFromContentUri(mContext, song[0].getArtworkUri(), size, size);
                    if (src != null) {
                        // Create cache
                        CacheManager.create(cache, src);
                        // The bitmap is recycled because the image is read back from the cache
                        // file, not from this bitmap.
                        src.recycle();
                    }
                }
                // Both a hit and a fresh miss go through the cache file, so one code path builds
                // the drawable.
                return Drawable.createFromPath(cache.getPath());
            }

            @Override
            protected void onPostExecute(Drawable drawable) {
                if (drawable != null) {
                    mImageView.setImageDrawable(drawable);
                }

                // The fade-in always runs, so a null drawable still reveals the placeholder.
                AlphaAnimation animation = new AlphaAnimation(0f, 1f);
                animation.setDuration(500);
                animation.setFillAfter(true);
                mImageView.startAnimation(animation);
            }

        }.execute(song);
    }

    /**
     * Sets on click listener.
     *
     * @param listener the listener
     */
    public void setOnClickListener(OnImageClickListener listener) {
        mOnClickListener = listener;
    }

    @Override
    public void onClick(View view) {
        // The first tap animates from 1 to 0.5 and sets the flag; the second animates from 0.5 to
        // 1 and clears it.
        if (!mIsActivated) {
            // Activate
            Log.d(DEBUG_TAG, "Artwork function activiating.");
            mAlphaAnimation = new AlphaAnimation(1f, 0.5f);
            mIsActivated = true;
        } else {
            // Deactivate
            Log.d(DEBUG_TAG, "Artwork function deactiviating.");
            mAlphaAnimation = new AlphaAnimation(0.5f, 1f);
            mIsActivated = false;
        }

        // The listener receives the state after the toggle, before the animation starts.
        mOnClickListener.callback(mIsActivated);

        mAlphaAnimation.setDuration(500);
        // fillAfter keeps the final 0.5 or 1 alpha after the animation ends.
        mAlphaAnimation.setFillAfter(true);
        mImageView.startAnimation(mAlphaAnimation);
    }

    /**
     * The type On image click listener.
     */
    public abstract static class OnImageClickListener {

        /**
         * Instantiates a new On image click listener.
         */
        public OnImageClickListener() {
        }

        /**
         * Callback.
         *
         * @param activated the activated
         */
        public abstract void callback(boolean activated);

    }
}
