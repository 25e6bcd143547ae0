package com.landeria.instamusic.type;

import android.net.Uri;
import android.provider.MediaStore;

import java.io.File;

import org.jaudiotagger.audio.AudioFileIO;
import org.jaudiotagger.tag.FieldKey;
import org.jaudiotagger.tag.Tag;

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
	public Uri getContentUri(){
		return Uri.withAppendedPath(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, Long.toString(id));
	}
	
	/**
	 * Adds an "albumart" segment to the song URI above.
	 */
	public Uri getArtworkUri(){
		return Uri.withAppendedPath(getContentUri(), "albumart");
	}

	/**
	 * The lyrics stored in the song file's tags, "" when it has none or can't be read.
	 */
	public String getLyrics() {
		try {
			Tag tag = AudioFileIO.read(new File(dataPath)).getTag();
			return tag == null ? "" : tag.getFirst(FieldKey.LYRICS);
		} catch (Exception e) {
			return "";
		}
	}
}
