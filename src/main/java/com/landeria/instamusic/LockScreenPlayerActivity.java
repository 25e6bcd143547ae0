/*
 * Lock-screen player activity that shows a clock, the current song's artist, album and title, and
 * transport buttons above the keyguard. onCreate binds the views, sets the show-when-locked flag
 * and applies typefaces. onStart creates a refresh controller, a date-time ticker and a service
 * connection. When the service connects, the connection wires the buttons and calls onUpdate.
 * onUpdate copies the player's current song into the views and reloads the artist background only
 * when the shown artist differs, and it finishes the activity when there is no song list or
 * current song. onStop disconnects and destroys the refresh and date-time controllers made in
 * onStart.
 */
package com.landeria.instamusic;

import android.app.Activity;
import android.os.Bundle;
import android.text.TextUtils;
import android.text.format.Time;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import com.landeria.instamusic.media.Player;
import com.landeria.instamusic.playback.PlaybackService;
import com.landeria.instamusic.playback.PlaybackServiceConnection;
import com.landeria.instamusic.playback.PlaybackServiceConnection.OnConnectedListener;
import com.landeria.instamusic.playback.controller.RefreshController;
import com.landeria.instamusic.playback.controller.RefreshController.OnRefreshListener;
import com.landeria.instamusic.type.Song;
import com.landeria.instamusic.util.cache.Cache;
import com.landeria.instamusic.util.controller.PreferenceController;
import com.landeria.instamusic.view.controller.CurrentDateTimeController;
import com.landeria.instamusic.view.controller.CurrentDateTimeController.OnTimeUpdateListener;
import com.landeria.instamusic.view.helper.BackgroundUpdateHelper;
import com.landeria.instamusic.view.helper.BackgroundUpdateHelper.PostExecutionValidator;
import com.landeria.instamusic.view.helper.ListenerHelper;
import com.landeria.instamusic.view.helper.ListenerHelper.ControlTag;
import com.landeria.instamusic.view.helper.MarqueeTextViewHelper;
import com.landeria.instamusic.view.helper.TypefaceHelper;
import com.landeria.instamusic.view.helper.TypefaceHelper.Type;

import java.util.HashMap;
import java.util.Map;

public class LockScreenPlayerActivity extends Activity {
	/**
	 * Log tag taken from the runtime class's simple name.
	 */
	private final String DEBUG_TAG = getClass().getSimpleName();

	private PlaybackServiceConnection mPlaybackServiceConnection;
	private RefreshController mRefreshController;
	
	/**
	 * Assigned only in the connection's connected callback; onUpdate and the background validator
	 * read it from there on.
	 */
	private PlaybackService mPlaybackService;

	private CurrentDateTimeController mCurrentDateTimeController;
	
	private PreferenceController mPreferenceController;
	private BackgroundUpdateHelper mBackgroundUpdateHelper;
	
	private TextView mTimeTextView;
	private TextView mDateTextView;
	private TextView mWeekdayTextView;

	private TextView mArtistTextView;
	private TextView mAlbumTextView;
	private TextView mTitleTextView;

	private ImageView mPlayPauseImageView;
	private ImageView mFastForwardImageView;
	private ImageView mRewindImageView;
	
	private ImageView mBackgroundImageView;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.lock);
		// FLAG_SHOW_WHEN_LOCKED lets this window be drawn on top of the keyguard.
		this.getWindow().addFlags(WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED);
		
		mPreferenceController 		= new PreferenceController(this);
		
		mTimeTextView 				= (TextView) 	 	findViewById(R.id.time);
		mDateTextView 				= (TextView) 	 	findViewById(R.id.date);
		mWeekdayTextView			= (TextView) 	 	findViewById(R.id.weekday);
		
		mArtistTextView 			= (TextView) 	 	findViewById(R.id.artist);
		mAlbumTextView 				= (TextView) 	 	findViewById(R.id.ablum);
		mTitleTextView 				= (TextView) 	 	findViewById(R.id.title);
		
		mPlayPauseImageView 		= (ImageView) 	    findViewById(R.id.play_pause);
		mFastForwardImageView 		= (ImageView) 	    findViewById(R.id.fastforward);
		mRewindImageView 			= (ImageView) 	    findViewById(R.id.rewind);
		
		mBackgroundImageView		= (ImageView) 	    findViewById(R.id.background);
		
		// Bound to the full-screen background view; onUpdate drives it only when the artist
		// changes.
		mBackgroundUpdateHelper = new BackgroundUpdateHelper(mBackgroundImageView);
		
		// Anonymous HashMap subclass filled in an instance initializer; it declares
		// serialVersionUID because HashMap is Serializable. All six text views get the Normal
		// typeface.
		Map<TextView, Type> viewMap = new HashMap<TextView, Type>() {
			private static final long serialVersionUID = 4938606121359279324L;
			{
				put(mTimeTextView, Type.Normal);
				put(mDateTextView, Type.Normal);
				put(mWeekdayTextView, Type.Normal);
				put(mArtistTextView, Type.Normal);
				put(mAlbumTextView, Type.Normal);
				put(mTitleTextView, Type.Normal);
			}};
		new TypefaceHelper(this).setTypefaceToViewList(viewMap);
	}

	@Override
	protected void onStart() {
		Log.d(DEBUG_TAG, "Starting...");
		super.onStart();
		
		// Read on every start, so a preference change applies the next time the screen is shown;
		// passing the flag as both value and mask turns it on.
		if(mPreferenceController.getBoolean("FULLSCREEN_LOCKSCREEN")) {
			this.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);  
		}

		// Created anew on each start and destroyed in onStop, so each visible period has its own
		// refresh and clock callbacks.
		mRefreshController = new RefreshController(this);
		mRefreshController.setOnRefreshListener(new OnRefreshListener() {
			@Override
			public void run() {
				onUpdate();
			}});
		
		mCurrentDateTimeController = new CurrentDateTimeController();
		mCurrentDateTimeController.setOnUpdateListener(new OnTimeUpdateListener() {
			@Override
			public void updated(int accuTime, Time now) {
				// Time.format uses strftime patterns: %H:%M:%S is 24-hour time with seconds, %d %B
				// %Y is day, full month name and year, and %A is the full weekday name.
				mTimeTextView.setText(now.format("%H:%M:%S"));
				mDateTextView.setText(now.format("%d %B %Y"));
				mWeekdayTextView.setText(now.format("%A"));
			}});
		
		mPlaybackServiceConnection = new PlaybackServiceConnection(this);
		mPlaybackServiceConnection.setOnConnectListener(new OnConnectedListener() {
			@Override
			public void connected(PlaybackService service) {
				mPlaybackService = service;
				
				// Set up ListenerHelper
				ListenerHelper helper = new ListenerHelper(mPlaybackService);
				Map<View, ControlTag> viewMap = new HashMap<View, ControlTag>() {
					private static final long serialVersionUID = 4561143424138917980L;
				{
					put(mPlayPauseImageView, 		ControlTag.PLAY_PAUSE);
					put(mFastForwardImageView, 		ControlTag.FAST_FORWARD);
					put(mRewindImageView, 			ControlTag.REWIND);
				}};
				// Taps on the three image buttons are routed through the helper to the connected
				// service.
				helper.setListenerToViews(viewMap);
				
				// Setup UI
				onUpdate();
			}});
		mPlaybackServiceConnection.connect();
	}
	
	@Override
	protected void onStop() {
		Log.d(DEBUG_TAG, "Stopping...");
		// Disconnects before the controllers are destroyed, so no callback arrives for a released
		// connection.
		mPlaybackServiceConnection.disconnect();
		
		mRefreshController.destroy();
		mCurrentDateTimeController.destroy();

		super.onStop();
	}

	private boolean onUpdate() {
		// Either missing piece ends the activity; onFinish returns false, and onUpdate passes that
		// back to its caller.
		if(mPlaybackService.getPlayer().getSongList() == null) {
			return this.onFinish();
		}else if(mPlaybackService.getPlayer().getSongList().getCurrentSong() == null) {
			return this.onFinish();
		}
		
		Player 	player = mPlaybackService.getPlayer();
		Song 	song = player.getSongList().getCurrentSong();

		// Compares the artist already on screen with the new song's artist. A null song.artist
		// makes equals return false, so it always counts as changed.
		boolean artistChanged = !mArtistTextView.getText().toString().equals(song.artist); 
		
		mArtistTextView.setText(song.artist);
		mAlbumTextView.setText(song.album);
		mTitleTextView.setText(song.title);

		// Shows the pause icon while playing and the play icon otherwise.
		mPlayPauseImageView.setImageResource(player.isPlaying() ? R.xml.button_pause : R.xml.button_play);
		
		if(mPreferenceController.getBoolean("ANIMATED_TEXT")) {
			MarqueeTextViewHelper.setTextViews(new TextView[] {
					mArtistTextView, 
					mAlbumTextView, 
					mTitleTextView
					});
		}
		
		if(artistChanged) {
			// The cache entry is keyed by the type string and the artist name.
			Cache cache = new Cache(
								/* Cache type */"background-artist", 
								/* Keyword    */song.artist);
			
			mBackgroundUpdateHelper.update(cache, song.artist,
					new PostExecutionValidator() {
						@Override
						public boolean check(String keyword) {
							// Re-reads the current song when the check runs and returns true only
							// if its artist still equals the keyword the load began with.
							// TextUtils.equals treats two nulls as equal.
							Song currentSong = mPlaybackService.getPlayer().getSongList().getCurrentSong();
							return currentSong != null && TextUtils.equals(currentSong.artist, keyword);
						}});
		}
		
		return true;
	}
	
	/**
	 * Finishing and returning false lets onUpdate return a single value for both early exits.
	 */
	private boolean onFinish() {
		this.finish();
		return false;
	}

}
