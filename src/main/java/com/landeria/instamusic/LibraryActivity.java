/*
 * Base screen for every library page. onCreate builds the title, the background and the tab menu,
 * and links the menu and the view pager both ways through listeners. It then calls the onLoad
 * hook, where subclasses add their pages using the shared listener and adapter helpers. It finally
 * hands the pager's page titles to the menu. Each onStart opens a new playback service connection
 * and each onStop closes it. The menu reaches the service only after the connection callback has
 * stored it.
 */
package com.landeria.instamusic;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.landeria.instamusic.metro.helper.MetroAdapterHelper;
import com.landeria.instamusic.metro.helper.MetroListenerHelper;
import com.landeria.instamusic.metro.view.MetroMenuView;
import com.landeria.instamusic.metro.view.MetroViewPager;
import com.landeria.instamusic.playback.PlaybackService;
import com.landeria.instamusic.playback.PlaybackServiceConnection;
import com.landeria.instamusic.type.Album;
import com.landeria.instamusic.type.Artist;
import com.landeria.instamusic.util.TypefaceUtils;
import com.landeria.instamusic.util.cache.Cache;
import com.landeria.instamusic.util.controller.LocaleController;
import com.landeria.instamusic.util.controller.PreferenceController;
import com.landeria.instamusic.view.helper.BackgroundUpdateHelper;

import java.io.File;
import java.io.Serializable;
import java.util.Locale;

/**
 * This class helps create a basic Library page.
 */
public class LibraryActivity extends Activity {
	/**
	 * Starts as a fixed tag. Subclasses replace it through setDebugInfo inside onLoad, so onStart
	 * and later logs carry the subclass name.
	 */
	protected String DEBUG_TAG = "UnlinkedActivity";
	/**
	 * Intent extra key for the Serializable item a page is opened for. Subclasses expect an
	 * Artist, Album, Genre or Playlist here. The main page passes none.
	 */
	protected static final String INFO = "INFO";

	/**
	 * Basic UI Handler.
	 */
	private TextView mTitleTextView;
	private ImageView mBackgroundImageView;
	private MetroViewPager mViewPager;
	private MetroMenuView mMenuView;

	/**
	 * Basic Managers.
	 */
	private BackgroundUpdateHelper mBackgroundUpdateHelper;
	private PreferenceController mPreferenceController;
	private MetroListenerHelper mListenerHelper;
	private MetroAdapterHelper mAdapterHelper;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.library);
		mPreferenceController = new PreferenceController(this);

		// Null when the intent carries no INFO extra, which selects the default header and the
		// custom background below.
		Serializable info = getIntent().getSerializableExtra(INFO);

		// Load locale setting.
		new LocaleController(this).changeTo(Locale.ENGLISH);

		// Load background.
		mBackgroundImageView = (ImageView) findViewById(R.id.background);
		mBackgroundUpdateHelper = new BackgroundUpdateHelper(
				mBackgroundImageView);

		// Load title and set the font.
		String title;
		// Any non-null item supplies the header through its toString, so the displayed text
		// depends on how each item type implements it.
		if (info != null) {
			title = info.toString();
		} else {
			title = getResources().getString(R.string.library_main_header);
		}
		mTitleTextView = (TextView) findViewById(R.id.title);
		mTitleTextView.setTypeface(TypefaceUtils.getNormalTypeface(this));
		mTitleTextView.setText(title);

		// Setup menu and view pager.
		mViewPager = (MetroViewPager) findViewById(R.id.pager);
		// Keeps the menu in step with swipes. It looks the menu up by id because mMenuView is only
		// assigned further down.
		mViewPager.setListener(new MetroViewPager.OnChangeListener() {
			@Override
			public void pageChanged(int index) {
				((MetroMenuView) findViewById(R.id.snapListView))
						.setPosition(index);
			}
		});
		// Artist pages key the cached background by artist name, and album pages pass the whole
		// Album. Every other page uses the file path saved under CUSTOM_BACKGROUND. When no path
		// is saved, no update is made and the layout's own background stays.
		if (info instanceof Artist) {
			Cache cache = new Cache("background-artist", ((Artist) info).name);
			mBackgroundUpdateHelper.update(cache, ((Artist) info).name);
		} else if (info instanceof Album) {
			Cache cache = new Cache("background-album", ((Album) info).name);
			mBackgroundUpdateHelper.update(cache, (Album) info);
		} else {
			String backgroundFile = mPreferenceController
					.getSharedPreferences().getString("CUSTOM_BACKGROUND",
							null);
			if (backgroundFile != null) {
				Uri uri = Uri.fromFile(new File(backgroundFile));
				mBackgroundUpdateHelper.update(uri);
			}
		}
		mMenuView = (MetroMenuView) findViewById(R.id.snapListView);
		mMenuView
				.setFontSize(getResources().getDimension(R.dimen.fontsize_tabs));
		mMenuView.setTypeface(TypefaceUtils
				.getNormalTypeface(getApplicationContext()));
		mMenuView.setActiveColor(getResources().getColor(
				R.color.color_solid_white));
		mMenuView.setInactiveColor(getResources().getColor(
				R.color.color_dimmed_white));
		// Tapping a tab moves the pager to that position with animation. The pager listener then
		// moves the menu the same way.
		mMenuView.setListener(new MetroMenuView.OnSelectionChangeListener() {
			@Override
			public void selected(int position) {
				mViewPager.setCurrentItem(position, true);
			}
		});

		// Start loading.
		mListenerHelper = new MetroListenerHelper();
		mAdapterHelper = new MetroAdapterHelper(this);
		// Must run after both helpers exist, because subclasses use them while adding pages. It
		// must also run before setDataSet, which reads the titles of the pages onLoad added.
		// Running it later would leave the menu without tabs.
		onLoad();
		mMenuView.setPadding(getResources().getDimensionPixelSize(
				R.dimen.padding_full));
		mMenuView.setDataSet(mViewPager.getTitles());
	}

	@Override
	protected void onStart() {
		Log.d(DEBUG_TAG, "Starting...");
		super.onStart();

		// Setup Playback Service.
		mPlaybackServiceConnection = new PlaybackServiceConnection(this);
		mPlaybackServiceConnection
				.setOnConnectListener(new PlaybackServiceConnection.OnConnectedListener() {
					@Override
					public void connected(PlaybackService service) {
						mPlaybackService = service;
						// The listener helper needs the service so that item clicks on any page
						// can control playback.
						mListenerHelper.setPlaybackService(service);
					}
				});
		mPlaybackServiceConnection.connect();
	}

	@Override
	protected void onStop() {
		Log.d(DEBUG_TAG, "Stopping...");
		mPlaybackServiceConnection.disconnect();
		mAdapterHelper.destroy();
		super.onStop();
	}

	/**
	 * Menu Controls.
	 */
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		MenuInflater inflater = getMenuInflater();
		inflater.inflate(R.menu.library, menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case R.id.nowplaying:
			Log.d(DEBUG_TAG, "Now playing selected");
			// Opens Now Playing only while the player is playing; otherwise, or before the service
			// connects, nothing happens, but the item still counts as handled.
			if (mPlaybackService != null && mPlaybackService.getPlayer().isPlaying())
				startActivity(new Intent(getApplicationContext(),
						NowPlayingScreenActivity.class));
			return true;
		case R.id.preference:
			Log.d(DEBUG_TAG, "Setting selected");
			startActivityForResult(
					new Intent(LibraryActivity.this, PreferenceActivity.class),
					PreferenceActivity.REQUEST_CODE);
			return true;
		case R.id.kill:
			// Stops playback before stopping the service itself; before it connects, nothing runs.
			if (mPlaybackService != null) {
				mPlaybackService.getPlayer().stop();
				mPlaybackService.stopSelf();
			}
			return true;
		default:
			return super.onOptionsItemSelected(item);
		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Reacts only to an OK result from the preference screen. A missing RESPONSE_CODE extra
		// counts as changed, because the default is true.
		if (resultCode == Activity.RESULT_OK
				&& requestCode == PreferenceActivity.REQUEST_CODE) {
			if (data.getBooleanExtra(
					PreferenceActivity.RESPONSE_CODE, true)) {
				Log.d(DEBUG_TAG, "Setting changed, reload library");
				Toast.makeText(this, "Reloading Library...",
						Toast.LENGTH_SHORT).show();
				// Reruns the whole setup, including setContentView, so new views, helpers and
				// pages replace the old ones instead of pages being appended to the existing
				// pager.
				onCreate(null);
			}
		}
	}

	/**
	 * Load method, override it to extend this activity.
	 */
	protected void onLoad() {
	}

	protected MetroViewPager getViewPager() {
		return mViewPager;
	}

	/**
	 * Replaces the tag used by every later log call in this class.
	 */
	protected void setDebugInfo(String string) {
		DEBUG_TAG = string;
	}

	/**
	 * An overload taking String, so a String argument updates the header TextView rather than the
	 * window title. It only works after onCreate has found the view.
	 */
	protected void setTitle(String string) {
		mTitleTextView.setText(string);
	}

	/**
	 * Set only by the connection callback. The menu handlers check for null before using it.
	 */
	private PlaybackService mPlaybackService;
	private PlaybackServiceConnection mPlaybackServiceConnection;

	/**
	 * The single helper passed to every page as its click listener, so all pages share one
	 * playback service reference.
	 */
	protected MetroListenerHelper getOnItemClickListener() {
		return mListenerHelper;
	}

	protected MetroAdapterHelper getAdapterHelper() {
		return mAdapterHelper;
	}

	/**
	 * Reads the extra again on each call. Subclasses cast the result, so the launching intent must
	 * carry the type each subclass expects.
	 */
	protected Serializable getIntentInfo() {
		return getIntent().getSerializableExtra(INFO);
	}
}
