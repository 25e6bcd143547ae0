/*
 * Keeps favorites as a media-store playlist named "Favorites". The constructor looks up the
 * playlist's id and creates the playlist when absent. Each method passes that id and an audio id
 * to PlaylistUtils.
 */
package com.landeria.instamusic.util.controller;

import android.content.ContentResolver;
import android.content.Context;

import com.landeria.instamusic.util.PlaylistUtils;

public class FavoriteController {

	private ContentResolver mContentResolver;
	private int mPlaylistId;
	private static String PLAYLIST_NAME = "Favorites";
	
	public FavoriteController(Context context) {
		mContentResolver = context.getContentResolver();
		
		mPlaylistId = PlaylistUtils.getId(mContentResolver, PLAYLIST_NAME);
		// A result of -1 from getId is treated as not found, so the playlist is created here and
		// later calls use the new id.
		if (mPlaylistId == -1)
			mPlaylistId = PlaylistUtils.create(mContentResolver, PLAYLIST_NAME);
	}
	
	public boolean contain(long audioId) {
		return PlaylistUtils.contain(mContentResolver, mPlaylistId, audioId);
	}
	
	public void add(long audioId) {
		PlaylistUtils.addAudio(mContentResolver, mPlaylistId, audioId);
	}
	
	public void remove(long audioId) {
		PlaylistUtils.removeAudio(mContentResolver, mPlaylistId, audioId);
	}
	
}
