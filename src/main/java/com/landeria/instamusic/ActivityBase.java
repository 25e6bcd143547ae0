/*
 * Base screen for the library-style activities. onCreate inflates the library layout and calls
 * onLoad, which titles the screen from the INFO extra, links the pager to the tab strip and starts
 * loading the background. Subclasses override onLoad to append their pages, and onCreate then
 * gives the page titles to the tab strip. Pager and tab strip drive each other: a page change
 * scrolls the strip, and a tab selection moves the pager. onStart starts and binds PlaybackService
 * and onStop unbinds it, so the row clicks that play music need that binding.
 */
package com.landeria.instamusic;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.util.Log;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.landeria.instamusic.adapter.List;
import com.landeria.instamusic.type.Album;
import com.landeria.instamusic.type.Artist;
import com.landeria.instamusic.type.Genre;
import com.landeria.instamusic.datatype.Playlist;
import com.landeria.instamusic.util.Background;
import com.landeria.instamusic.util.Font;
import com.landeria.instamusic.util.Setting;
import com.landeria.ui.infinitepageview.InfinitePageListener;
import com.landeria.ui.infinitepageview.InfinitePageView;
import com.landeria.ui.inifinitehorizontalscrollview.SnappableHorizontalScrollListener;
import com.landeria.ui.inifinitehorizontalscrollview.SnappableHorizontalScrollView;

import java.io.Serializable;

public class ActivityBase extends Activity {

	/**
	 * Intent extras
	 */
	protected static final String INFO = "INFO";

	/**
	 * These two fields control and label every Log.d call here. Subclasses replace them through
	 * setDebugInfo before calling super.onLoad, so their tag applies from onLoad onward.
	 */
	protected boolean DEBUG_MODE = true;
	protected String DEBUG_TAG = "UnlinkedActivity";

	/**
	 * Runs inside onCreate after setContentView and before the tab strip reads mPageView's titles.
	 * Overrides must call this first, because it assigns mPageView, and must append all their
	 * pages before returning.
	 */
	protected void onLoad() {

		TextView title = (TextView) findViewById(R.id.title);
		// With no INFO extra the fallback "Music" is shown as "music".
		title.setText(getIntentTitle().toLowerCase());
		title.setTypeface(Font.getNormalTypeface(this));

		mPageView = (InfinitePageView) findViewById(R.id.pager);
		mPageView.setListener(new InfinitePageListener() {

			@Override
			public void onPageChanged(int index) {
				// The tab strip is looked up again on each page change rather than kept in a
				// field.
				SnappableHorizontalScrollView snappableListView = (SnappableHorizontalScrollView) findViewById(R.id.snapListView);
				snappableListView.smoothScrollToItemAt(index);
			}
		});
		updateBackground();
	}

	protected void setDebugInfo(String tag, boolean debugMode) {
		DEBUG_MODE = debugMode;
		DEBUG_TAG = tag;
	}

	/**
	 * Some useful methods
	 */
	protected String getIntentTitle() {
		// The title is the payload's toString, so Album, Artist and Genre decide their own titles.
		Serializable serializable = getIntent().getSerializableExtra(INFO);
		return serializable != null ? serializable.toString() : "Music";
	}

	protected Serializable getIntentInfo() {
		return getIntent().getSerializableExtra(INFO);
	}

	/**
	 * Each row carries its action in its List.ACTION_CODE tag and its payload (a song index or an
	 * Album/Artist/Genre/Playlist) in its List.DATA_CODE tag. The PLAY_SONG and SHUFFLE_ALL branches
	 * use mPlaybackService, so they need the service bound (between onServiceConnected and
	 * onStop).
	 */
	protected AdapterView.OnItemClickListener mStandardClickListener = new AdapterView.OnItemClickListener() {

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			List.Action action = (List.Action) view.getTag(List.ACTION_CODE);
			switch (action) {
			case PLAY_SONG:
				// The index is the tapped song's position in the adapter's playlist. The repeat
				// and shuffle defaults are applied after play, to the playlist the service now
				// holds.
				int index = (Integer) view.getTag(List.DATA_CODE);
				mPlaybackService.play(
						((List) ((ListView) parent).getAdapter()).getPlaylist(),
						index);
				mPlaybackService.getPlaylist().setRepeatMode(
						Setting.isRepeatAllInDefaultEnabled(getApplicationContext()) ? Playlist.REPEAT_ALL
								: Playlist.REPEAT_NONE);
				mPlaybackService.getPlaylist().setShuffleEnabled(
						Setting.isShuffleInDefaultEnabled(getApplicationContext()));
				// Starting an activity from the application context requires
				// FLAG_ACTIVITY_NEW_TASK; without it Android throws.
				getApplicationContext().startActivity(
						new Intent(getApplicationContext(),
								NowPlayingActivity.class)
								.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
				break;
			case SHUFFLE_ALL:
				// Shuffle a copy so the list's own playlist stays unchanged
				List playlistAdapter = (List) ((ListView) parent).getAdapter();
				Playlist mainPlaylist = playlistAdapter.getPlaylist();
				// When the adapter has no playlist, nothing plays and Now Playing does not open.
				if (mainPlaylist != null) {
					Playlist playlist = new Playlist(mainPlaylist);
					playlist.setShuffleEnabled(true);
					// Playback starts at position 0 of the shuffled copy.
					mPlaybackService.play(playlist, 0);
					getApplicationContext().startActivity(
							new Intent(getApplicationContext(),
									NowPlayingActivity.class)
									.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
				}
				break;
			case OPEN_ALBUM:
				Album album = (Album) view.getTag(List.DATA_CODE);
				getApplicationContext().startActivity(
						new Intent(getApplicationContext(), AlbumActivity.class)
								.putExtra(INFO, album).addFlags(
										Intent.FLAG_ACTIVITY_NEW_TASK));
				break;
			case OPEN_ARTIST:
				Artist artist = (Artist) view.getTag(List.DATA_CODE);
				getApplicationContext().startActivity(
						new Intent(getApplicationContext(),
								ArtistActivity.class).putExtra(INFO, artist)
								.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
				break;
			case OPEN_GENRE:
				Genre genre = (Genre) view.getTag(List.DATA_CODE);
				getApplicationContext().startActivity(
						new Intent(getApplicationContext(), GenreActivity.class)
								.putExtra(INFO, genre).addFlags(
										Intent.FLAG_ACTIVITY_NEW_TASK));
				break;
			case OPEN_PLAYLIST:
				com.landeria.instamusic.type.Playlist playlist = (com.landeria.instamusic.type.Playlist) view.getTag(List.DATA_CODE);
				getApplicationContext().startActivity(
						new Intent(getApplicationContext(),
								PlaylistActivity.class).putExtra(INFO, playlist)
								.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
				break;
			// Rows with any other action do nothing.
			default:
				break;
			}
		}
	};

	/**
	 * When there is an INFO payload, a Background worker looks up an image for it and posts the
	 * path back through this Handler. The Handler is created on the UI thread, so setBackground
	 * touches views on the main thread. Without a payload, the library background is used only
	 * when that setting is enabled; otherwise the ImageView keeps whatever the layout gives it.
	 */
	private void updateBackground() {
		Serializable serializable = getIntent().getSerializableExtra(INFO);
		if (serializable != null) {
			// Try to get the artist/album specific background
			new Background(this, serializable, new Handler() {
				@Override
				public void handleMessage(Message msg) {
					String path = (String) msg.obj;
					setBackground(path);
				}
			}).start();
		} else {
			// Try to get default background
			if (Setting.isLibraryBackgroundEnabled(getApplicationContext())) {
				String path = Setting
						.getLibraryBackground(getApplicationContext());
				setBackground(path);
			}
		}
	}

	private void setBackground(String path) {
		// A null path, meaning no image was found, leaves the current background unchanged.
		if (path != null) {
			// Crossfade animation
			AlphaAnimation crossfadeAnimation = new AlphaAnimation(0.0f, 1.0f);
			// The view fades from transparent to opaque over 500 ms, and the opacity from settings
			// applies on top of the fade.
			crossfadeAnimation.setDuration(500);

			ImageView bg = (ImageView) findViewById(R.id.background);
			bg.setAlpha(Setting.getBackgroundOpacityHex(getApplicationContext()));
			bg.setImageDrawable(Drawable.createFromPath(path));
			bg.startAnimation(crossfadeAnimation);

			if (DEBUG_MODE)
				Log.d(DEBUG_TAG, "Background received - " + path);
		}
	}

	/**
	 * Actionbar and setting
	 */
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		MenuInflater inflater = getMenuInflater();
		// Inflate the menu; this adds items to the action bar if it is present.
		inflater.inflate(R.menu.library, menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		// Opens settings; the result comes back in onActivityResult.
		case R.id.preference:
			if (DEBUG_MODE)
				Log.d(DEBUG_TAG, "Setting selected");
			// The request code must match the check in onActivityResult.
			startActivityForResult(new Intent(this, SettingActivity.class),
					SettingActivity.REQUEST_CODE);
			return true;
		case R.id.nowplaying:
			if (DEBUG_MODE)
				Log.d(DEBUG_TAG, "Now playing selected");
			// Before the service connects, or with no current song, the item is still consumed,
			// but nothing opens.
			if (mPlaybackService != null && mPlaybackService.getCurrentSong() != null)
				startActivity(new Intent(getApplicationContext(),
						NowPlayingActivity.class));
			return true;
		default:
			return super.onOptionsItemSelected(item);
		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only an OK result from the settings screen is acted on. Because the extra defaults to
		// true, a result without the RESPONSE_CODE flag also triggers a reload.
		if (resultCode == Activity.RESULT_OK) {
			if (requestCode == SettingActivity.REQUEST_CODE) {
				if (data
						.getBooleanExtra(
								SettingActivity.RESPONSE_CODE,
								true)) {
					if (DEBUG_MODE)
						Log.d(DEBUG_TAG, "Setting changed, reload library");
					Toast.makeText(this, "Reloading Library...",
							Toast.LENGTH_SHORT).show();
					// re-render: a fresh layout, its pages and their tabs
					onCreate(null);
				}
			}
		}
	}

	/**
	 * Instance variables
	 */
	public InfinitePageView mPageView;
	/**
	 * This is null until onServiceConnected runs and becomes null again in onStop.
	 */
	protected PlaybackService mPlaybackService;

	private ServiceConnection mServiceConnection = new ServiceConnection() {
		@Override
		public void onServiceConnected(ComponentName name, IBinder service) {
			PlaybackService.MusicBinder binder = (PlaybackService.MusicBinder) service;
			// The cast works because PlaybackService hands back its MusicBinder, which exposes the
			// service object directly.
			mPlaybackService = binder.getService();
			if (DEBUG_MODE)
				Log.d(DEBUG_TAG, "Service connected");
		}

		@Override
		public void onServiceDisconnected(ComponentName name) {
			// Only logs; the reference is cleared in onStop.
			if (DEBUG_MODE)
				Log.d(DEBUG_TAG, "Service disconnected");
		}
	};

	/**
	 * Life Cycle
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.library);

		onLoad();

		// This runs after onLoad so the pager already holds every page; getTitles gives one tab
		// per page.
		SnappableHorizontalScrollView listView = (SnappableHorizontalScrollView) findViewById(R.id.snapListView);
		listView.setFontSize(getResources().getDimensionPixelSize(
				R.dimen.fontsize_tabs));
		listView.setTypeface(Font.getNormalTypeface(getApplicationContext()));
		listView.setDataSet(mPageView.getTitles());
		listView.setActiveColor(getResources().getColor(R.color.color_solid_white));
		listView.setInactiveColor(getResources()
				.getColor(R.color.color_dimmed_white));
		listView.setListener(new SnappableHorizontalScrollListener() {

			@Override
			public void onSelectionChanged(int position) {
				// Moving the pager fires its onPageChanged listener, which scrolls the strip to
				// the same index, so both stay in step.
				mPageView.setCurrentItem(position, true);
			}
		});
	}

	@Override
	protected void onStart() {
		super.onStart();

		// Start Playback Service
		Intent intent = new Intent(this, PlaybackService.class);
		// Starting the service as well as binding it keeps it running after onStop unbinds, so
		// playback can outlive this screen.
		startService(intent);
		bindService(intent, mServiceConnection, Context.BIND_AUTO_CREATE);

		if (DEBUG_MODE)
			Log.d(DEBUG_TAG, "Started");
	}

	@Override
	protected void onStop() {
		// The reference is cleared after unbinding, so the Now Playing menu check sees no service
		// until the next onStart binds again.
		unbindService(mServiceConnection);
		mPlaybackService = null;
		super.onStop();
		if (DEBUG_MODE)
			Log.d(DEBUG_TAG, "Stopped");
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (DEBUG_MODE)
			Log.d(DEBUG_TAG, "Destroyed");
	}

}
