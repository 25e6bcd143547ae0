/*
 * Holds a genre's id and name; a null name is stored as "", and toString returns just the name.
 */
package com.landeria.instamusic.type;

import java.io.Serializable;

/**
 * Object for storing Genre information.
 */
public class Genre implements Serializable {
	private static final long serialVersionUID = 1L;
	public Long id;
	public String name;

	public Genre(Long id, String name) {
		this.id = id;
		this.name = name == null ? "" : name;
	}

	@Override
	public String toString() {
		return this.name;
	}
}
