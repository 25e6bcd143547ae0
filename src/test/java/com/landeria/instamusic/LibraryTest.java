package com.landeria.instamusic;

import static org.junit.Assert.assertEquals;

import android.widget.ListView;

import com.landeria.instamusic.metro.MetroAdapter;
import com.landeria.instamusic.metro.view.MetroViewPager;
import com.landeria.instamusic.playback.PlaybackService;

import device.Phone;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class LibraryTest {

    static List<String> rows(ListView list) {
        List<String> rows = new ArrayList<String>();
        MetroAdapter adapter = (MetroAdapter) list.getAdapter();
        for (int i = 0; i < adapter.getCount(); i++) {
            String subtitle = adapter.getItem(i).subtitle;
            rows.add(adapter.getItem(i).title + (subtitle != null ? " (" + subtitle + ")" : ""));
        }
        return rows;
    }

    @Test
    public void launchListsTheDevicesSongs() throws Exception {
        Phone phone = new Phone(PlaybackService.class);
        LibraryActivity library = (LibraryActivity) phone.launch();

        MetroViewPager pager = (MetroViewPager) library.findViewById(R.id.pager);
        assertEquals("[Songs, Albums, Artists, Genres, Playlists]", java.util.Arrays.toString(pager.getTitles()));
        ListView songs = (ListView) pager.getChildAt(0);
        assertEquals("[#, 7 Minutes (Copper Sky / The Brass Hours), B, Blue Platform (Night Trains / Ada Lane), "
                + "C, Copper Sky (Copper Sky / The Brass Hours), E, Echo Street (Copper Sky / The Brass Hours), "
                + "L, Last Departure (Night Trains / Ada Lane), P, Paper Boats (Morning Light / Ada Lane), "
                + "Q, Quiet Harbor (Morning Light / Ada Lane), S, Sunrise Avenue (Morning Light / Ada Lane)]",
                rows(songs).toString());
    }
}
