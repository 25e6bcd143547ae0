/*
 * Writes bitmaps to the paths of Cache objects under a "cache/" subfolder of the base folder. It
 * tests whether a cache file exists and deletes the whole cache folder recursively. Cache asks it
 * for the folder, which is created on demand.
 */
package com.landeria.instamusic.util.cache;

import android.graphics.Bitmap;
import android.util.Log;

import com.landeria.instamusic.util.BitmapUtils;
import com.landeria.instamusic.util.SystemUtils;

import java.io.File;

public class CacheManager {

	private static final String DEBUG_TAG = CacheManager.class.getSimpleName();
	
	/**
	 * Calls getBaseFolder while the class loads, which creates the base folder as a side effect.
	 */
	private static final String CACHE_FOLDER = SystemUtils.getBaseFolder() + "cache/";
	
	public static boolean contain(Cache cache) {
		File file = new File(cache.getPath());
		return file.exists();
	}
	
	/**
	 * A null bitmap writes nothing; otherwise the bitmap is recycled after saving, so its pixels
	 * are no longer usable.
	 */
	public static void create(Cache cache, Bitmap bitmap) {
		Log.d(DEBUG_TAG, "Creating cache with " + cache.getPath());
		if (bitmap != null) {
			BitmapUtils.saveAs(bitmap, cache.getPath());
			bitmap.recycle();
		}
	}
	
	public static void clear() {
		delete(new File(CACHE_FOLDER));
		Log.d(DEBUG_TAG, "Cache cleared.");
	}
	
	/**
	 * Depth-first: children are deleted before their directory, because a non-empty directory
	 * can't be deleted. The cache root itself is removed too, and getCacheFolder recreates it.
	 */
	private static void delete(File fileOrDirectory) {
	    if (fileOrDirectory.isDirectory())
	        for (File child : fileOrDirectory.listFiles()) {
	            delete(child);
	        }
	    fileOrDirectory.delete();
	}
	
	public static String getCacheFolder() {
		(new File(CACHE_FOLDER)).mkdirs();
		return CACHE_FOLDER;
	}
	
}
