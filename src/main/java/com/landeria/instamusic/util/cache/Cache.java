/*
 * Maps a parent name and a filename to a JPEG path under the cache folder, sanitizing both and
 * creating the parent folder on construction; CacheManager checks, writes and clears these paths.
 */
package com.landeria.instamusic.util.cache;

import android.net.Uri;

import java.io.File;

public class Cache {

	private String mPath;
	
	public Cache(String parent, String filename) {
		String parentFolder = CacheManager.getCacheFolder() + escape(parent);
		(new File(parentFolder)).mkdirs();
		// Example: parent "notification" and filename "12" give <cache folder>notification/12.jpg.
		mPath = parentFolder + "/" + escape(filename) + ".jpg";
	}

	public String getPath() {
		return mPath;
	}

	public Uri getUri() {
		return Uri.fromFile(new File(mPath));
	}
	
	/**
	 * Spaces become underscores, and commas, slashes, dots, colons, apostrophes and question marks
	 * are dropped, so "A.B: C?" becomes "AB_C"; different inputs can collapse to the same name.
	 */
	private String escape(String string) {
		return string.replace(" ", "_")
				     .replace(",", "")
				     .replace("/", "")
				     .replace(".", "")
				     .replace(":", "")
				     .replace("'", "")
				     .replace("?", "");
	}

}
