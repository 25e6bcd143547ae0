/*
 * Robolectric tests that drive the preference screen the way a user would. Each test launches the
 * app, closes the dialog shown at launch, and clicks the preference menu item, so every test
 * starts on a PreferenceActivity. The helpers tap a row by its key through the list adapter, pick
 * an item in the dialog that is showing, or press back. Each helper idles the phone, so queued
 * work has run before the assertions read SharedPreferences, row summaries and toasts. A
 * LibraryTest is given the same phone, so its page helper can read the library once the preference
 * screen has closed.
 */
package com.landeria.instamusic;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ContentValues;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.preference.Preference;
import android.preference.PreferenceManager;
import android.provider.MediaStore;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.landeria.instamusic.playback.PlaybackService;
import com.landeria.instamusic.util.cache.Cache;
import com.landeria.instamusic.util.cache.CacheManager;
import com.landeria.instamusic.util.controller.PreferenceController;

import device.Phone;

import java.io.File;
import java.nio.file.Files;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class PreferenceTest {
    private Phone phone;
    /**
     * Created together with the test object, before any phone exists; open() gives it the current
     * phone by reflection before each test.
     */
    private LibraryTest library = new LibraryTest();
    private SharedPreferences preferences;

    @Before
    public void open() throws Exception {
        phone = new Phone(PlaybackService.class);
        ReflectionHelpers.setField(library, "phone", phone);
        // This is the store the preference screen writes to, so the tests read it directly and do
        // not go through the UI.
        preferences = PreferenceManager.getDefaultSharedPreferences(phone.app);
        phone.launch();
        // Tests begin from the bare library screen, which is why backWithoutAChangeDoesNotReload
        // expects LibraryMainActivity after a single back.
        phone.dialog().dismiss();
        shadowOf(phone.top()).clickMenuItem(R.id.preference);
        // The idle lets the started activity come to the top, so screen() can cast phone.top().
        phone.idle();
    }

    @After
    public void off() {
        phone.off();
    }

    private PreferenceActivity screen() {
        // Throws ClassCastException once another activity is on top, for example after back().
        return (PreferenceActivity) phone.top();
    }

    /** Taps the preference's row, as a user does. */
    private View tap(String key) {
        PreferenceActivity screen = screen();
        ListView list = screen.getListView();
        ListAdapter adapter = list.getAdapter();
        // Scans every adapter position and skips items that are not a Preference; the first row
        // whose key matches wins.
        for (int i = 0; i < adapter.getCount(); i++) {
            if (adapter.getItem(i) instanceof Preference && key.equals(((Preference) adapter.getItem(i)).getKey())) {
                // A null convertView builds a fresh row, which is returned so tests can read its
                // seek bar, summary or ad view.
                View row = adapter.getView(i, null, list);
                list.performItemClick(row, i, adapter.getItemId(i));
                phone.idle();
                return row;
            }
        }
        // A key that is not in the list fails the test at once, so a tap never passes silently.
        throw new AssertionError("no preference " + key);
    }

    private void pickItem(int index) {
        // Works only while an AlertDialog is showing; the index counts from 0 in the dialog's item
        // list.
        shadowOf((AlertDialog) phone.dialog()).clickOnItem(index);
        phone.idle();
    }

    private void back() {
        // Goes to the activity, not to a dialog, so any dialog must already be closed.
        phone.top().onBackPressed();
        phone.idle();
    }

    @Test
    public void everyScreenIsShownWithItsDefaultsWrittenOnce() {
        PreferenceActivity screen = screen();
        for (String key : new String[] {"VERSION", "UNLOCK", "ADMOB", "DONATE", "MEDIA_LOCATION", "CUSTOM_BACKGROUND",
                "DYNAMIC_PAUSE", "DEFAULT_REPEAT_ALL", "DEFAULT_SHUFFLE", "USE_LOCKSCREENPLAYER",
                "FULLSCREEN_NOWPLAYINGSCREEN", "FULLSCREEN_LOCKSCREEN", "SHOW_BACKGROUND", "BACKGROUND_OPACITY",
                "ANIMATED_TEXT", "HEADSET_BUTTON_TIMING", "USE_SYSTEM_FONT", "DEBUG_MODE", "CLEAR_CACHE",
                "RESET_PREFERENCES", "VERSION_FIRST_RUN_1.0"}) {
            // findPreference searches nested preference screens as well, so keys on sub-screens
            // are found from the top screen.
            assertTrue(key, screen.findPreference(key) != null);
        }
        // Defaults were written when the screen opened: "/", opacity 70, button timing 700ms and
        // repeat-all on.
        assertEquals("/", preferences.getString("MEDIA_LOCATION", null));
        assertEquals(70, preferences.getInt("BACKGROUND_OPACITY", 0));
        assertEquals(700, preferences.getInt("HEADSET_BUTTON_TIMING", 0));
        assertTrue(preferences.getBoolean("DEFAULT_REPEAT_ALL", false));
        assertEquals("Current: /", screen.findPreference("MEDIA_LOCATION").getSummary().toString());

        // A value the user changed must survive a second PreferenceController: 30 stays 30 and is
        // not put back to the default 70.
        preferences.edit().putInt("BACKGROUND_OPACITY", 30).commit();
        new PreferenceController(phone.app);
        assertEquals(30, preferences.getInt("BACKGROUND_OPACITY", 0));
    }

    @Test
    public void resetRestoresTheDefaults() {
        // Non-default values are set first so the reset has something visible to undo.
        preferences.edit().putBoolean("DEBUG_MODE", true).putString("MEDIA_LOCATION", "/mnt").commit();
        tap("RESET_PREFERENCES");

        // The fallback is true, so the assertion passes only if the key is stored as false; a key
        // that was only removed would fail.
        assertFalse(preferences.getBoolean("DEBUG_MODE", true));
        assertEquals("/", preferences.getString("MEDIA_LOCATION", null));
        assertEquals("Preferences Reset", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void mediaLocationPresetsAndFolders() {
        tap("MEDIA_LOCATION");
        // Item 1 of the location dialog is the preset /mnt/sdcard/Music.
        pickItem(1);
        assertEquals("/mnt/sdcard/Music", preferences.getString("MEDIA_LOCATION", null));

        tap("MEDIA_LOCATION");
        // Item 2 opens a folder browser whose title is the folder it shows, starting at /mnt.
        pickItem(2);
        AlertDialog browser = (AlertDialog) phone.dialog();
        assertEquals("/mnt", shadowOf(browser).getTitle().toString());
        int sdcard = -1;
        for (int i = 0; i < browser.getListView().getAdapter().getCount(); i++) {
            // Finds the sdcard entry by its text rather than by a fixed index, because the listing
            // depends on the test file system.
            if (browser.getListView().getAdapter().getItem(i).equals("sdcard")) {
                sdcard = i;
            }
        }
        pickItem(sdcard);
        browser = (AlertDialog) phone.dialog();
        assertEquals("/mnt/sdcard", shadowOf(browser).getTitle().toString());
        // The positive button saves the folder shown in the title, here /mnt/sdcard.
        browser.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        phone.idle();
        assertEquals("/mnt/sdcard", preferences.getString("MEDIA_LOCATION", null));
        assertEquals("Current: /mnt/sdcard", screen().findPreference("MEDIA_LOCATION").getSummary().toString());
    }

    @Test
    public void manualInputCollapsesDoubleSlashesAndTheLibraryFollows() {
        tap("MEDIA_LOCATION");
        // Item 3 is manual input; its field is prefilled with the current value "/".
        pickItem(3);
        AlertDialog input = (AlertDialog) phone.dialog();
        EditText field = (EditText) shadowOf(input).getView();
        assertEquals("/", field.getText().toString());
        // Trace: "/mnt//sdcard//Music/Q" is saved as "/mnt/sdcard/Music/Q", with each double slash
        // collapsed to one.
        field.setText("/mnt//sdcard//Music/Q");
        input.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        phone.idle();
        assertEquals("/mnt/sdcard/Music/Q", preferences.getString("MEDIA_LOCATION", null));

        back();
        // Leaving the screen after the location changed reloads the library, which the toast
        // shows; the first page then lists only what lies under the new folder.
        assertEquals("Reloading Library...", ShadowToast.getTextOfLatestToast());
        assertEquals("[Q, Quiet Harbor (Morning Light / Ada Lane)]", LibraryTest.rows(library.page(phone.top(), 0)).toString());
    }

    @Test
    public void backWithoutAChangeDoesNotReload() {
        back();
        assertTrue(phone.top() instanceof LibraryMainActivity);
        // With no change there is no reload toast, and no toast at all.
        assertNull(ShadowToast.getLatestToast());
    }

    @Test
    public void libraryBackgroundFromTheGalleryAndCrop() throws Exception {
        tap("CUSTOM_BACKGROUND");
        pickItem(0);
        Intent gallery = phone.pendingRequest.intent;
        assertEquals(Intent.ACTION_PICK, gallery.getAction());
        // A real file is needed because the media store row points to it by path.
        File picture = new File("/mnt/sdcard/Pictures/wall.jpg");
        picture.getParentFile().mkdirs();
        Files.copy(new File("stubs/lastfm/images/ada_lane.jpg").toPath(), picture.toPath());
        ContentValues values = new ContentValues();
        values.put(MediaStore.Images.Media.DATA, picture.getPath());
        // Inserting the file into the media store gives the content URI a gallery would return.
        Uri image = phone.app.getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
        phone.answer(Activity.RESULT_OK, new Intent().setData(image));
        Intent crop = phone.pendingRequest.intent;
        assertEquals("com.android.camera.action.CROP", crop.getAction());
        // The crop request names its output URI; copying the picture there plays the part of the
        // crop tool.
        Uri output = crop.getParcelableExtra("output");
        Files.copy(picture.toPath(), new File(output.getPath()).toPath());
        phone.answer(Activity.RESULT_OK, new Intent());

        // The stored value is the path of the original picture, not the crop output.
        assertEquals(picture.getPath(), preferences.getString("CUSTOM_BACKGROUND", null));
        back();
        // Back on the library screen, the background view now holds an image.
        assertTrue(((ImageView) phone.top().findViewById(R.id.background)).getDrawable() != null);

        shadowOf(phone.top()).clickMenuItem(R.id.preference);
        phone.idle();
        tap("CUSTOM_BACKGROUND");
        // Item 1 removes the background: the key is deleted, so getString falls back to null and
        // the summary reads "Current: NONE".
        pickItem(1);
        assertNull(preferences.getString("CUSTOM_BACKGROUND", null));
        assertEquals("Current: NONE", screen().findPreference("CUSTOM_BACKGROUND").getSummary().toString());

        // A gallery whose provider gives no cursor still leads on to the crop.
        tap("CUSTOM_BACKGROUND");
        pickItem(0);
        phone.answer(Activity.RESULT_OK, new Intent().setData(Uri.parse("content://gallery.elsewhere/images/1")));
        assertEquals("com.android.camera.action.CROP", phone.pendingRequest.intent.getAction());
    }

    @Test
    public void seekBarsPersistWhatTheUserSets() {
        View row = tap("HEADSET_BUTTON_TIMING");
        SeekBar seekBar = (SeekBar) row.findViewById(R.id.seekbar);
        // setProgressInternal is called with fromUser true, as a drag would; the public
        // setProgress passes false.
        ReflectionHelpers.callInstanceMethod(android.widget.ProgressBar.class, seekBar, "setProgressInternal",
                ReflectionHelpers.ClassParameter.from(int.class, 450), ReflectionHelpers.ClassParameter.from(boolean.class, true),
                ReflectionHelpers.ClassParameter.from(boolean.class, false));

        assertEquals(450, preferences.getInt("HEADSET_BUTTON_TIMING", 0));
        TextView summary = (TextView) row.findViewById(android.R.id.summary);
        // The summary follows the new value: 450 gives "...: 450ms".
        assertEquals("Presses within this time count as one: 450ms", summary.getText().toString());
    }

    @Test
    public void clearCacheEmptiesTheImageCache() {
        Cache cache = new Cache("thumbnail", "1");
        // A 4x4 bitmap is stored first so the clear has an entry to remove.
        CacheManager.create(cache, android.graphics.Bitmap.createBitmap(4, 4, android.graphics.Bitmap.Config.ARGB_8888));
        assertTrue(CacheManager.contain(cache));

        tap("CLEAR_CACHE");
        assertFalse(CacheManager.contain(cache));
        assertEquals("Cache Cleared", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void unlockRowIsLockedAndTheAdRowShowsTheAd() {
        assertEquals(phone.app.getString(R.string.preference_unlock_locked_summary),
                screen().findPreference("UNLOCK").getSummary().toString());
        View ad = tap("ADMOB");
        // In this test setup R.id.adview is a TextView, and its text shows that the ad row was
        // filled.
        assertEquals("Ad", ((TextView) ad.findViewById(R.id.adview)).getText().toString());
    }
}
