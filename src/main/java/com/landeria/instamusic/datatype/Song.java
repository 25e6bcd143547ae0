package com.landeria.instamusic.datatype;

import android.net.Uri;
import android.provider.MediaStore;

/*
 * <p>
 * Song class contains song information
 */
public class Song {
	public long id;
	public String title;
	public String album;
	public String artist;
	public String dataPath;

	public Song(final long id, final String title, final String artist, final String album, final String data) {
		this.id = id;
		this.title = title;
		this.artist = artist;
		this.album = album;
		this.dataPath = data;
	}
	
	/**
	 * Media store content URI for this id under external audio, e.g. id 42 -> .../audio/media/42.
	 */
	public Uri getUri(){
		return Uri.withAppendedPath(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, Long.toString(id));
	}
	
	/**
	 * Adds an "albumart" segment to the song URI above.
	 */
	public Uri getArtworkUri(){
		return Uri.withAppendedPath(getUri(), "albumart");
	}
}
