/*
 * Fetches artist biographies and album or artist image URLs from the Last.fm web service. Each
 * method builds a query URL from BASE_URL with a method name and encoded names, sends it as an
 * HTTP POST, parses the JSON body and walks a fixed path to one string. The request blocks the
 * calling thread until the body is read, and caught failures end in a null result.
 */
package com.landeria.instamusic.util;

import android.net.ParseException;
import android.net.Uri;
import android.util.Log;

import java.io.IOException;
import java.net.MalformedURLException;
import java.net.URL;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;
import org.json.JSONException;
import org.json.JSONObject;

public class LastFmUtils {

	private static final String API_KEY = "YOUR_LASTFM_API_KEY";
	private static final String DEBUG_TAG = LastFmUtils.class.getSimpleName();
	private static final String BASE_URL = "http://ws.audioscrobbler.com/2.0/?api_key="
			+ API_KEY;

	public static String getArtistBiography(String artist) {
		try {
			Log.d(DEBUG_TAG, "Downloading biography for " + artist + "...");
			// Uri.encode escapes the artist name, so spaces and ampersands cannot break the query
			// string.
			String url = BASE_URL + "&method=artist.getinfo&artist="
					+ Uri.encode(artist) + "&format=json";
			HttpPost post = new HttpPost(url);
			HttpClient hc = new DefaultHttpClient();
			HttpResponse resp = hc.execute(post);
			HttpEntity ent = resp.getEntity();
			String artistInfoStr = EntityUtils.toString(ent);
			JSONObject artistInfo = new JSONObject(artistInfoStr);
			// Reads artist.bio.content; a response without that path, such as an error object,
			// raises JSONException and gives null.
			String bio = artistInfo.getJSONObject("artist").getJSONObject("bio").getString("content");
			return bio;
			
		} catch (JSONException e) {
			e.printStackTrace();
		} catch (ClientProtocolException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
		return null;
	}

	public static URL getAlbumArtworkUrl(String artist, String album) {
		try {
			Log.d(DEBUG_TAG, "Getting artist image url for " + album + "...");
			String url = BASE_URL + "&method=album.getinfo&artist="
					+ Uri.encode(artist) + "&album=" + Uri.encode(album)
					+ "&format=json";
			HttpPost post = new HttpPost(url);
			HttpClient hc = new DefaultHttpClient();
			HttpResponse resp = hc.execute(post);
			HttpEntity ent = resp.getEntity();
			String albumInfoStr = EntityUtils.toString(ent);
			JSONObject o = new JSONObject(albumInfoStr);
			// Takes the fifth entry of album.image; fewer entries or a missing key raise
			// JSONException and return null.
			String link = o.getJSONObject("album").getJSONArray("image").getJSONObject(4).getString("#text");
			return new URL(link);
		} catch (MalformedURLException e) {
			return null;
		} catch (ParseException e) {
			e.printStackTrace();
		} catch (JSONException e) {
			return null;
		} catch (IOException e) {
			e.printStackTrace();
		}
		return null;
	}

	public static URL getArtistArtworkUrl(String artist) {
		try {
			Log.d(DEBUG_TAG, "Getting artist image url for " + artist + "...");
			String url = BASE_URL + "&method=artist.getimages&artist="
					+ Uri.encode(artist) + "&format=json";
			HttpPost post = new HttpPost(url);
			HttpClient hc = new DefaultHttpClient();
			HttpResponse resp = hc.execute(post);
			HttpEntity ent = resp.getEntity();
			String artistInfoStr = EntityUtils.toString(ent);
			JSONObject o = new JSONObject(artistInfoStr);
			// Follows images.image[0].sizes.size[0] to the first size of the first image.
			String link = o.getJSONObject("images").getJSONArray("image")
					.getJSONObject(0).getJSONObject("sizes")
					.getJSONArray("size").getJSONObject(0).getString("#text");
			return new URL(link);
		} catch (MalformedURLException e) {
			return null;
		} catch (ParseException e) {
			e.printStackTrace();
		} catch (JSONException e) {
			return null;
		} catch (IOException e) {
			e.printStackTrace();
		}
		return null;
	}

}
