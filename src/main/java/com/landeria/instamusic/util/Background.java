/*
 * Fetches a background image for an artist or album on a worker thread, caches it as a JPEG on
 * external storage and sends the cached file path to a Handler. run picks a branch from the item's
 * runtime type and the matching setting, then calls getArtistImages or getAlbumImages. Both check
 * Cache first and build the image only when no cached file exists. Artist images come from a
 * Last.fm JSON lookup and a download through Media, while album images come from the device's
 * artwork through Media.
 */
package com.landeria.instamusic.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Handler;
import android.util.Log;

import com.landeria.instamusic.type.Album;
import com.landeria.instamusic.type.Artist;

import java.io.Serializable;

import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;
import org.json.JSONArray;
import org.json.JSONObject;

public class Background extends Thread {
	private static final String DEBUG_TAG = "Background";
	private static final boolean DEBUG_MODE = true;

	private Context mContext;
	private Serializable mSerializableItem;
	private Handler mHandler;

	/**
	 * Holds the context used for settings and artwork, the Artist or Album to process, and the
	 * Handler that receives the result; start() runs the work off the calling thread.
	 */
	public Background(Context ctx, Serializable serializableItem, Handler handler) {
		mContext = ctx;
		mSerializableItem = serializableItem;
		mHandler = handler;
	}

	public void run() {
		if (mSerializableItem instanceof Artist && Setting.isArtistBackgroundEnabled(mContext)) {
			// The message's what is the item's id as an int and its obj is the cached path, which
			// is null when no image could be made, so the handler must check for null.
			mHandler.obtainMessage(((Artist) mSerializableItem).id.intValue(),
					getArtistImages((Artist) mSerializableItem)).sendToTarget();

			if (DEBUG_MODE) Log.d(DEBUG_TAG, "Artist background gathered!");

		} else if (mSerializableItem instanceof Album && Setting.isAlbumBackgroundEnabled(mContext)) {
			mHandler.obtainMessage(((Album) mSerializableItem).id.intValue(),
					getAlbumImages(mContext, (Album) mSerializableItem)).sendToTarget();
			if (DEBUG_MODE) Log.d(DEBUG_TAG, "Album background gathered!");

		} else {
			if (DEBUG_MODE) Log.d(DEBUG_TAG, "Background disabled!");
		}
	}

	/**
	 * Posts to the URL and parses the whole response body as one JSON object; any network or parse
	 * failure is logged and returns null.
	 */
	public static JSONObject getJson(String url) {
		JSONObject json = null;
		try {
			HttpPost post = new HttpPost(url);
			HttpResponse response;
			DefaultHttpClient client = new DefaultHttpClient();

			response = client.execute(post);
			json = new JSONObject(EntityUtils.toString(response.getEntity()));
		} catch (Exception e) {
			if (DEBUG_MODE) Log.d(DEBUG_TAG, e.toString());
			e.printStackTrace();
		}

		return json;
	}

	public static String getAlbumImages(Context ctx, Album album) {
		String path = null;

		// Cached album files are keyed by the album id, so a hit skips decoding the artwork.
		if (Cache.contain(Cache.Type.ALBUM, album.id)) {
			if (DEBUG_MODE) Log.d(DEBUG_TAG, "Using artist images cache for " + album.name);

			path = Cache.convertPath(Cache.Type.ALBUM, album.id); 
		} else {
			// Cache.create returns null for a null bitmap, so an album with no artwork gives a
			// null path.
			path = Cache.create(Cache.Type.ALBUM, Media.getSongLosslessArtwork(ctx, album.id), album.id);
		}

		return path;
	}

	public static String getArtistImages(Artist artist) {
		String path = null;

		// Artist files are keyed by name, so "Air" maps to .../cache/artist/Air.jpg.
		if (Cache.contain(Cache.Type.ARTIST, artist.name)) {
			if (DEBUG_MODE) Log.d(DEBUG_TAG, "Using artist images cache for " + artist.name);

			path = Cache.convertPath(Cache.Type.ARTIST, artist.name); 
		} else {
			try {
				String thumbUrl;

				String urlStr = "http://ws.audioscrobbler.com/2.0/?method=artist.getimages&artist="
					+ Uri.encode(artist.name)
					+ "&api_key=YOUR_LASTFM_API_KEY&format=json";

				if (DEBUG_MODE) Log.d(DEBUG_TAG, "Getting artist images info for " + artist.name);

				// If getJson returned null or any key below is missing, the exception lands in the
				// catch and path stays null.
				JSONObject json = getJson(urlStr);
				JSONObject imagesInfoJSON = json.getJSONObject("images");
				JSONArray imageArray = imagesInfoJSON.getJSONArray("image");
				// Only the first image and, below, its first listed size are used; no other
				// entries are tried.
				JSONObject image = imageArray.getJSONObject(0);
				JSONObject sizes = image.getJSONObject("sizes");
				JSONArray sizeArray = sizes.getJSONArray("size");
				JSONObject pic = sizeArray.getJSONObject(0);
				thumbUrl = pic.getString("#text");

				if (DEBUG_MODE) Log.d(DEBUG_TAG, "Downloading image from " + thumbUrl);

				Bitmap bmp = Media.getNetworkImage(thumbUrl);
				path = Cache.create(Cache.Type.ARTIST, bmp, artist.name);
			} catch (Exception e) {
				if (DEBUG_MODE) Log.d(DEBUG_TAG, e.toString());
				e.printStackTrace();
			}
		}

		return path;
	}
}
