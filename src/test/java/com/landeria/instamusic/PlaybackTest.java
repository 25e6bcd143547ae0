/*
 * Tests playback as the user sees it. It covers tapping a song on the library's songs page, the
 * Now Playing screen's times, lyrics, controls and artwork toggles, a song ending, notification
 * controls and the library menu. It reuses LibraryTest's page and tap through an instance whose
 * phone field is set in boot, and it reads player state through PlaybackService.getPlayer.
 */
package com.landeria.instamusic;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Notification;
import android.content.ContentUris;
import android.database.Cursor;
import android.os.SystemClock;
import android.preference.PreferenceManager;
import android.provider.MediaStore;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.landeria.instamusic.media.Player;
import com.landeria.instamusic.media.SongList;
import com.landeria.instamusic.metro.MetroAdapter;
import com.landeria.instamusic.playback.PlaybackService;
import com.landeria.instamusic.type.Song;
import com.landeria.instamusic.util.PlaylistUtils;

import device.Phone;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class PlaybackTest {
    private Phone phone;
    /**
     * Used only for its page helper; its phone is replaced at the start of each test.
     */
    private LibraryTest library = new LibraryTest();

    @Before
    public void boot() throws Exception {
        phone = new Phone(PlaybackService.class);
        ReflectionHelpers.setField(library, "phone", phone);
    }

    @After
    public void off() {
        phone.off();
    }

    private Player player() {
        return ((PlaybackService) phone.service()).getPlayer();
    }

    private static List<String> titles(List<Song> songs) {
        List<String> titles = new ArrayList<String>();
        for (Song song : songs) {
            titles.add(song.title);
        }
        return titles;
    }

    /** A text of the Now Playing page (the song-list page has a title too). */
    private static String text(Activity activity, int id) {
        // The lookup starts from the seek bar's parent, because the activity-wide findViewById
        // returns the first view with that id in the tree.
        View main = (View) activity.findViewById(R.id.seekbar).getParent();
        return ((TextView) main.findViewById(id)).getText().toString();
    }

    /** The seconds of an "mm:ss" time. */
    private static int seconds(String time) {
        // The assertion message is the time text itself, so a bad format shows in the failure.
        assertTrue(time, time.matches("\\d\\d:\\d\\d"));
        // For example, "01:05" gives 1 * 60 + 5 = 65.
        return Integer.parseInt(time.substring(0, 2)) * 60 + Integer.parseInt(time.substring(3));
    }

    /** Plays that song from the library's songs page and returns Now Playing. */
    private Activity play(String title) {
        // Launches the library, opens page 0 and taps the row with that title.
        return LibraryTest.tap(phone, library.page(phone.launch(), 0), title);
    }

    private void click(View view) {
        view.performClick();
        phone.idle();
    }

    @Test
    public void tappingASongQueuesThePageAndOpensNowPlaying() {
        Activity nowPlaying = play("Blue Platform");

        assertTrue(nowPlaying instanceof NowPlayingScreenActivity);
        SongList list = player().getSongList();
        // The queue is the songs page in its order, without the header rows.
        assertEquals("[7 Minutes, Blue Platform, Copper Sky, Echo Street, Last Departure, Paper Boats, Quiet Harbor, "
                + "Sunrise Avenue]", titles(list.getList()).toString());
        assertEquals("Blue Platform", list.getCurrentSong().title);
        assertTrue(player().isPlaying());
        // With no preferences set, the queue repeats all and does not shuffle.
        assertEquals(SongList.RepeatMode.ALL, list.getRepeatMode());
        assertFalse(list.getShuffleMode());
        Notification notification = phone.notification();
        // The notification's ticker text is the title of the current song.
        assertEquals("Blue Platform", notification.tickerText.toString());
    }

    @Test
    public void defaultShuffleShufflesAroundTheTappedSong() {
        // Both preferences are committed before play, so the new queue picks them up.
        PreferenceManager.getDefaultSharedPreferences(phone.app).edit().putBoolean("DEFAULT_SHUFFLE", true)
                .putBoolean("DEFAULT_REPEAT_ALL", false).commit();
        play("Echo Street");

        SongList list = player().getSongList();
        assertTrue(list.getShuffleMode());
        assertEquals(SongList.RepeatMode.NONE, list.getRepeatMode());
        assertEquals("Echo Street", list.getCurrentSong().title);
        // Shuffling keeps all eight songs in the queue and the tapped song as the current one.
        assertEquals(8, list.getList().size());
    }

    @Test
    public void nowPlayingShowsTheSongTheNextThreeAndTheTimes() throws Exception {
        Activity nowPlaying = play("Paper Boats");

        assertEquals("Ada Lane", text(nowPlaying, R.id.artist));
        assertEquals("Morning Light", text(nowPlaying, R.id.ablum));
        assertEquals("Paper Boats", text(nowPlaying, R.id.title));
        assertEquals("Quiet Harbor", text(nowPlaying, R.id.playlist_1));
        assertEquals("Sunrise Avenue", text(nowPlaying, R.id.playlist_2));
        // The three songs after Paper Boats wrap past the end of the queue to 7 Minutes.
        assertEquals("7 Minutes", text(nowPlaying, R.id.playlist_3));
        phone.advance(2000);
        // Animations move the phone's clock on too, so the times are read, not fixed.
        int elapsed = seconds(text(nowPlaying, R.id.seektime_1));
        // Elapsed time must be at least the 2000 ms advanced, with room for extra clock movement.
        assertTrue("elapsed " + elapsed, elapsed >= 2 && elapsed < 7);
        // The two times shown always add up to 7 seconds for this song.
        assertEquals(7, elapsed + seconds(text(nowPlaying, R.id.seektime_2)));
        assertEquals(7199, ((SeekBar) nowPlaying.findViewById(R.id.seekbar)).getMax());
    }

    @Test
    @Config(qualifiers = "xhdpi")
    public void lyricsPageShowsTheLyricsOfTheSongFile() {
        Activity nowPlaying = play("Paper Boats");

        TextView lyrics = (TextView) nowPlaying.findViewById(R.id.lyrics);
        assertEquals("Fold the morning into paper boats\nLet them sail the quiet street", lyrics.getText().toString());
        assertEquals(nowPlaying.getResources().getDimension(R.dimen.fontsize_small), lyrics.getTextSize(), 0.5f);
        // Queue index 6 is Quiet Harbor, which has no lyrics, so its lyrics are "".
        assertEquals("", player().getSongList().getSongAt(6).getLyrics());
        ListView queue = (ListView) ((android.view.ViewGroup) nowPlaying.findViewById(R.id.list)).getChildAt(0);
        // The queue list shows the eight songs plus one letter header for each, as on the
        // library's songs page.
        assertEquals(8 + 8, ((MetroAdapter) queue.getAdapter()).getCount());
    }

    @Test
    public void controlsPlayPauseSkipAndSeek() throws Exception {
        Activity nowPlaying = play("Copper Sky");

        click(nowPlaying.findViewById(R.id.play_pause));
        assertTrue(player().isPaused());
        // play_pause toggles between paused and playing.
        click(nowPlaying.findViewById(R.id.play_pause));
        assertTrue(player().isPlaying());
        click(nowPlaying.findViewById(R.id.fastforward));
        assertEquals("Echo Street", text(nowPlaying, R.id.title));
        click(nowPlaying.findViewById(R.id.rewind));
        click(nowPlaying.findViewById(R.id.rewind));
        // One skip forward from Copper Sky gives Echo Street; two rewinds then end on Blue
        // Platform.
        assertEquals("Blue Platform", text(nowPlaying, R.id.title));

        View forward = nowPlaying.findViewById(R.id.fastforward);
        long down = SystemClock.uptimeMillis();
        forward.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, 1, 1, 0));
        phone.advance(1500);
        forward.dispatchTouchEvent(MotionEvent.obtain(down, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, 1, 1, 0));
        phone.idle();
        assertEquals("Blue Platform", player().getSongList().getCurrentSong().title);
        // A 1500 ms hold on fastforward seeks within the song instead of skipping: the song is
        // unchanged and the position is past 3000 ms.
        assertTrue("held seeks ahead: " + player().getSongCurrentPlaybackPosition(),
                player().getSongCurrentPlaybackPosition() > 3000);

        SeekBar seekBar = (SeekBar) nowPlaying.findViewById(R.id.seekbar);
        // Goes through ProgressBar's internal setter with fromUser true, because setProgress
        // reports fromUser false and SeekBarChangeController forwards only changes made by the
        // user.
        ReflectionHelpers.callInstanceMethod(android.widget.ProgressBar.class, seekBar, "setProgressInternal",
                ReflectionHelpers.ClassParameter.from(int.class, 1000), ReflectionHelpers.ClassParameter.from(boolean.class, true),
                ReflectionHelpers.ClassParameter.from(boolean.class, false));
        phone.idle();
        // The user's seek goes straight to the player: a progress of 1000 gives a position of
        // 1000.
        assertEquals(1000, player().getSongCurrentPlaybackPosition());

        // A parent that takes the gesture over cancels it: the hold ends there.
        down = SystemClock.uptimeMillis();
        forward.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, 1, 1, 0));
        forward.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_CANCEL, 1, 1, 0));
        phone.advance(1500);
        // After the cancel, a further 1500 ms brings no seeking, so the position stays under 3000
        // ms.
        assertTrue("no seeking after a cancel: " + player().getSongCurrentPlaybackPosition(),
                player().getSongCurrentPlaybackPosition() < 3000);
    }

    @Test
    public void aSongThatEndsMovesToTheNext() throws Exception {
        Activity nowPlaying = play("Sunrise Avenue");

        // Sunrise Avenue is last in the queue, so when it ends, repeat-all moves on to the first
        // song.
        phone.advance(9500);
        assertEquals("7 Minutes", player().getSongList().getCurrentSong().title);
        assertEquals("7 Minutes", text(nowPlaying, R.id.title));
        assertTrue(player().isPlaying());
    }

    @Test
    public void theLastSongEndingWithoutRepeatStops() throws Exception {
        // Repeat-all is turned off before play so the queue is built without it.
        PreferenceManager.getDefaultSharedPreferences(phone.app).edit().putBoolean("DEFAULT_REPEAT_ALL", false).commit();
        play("Sunrise Avenue");
        PlaybackService service = (PlaybackService) phone.service();

        phone.advance(9500);
        assertEquals("Sunrise Avenue", player().getSongList().getCurrentSong().title);
        assertFalse(player().isPlaying());
        // The service stops itself once the last song ends.
        assertTrue(shadowOf(service).isStoppedBySelf());
    }

    @Test
    public void aSongThatCannotBeOpenedIsNotStarted() {
        Cursor cursor = phone.app.getContentResolver().query(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI,
                new String[] {MediaStore.Audio.Media._ID}, "title = ?", new String[] {"Copper Sky"}, null);
        cursor.moveToFirst();
        // ShadowMediaPlayer will throw an IOException when that song's content URI is set as the
        // data source.
        ShadowMediaPlayer.addException(DataSource.toDataSource(phone.app, ContentUris.withAppendedId(
                MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, cursor.getLong(0))), new IOException("unreadable"));
        cursor.close();
        play("Copper Sky");

        assertEquals("Copper Sky", player().getSongList().getCurrentSong().title);
        assertFalse(player().isPlaying());
        // The song stays current, but it does not play and no notification is posted.
        assertNull(phone.notification());
    }

    @Test
    public void artworkShowsShuffleRepeatAndFavoriteThatAct() {
        Activity nowPlaying = play("Copper Sky");
        ImageView shuffle = (ImageView) nowPlaying.findViewById(R.id.shuffle);
        ImageView repeat = (ImageView) nowPlaying.findViewById(R.id.repeat);
        ImageView favorite = (ImageView) nowPlaying.findViewById(R.id.favorite);

        // Tapping the artwork makes the toggles clickable; a second tap at the end makes them
        // unclickable again.
        click(nowPlaying.findViewById(R.id.image));
        assertTrue(shuffle.isClickable());
        click(shuffle);
        assertTrue(player().getSongList().getShuffleMode());
        // Alpha 255 marks a toggle that is on, and 127 one that is off.
        assertEquals(255, shuffle.getImageAlpha());
        click(repeat);
        assertEquals(SongList.RepeatMode.ONE, player().getSongList().getRepeatMode());
        click(repeat);
        // Repeat cycles from the default ALL to ONE, then to NONE.
        assertEquals(SongList.RepeatMode.NONE, player().getSongList().getRepeatMode());
        assertEquals(127, repeat.getImageAlpha());

        click(favorite);
        assertEquals(255, favorite.getImageAlpha());
        int favorites = PlaylistUtils.getId(phone.app.getContentResolver(), "Favorites");
        // Favorite adds the current song to the playlist named Favorites, and the second click
        // removes it.
        assertTrue(PlaylistUtils.contain(phone.app.getContentResolver(), favorites, player().getSongList().getCurrentSong().id));
        click(favorite);
        assertEquals(127, favorite.getImageAlpha());
        assertFalse(PlaylistUtils.contain(phone.app.getContentResolver(), favorites, player().getSongList().getCurrentSong().id));
        click(nowPlaying.findViewById(R.id.image));
        assertFalse(shuffle.isClickable());
    }

    @Test
    public void favoritesPlaylistListsTheFavoriteSong() {
        Activity nowPlaying = play("Echo Street");
        click(nowPlaying.findViewById(R.id.image));
        click(nowPlaying.findViewById(R.id.favorite));
        // The library menu item brings the library to the top, where the playlists page is index
        // 4.
        shadowOf(nowPlaying).clickMenuItem(R.id.library);
        phone.idle();

        Activity playlist = LibraryTest.tap(phone, library.page(phone.top(), 4), "Favorites");
        assertEquals("[E, Echo Street (Copper Sky / The Brass Hours)]", LibraryTest.rows(library.page(playlist, 0)).toString());
    }

    @Test
    public void notificationControlsThePlayer() {
        play("Copper Sky");
        // Applying the notification's RemoteViews gives real views whose buttons can be clicked.
        View notification = phone.notification().contentView.apply(phone.app, null);

        notification.findViewById(R.id.play_pause).performClick();
        phone.idle();
        assertTrue(player().isPaused());
        notification.findViewById(R.id.play_pause).performClick();
        // Play and next are clicked before a single idle, and the result is Echo Street, playing.
        notification.findViewById(R.id.next).performClick();
        phone.idle();
        assertEquals("Echo Street", player().getSongList().getCurrentSong().title);
        assertTrue(player().isPlaying());

        phone.top().finish();
        phone.idle();
        // With Now Playing finished, the notification icon opens it again, both times.
        notification.findViewById(R.id.icon).performClick();
        phone.idle();
        assertTrue(phone.top() instanceof NowPlayingScreenActivity);
        phone.top().finish();
        phone.idle();
        notification.findViewById(R.id.icon).performClick();
        phone.idle();
        assertTrue(phone.top() instanceof NowPlayingScreenActivity);
        PlaybackService service = (PlaybackService) phone.service();
        notification.findViewById(R.id.close).performClick();
        phone.idle();
        assertFalse(player().isPlaying());
        assertNull(phone.notification());
        // Close stops the player, removes the notification and stops the service.
        assertTrue(shadowOf(service).isStoppedBySelf());
    }

    @Test
    public void libraryMenuOpensNowPlayingOnlyWhilePlayingAndKills() {
        Activity library = phone.launch();
        shadowOf(library).clickMenuItem(R.id.nowplaying);
        phone.idle();
        // Before anything has played, the nowplaying menu item leaves the library on top.
        assertSame(library, phone.top());

        Activity nowPlaying = play("Copper Sky");
        nowPlaying.finish();
        phone.idle();
        shadowOf(phone.top()).clickMenuItem(R.id.nowplaying);
        phone.idle();
        assertTrue(phone.top() instanceof NowPlayingScreenActivity);
        phone.top().finish();
        phone.idle();

        PlaybackService service = (PlaybackService) phone.service();
        shadowOf(phone.top()).clickMenuItem(R.id.kill);
        phone.idle();
        assertFalse(service.getPlayer().isPlaying());
        // Kill stops playback and the service stops itself.
        assertTrue(shadowOf(service).isStoppedBySelf());

        shadowOf(phone.top()).clickMenuItem(R.id.preference);
        phone.idle();
        // The preference menu item opens PreferenceActivity.
        assertTrue(phone.top() instanceof PreferenceActivity);
    }
}
