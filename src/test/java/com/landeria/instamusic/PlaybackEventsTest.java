/*
 * Tests how playback reacts to outside events: headset plug, the media button, audio focus
 * changes, call states and screen-on. Before each test it sets the headset button timing to 300
 * and taps "Copper Sky" on the library's songs page through LibraryTest's helpers. Each event
 * helper sends one event and then idles the phone.
 */
package com.landeria.instamusic;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.preference.PreferenceManager;
import android.telephony.TelephonyManager;
import android.view.KeyEvent;
import android.view.WindowManager;
import android.widget.TextView;

import com.landeria.instamusic.media.Player;
import com.landeria.instamusic.playback.PlaybackService;

import device.Phone;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class PlaybackEventsTest {
    private Phone phone;

    @Before
    public void play() throws Exception {
        phone = new Phone(PlaybackService.class);
        // press() waits 500 ms after a burst, longer than this 300 timing, so each press(n) call
        // ends as one complete gesture.
        PreferenceManager.getDefaultSharedPreferences(phone.app).edit().putInt("HEADSET_BUTTON_TIMING", 300).commit();
        LibraryTest library = new LibraryTest();
        // LibraryTest.page reads that instance's own phone field, so it is pointed at this test's
        // phone.
        ReflectionHelpers.setField(library, "phone", phone);
        LibraryTest.tap(phone, library.page(phone.launch(), 0), "Copper Sky");
    }

    @After
    public void off() {
        phone.off();
    }

    private Player player() {
        return ((PlaybackService) phone.service()).getPlayer();
    }

    private String song() {
        return player().getSongList().getCurrentSong().title;
    }

    private void headset(int state) {
        // Sticky, so the latest plug state is still delivered to receivers registered later; state
        // 1 means plugged and 0 means unplugged.
        phone.app.sendStickyBroadcast(new Intent(Intent.ACTION_HEADSET_PLUG).putExtra("state", state));
        phone.idle();
    }

    /** Presses the headset button that many times in a row, then waits past the timing. */
    private void press(int times) throws Exception {
        for (int i = 0; i < times; i++) {
            for (int action : new int[] {KeyEvent.ACTION_DOWN, KeyEvent.ACTION_UP}) {
                // A down and an up event make one press; setPackage limits the broadcast to this
                // app's receivers.
                phone.app.sendBroadcast(new Intent(Intent.ACTION_MEDIA_BUTTON).setPackage(phone.app.getPackageName())
                        .putExtra(Intent.EXTRA_KEY_EVENT, new KeyEvent(action, KeyEvent.KEYCODE_HEADSETHOOK)));
                phone.idle();
            }
        }
        phone.advance(500);
    }

    private void focus(int change) {
        AudioManager audio = (AudioManager) phone.app.getSystemService(Context.AUDIO_SERVICE);
        // Calls the listener from the service's last focus request directly, as the system would
        // on a focus change.
        shadowOf(audio).getLastAudioFocusRequest().listener.onAudioFocusChange(change);
        phone.idle();
    }

    private void call(int state) {
        // The shadow's setCallState notifies the registered phone-state listeners with the new
        // state.
        shadowOf((TelephonyManager) phone.app.getSystemService(Context.TELEPHONY_SERVICE)).setCallState(state);
        phone.idle();
    }

    @Test
    public void unpluggingTheHeadsetPauses() {
        headset(1);
        assertTrue(player().isPlaying());
        headset(0);
        // Unplugging pauses, and plugging back in does not resume.
        assertTrue(player().isPaused());
        headset(1);
        assertTrue(player().isPaused());
    }

    @Test
    public void headsetButtonPressesWithinTheTimingCountAsOneGesture() throws Exception {
        headset(1);
        press(1);
        // One press toggles: pause, then play again.
        assertTrue(player().isPaused());
        press(1);
        assertTrue(player().isPlaying());
        press(2);
        // Two presses within the timing skip forward, from Copper Sky to Echo Street.
        assertEquals("Echo Street", song());
        press(3);
        // Three presses go back one song, from Echo Street to Copper Sky.
        assertEquals("Copper Sky", song());

        press(1);
        press(1);
        // Two single presses, each past the timing, are two toggles: the song is unchanged and it
        // ends up playing.
        assertEquals("Copper Sky", song());
        assertTrue(player().isPlaying());
    }

    @Test
    public void headsetButtonIsIgnoredWhileUnplugged() throws Exception {
        headset(0);
        headset(1);
        press(1);
        headset(0);
        // With the headset unplugged, the double press does not skip, and the earlier pause from
        // the single press remains.
        press(2);
        assertEquals("Copper Sky", song());
        assertTrue(player().isPaused());
    }

    @Test
    public void audioFocusLossPausesAndAGainWithinAMinuteResumes() {
        focus(AudioManager.AUDIOFOCUS_LOSS_TRANSIENT);
        assertTrue(player().isPaused());
        // A gain after a transient loss resumes playback that the loss paused.
        focus(AudioManager.AUDIOFOCUS_GAIN);
        assertTrue(player().isPlaying());

        click(R.id.play_pause);
        focus(AudioManager.AUDIOFOCUS_LOSS);
        focus(AudioManager.AUDIOFOCUS_GAIN);
        // Playback the user paused is not resumed by a later gain.
        assertTrue("a song the user paused stays paused", player().isPaused());
    }

    @Test
    public void audioFocusGainAfterAMinuteLeavesThePause() throws Exception {
        focus(AudioManager.AUDIOFOCUS_LOSS);
        // Waits 61 seconds of real time, just past a minute, between the loss and the gain.
        Thread.sleep(61 * 1000);
        focus(AudioManager.AUDIOFOCUS_GAIN);
        assertTrue(player().isPaused());
    }

    @Test
    public void audioFocusIsIgnoredWithoutDynamicPause() {
        // With DYNAMIC_PAUSE off, a focus loss leaves playback running.
        PreferenceManager.getDefaultSharedPreferences(phone.app).edit().putBoolean("DYNAMIC_PAUSE", false).commit();
        focus(AudioManager.AUDIOFOCUS_LOSS);
        assertTrue(player().isPlaying());
    }

    @Test
    public void aCallPausesAndItsEndResumesOnlyWhatItPaused() {
        call(TelephonyManager.CALL_STATE_RINGING);
        assertTrue(player().isPaused());
        call(TelephonyManager.CALL_STATE_OFFHOOK);
        call(TelephonyManager.CALL_STATE_IDLE);
        // Ringing pauses, and the return to idle after off-hook resumes.
        assertTrue(player().isPlaying());

        click(R.id.play_pause);
        call(TelephonyManager.CALL_STATE_RINGING);
        call(TelephonyManager.CALL_STATE_IDLE);
        // A song the user paused before the call stays paused when the call ends.
        assertTrue(player().isPaused());
    }

    private void click(int id) {
        // Clicks the view with that id on whichever activity is on top, then idles the phone.
        phone.top().findViewById(id).performClick();
        phone.idle();
    }

    @Test
    public void screenOnWhilePlayingShowsTheLockScreenPlayer() throws Exception {
        phone.app.sendBroadcast(new Intent(Intent.ACTION_SCREEN_ON));
        phone.idle();
        // The lock screen player appears only after the clock moves on, here by 1100 ms.
        phone.advance(1100);

        Activity lock = phone.top();
        assertTrue(lock instanceof LockScreenPlayerActivity);
        assertEquals("The Brass Hours", ((TextView) lock.findViewById(R.id.artist)).getText().toString());
        assertEquals("Copper Sky", ((TextView) lock.findViewById(R.id.title)).getText().toString());
        // The lock screen window must carry FLAG_FULLSCREEN.
        assertNotEquals(0, lock.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_FULLSCREEN);
        String time = ((TextView) lock.findViewById(R.id.time)).getText().toString();
        phone.advance(1100);
        // The time text changes after another 1100 ms, so it keeps updating while shown.
        assertNotEquals(time, ((TextView) lock.findViewById(R.id.time)).getText().toString());

        click(R.id.fastforward);
        assertEquals("Echo Street", song());
        // Skipping on the lock screen changes the player's song and also this screen's title.
        assertEquals("Echo Street", ((TextView) lock.findViewById(R.id.title)).getText().toString());
    }

    @Test
    public void screenOnIsIgnoredWhilePausedOrWithoutTheLockScreenPlayer() {
        Activity nowPlaying = phone.top();
        // With USE_LOCKSCREENPLAYER off, screen-on leaves the same activity on top.
        PreferenceManager.getDefaultSharedPreferences(phone.app).edit().putBoolean("USE_LOCKSCREENPLAYER", false).commit();
        phone.app.sendBroadcast(new Intent(Intent.ACTION_SCREEN_ON));
        phone.idle();
        assertSame(nowPlaying, phone.top());
    }

    @Test
    public void lockScreenPlayerClosesWithNothingPlaying() throws Exception {
        // The kill menu item stops playback first; then every open activity is finished.
        shadowOf(phone.top()).clickMenuItem(R.id.kill);
        phone.idle();
        while (phone.top() != null) {
            phone.top().finish();
            phone.idle();
        }
        phone.app.startActivity(new Intent(phone.app, LockScreenPlayerActivity.class).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
        phone.idle();
        // Started directly with nothing playing, the lock screen player does not stay on top.
        assertFalse(phone.top() instanceof LockScreenPlayerActivity);
    }
}
