package com.landeria.instamusic.util.test;

import android.test.AndroidTestCase;

import com.landeria.instamusic.util.PlaylistUtils;

/**
 * The type Playlist utils test.
 */
public class PlaylistUtilsTest extends AndroidTestCase{

    /**
     * Test get playlist id.
     */
    public void testGetPlaylistId() {
        // Passes only if a playlist named "Favorites" already exists on the device with id 1.
        int id = PlaylistUtils.getId(getContext().getContentResolver(), "Favorites");
        assertEquals(1, id);
    }

    /**
     * Test create playlist.
     */
    public void testCreate() {
        // The new playlist is found under its name with the id that create returned.
        int id = PlaylistUtils.create(getContext().getContentResolver(), "AABBCC");
        assertEquals(PlaylistUtils.getId(getContext().getContentResolver(), "AABBCC"), id);
    }

}
