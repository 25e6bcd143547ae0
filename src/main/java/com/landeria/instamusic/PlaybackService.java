package com.landeria.instamusic;

import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.media.MediaPlayer;
import android.os.Binder;
import android.os.IBinder;
import android.os.Parcelable;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;
import android.util.Log;
import android.view.KeyEvent;

import com.landeria.instamusic.datatype.Playlist;
import com.landeria.instamusic.type.Song;
import com.landeria.instamusic.loader.MediaLoader;
import com.landeria.instamusic.util.Notifier;
import com.landeria.instamusic.util.Setting;

import java.util.Timer;
import java.util.TimerTask;

/**
 * Plays one Playlist through a single MediaPlayer. It pauses on calls and headset unplug, and
 * turns headset button presses into 1, 2 or 3 click commands.
 */
public class PlaybackService extends Service {
    private static final String DEBUG_TAG = "PlaybackService";
    private static final boolean DEBUG_MODE = true;

    private MediaPlayer mMediaPlayer;
    private Playlist mPlaylist;
    private boolean mPaused = false;
    private Notifier mNotifier;
    /**
     * True while the headset is unplugged. The click timer drops its count while this is set, so
     * clicks cannot undo the unplug pause.
     */
    private boolean mHeadsetLocked = false;

    /* Headset plugin/unplug service */
    BroadcastReceiver mHeadsetPluginStateListener = new BroadcastReceiver() {
        private final int UNPLUGGED = 0;

        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction().equals(Intent.ACTION_HEADSET_PLUG)) {
                // A missing "state" extra reads as UNPLUGGED, so such an intent pauses playback.
                if (intent.getIntExtra("state", UNPLUGGED) == UNPLUGGED) {
                    mHeadsetLocked = true;
                    pause();
                } else {
                    mHeadsetLocked = false;
                }
                if (DEBUG_MODE) Log.d(DEBUG_TAG, "Headset " + (intent.getIntExtra("state", UNPLUGGED) == UNPLUGGED ? "unplugged" : "plugged"));

            }
        }
    };

    /* Headset button click service */
    BroadcastReceiver mHeadsetButtonStateListener = new BroadcastReceiver() {
        int mCount = 0;
        Timer mTimer;

        @Override
        public void onReceive(Context context, Intent intent) {
            if (Intent.ACTION_MEDIA_BUTTON.equals(intent.getAction())) {
                KeyEvent event = intent.getParcelableExtra(Intent.EXTRA_KEY_EVENT);
                // Only ACTION_DOWN is counted, so one press and release adds exactly one click.
                if (event.getAction() == KeyEvent.ACTION_DOWN) {
                    intent.putExtra(Intent.EXTRA_KEY_EVENT, (Parcelable) null);

                    /* If it is started first time, play random */
                    if (mPlaylist == null) {
                        if (DEBUG_MODE) Log.d(DEBUG_TAG, "Headset button clicked, instant-play");
                        Playlist playlist = MediaLoader.getSongList(getApplicationContext()).getPlaylist();
                        playlist.setShuffleEnabled(true);
                        play(playlist, (int) (Math.random() * playlist.getCount()));
                    } else {
                        /* Count clicks within the configured timing, then act on the total */
                        if (mCount == 0 || mTimer == null) {
                            mCount = 0;
                            mTimer = new Timer();
                            mTimer.purge();

                            // Fires once, after the configured timing in milliseconds, on the
                            // Timer thread rather than the main thread. 1 click toggles pause, 2
                            // skips to next, 3 goes to previous, and 4 or more does nothing.
                            mTimer.schedule(new TimerTask() {
                                @Override
                                public void run() {
                                    if (mHeadsetLocked) {
                                        if (DEBUG_MODE) Log.d(DEBUG_TAG, "Headset button click miscounted due to plugging.");
                                    } else {
                                        switch (mCount) {
                                            case 1:
                                                if (DEBUG_MODE)
                                                    Log.d(DEBUG_TAG, "Headset button clicked, toggle pause.");
                                                togglePause();
                                                break;
                                            case 2:
                                                if (DEBUG_MODE)
                                                    Log.d(DEBUG_TAG, "Headset button clicked twice.");
                                                next();
                                                break;
                                            case 3:
                                                if (DEBUG_MODE)
                                                    Log.d(DEBUG_TAG, "Headset button clicked triple times.");
                                                previous();
                                                break;
                                            default:
                                                break;
                                        }
                                    } mCount = 0;
                                }
                            }, Setting.getHeadsetButtonTiming(getApplicationContext()));
                        } mCount++;
                        if (DEBUG_MODE) Log.d(DEBUG_TAG, "Clicked " + mCount);
                    }
                }
            }
        }
    };

    /* Pause on calling, unpause when hung up */
    PhoneStateListener mPhoneStateListener = new PhoneStateListener() {

        private boolean mInCallingState = false;

        @Override
        public void onCallStateChanged(int state, String incomingNumber) {
            switch (state) {
                case TelephonyManager.CALL_STATE_IDLE:
                    if (DEBUG_MODE) Log.d(DEBUG_TAG, "Call state idle");
                    // Resume only if this listener did the pausing. A song the user paused before
                    // the call stays paused after hang-up.
                    if (mInCallingState) {
                        unpause();
                        mInCallingState = false;
                    }
                    break;
                case TelephonyManager.CALL_STATE_OFFHOOK:
                    if (DEBUG_MODE) Log.d(DEBUG_TAG, "Call state off hook");
                    // Ringing and then off hook both arrive. The second check finds the player
                    // already paused and leaves mInCallingState true.
                    if (isPlaying()) {
                        pause();
                        mInCallingState = true;
                    }
                    break;
                case TelephonyManager.CALL_STATE_RINGING:
                    if (DEBUG_MODE) Log.d(DEBUG_TAG, "Call state ringing");
                    if (isPlaying()) {
                        pause();
                        mInCallingState = true;
                    }
                    break;
                default:
                    break;
            }
        }
    };


    /**
     * Gives isPlaying() and pause() a player to use before the first prepare().
     */
    public PlaybackService() {
        mMediaPlayer =  new MediaPlayer();
    }

    /**
     * Binder that hands clients a direct reference to this service.
     */
    public class MusicBinder extends Binder {
        public PlaybackService getService() {
            return PlaybackService.this;
        }
    }

    /**
     * Allows a View (e.g. an Activity with TextViews, Buttons etc.) to monitor the service directly,
     * instead of writing the lengthy method sets (via Broadcast Receiver & Intent) in PlaybackService
     */
    @Override
    public IBinder onBind(Intent intent) {
        // A new binder is made per bind, but every binder returns this same service.
        return new MusicBinder();
    }

    @Override
    public boolean onUnbind(Intent intent) {
        return super.onUnbind(intent);
    }

    @Override
    public void onCreate() {
        if (DEBUG_MODE) Log.d(DEBUG_TAG, "Service created");
        super.onCreate();
        mNotifier = new Notifier(getApplicationContext());

        /* Initialize phone state listener service */
        TelephonyManager telephonyManager = (TelephonyManager) getSystemService(TELEPHONY_SERVICE);
        telephonyManager.listen(mPhoneStateListener, PhoneStateListener.LISTEN_CALL_STATE);

        /* Initialize headset plugin/unplug listener service receiver */
        registerReceiver(mHeadsetPluginStateListener, new IntentFilter(Intent.ACTION_HEADSET_PLUG));

        /* Initialize headset button click listener service receiver */
        registerReceiver(mHeadsetButtonStateListener, new IntentFilterExtended(Intent.ACTION_MEDIA_BUTTON, Integer.MAX_VALUE));
    }

    @Override
    public void onDestroy() {
        if (DEBUG_MODE) Log.d(DEBUG_TAG, "Service destroyed");

        /* Destroy headset unplug broadcast receivers */
        unregisterReceiver(mHeadsetPluginStateListener);

        /* Destroy headset click broadcast receivers */
        unregisterReceiver(mHeadsetButtonStateListener);

        /* Stop listening to the phone state and release the player */
        ((TelephonyManager) getSystemService(TELEPHONY_SERVICE)).listen(mPhoneStateListener, PhoneStateListener.LISTEN_NONE);
        mMediaPlayer.release();
        super.onDestroy();
    }

    /**
     * Prepare to play a song
     * @param song to be played
     * @return false when the song could not be set up, so it must not be started
     */
    public boolean prepare(Song song) {
        /* Destroy current media player (release memory), whatever state it is in */
        if (mMediaPlayer.isPlaying()) {
            mMediaPlayer.stop();
        }
        mMediaPlayer.release();
        // prepare() is synchronous. On failure the exception is printed, mMediaPlayer keeps the
        // new player as far as setup got, and false is returned.
        try {
            /* Set data source & prepare */
            mMediaPlayer = new MediaPlayer();
            mMediaPlayer.setDataSource(this, song.getContentUri());
            mMediaPlayer.prepare();
            // Advancing on completion keeps the playlist running, and it respects mPaused through
            // next().
            mMediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                @Override
                public void onCompletion(MediaPlayer mp) {
                    next();
                }
            });
            return true;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * Play a song
     * @param song to be played
     */
    public void play(Song song) {
        if (DEBUG_MODE) Log.d(DEBUG_TAG, "Playing '" + song.title + "'");
        if (!prepare(song)) return;
        mMediaPlayer.start();
        // Shows the playlist's current song, which is null when no playlist has been set.
        mNotifier.show(getCurrentSong());
    }

    /**
     * Play a music from playlist from beginning
     * @param playlist to play
     */
    public void play(Playlist playlist) {
        play(playlist, 0);
    }

    /**
     * Play a music from playlist
     * @param playlist to play
     * @param position play from
     */
    public void play(Playlist playlist, int position) {
        mPlaylist = playlist;
        mPlaylist.setCurrent(position);
        // Cleared so that an earlier pause does not leave the new playlist silent while the
        // notification is shown.
        mPaused = false;
        play(mPlaylist.getCurrentSong());
    }

    /**
     * Pause current song
     */
    public void pause() {
        // Guarded by mPaused so repeated pauses (unplug during a call) act once. unpause() mirrors
        // this.
        if (!mPaused) {
            if (DEBUG_MODE) Log.d(DEBUG_TAG, "Paused");
            mMediaPlayer.pause();
            mNotifier.hide();
            mPaused = true;
        }
    }

    /**
     * Unpause current song
     */
    public void unpause() {
        if (mPaused) {
            if (DEBUG_MODE) Log.d(DEBUG_TAG, "Unpaused, playing '" + getCurrentSong().title + "'");
            mMediaPlayer.start();
            mNotifier.show(getCurrentSong());
            mPaused = false;
        }
    }

    /**
     * Play next song
     */
    public void next() {
        // Needs a playlist set. While paused, the next song is loaded but not started, and the
        // service stays paused.
        mPlaylist.iterateNextSong();
        boolean prepared = prepare(getCurrentSong());
        if (prepared && !mPaused) {
            mMediaPlayer.start();
            mNotifier.show(getCurrentSong());
        }
        // Lets open views refresh their now-playing display whether or not playback started.
        sendBroadcast(new Intent(NowPlayingActivity.REFRESH_FILTER_CODE));
    }

    /**
     * Play previous song
     */
    public void previous() {
        mPlaylist.iteratePreviousSong();
        boolean prepared = prepare(getCurrentSong());
        if (prepared && !mPaused) {
            mMediaPlayer.start();
            mNotifier.show(getCurrentSong());
        }
        sendBroadcast(new Intent(NowPlayingActivity.REFRESH_FILTER_CODE));
    }

    /**
     * Toggle play/pause state, in most case reflect the playing button (image) in any view
     * @return paused as true, playing as false
     */
    public boolean togglePause() {
        if (mPaused) {
            unpause();
        } else {
            pause();
        } return mPaused;    // View that reflect playing button image can refer to this
    }

    /**
     * If current service is in Paused state
     * @return paused as true, playing as false
     */
    public boolean isPaused() {
        return mPaused;
    }

    /**
     * If current service is in Playing state
     * @return playing as true, paused as false
     */
    public boolean isPlaying() {
        // Comes from the player, so it is false before any song and can differ from !isPaused().
        return mMediaPlayer.isPlaying();
    }

    public Song getCurrentSong() {
        return mPlaylist == null ? null : mPlaylist.getCurrentSong();
    }

    public Playlist getPlaylist() {
        return mPlaylist;
    }

    public MediaPlayer getPlayer() {
        return mMediaPlayer;
    }

    public class IntentFilterExtended extends IntentFilter {
        public IntentFilterExtended(String action, int priority) {
            super(action);
            // Read once when the receiver is registered in onCreate. Changing the setting later
            // has no effect until the service is recreated.
            if (Setting.isHeadsetControlEnabled(getApplicationContext())) super.setPriority(priority);
        }
    }
}
