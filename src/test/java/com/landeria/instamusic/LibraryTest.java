/*
 * Drives the library screens the way a user would on a Robolectric phone: launch, pick a pager
 * page, read its rows, tap a row and check the screen that opens. The helpers pager, rows, page
 * and tap are also used by PlaybackTest and PlaybackEventsTest, which set this class's phone field
 * by reflection. The expected rows come from the phone's media data, where a letter header row
 * comes before the items under that letter.
 */
package com.landeria.instamusic;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.os.Environment;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ScrollView;
import android.widget.TextView;

import com.landeria.instamusic.metro.MetroAdapter;
import com.landeria.instamusic.metro.view.MetroMenuView;
import com.landeria.instamusic.metro.view.MetroViewPager;
import com.landeria.instamusic.playback.PlaybackService;
import com.landeria.instamusic.util.PlaylistUtils;

import device.LastFmServer;
import device.Phone;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class LibraryTest {
    /**
     * Package-private and non-final so other test classes can set it through ReflectionHelpers;
     * page() reads it.
     */
    Phone phone;

    @Before
    public void boot() throws Exception {
        phone = new Phone(PlaybackService.class);
    }

    @After
    public void off() {
        // JUnit runs @After even when the test fails, so every phone built in boot is switched
        // off.
        phone.off();
    }

    static MetroViewPager pager(Activity activity) {
        return (MetroViewPager) activity.findViewById(R.id.pager);
    }

    /** The rows of a list page: "title (subtitle)", headers alone. */
    static List<String> rows(View page) {
        List<String> rows = new ArrayList<String>();
        // The page must be a ListView backed by a MetroAdapter; any other page type fails here
        // with a ClassCastException.
        MetroAdapter adapter = (MetroAdapter) ((ListView) page).getAdapter();
        for (int i = 0; i < adapter.getCount(); i++) {
            String subtitle = adapter.getItem(i).subtitle;
            // A null subtitle gives the bare title, which is how header rows such as "C" appear.
            // Title "Copper Sky" with subtitle "The Brass Hours" gives "Copper Sky (The Brass
            // Hours)".
            rows.add(adapter.getItem(i).title + (subtitle != null ? " (" + subtitle + ")" : ""));
        }
        return rows;
    }

    /** The page that pager holds at that index, whether or not it is on screen. */
    View page(Activity activity, int index) {
        // Jumps without smooth scrolling, then idles the phone before reading the children.
        pager(activity).setCurrentItem(index, false);
        phone.idle();
        MetroViewPager pager = pager(activity);
        for (int i = 0; i < pager.getChildCount(); i++) {
            View child = pager.getChildAt(i);
            // With pages laid side by side, the selected one is the child whose left edge equals
            // the pager's horizontal scroll. For example, with width w, page 2 sits at 2w when
            // scrollX is 2w.
            if (child.getLeft() == pager.getScrollX()) {
                return child;
            }
        }
        // Returns null when no child lines up with the scroll position.
        return null;
    }

    /** Taps the row with that title, as a user does, and returns the screen it opens. */
    static Activity tap(Phone phone, View page, String title) {
        ListView list = (ListView) page;
        MetroAdapter adapter = (MetroAdapter) list.getAdapter();
        for (int i = 0; i < adapter.getCount(); i++) {
            if (adapter.getItem(i).title.equals(title)) {
                // Builds the row view with getView instead of using an on-screen child, so rows
                // below the visible area can be tapped too; the position and the id are both i.
                list.performItemClick(adapter.getView(i, null, list), i, i);
                phone.idle();
                return phone.top();
            }
        }
        // Only an exact title match counts; header rows are searched as well.
        throw new AssertionError("no row " + title);
    }

    @Test
    public void launchListsTheDevicesSongs() {
        Activity library = phone.launch();

        // With no debug mode set, the launch shows five pages in this order.
        assertEquals("[Songs, Albums, Artists, Genres, Playlists]", Arrays.toString(pager(library).getTitles()));
        // Each song has a letter header in front of it, and the subtitle is "album / artist". A
        // title starting with a digit, such as "7 Minutes", falls under "#".
        assertEquals("[#, 7 Minutes (Copper Sky / The Brass Hours), B, Blue Platform (Night Trains / Ada Lane), "
                + "C, Copper Sky (Copper Sky / The Brass Hours), E, Echo Street (Copper Sky / The Brass Hours), "
                + "L, Last Departure (Night Trains / Ada Lane), P, Paper Boats (Morning Light / Ada Lane), "
                + "Q, Quiet Harbor (Morning Light / Ada Lane), S, Sunrise Avenue (Morning Light / Ada Lane)]",
                rows(page(library, 0)).toString());
    }

    @Test
    public void pagesListAlbumsArtistsGenresAndPlaylists() {
        // The playlist is created before launch so that the Playlists page, at index 4, has a row
        // for it.
        PlaylistUtils.create(phone.app.getContentResolver(), "Road Trip");
        Activity library = phone.launch();

        // Album rows use the artist as subtitle; artist, genre and playlist rows have none.
        assertEquals("[C, Copper Sky (The Brass Hours), M, Morning Light (Ada Lane), N, Night Trains (Ada Lane)]",
                rows(page(library, 1)).toString());
        assertEquals("[A, Ada Lane, T, The Brass Hours]", rows(page(library, 2)).toString());
        assertEquals("[J, Jazz, P, Pop]", rows(page(library, 3)).toString());
        assertEquals("[R, Road Trip]", rows(page(library, 4)).toString());
    }

    @Test
    public void messageDialogShowsOncePerVersion() {
        phone.launch();
        AlertDialog dialog = (AlertDialog) phone.dialog();
        // On the first launch a dialog titled with the version appears; its neutral button then
        // sets VERSION_FIRST_RUN_1.0 to false.
        assertEquals("Version 1.0", shadowOf(dialog).getTitle().toString());
        dialog.getButton(AlertDialog.BUTTON_NEUTRAL).performClick();
        phone.idle();
        assertFalse(PreferenceManager.getDefaultSharedPreferences(phone.app).getBoolean("VERSION_FIRST_RUN_1.0", true));

        // Clears Robolectric's record of shown dialogs so the null check below sees only dialogs
        // from the second launch.
        ShadowDialog.reset();
        phone.top().finish();
        phone.idle();
        phone.launch();
        assertNull(phone.dialog());
    }

    @Test
    public void debugPageComesFirstInDebugMode() {
        // Committed before launch; the Debug page is put at index 0 and pushes every other page
        // one place along.
        PreferenceManager.getDefaultSharedPreferences(phone.app).edit().putBoolean("DEBUG_MODE", true).commit();
        Activity library = phone.launch();

        assertEquals("[Debug, Songs, Albums, Artists, Genres, Playlists]", Arrays.toString(pager(library).getTitles()));
    }

    @Test
    public void tabsAndPagerFollowEachOther() {
        Activity library = phone.launch();
        MetroMenuView tabs = (MetroMenuView) library.findViewById(R.id.snapListView);
        // The tab strip's first child holds one label per page in page order, so index 3 is Genres
        // and index 1 is Albums.
        TextView genres = (TextView) ((android.view.ViewGroup) tabs.getChildAt(0)).getChildAt(3);

        genres.performClick();
        // Clicking a tab moves the pager to that page.
        assertEquals(3, pager(library).getCurrentItem());
        pager(library).setCurrentItem(1, true);
        TextView albums = (TextView) ((android.view.ViewGroup) tabs.getChildAt(0)).getChildAt(1);
        // The pager moving also recolours the tabs: the selected one turns solid white and the
        // rest dimmed white.
        assertEquals(library.getResources().getColor(R.color.color_solid_white), albums.getCurrentTextColor());
        assertEquals(library.getResources().getColor(R.color.color_dimmed_white), genres.getCurrentTextColor());
    }

    @Test
    public void customBackgroundIsShown() throws Exception {
        File picture = new File(Environment.getExternalStorageDirectory(), "wall.jpg");
        // Copies a stub image into external storage and points CUSTOM_BACKGROUND at it before
        // launch.
        java.nio.file.Files.copy(new File("stubs/lastfm/images/ada_lane.jpg").toPath(), picture.toPath());
        PreferenceManager.getDefaultSharedPreferences(phone.app).edit().putString("CUSTOM_BACKGROUND", picture.getPath()).commit();
        Activity library = phone.launch();

        assertNotNull(((ImageView) library.findViewById(R.id.background)).getDrawable());
    }

    @Test
    public void albumScreenListsItsSongsByTrackWithDisks() {
        // Albums is page 1 of the library.
        Activity album = tap(phone, page(phone.launch(), 1), "Morning Light");

        assertEquals("Morning Light", ((TextView) album.findViewById(R.id.title)).getText().toString());
        // Song rows carry track-number prefixes, and a song with a disk number gets a "Disk 1"
        // part in its subtitle. The expected order is tracks 2 and 3, then the disk-1 track.
        assertEquals("[2. Paper Boats (Morning Light / Ada Lane), 3. Quiet Harbor (Morning Light / Ada Lane), "
                + "1. Sunrise Avenue (Disk 1 / Morning Light / Ada Lane)]", rows(page(album, 0)).toString());
        // The album screen's second page lists its artist.
        assertEquals("[A, Ada Lane]", rows(page(album, 1)).toString());
        assertNotNull(((ImageView) album.findViewById(R.id.background)).getDrawable());
    }

    @Test
    public void artistScreenListsItsSongsAlbumsAndBiography() throws Exception {
        // The stub Last.fm server is started before the tap; the biography text and the background
        // checked below are expected from it.
        LastFmServer.start();
        Activity artist = tap(phone, page(phone.launch(), 2), "Ada Lane");

        // The artist screen has three pages, and the Biography page is a ScrollView whose first
        // child is the text.
        assertEquals("[Songs, Albums, Biography]", Arrays.toString(pager(artist).getTitles()));
        assertEquals("[B, Blue Platform (Night Trains / Ada Lane), L, Last Departure (Night Trains / Ada Lane), "
                + "P, Paper Boats (Morning Light / Ada Lane), Q, Quiet Harbor (Morning Light / Ada Lane), "
                + "S, Sunrise Avenue (Morning Light / Ada Lane)]", rows(page(artist, 0)).toString());
        // Only this artist's albums appear, each with the artist as subtitle.
        assertEquals("[M, Morning Light (Ada Lane), N, Night Trains (Ada Lane)]", rows(page(artist, 1)).toString());
        TextView biography = (TextView) ((ScrollView) page(artist, 2)).getChildAt(0);
        assertTrue(biography.getText().toString().startsWith("Ada Lane is a singer-songwriter"));
        assertNotNull(((ImageView) artist.findViewById(R.id.background)).getDrawable());
    }

    @Test
    @Config(qualifiers = "xhdpi")
    public void unknownArtistLeavesTheBiographyLoading() throws Exception {
        LastFmServer.start();
        // For this artist the biography text stays "Loading..." and no background image is set.
        Activity artist = tap(phone, page(phone.launch(), 2), "The Brass Hours");

        TextView biography = (TextView) ((ScrollView) page(artist, 2)).getChildAt(0);
        assertEquals("Loading...", biography.getText().toString());
        assertEquals(artist.getResources().getDimension(R.dimen.fontsize_small), biography.getTextSize(), 0.5f);
        assertNull(((ImageView) artist.findViewById(R.id.background)).getDrawable());
    }

    @Test
    public void genreScreenListsItsSongsAlbumsAndArtists() {
        Activity genre = tap(phone, page(phone.launch(), 3), "Pop");

        assertEquals("[P, Paper Boats (Morning Light / Ada Lane), Q, Quiet Harbor (Morning Light / Ada Lane), "
                + "S, Sunrise Avenue (Morning Light / Ada Lane)]", rows(page(genre, 0)).toString());
        assertEquals("[M, Morning Light (Ada Lane)]", rows(page(genre, 1)).toString());
        assertEquals("[A, Ada Lane]", rows(page(genre, 2)).toString());
    }

    @Test
    public void genresWithoutSongsInTheMediaLocationAreLeftOut() {
        // The media location is narrowed to the Music/S folder, where only Sunrise Avenue is
        // expected.
        String location = new File(Environment.getExternalStorageDirectory(), "Music/S").getPath();
        PreferenceManager.getDefaultSharedPreferences(phone.app).edit().putString("MEDIA_LOCATION", location).commit();
        Activity library = phone.launch();

        assertEquals("[S, Sunrise Avenue (Morning Light / Ada Lane)]", rows(page(library, 0)).toString());
        // Jazz is missing because it has no song in that location, while Pop keeps Sunrise Avenue.
        assertEquals("[P, Pop]", rows(page(library, 3)).toString());
    }

    @Test
    public void playlistScreenListsItsSongsInPlayOrder() {
        // Songs are added in the order Quiet Harbor, then Copper Sky; the playlist screen must
        // keep that order, not sort by title.
        int id = PlaylistUtils.create(phone.app.getContentResolver(), "Road Trip");
        for (long song : new long[] {audioId("Quiet Harbor"), audioId("Copper Sky")}) {
            PlaylistUtils.addAudio(phone.app.getContentResolver(), id, song);
        }
        Activity playlist = tap(phone, page(phone.launch(), 4), "Road Trip");

        assertEquals("[Q, Quiet Harbor (Morning Light / Ada Lane), C, Copper Sky (Copper Sky / The Brass Hours)]",
                rows(page(playlist, 0)).toString());
    }

    /**
     * Looks up a song's MediaStore id by exact title. There must be a match: with none the cursor
     * has no first row and getLong fails the test.
     */
    long audioId(String title) {
        android.database.Cursor cursor = phone.app.getContentResolver().query(
                android.provider.MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, new String[] {"_id"}, "title = ?",
                new String[] {title}, null);
        cursor.moveToFirst();
        long id = cursor.getLong(0);
        cursor.close();
        return id;
    }
}
