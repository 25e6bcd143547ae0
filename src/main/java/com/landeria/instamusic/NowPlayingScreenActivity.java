/*
 * Now-playing activity built on a three-page pager holding the queue list, the main controls and
 * the lyrics, and it opens on the middle page. onCreate inflates the pages and looks up views both
 * on the activity layout and on the inflated main page. On service connection it sets up artwork
 * taps that fade the shuffle, repeat and favorite buttons in or out. It also wires the transport
 * buttons, links the seek bar to player seeking and feeds playback progress into the seek bar and
 * time labels, then calls onUpdate. onUpdate refreshes the song text, the next three titles,
 * artwork, lyrics, play icon, queue page, background and favorite state, or finishes when nothing
 * is playing. The options menu opens the library or preferences, or stops the player and its
 * service.
 */
package com.landeria.instamusic;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.AlphaAnimation;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.landeria.instamusic.media.Player;
import com.landeria.instamusic.media.SongList;
import com.landeria.instamusic.media.SongList.RepeatMode;
import com.landeria.instamusic.media.content.ContentLoader;
import com.landeria.instamusic.media.controller.SongProgressController;
import com.landeria.instamusic.media.controller.SongProgressController.OnProgressUpdateListener;
import com.landeria.instamusic.metro.MetroAdapter;
import com.landeria.instamusic.metro.MetroItem;
import com.landeria.instamusic.metro.view.MetroListView;
import com.landeria.instamusic.metro.view.MetroViewPager;
import com.landeria.instamusic.playback.PlaybackService;
import com.landeria.instamusic.playback.PlaybackServiceConnection;
import com.landeria.instamusic.playback.PlaybackServiceConnection.OnConnectedListener;
import com.landeria.instamusic.playback.controller.RefreshController;
import com.landeria.instamusic.playback.controller.RefreshController.OnRefreshListener;
import com.landeria.instamusic.type.Song;
import com.landeria.instamusic.util.cache.Cache;
import com.landeria.instamusic.util.controller.FavoriteController;
import com.landeria.instamusic.util.controller.PreferenceController;
import com.landeria.instamusic.view.LyricsView;
import com.landeria.instamusic.view.SongListView;
import com.landeria.instamusic.view.controller.ArtworkController;
import com.landeria.instamusic.view.controller.ArtworkController.OnImageClickListener;
import com.landeria.instamusic.view.controller.SeekBarChangeController;
import com.landeria.instamusic.view.controller.SeekBarChangeController.OnChangeListener;
import com.landeria.instamusic.view.helper.BackgroundUpdateHelper;
import com.landeria.instamusic.view.helper.BackgroundUpdateHelper.PostExecutionValidator;
import com.landeria.instamusic.view.helper.ListenerHelper;
import com.landeria.instamusic.view.helper.ListenerHelper.ControlTag;
import com.landeria.instamusic.view.helper.MarqueeTextViewHelper;
import com.landeria.instamusic.view.helper.TypefaceHelper;
import com.landeria.instamusic.view.helper.TypefaceHelper.Type;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class NowPlayingScreenActivity extends Activity {
	private final String DEBUG_TAG = getClass().getSimpleName();
	
	private PlaybackServiceConnection mPlaybackServiceConnection;
	private RefreshController 		  mRefreshController;
	
	/**
	 * Null until the connection's callback assigns it; onUpdate and the kill menu item check for
	 * that.
	 */
	private PlaybackService    mPlaybackService;

	private PreferenceController    mPreferenceController;
	private FavoriteController		mFavoriteController;
	private SongProgressController   mSongProgressController;
	private SeekBarChangeController mSeekBarChangeController;
	private BackgroundUpdateHelper  mBackgroundUpdateHelper;

	private SongListView			mSongListView;
	private LyricsView				mLyricView;
	
	/**
	 * Inflated separately and added as a pager page, so its child views are looked up through it
	 * rather than through the activity.
	 */
	private View 					mMainView;
	
	private TextView mArtistTextView;
	private TextView mAlbumTextView;
	private TextView mTitleTextView;
	private TextView mElapseTextView;
	private TextView mRemainTextView;

	private TextView mPlaylist1TextView;
	private TextView mPlaylist2TextView;
	private TextView mPlaylist3TextView;
	
	private ImageView mPlayPauseImageView;
	private ImageView mFastForwardImageView;
	private ImageView mRewindImageView;
	private ImageView mShuffleImageView;
	private ImageView mRepeatImageView;
	private ImageView mFavoriteImageView;
	
	private SeekBar mSeekbar;

	private ArtworkController mArtworkController;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.nowplaying);

		mPreferenceController 		= new PreferenceController(this);
		mFavoriteController	  		= new FavoriteController(this);
		
		final LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE); 
		// Inflated with a null parent, so the root element's layout parameters are not applied
		// until the pager adds the view.
		mMainView = inflater.inflate(R.layout.nowplaying_main, null);
		mSongListView = new SongListView(this);
		mLyricView = new LyricsView(this);
		
        MetroViewPager pager = (MetroViewPager) findViewById(R.id.pager);
        pager.addPage(mSongListView); 
        pager.addPage(mMainView);
        pager.addPage(mLyricView);
        // Pages are added as list, main, lyrics, so index 1 opens on the main controls.
        pager.setCurrentItem(1);
        
		// The transport buttons live in the activity layout, outside the pager pages.
		mPlayPauseImageView 	= (ImageView) 	    findViewById(R.id.play_pause);
		mFastForwardImageView 	= (ImageView) 	    findViewById(R.id.fastforward);
		mRewindImageView 		= (ImageView) 	    findViewById(R.id.rewind);
        
		mArtistTextView 	= (TextView)  mMainView.findViewById(R.id.artist);
		mAlbumTextView 		= (TextView)  mMainView.findViewById(R.id.ablum);
		mTitleTextView 		= (TextView)  mMainView.findViewById(R.id.title);
		
		mShuffleImageView   = (ImageView) mMainView.findViewById(R.id.shuffle);
		mRepeatImageView 	= (ImageView) mMainView.findViewById(R.id.repeat);
		mFavoriteImageView	= (ImageView) mMainView.findViewById(R.id.favorite);
		
		mPlaylist1TextView  = (TextView)  mMainView.findViewById(R.id.playlist_1);
		mPlaylist2TextView  = (TextView)  mMainView.findViewById(R.id.playlist_2);
		mPlaylist3TextView  = (TextView)  mMainView.findViewById(R.id.playlist_3);
		
		mSeekbar 		    = (SeekBar)   mMainView.findViewById(R.id.seekbar);
		mElapseTextView	    = (TextView)  mMainView.findViewById(R.id.seektime_1);
		mRemainTextView	    = (TextView)  mMainView.findViewById(R.id.seektime_2);
		
		ImageView backgroundImageView = (ImageView) findViewById(R.id.background);
		mBackgroundUpdateHelper = new BackgroundUpdateHelper(backgroundImageView);
		
		// Seven text views, including the elapsed-time label, get the Normal typeface.
		Map<TextView, Type> viewMap = new HashMap<TextView, Type>() {
			private static final long serialVersionUID = 5421159361687252664L;
			{
				put(mArtistTextView, Type.Normal);
				put(mAlbumTextView, Type.Normal);
				put(mTitleTextView, Type.Normal);
				put(mPlaylist1TextView, Type.Normal);
				put(mPlaylist2TextView, Type.Normal);
				put(mPlaylist3TextView, Type.Normal);
				put(mElapseTextView, Type.Normal);
			}};
		new TypefaceHelper(this).setTypefaceToViewList(viewMap);
	}

	@Override
	protected void onStart() {
		Log.d(DEBUG_TAG, "Starting...");
		super.onStart();

		if(mPreferenceController.getBoolean("FULLSCREEN_NOWPLAYINGSCREEN")) {
			this.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);  
		}
		
		// Built before the connection exists; if it refreshes first, onUpdate sees a null service
		// and finishes the activity.
		mRefreshController = new RefreshController(this);
		mRefreshController.setOnRefreshListener(new OnRefreshListener() {
			@Override
			public void run() {
				onUpdate();
			}});

		mPlaybackServiceConnection = new PlaybackServiceConnection(this);
		mPlaybackServiceConnection.setOnConnectListener(new OnConnectedListener() {
			@Override
			public void connected(PlaybackService service) {
				mPlaybackService = service;
				
				// Set up ArtworkController; clicking the artwork toggles the shuffle, repeat and favorite buttons
				ImageView imageView = (ImageView) mMainView.findViewById(R.id.image);
				// A new artwork controller is made on each connection, bound to the image on the
				// main page.
				mArtworkController = new ArtworkController(imageView);
				mArtworkController.setOnClickListener(new OnImageClickListener() {
					@Override
					public void callback(boolean detail) {
						// detail true fades from alpha 0 to 1 and false from 1 to 0, over 500 ms.
						// setFillAfter keeps the end state, so the buttons stay hidden or shown.
						final AlphaAnimation fadeAnimation = detail ? new AlphaAnimation(0, 1) : new AlphaAnimation(1, 0);
				    	fadeAnimation.setDuration(500);
				    	fadeAnimation.setFillAfter(true);
						
						SongList songlist = mPlaybackService.getPlayer().getSongList();
						// Full opacity (255) when shuffle is on, about half (127) when off; the
						// fade animation then multiplies this level.
						mShuffleImageView.setAlpha(songlist.getShuffleMode() ? 255 : 127);
						mShuffleImageView.startAnimation(fadeAnimation);
						// Buttons accept taps only while the detail view is shown, so faded-out
						// buttons cannot be triggered.
						mShuffleImageView.setClickable(detail);

						// Any repeat mode other than NONE shows bright. The icon is repeat-one
						// only for ONE and the repeat-all image otherwise, including for NONE.
						mRepeatImageView.setAlpha(songlist.getRepeatMode() != RepeatMode.NONE ? 255 : 127);
						mRepeatImageView.startAnimation(fadeAnimation);
						mRepeatImageView.setClickable(detail);
						mRepeatImageView.setImageResource(songlist.getRepeatMode() == RepeatMode.ONE 
								? R.xml.button_repeat_one
								: R.xml.button_repeat_all);

						// Favorite opacity is not set here; onUpdate sets it from the favorites
						// store.
						mFavoriteImageView.startAnimation(fadeAnimation);
						mFavoriteImageView.setClickable(detail);
					}});

				ListenerHelper helper = new ListenerHelper(mPlaybackService);
				Map<View, ControlTag> viewMap = new HashMap<View, ControlTag>() {
					private static final long serialVersionUID = -8917548056553213773L;
					{
						put(mPlayPauseImageView, 		ControlTag.PLAY_PAUSE);
						put(mFastForwardImageView, 		ControlTag.FAST_FORWARD);
						put(mRewindImageView, 			ControlTag.REWIND);
						put(mShuffleImageView, 			ControlTag.SHUFFLE);
						put(mRepeatImageView, 			ControlTag.REPEAT);
						put(mFavoriteImageView, 		ControlTag.FAVORITE);
					}};
				helper.setListenerToViews(viewMap);

				// Setup SeekBarChangeController & SongProgressController
				mSeekBarChangeController = new SeekBarChangeController(mSeekbar);
				// A user change on the seek bar seeks the player to that value. The bar's max is
				// set to the duration by the progress listener, so both use the player's position
				// units.
				mSeekBarChangeController.setOnChangeListener(new OnChangeListener() {
					@Override
					public void callback(int progress) {
						mPlaybackService.getPlayer().seekTo(progress);
					}});
				
				mSongProgressController = new SongProgressController(mPlaybackService.getPlayer());
				mSongProgressController.setOnUpdateListener(new OnProgressUpdateListener() {
					@Override
					public void updated(int duration, int currentPosition) {
						mSeekbar.setMax(duration);
						mSeekbar.setProgress(currentPosition);
						// Treats positions as milliseconds and truncates to whole seconds. For
						// example, 125000 becomes 125 s and shows "02:05". Minutes wrap at 60, so
						// 3725000 also shows "02:05".
						mElapseTextView.setText(String.format("%02d:%02d", currentPosition/1000/60%60, currentPosition/1000%60));
						// Remaining time subtracts whole seconds. With duration 200000 and
						// position 125000, 200 - 125 = 75 s, which shows "01:15".
						mRemainTextView.setText(String.format("%02d:%02d", (duration/1000-currentPosition/1000)/60%60, (duration/1000-currentPosition/1000)%60));
					}});
				
				// Setup UI
				onUpdate();
			}});
		mPlaybackServiceConnection.connect();
	}
	
	@Override
	protected void onStop() {
		try{
			Log.d(DEBUG_TAG, "Stopping...");
			mPlaybackServiceConnection.disconnect();
			// Null until the service connects; cleared so a later stop does not destroy it twice.
			if (mSongProgressController != null) mSongProgressController.destroy();
			mSongProgressController = null;
			
			mRefreshController.destroy();
		}catch(NullPointerException e) { // Guards the release against a connection that never started.
			Log.d(DEBUG_TAG, "Back or home is pressed too soon.");
		}
		// Called outside the try, so the superclass stop always runs even when releasing throws.
		super.onStop();
	}
	
	@Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater inflater = getMenuInflater();
        inflater.inflate(R.menu.nowplaying, menu);
        return true;
    }
	
	@Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
        case R.id.library:
        	Log.d(DEBUG_TAG, "Now playing selected");
    		// Opens the library screen with the application context.
    		startActivity(new Intent(getApplicationContext(), LibraryMainActivity.class));
            return true;
            
        case R.id.preference:
        	Log.d(DEBUG_TAG, "Setting selected");
        	// Opens preferences and passes PreferenceActivity.REQUEST_CODE as the request code.
        	startActivityForResult(new Intent(NowPlayingScreenActivity.this, PreferenceActivity.class), PreferenceActivity.REQUEST_CODE);
            return true;
            
        case R.id.kill:
        	// Stop the player before stopping the service that owns it; before it connects, nothing runs.
        	if (mPlaybackService != null) {
        		mPlaybackService.getPlayer().stop();
        		mPlaybackService.stopSelf();
        	}
            // Reports the item as handled whether or not a service was connected.
            return true;
            
        default:
            return super.onOptionsItemSelected(item);
        }
    }

	private boolean onUpdate() {
		// Finishes when not connected, when there is no song list, or when there is no current
		// song; each path returns false.
		if(mPlaybackService == null) {
			return this.onFinish();
		}else if(mPlaybackService.getPlayer().getSongList() == null) {
			return this.onFinish();
		}else if(mPlaybackService.getPlayer().getSongList().getCurrentSong() == null) {
			return this.onFinish();
		}
		
		Player 	player = mPlaybackService.getPlayer();
		SongList songlist = player.getSongList();
		Song 	song = songlist.getCurrentSong();
		
		// Same rule as on the lock screen: a different or null artist triggers a background reload
		// below.
		boolean artistChanged = !mArtistTextView.getText().toString().equals(song.artist); 

		mArtistTextView.setText(song.artist);
		mAlbumTextView.setText(song.album);
		mTitleTextView.setText(song.title);
		
		// Fills the three upcoming slots from offsets 1, 2 and 3 via getOffsetIndex. A null song
		// from getSongAt leaves that slot empty instead of failing.
		for(int i=0; i<3; i++) {
			TextView[] textView = { mPlaylist1TextView , mPlaylist2TextView, mPlaylist3TextView };
			Song playsong = songlist.getSongAt(songlist.getOffsetIndex(i+1));
			textView[i].setText(playsong != null ? playsong.title : "");
		}
		
		mArtworkController.setImage(song);
		mLyricView.setLyrics(song.getLyrics());
		
		mPlayPauseImageView.setImageResource(player.isPlaying() ? R.xml.button_pause : R.xml.button_play);
		
		// A fresh list view, adapter and loader are built on every update, replacing the queue
		// page content each time.
		MetroListView playlistView = new MetroListView(this);
		SongListLoader contentLoader = new SongListLoader(this);
		playlistView.setAdapter(new MetroAdapter(this, contentLoader));
		contentLoader.execute();
		mSongListView.setView(playlistView);
		
		Log.d(DEBUG_TAG, "Current Repeat Mode: "  + songlist.getRepeatMode().name());
		Log.d(DEBUG_TAG, "Current Shuffle Mode: " + songlist.getShuffleMode());
		
		if(artistChanged) {
			Cache cache = new Cache(
								/* Cache type */"background-artist", 
								/* Keyword    */song.artist);
				
			mBackgroundUpdateHelper.update(cache, song.artist,
					new PostExecutionValidator() {
						// Rechecks when called that the current song's artist still matches the
						// keyword the load was started for.
						@Override
						public boolean check(String keyword) {
							Song currentSong = mPlaybackService.getPlayer().getSongList().getCurrentSong();
							return currentSong != null && TextUtils.equals(currentSong.artist, keyword);
						}});
		}
		
		if(mPreferenceController.getBoolean("ANIMATED_TEXT")) {
			MarqueeTextViewHelper.setTextViews(new TextView[] {
					mArtistTextView, 
					mAlbumTextView, 
					mTitleTextView,
					mPlaylist1TextView,
					mPlaylist2TextView,
					mPlaylist3TextView
					});
		}
		
		// Favorites are looked up by song id: full opacity when the song is in favorites, 127 when
		// it is not.
		boolean contain = mFavoriteController.contain(song.id);
		mFavoriteImageView.setAlpha(contain ? 255 : 127);
		return true;
	}

	private boolean onFinish() {
		this.finish();
		return false;
	}
	
	/**
	 * Inner class that reads the outer mPlaybackService, so it is only created from onUpdate after
	 * the connection has passed its null checks.
	 */
	private class SongListLoader extends ContentLoader{
		public SongListLoader(Context context) {
			super(context);
		}

		@Override
		protected void onLoad() {
			SongList songlist = mPlaybackService.getPlayer().getSongList();
			ArrayList<Song> list = songlist.getList();
			for(Song song : list) {
				MetroItem item = new MetroItem();
				// Each song becomes a double-row item with an "album / artist" subtitle and no
				// action, and it is handed to notify once per song in list order.
				item.type = MetroItem.Type.DOUBLE_ROW;
				item.title = song.title;
				item.subtitle = song.album + " / " + song.artist;
				item.action = MetroItem.Action.NONE;
				this.notify(item);
			}
		}
	}
}
