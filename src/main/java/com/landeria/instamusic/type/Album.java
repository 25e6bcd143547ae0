/*
 * Serializable album record whose toString is the name and which can build the MediaStore
 * album-art URI from its id.
 */
package com.landeria.instamusic.type;

import android.net.Uri;
import android.provider.MediaStore;

import java.io.Serializable;

/**
 * Object for storing Album information.
 * 
 */
public class Album implements Serializable {
	private static final long serialVersionUID = 7472488287741503679L;
	public Long id;
	public String name;
	public String artist;

	public Album(Long id, String name, String artist) {
		this.id = id;
		// A null name or artist becomes an empty string, so toString and other readers never see
		// null.
		this.name = name == null ? "" : name;
		this.artist = artist == null ? "" : artist;
	}

	@Override
	public String toString() {
		return this.name;
	}

	public Uri getArtworkUri() {
		// For example id 12 gives the external audio media URI followed by /12/albumart.
		return Uri.parse(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI + "/" + id + "/albumart");
	}

	public enum ArtworkType {
		THUMBNAIL, NOWPLAYING, NOTIFICATION
	}

}
