/*
 * Builds MediaStore content URIs for songs and their album art, decodes artwork and network images
 * into Bitmaps, and checks whether external storage is mounted. A song URI appends the id to the
 * external audio table, and an artwork URI also appends "albumart". The decoders read these URIs
 * through the ContentResolver. Each loader returns null instead of throwing, so callers need only
 * a null check.
 */
package com.landeria.instamusic.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Environment;
import android.os.ParcelFileDescriptor;
import android.provider.MediaStore;
import android.util.Log;

import java.io.BufferedInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLConnection;

public class Media {
	private static final String DEBUG_TAG = "Media";
	private static final boolean DEBUG_MODE = true;

	public static Uri getSongUri(String id) {
		return Uri.withAppendedPath(
				MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, id);
	}

	public static Uri getSongUri(Long id) {
		return getSongUri(Long.toString(id));
	};

	/**
	 * For id 42 this gives the external audio content URI followed by /42/albumart.
	 */
	public static Uri getSongArtworkUri(String id) {
		return Uri.withAppendedPath(getSongUri(id), "albumart");
	}

	public static Uri getSongArtworkUri(Long id) {
		return getSongArtworkUri(Long.toString(id));
	};

	public static Bitmap getArtwork(Context ctx, Uri uri) {
		Bitmap b = null;

		try {
			ParcelFileDescriptor fd = ctx.getContentResolver().openFileDescriptor(uri, "r");
			BitmapFactory.Options options;
			if (fd != null) {
				options = new BitmapFactory.Options();
				// A sample size of 2 halves the width and height, so a 600x600 cover decodes to
				// 300x300 and uses a quarter of the memory.
				options.inSampleSize = 2;
				// Gives the decoder a 16 KB scratch buffer.
				options.inTempStorage = new byte[16 * 1024];
				b = BitmapFactory.decodeFileDescriptor(fd.getFileDescriptor(), null, options);
				fd.close();
			}
		} catch (Exception e) {
			if (DEBUG_MODE) Log.d(DEBUG_TAG, e.toString());
		}

		return b;
	}

	/**
	 * Decodes at full resolution with no sampling; every failure is dropped silently and returns
	 * null.
	 */
	public static Bitmap getLosslessArtwork(Context ctx, Uri uri) {
		Bitmap b = null;

		try {
			ParcelFileDescriptor fd = ctx.getContentResolver().openFileDescriptor(uri, "r");
			if (fd != null) {
				b = BitmapFactory.decodeFileDescriptor(fd.getFileDescriptor());
				fd.close();
			}
		} catch (Exception e) {}

		return b;
	}
	
	public static Bitmap getSongLosslessArtwork(Context ctx, String uri) {
		return getLosslessArtwork(ctx, getSongArtworkUri(uri));
	}

	public static Bitmap getSongLosslessArtwork(Context ctx, Long uri) {
		return getLosslessArtwork(ctx, getSongArtworkUri(uri));
	}
	
	public static Bitmap getSongArtwork(Context ctx, String uri) {
		return getArtwork(ctx, getSongArtworkUri(uri));
	}

	public static Bitmap getSongArtwork(Context ctx, Long uri) {
		return getArtwork(ctx, getSongArtworkUri(uri));
	}

	/**
	 * A malformed URL string is logged and returns null without opening a connection.
	 */
	public static Bitmap getNetworkImage(String urlStr) {
		Bitmap bmp = null;

		try {
			bmp = getNetworkImage(new URL(urlStr));
		} catch (MalformedURLException e) {
			if (DEBUG_MODE) Log.d(DEBUG_TAG, e.toString());
			e.printStackTrace();
		}

		return bmp;
	}

	public static Bitmap getNetworkImage(URL url) {
		Bitmap bmp = null;
		InputStream is = null;
		BufferedInputStream bis = null;

		try {
			URLConnection conn = url.openConnection();

			conn.connect();
			is = conn.getInputStream();
			bis = new BufferedInputStream(is);

			// decodeStream returns null for data that is not an image, and that null is returned
			// as is.
			bmp = BitmapFactory.decodeStream(bis);
		} catch (Exception e) {
			if (DEBUG_MODE) Log.d(DEBUG_TAG, e.toString());
		} finally {
			try {
				if (is != null) { is.close(); }
				if (bis != null) { bis.close(); }
			} catch (IOException e) {
				if (DEBUG_MODE) Log.d(DEBUG_TAG, e.toString());
			}
		}

		return bmp;
	}

	/**
	 * Only the fully mounted read-write state counts; a read-only mount returns false.
	 */
	public static boolean isSdCardMounted() {
		String state = Environment.getExternalStorageState(); 
		return state.equals(Environment.MEDIA_MOUNTED);
	}

}
