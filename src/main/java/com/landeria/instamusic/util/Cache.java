/*
 * Stores bitmaps as JPEG files in a hidden folder on external storage, with one subfolder per
 * Type, and reports whether a named entry exists. convertPath is the single rule that turns a type
 * and name into a file path, so create, contain and the callers that read a cached file all use
 * the same location. clear deletes the whole tree, including the wallpaper file that
 * getWallpaperPath places beside the type folders.
 */
package com.landeria.instamusic.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Environment;
import android.util.Log;
import android.widget.Toast;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

public class Cache extends Thread {
	public enum Type {
		ARTIST, ALBUM, THUMBNAIL
	}

	private static final String DEBUG_TAG = "Cache";
	private static final boolean DEBUG_MODE = true;

	/**
	 * The enum name in lower case becomes the folder name, so ALBUM gives "album".
	 */
	public static String getTypeFolder(Type type) {
		return type.name().toLowerCase();
	}

	public static String getCacheFolder() {
		return Environment.getExternalStorageDirectory() + "/.landeria/cache";
	}

	/**
	 * The file is named after the bitmap's hash code, so the caller must keep the returned path to
	 * find the file again.
	 */
	public static String create(Type type, Bitmap b) {
		if (b == null) return null;

		return create(type, b, b.hashCode()+"");
	}

	public static String create(Type type, Bitmap b, Long id) {
		if (b == null) return null;

		return create(type, b, id + "");
	}

	public static String create(Type type, Bitmap b, String name) {
		String path = null;

		if (b == null) {
			path = null;
		} else {
			// The folder is created before every write; mkdirs just returns false when the folder
			// already exists.
			new File(getCacheFolder() + "/" + getTypeFolder(type) + "/").mkdirs();

			path = convertPath(type, name);
			FileOutputStream out = null;

			try {
				out = new FileOutputStream(new File(path));
				// Saves at quality 70 out of 100 and overwrites any file with the same name.
				b.compress(Bitmap.CompressFormat.JPEG, 70, out);
			} catch (FileNotFoundException e) {
				if (DEBUG_MODE) Log.d(DEBUG_TAG, e.toString());
				e.printStackTrace();
				path = null;
			} finally {
				if (out != null) try {
					out.close();
				} catch (IOException e) {
					if (DEBUG_MODE) Log.d(DEBUG_TAG, e.toString());
					e.printStackTrace();
				}
			}

			// The bitmap is recycled after writing, so the caller must not draw or reuse it once
			// create returns.
			b.recycle();
		}

		return path;
	}

	public static boolean contain(Type type, String name) {
		File file = new File(convertPath(type, name));
		// A missing file reports length 0, so a file that is absent or empty counts as not cached.
		return file.length() != 0;
	}

	public static boolean contain(Type type, Long id) {
		return contain(type, id.toString());
	}

	public static String convertPath(Type type, String name) {
		return getCacheFolder() + "/" + getTypeFolder(type) + "/" + name + ".jpg";
	}

	public static String convertPath(Type type, Long id) {
		return convertPath(type, id.toString());
	}

	public static void clear(Context context) {
		deleteRecursively(new File(getCacheFolder()));
		Toast.makeText(context, "Cache Cleared", Toast.LENGTH_SHORT).show();

		if (DEBUG_MODE) Log.d(DEBUG_TAG, "Cleared.");
	}
	
	/**
	 * Children are deleted first because File.delete fails on a directory that is not empty.
	 */
	private static void deleteRecursively(File fileOrDirectory) {
        if (fileOrDirectory.isDirectory()) {
            for (File child : fileOrDirectory.listFiles())
                deleteRecursively(child);
        }

        fileOrDirectory.delete();
    }

	/**
	 * Makes sure the wallpaper folder exists and returns its fixed file path without writing
	 * anything.
	 */
	public static String getWallpaperPath() {
		new File(getCacheFolder() + "/wallpaper/").mkdirs();

		return getCacheFolder() + "/wallpaper/main.jpg";
	}
}
