/*
 * Swaps the background image of an ImageView, but only while the SHOW_BACKGROUND preference is on.
 * update(Uri) sets the image directly. The cache-based updates start a Worker AsyncTask, which
 * gets artist artwork through a Last.fm URL and download, or uses an album's artwork Uri. It
 * decodes the image at screen size and stores it in the Cache if the Cache has no entry yet. Back
 * on the UI thread, the cached image is faded in at the opacity from BACKGROUND_OPACITY, unless an
 * optional validator rejects the result.
 */
package com.landeria.instamusic.view.helper;

import android.content.Context;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.AsyncTask;
import android.util.Log;
import android.view.Display;
import android.view.WindowManager;
import android.widget.ImageView;

import com.landeria.instamusic.type.Album;
import com.landeria.instamusic.util.BitmapUtils;
import com.landeria.instamusic.util.ConversionUtils;
import com.landeria.instamusic.util.LastFmUtils;
import com.landeria.instamusic.util.cache.Cache;
import com.landeria.instamusic.util.cache.CacheManager;
import com.landeria.instamusic.util.controller.PreferenceController;
import com.landeria.instamusic.util.manager.DownloadController;
import com.landeria.instamusic.view.controller.AnimationController;

import java.io.File;
import java.net.URL;

public class BackgroundUpdateHelper {

    enum Type {
        ARTIST, ALBUM
    };

    private final String DEBUG_TAG = getClass().getSimpleName();
    private final String SHOW_BACKGROUND_KEY = "SHOW_BACKGROUND";

    private PreferenceController mPreferenceController;
    private AnimationController mAnimationController;

    private ImageView mImageView;

    private Context mContext;


    public BackgroundUpdateHelper(ImageView imageView) {
        mContext = imageView.getContext();
        mImageView = imageView;
        mPreferenceController = new PreferenceController(mContext);
        mAnimationController = new AnimationController(mImageView);
    }

    /**
     * Sets the image straight from the given Uri, with no cache and no background work.
     */
    public void update(Uri uri) {
        if (!mPreferenceController.getBoolean(SHOW_BACKGROUND_KEY)) {
            Log.d(DEBUG_TAG, "Background disabled!");
            return;
        }

        // The preference holds a percentage; ConversionUtils turns it into the integer that
        // ImageView.setAlpha(int) takes on its 0 to 255 scale.
        int backgroundOpacity = mPreferenceController.getInt("BACKGROUND_OPACITY");
        int backgroundDecimalCode = ConversionUtils.percentageToDecimalCode(backgroundOpacity);

        // The fade-out and fade-in start back to back, with the new alpha and image set between
        // them.
        mAnimationController.alpha(1.0f, 0.0f, 500);
        mImageView.setAlpha(backgroundDecimalCode);
        mImageView.setImageURI(uri);
        mAnimationController.alpha(0.0f, 1.0f, 500);
    }

    public void update(Cache cache, String artistString) {
        if (enabled()) {
            Worker worker = new Worker(cache, null, artistString, null);
            worker.execute();
        }
    }

    /**
     * The worker asks the validator in onPostExecute with this same artist string, so the caller
     * decides at that point whether the result is still applied.
     */
    public void update(Cache cache, String artistString, PostExecutionValidator validator) {
        if (enabled()) {
            Worker worker = new Worker(cache, null, artistString, validator);
            worker.execute();
        }
    }

    /**
     * No download happens on this path: the worker decodes straight from the album's artwork Uri,
     * and no validator is used.
     */
    public void update(Cache cache, Album album) {
        if (enabled()) {
            Uri uri = album.getArtworkUri();
            Worker worker = new Worker(cache, uri, null, null);
            worker.execute();
        }
    }

    private boolean enabled() {
        if (!mPreferenceController.getBoolean(SHOW_BACKGROUND_KEY)) {
            Log.d(DEBUG_TAG, "Background disabled!");
            return false;
        }
        return true;

    }

    /**
     * doInBackground fetches and decodes off the UI thread, and onPostExecute applies the image on
     * the UI thread. In the artist case mUri is filled in during the background step.
     */
    private class Worker extends AsyncTask<Void, Void, Void> {

        private Cache mCache;
        private Uri mUri;
        private PostExecutionValidator mValidator;
        private String mArtistString;

        public Worker(Cache cache, Uri uri, String artistString, PostExecutionValidator validator) {
            mCache = cache;
            mUri = uri;
            mArtistString = artistString;
            mValidator = validator;
        }

        @Override
        protected Void doInBackground(Void... params) {
            if (mArtistString != null && mUri == null) {
                URL url = LastFmUtils.getArtistArtworkUrl(mArtistString);
                if (url != null) {
                    DownloadController download = new DownloadController(url.toString());
                    boolean result = download.start();
                    // Returning early leaves the cache untouched; onPostExecute still runs and
                    // applies the image if the cache already held one.
                    if (!result) {
                        // Download failed.
                        return null;
                    }
                    mUri = Uri.fromFile(new File(download.getPath()));
                }
            }

            // Download succeed or create directly from original Uri.
            if (!CacheManager.contain(mCache)) {
                WindowManager wm = (WindowManager) mContext
                        .getSystemService(Context.WINDOW_SERVICE);
                // Decoding is bounded by the display width and height, so the bitmap is no larger
                // than the screen needs.
                Display display = wm.getDefaultDisplay();
                int x = display.getWidth();
                int y = display.getHeight();
                Bitmap artwork = BitmapUtils.getBitmapFromContentUri(mContext, mUri, x, y);
                if (artwork != null) {
                    CacheManager.create(mCache, artwork);
                    // The bitmap is freed right after the cache is written; the image shown later
                    // is loaded from the cache's Uri.
                    artwork.recycle();
                }
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            // Checking the cache again covers both a failed download and a failed decode; if the
            // validator returns false, the current background stays.
            if (CacheManager.contain(mCache)
                    && (mValidator == null || mValidator.check(mArtistString))) {

                // Apply background change after cache set up.
                int backgroundOpacity = mPreferenceController
                        .getInt("BACKGROUND_OPACITY");
                int backgroundDecimalCode = ConversionUtils.percentageToDecimalCode(backgroundOpacity);


                mAnimationController.alpha(1.0f, 0.0f, 500);
                mImageView.setAlpha(backgroundDecimalCode);
                mImageView.setImageURI(mCache.getUri());
                mAnimationController.alpha(0.0f, 1.0f, 500);
            }
        }
    }

    /**
     * Passed to the three-argument artist update; check receives the artist string that the worker
     * was started with.
     */
    public abstract static class PostExecutionValidator {
        public abstract boolean check(String s);
    }
}
