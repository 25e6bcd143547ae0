/*
 * Tests for how SongList moves between indices. Each list is built from numbered songs with a
 * chosen current index, then checked under each repeat mode, under shuffle and unshuffle, and with
 * indices outside the list.
 */
package com.landeria.instamusic.media;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.landeria.instamusic.type.Song;

import java.util.ArrayList;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class SongListTest {

    private static SongList list(int size, int current) {
        // Song i is titled "song i", so a title tells the song's original position; a current
        // index of -1 leaves no current song.
        ArrayList<Song> songs = new ArrayList<Song>();
        for (int i = 0; i < size; i++) {
            songs.add(new Song(i, "song " + i, "artist", "album", "/song" + i));
        }
        SongList list = new SongList(songs);
        list.setCurrentIndex(current);
        return list;
    }

    @Test
    public void offsetsFollowTheRepeatMode() {
        SongList list = list(5, 4);
        // Trace with 5 songs at index 4: under NONE, +1 gives -1 and getSongAt(-1) gives null;
        // under ALL, +1 wraps to 0 and +2 to 1, and from 0, -1 wraps to 4; under ONE, any offset
        // stays on 0.
        assertEquals(-1, list.getOffsetIndex(1));
        assertNull(list.getSongAt(list.getOffsetIndex(1)));
        list.setRepeatMode(SongList.RepeatMode.ALL);
        assertEquals(0, list.getOffsetIndex(1));
        assertEquals(1, list.getOffsetIndex(2));
        list.setCurrentIndex(0);
        assertEquals(4, list.getOffsetIndex(-1));
        list.setRepeatMode(SongList.RepeatMode.ONE);
        assertEquals(0, list.getOffsetIndex(3));
        list.setRepeatMode(SongList.RepeatMode.NONE);
        assertEquals(-1, list.getOffsetIndex(-1));
    }

    @Test
    public void repeatCyclesNoneAllOne() {
        assertEquals(SongList.RepeatMode.ALL, SongList.RepeatMode.NONE.next());
        assertEquals(SongList.RepeatMode.ONE, SongList.RepeatMode.ALL.next());
        assertEquals(SongList.RepeatMode.NONE, SongList.RepeatMode.ONE.next());
    }

    @Test
    public void shuffleKeepsTheCurrentSongAndUnshuffleRestoresTheOrder() {
        SongList list = list(20, 7);
        list.setShuffleMode(true);
        assertEquals("song 7", list.getCurrentSong().title);
        list.setCurrentIndex(3);
        Song chosen = list.getCurrentSong();
        list.setShuffleMode(false);
        // Unshuffling keeps the same song current but moves its index back to its original
        // position, which is parsed from the title after "song ".
        assertEquals(chosen, list.getCurrentSong());
        assertEquals("song 0", list.getSongAt(0).title);
        assertEquals(Integer.parseInt(chosen.title.substring(5)), list.getCurrentIndex());
    }

    @Test
    public void anIndexOutsideTheListLeavesTheCurrentSong() {
        SongList list = list(3, 1);
        // Indices 3 and -1 lie outside a 3-song list and are ignored, so song 1 stays current.
        list.setCurrentIndex(3);
        list.setCurrentIndex(-1);
        assertEquals("song 1", list.getCurrentSong().title);
        assertNull(list(3, -1).getCurrentSong());
        SongList none = list(3, -1);
        none.setShuffleMode(true);
        assertNull(none.getCurrentSong());
    }
}
