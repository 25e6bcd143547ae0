/*
 * Reads and changes MediaStore playlists on external storage through a ContentResolver: it creates
 * playlists, looks up their ids by name, and adds, removes and checks member tracks. The member
 * operations all address the members URI built from the playlist id.
 */
package com.landeria.instamusic.util;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore.Audio.Playlists;
import android.util.Log;

public class PlaylistUtils {

	private static final String EXTERNAL = "external";
	private static final String DEBUG_TAG = PlaylistUtils.class.getSimpleName();

	public static void addAudio(ContentResolver resolver, int playlistId,
			long audioId) {
		Log.d(DEBUG_TAG, "Adding audio " + audioId + " to playlist " + playlistId + "...");
		String[] cols = new String[] { "COUNT(*)" };
		Uri uri = Playlists.Members.getContentUri(EXTERNAL, playlistId);
		Cursor cur = resolver.query(uri, cols, null, null, null);
		cur.moveToFirst();
		// The current member count becomes the new play order, appending the track after existing
		// entries; for example with orders 0 to 2 already present it gets 3.
		final int base = cur.getInt(0);
		cur.close();
		ContentValues values = new ContentValues();
		values.put(Playlists.Members.PLAY_ORDER, Integer.valueOf(base));
		values.put(Playlists.Members.AUDIO_ID, audioId);
		resolver.insert(uri, values);
	}

	public static void removeAudio(ContentResolver resolver, int playlistId,
			long audioId) {
		Log.d(DEBUG_TAG, "Removing audio " + audioId + " from playlist "
				+ playlistId + "...");
		Uri uri = Playlists.Members.getContentUri(EXTERNAL, playlistId);
		// Deletes every member row with this audio id, so a track added twice is removed entirely.
		String where = Playlists.Members.AUDIO_ID + " = " + audioId;
		resolver.delete(uri, where, null);
	}

	public static boolean contain(ContentResolver resolver, int playlistId,
			long audioId) {
		Uri uri = Playlists.Members.getContentUri(EXTERNAL, playlistId);
		String[] cols = new String[] { "COUNT(*)" };
		String where = Playlists.Members.AUDIO_ID + " = " + audioId;
		Cursor cur = resolver.query(uri, cols, where, null, null);
		boolean contain = false;
		// A null cursor is reported as not contained.
		if (cur != null) {
			cur.moveToFirst();
			contain = (cur.getInt(0) > 0);
			cur.close();
		}
		Log.d(DEBUG_TAG, "Playlist " + playlistId
				+ (contain ? " contains" : " doesn't contain") + " audio "
				+ audioId);
		return contain;
	}

	public static int getId(ContentResolver resolver, String playlistName) {
		Uri uri = Playlists.EXTERNAL_CONTENT_URI;
		String[] projection = { Playlists._ID, Playlists.NAME };
		String selection = Playlists.NAME + " = ?";
		String[] selectionArgs = { String.valueOf(playlistName) };
		String sortOrder = null;
		Cursor cursor = resolver.query(uri, projection, selection,
				selectionArgs, sortOrder);
		int id = -1;
		if (cursor != null) {
			cursor.moveToFirst();
			// Each row matching the name overwrites id, so with duplicate names the last row's id
			// wins; no match leaves -1.
			while (!cursor.isAfterLast()) {
				id = cursor.getInt(0);
				cursor.moveToNext();
			}
			cursor.close();
		}
		return id;
	}

	public static int create(ContentResolver resolver, String playlistName) {
		ContentValues values = new ContentValues();
		values.put(Playlists.NAME, playlistName);
		Uri uri = resolver.insert(Playlists.EXTERNAL_CONTENT_URI, values);
		// The new playlist id is the last path segment of the returned URI, so a URI ending in
		// /playlists/12 gives 12.
		String[] splits = uri.toString().split("/");
		int playlistId = Integer.valueOf(splits[splits.length - 1]);
		return playlistId;
	}

}
