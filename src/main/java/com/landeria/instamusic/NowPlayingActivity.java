/*
 * Shows the song a PlaybackService is playing and lets the user control it. onStart starts and
 * binds the service, creates the seek bar timer and listens for the refresh broadcast. Once the
 * service connects, the background, text, artwork, seek bar and buttons are filled in.
 * mPlaybackService is null before the connection and after onStop, and every callback depends on
 * it. updateContent schedules work on mSeekbarTimer, so it may run only between onStart and
 * onStop.
 */
package com.landeria.instamusic;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.landeria.instamusic.datatype.Playlist;
import com.landeria.instamusic.type.Artist;
import com.landeria.instamusic.util.Background;
import com.landeria.instamusic.util.Font;
import com.landeria.instamusic.util.Media;
import com.landeria.instamusic.util.Setting;

import java.lang.ref.WeakReference;
import java.util.Timer;
import java.util.TimerTask;

public class NowPlayingActivity extends Activity {
	private static final String DEBUG_TAG = "NowPlayingActivity";
	/**
	 * When true, each lifecycle step and control action is written to the debug log under
	 * DEBUG_TAG.
	 */
	private static final boolean DEBUG_MODE = true;
	
	/**
	 * Intent action that mRefreshCommandReceiver listens for; a broadcast with it re-reads the
	 * current song into the view.
	 */
	public static final String REFRESH_FILTER_CODE = "com.landeria.instamusic.RefreshNowPlaying";

	private PlaybackService mPlaybackService;
	/**
	 * Receives the service instance when binding completes, and only then fills the screen.
	 */
	private ServiceConnection mServiceConnection = new ServiceConnection() {
		@Override
		public void onServiceConnected(ComponentName className, IBinder service) {
			if (DEBUG_MODE) Log.d(DEBUG_TAG, "Service connected");
			mPlaybackService = ((PlaybackService.MusicBinder) service).getService();
			// finish() only asks the activity to close, so the three update calls below still run;
			// each method checks the service and song itself before using them.
			if (mPlaybackService.isPlaying() == false || mPlaybackService.getPlaylist() == null || mPlaybackService.getCurrentSong() == null) {
				finish();
			}
			updateBackground();
			updateContent();
			updateControl();
		}

		@Override
		public void onServiceDisconnected(ComponentName name) {
			if (DEBUG_MODE) Log.d(DEBUG_TAG, "Service disconnected");
		}
	};
	private Timer mSeekbarTimer;
	/**
	 * Registered in onStart and unregistered in onStop, so refreshes arrive only while the
	 * activity is visible.
	 */
	private BroadcastReceiver mRefreshCommandReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			if (DEBUG_MODE) Log.d(DEBUG_TAG, "Refresh command received");
			// Before the service connects there is nothing to refresh; onServiceConnected updates.
			if (mPlaybackService == null) return;
			// A refresh with no current song closes the screen; otherwise only the text, artwork
			// and seek bar are redrawn, not the controls.
			if (mPlaybackService.getCurrentSong() == null) {
				finish();
			} else {
				updateContent();
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		if (DEBUG_MODE) Log.d(DEBUG_TAG, "Creating");
		super.onCreate(savedInstanceState);
		setContentView(R.layout.nowplaying);
		// Shuffle and repeat stay hidden until the artwork is tapped, which fades them in.
		findViewById(R.id.shuffle).setVisibility(View.INVISIBLE);
		findViewById(R.id.repeat).setVisibility(View.INVISIBLE);
	}

	@Override
	protected void onStart() {
		if (DEBUG_MODE) Log.d(DEBUG_TAG, "Starting");
		super.onStart();
		// A new Timer is needed on every start because onStop cancels the old one, and a cancelled
		// Timer cannot schedule again.
		mSeekbarTimer = new Timer();
		Intent intent = new Intent(this, PlaybackService.class);
		startService(intent);
		bindService(intent, mServiceConnection, BIND_AUTO_CREATE);
		registerReceiver(mRefreshCommandReceiver, new IntentFilter(REFRESH_FILTER_CODE));
	}
	
	@Override
	protected void onStop() {
		if (DEBUG_MODE) Log.d(DEBUG_TAG, "Stopping");
		// Cancelling stops the seek bar tasks, and purge drops them from the queue; nulling the
		// service afterwards makes any UI runnable already posted skip its update.
		mSeekbarTimer.cancel();
		mSeekbarTimer.purge();
		mSeekbarTimer = null;
		unbindService(mServiceConnection);
		mPlaybackService = null;
		unregisterReceiver(mRefreshCommandReceiver);
		super.onStop();
	}

	/**
	 * Asks Background to fetch an image for the current artist, keyed by song id, and fades it in
	 * when the handler receives it.
	 */
	private void updateBackground() {
		if (getApplicationContext() != null && mPlaybackService != null && mPlaybackService.getCurrentSong() != null) {
			new Background(getApplicationContext(), new Artist(mPlaybackService.getCurrentSong().id, mPlaybackService.getCurrentSong().artist), 
					new Handler() {
				@Override
				public void handleMessage(Message msg) {
					if(DEBUG_MODE) Log.d(DEBUG_TAG, "Background received - " + msg.obj);
					// The image arrives later, so it is shown only if msg.what still equals the
					// current song id; a result for a song that has since been skipped is dropped.
					if (mPlaybackService != null && mPlaybackService.getCurrentSong() != null
							&& msg.what == mPlaybackService.getCurrentSong().id) {
						AlphaAnimation animation = new AlphaAnimation(0f, 1f);
						animation.setDuration(500);
						ImageView imageview = ((ImageView) findViewById(R.id.background));
						imageview.setAlpha(Setting.getBackgroundOpacityHex(getApplicationContext()));
						// msg.obj holds a file path, and the image is decoded straight from it.
						imageview.setImageDrawable(Drawable.createFromPath((String) msg.obj));
						imageview.startAnimation(animation);
					}
				}
			}).start();
		}
	}

	/**
	 * Redraws artist, album, the four song titles, artwork and timing, then schedules the seek bar
	 * refresh; with no service or song it does nothing.
	 */
	private void updateContent() {
		if (mPlaybackService == null || mPlaybackService.getCurrentSong() == null) {
			return;
		}
		TextView artist = (TextView) findViewById(R.id.artist);
		TextView album = (TextView) findViewById(R.id.ablum);
		TextView title = (TextView) findViewById(R.id.title);
		TextView playlist_1 = (TextView) findViewById(R.id.playlist_1);
		TextView playlist_2 = (TextView) findViewById(R.id.playlist_2);
		TextView playlist_3 = (TextView) findViewById(R.id.playlist_3);

		// This compares the old label with the new artist before the label is overwritten below,
		// so the background reloads only when the artist changes.
		if (artist.getText().toString().equals(mPlaybackService.getCurrentSong().artist) == false) {
			updateBackground();
		}

		if (Setting.isAnimatedPlayingTextEnabled(getApplicationContext())) {
			if (DEBUG_MODE) Log.d(DEBUG_TAG, "Marquee starting");
			// Marquee scrolling needs a full-width view and the selected state; the repeat limit
			// of 1 scrolls each text once.
			TextView[] viewArray = {artist, album, title, playlist_1, playlist_2, playlist_3};
			for (TextView viewItem: viewArray) {
				ViewGroup.LayoutParams params = viewItem.getLayoutParams();
				params.width = ViewGroup.LayoutParams.MATCH_PARENT;
				viewItem.setLayoutParams(params);
				viewItem.setSelected(true);
				viewItem.setFocusable(true);          
				viewItem.setFocusableInTouchMode(true);
				viewItem.setEllipsize(TextUtils.TruncateAt.MARQUEE);
				viewItem.setMarqueeRepeatLimit(1);
			}
		}

		artist.setText(mPlaybackService.getCurrentSong().artist);
		album.setText(mPlaybackService.getCurrentSong().album);

		artist.setTypeface(Font.getNormalTypeface(getApplicationContext()));
		album.setTypeface(Font.getNormalTypeface(getApplicationContext()));
		
		TextView[] viewArray = {title, playlist_1, playlist_2, playlist_3};
		
		// Offsets 0 to 3 from getSongAround fill title and the next three labels; a null song at
		// an offset leaves that label empty.
		for (int i = 0; i < 4; i++) {
			viewArray[i].setText(mPlaybackService.getPlaylist().getSongAround(i) == null ? 
					"" : mPlaybackService.getPlaylist().getSongAround(i).title);
			viewArray[i].setTypeface(Font.getNormalTypeface(getApplicationContext()));
		}

		WeakReference<Bitmap> bitmap = new WeakReference<Bitmap>(Media.getLosslessArtwork(getApplicationContext(), mPlaybackService.getCurrentSong().getArtworkUri()));
		// With no artwork from Media, the album_art_200 placeholder is shown.
		if (bitmap.get() != null) {
			((ImageView) findViewById(R.id.image)).setImageBitmap(bitmap.get());
		} else {
			((ImageView) findViewById(R.id.image)).setImageResource(R.drawable.album_art_200);
		}

		final SeekBar seekbar = (SeekBar) findViewById(R.id.seekbar);
		final TextView elapse = (TextView) findViewById(R.id.seektime_1);
		final TextView remain = (TextView) findViewById(R.id.seektime_2);
		elapse.setTypeface(Font.getNormalTypeface(getApplicationContext()));
		remain.setTypeface(Font.getNormalTypeface(getApplicationContext()));

		// Every 100 ms from now on, the seek bar and both times are re-read from the player on the
		// UI thread. Each call to updateContent adds another such task to the same timer.
		mSeekbarTimer.scheduleAtFixedRate(new TimerTask() {
			@Override
			public void run() {
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						if (mPlaybackService != null && mPlaybackService.getPlayer() != null) {
							int total = mPlaybackService.getPlayer().getDuration();
							int seek = mPlaybackService.getPlayer().getCurrentPosition();
							seekbar.setMax(total);
							seekbar.setProgress(seek);
							// Times are mm:ss built from milliseconds. Position 125000 ms gives
							// 125 s, shown as "02:05"; a total of 200000 ms leaves 75 s, shown as
							// "01:15". Minutes wrap at 60, so 3725 s also shows "02:05".
							elapse.setText(String.format("%02d:%02d", 
									seek / 1000 / 60 % 60, seek / 1000 % 60));
							remain.setText(String.format("%02d:%02d", 
									(total / 1000 - seek / 1000) / 60 % 60, (total / 1000 - seek / 1000) % 60));
						}
					}
				});
			}
		}, 0L, 100L);
		seekbar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
			@Override
			public void onStopTrackingTouch(SeekBar seekBar) {
			}
			@Override
			public void onStartTrackingTouch(SeekBar seekBar) {
			}
			@Override
			public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
				// Only drags by the user seek; the timer's own setProgress calls report fromUser
				// false, so they don't seek.
				if (fromUser) {
					mPlaybackService.getPlayer().seekTo(progress);
				}
			}
		});
		mSeekbarTimer.purge();

	}

	/**
	 * Wires the artwork toggle, shuffle, repeat, play/pause, and next/previous with hold-to-seek.
	 */
	private void updateControl() {
		((ImageView) findViewById(R.id.image)).setOnClickListener(new View.OnClickListener() {
			private AlphaAnimation mDimAnimation;
			private AlphaAnimation mFadeAnimation;
			// Each tap flips this flag, so taps alternate between showing and hiding the controls.
			private boolean mActivated = false;
			@Override
			public void onClick(View v) {
				if (mActivated == false) {
					if (DEBUG_MODE) Log.d(DEBUG_TAG, "Artwork function activiating.");
					mDimAnimation = new AlphaAnimation(1f, 0.5f);
					mFadeAnimation = new AlphaAnimation(0f, 1f);
					// Activation dims the artwork to half and fades the controls in; deactivation
					// reverses both.
					mActivated = true;
				} else {
					if (DEBUG_MODE) Log.d(DEBUG_TAG, "Artwork function deactiviating.");
					mDimAnimation = new AlphaAnimation(0.5f, 1f);
					mFadeAnimation = new AlphaAnimation(1f, 0f);
					mActivated = false;
				}
				ImageView shuffle = (ImageView) findViewById(R.id.shuffle);
				ImageView repeat = (ImageView) findViewById(R.id.repeat);
				mFadeAnimation.setDuration(500);
				// setFillAfter keeps the end alpha after the 500 ms animation, or the views would
				// snap back.
				mFadeAnimation.setFillAfter(true);
				// Full alpha (255) marks a mode as on and about half (127) as off.
				shuffle.setAlpha(mPlaybackService.getPlaylist().isShuffleMode() ? 255 : 127);
				shuffle.startAnimation(mFadeAnimation);
				// The hidden controls stop taking taps while deactivated.
				shuffle.setClickable(mActivated);
				repeat.setAlpha(mPlaybackService.getPlaylist().getRepeatMode() != Playlist.REPEAT_NONE ? 255 : 127);
				repeat.startAnimation(mFadeAnimation);
				repeat.setClickable(mActivated);
				// REPEAT_ONE shows the repeat-one icon. Any other mode shows repeat-all, and
				// REPEAT_NONE counts as off for alpha.
				repeat.setImageResource(mPlaybackService.getPlaylist().getRepeatMode() == Playlist.REPEAT_ONE ? R.xml.button_repeat_one : R.xml.button_repeat_all);
				mDimAnimation.setDuration(500);
				mDimAnimation.setFillAfter(true);
				((ImageView) v).startAnimation(mDimAnimation);
			}
		});
		((ImageView) findViewById(R.id.shuffle)).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (DEBUG_MODE) Log.d(DEBUG_TAG, "Playlist shuffle " + (mPlaybackService.getPlaylist().isShuffleMode() ? "de" : "")
						+ "activiating.");
				((ImageView) v).setAlpha(mPlaybackService.getPlaylist().toggleShuffleMode() ? 255 : 127);
				updateContent();
			}
		});
		((ImageView) findViewById(R.id.repeat)).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (DEBUG_MODE) Log.d(DEBUG_TAG, "Playlist shuffle " + (mPlaybackService.getPlaylist().isShuffleMode() ? "de" : "")
						+ "activiating");
				((ImageView) v).setAlpha(mPlaybackService.getPlaylist().toggleRepeatMode() == Playlist.REPEAT_NONE ? 127 : 255);
				((ImageView) v).setImageResource(mPlaybackService.getPlaylist().getRepeatMode() == 
						Playlist.REPEAT_ONE ? R.xml.button_repeat_one : R.xml.button_repeat_all);
				updateContent();
			}
		});
		final ImageView button_playpause = (ImageView) findViewById(R.id.play_pause);
		final ImageView button_fastforward = (ImageView) findViewById(R.id.fastforward);
		final ImageView button_rewind = (ImageView) findViewById(R.id.rewind);
		button_playpause.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The icon is chosen after the toggle, from the service's new state.
				mPlaybackService.togglePause();
				((ImageView) v).setImageResource(mPlaybackService.isPlaying() ? R.xml.button_pause : R.xml.button_play);
			}
		});
		button_fastforward.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				mPlaybackService.next();
			}
		});
		button_fastforward.setOnLongClickListener(new View.OnLongClickListener() {
			@Override
			public boolean onLongClick(View v) {
				// Consuming the long press keeps onClick from firing, so a hold seeks without also
				// skipping to the next song.
				return true;
			}
		});
		button_fastforward.setOnTouchListener(new View.OnTouchListener() {
			Timer mTimer;
			@Override
			public boolean onTouch(View v, MotionEvent e) {
				if (e.getAction() == MotionEvent.ACTION_DOWN) {
					// The first tick comes 1 s after the press, then one every 100 ms. mAccuTime
					// reaches 2000 on the 20th tick and 5000 on the 50th, so ticks 1 to 19 seek
					// 500 ms each, later ticks 2000 ms, and from about 6 s after the press 5000 ms
					// per tick.
					mTimer = new Timer();
					// Seek further the longer the button is held
					mTimer.scheduleAtFixedRate(new TimerTask() {
						int mSeekTime = 500;
						int mAccuTime = 0;
						@Override
						public void run() {
							mAccuTime += 100;
							if (mAccuTime == 2000) {
								mSeekTime = 2000;
							}
							if (mAccuTime == 5000) {
								mSeekTime = 5000;
							}
							mPlaybackService.getPlayer().seekTo(mPlaybackService.getPlayer().getCurrentPosition() + mSeekTime);
						}
					}, 1000L, 100L);
				} else if ((e.getAction() == MotionEvent.ACTION_UP || e.getAction() == MotionEvent.ACTION_CANCEL)
						&& mTimer != null) {
					mTimer.cancel();
					mTimer = null;
				}
				// Returning false lets the view's own click and long-click handling see the same
				// events.
				return false;
			}
		});
		button_rewind.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				mPlaybackService.previous();
			}
		});
		button_rewind.setOnLongClickListener(new View.OnLongClickListener() {
			@Override
			public boolean onLongClick(View v) {
				// Consuming the long press keeps onClick from going to the previous song after a
				// hold.
				return true;
			}
		}); 
		button_rewind.setOnTouchListener(new View.OnTouchListener() {
			Timer mTimer;
			@Override
			public boolean onTouch(View v, MotionEvent e) {
				if (e.getAction() == MotionEvent.ACTION_DOWN) {
					mTimer = new Timer();
					// Seek further the longer the button is held
					mTimer.scheduleAtFixedRate(new TimerTask() {
						int mSeekTime = 500;
						int mAccuTime = 0;
						@Override
						public void run() {
							mAccuTime += 100;
							if (mAccuTime == 2000) {
								mSeekTime = 2000;
							}
							if (mAccuTime == 5000) {
								mSeekTime = 5000;
							}
							// Same timing as fast forward, but each tick subtracts the step from
							// the current position.
							mPlaybackService.getPlayer().seekTo(mPlaybackService.getPlayer().getCurrentPosition() - mSeekTime);
						}
					}, 1000L, 100L);
				} else if ((e.getAction() == MotionEvent.ACTION_UP || e.getAction() == MotionEvent.ACTION_CANCEL)
						&& mTimer != null) {
					// Release or cancel stops the seeking; the null check covers an up event with
					// no matching down.
					mTimer.cancel();
					mTimer = null;
					
				}
				return false;
			}
		});
	}
}
