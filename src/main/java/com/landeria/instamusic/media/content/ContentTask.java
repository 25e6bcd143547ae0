package com.landeria.instamusic.media.content;

import android.os.AsyncTask;

/**
 * Background task base of the content loaders: execute, publishProgress and cancel.
 */
public abstract class ContentTask<Params, Progress, Result> extends AsyncTask<Params, Progress, Result> {
}
