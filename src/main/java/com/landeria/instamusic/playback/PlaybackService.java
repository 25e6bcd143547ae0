/*
 * An Android service, both started and bound, that holds the Player and links it to system events
 * through controller objects built in onCreate. onStartCommand wires the listeners. Notification
 * buttons and headset clicks drive the player; unplugging the headset, losing audio focus and
 * phone calls pause it; turning the screen on may open the lock-screen player. Player events keep
 * the notification and the foreground state in step. Two flags decide what may resume: mPauseLock
 * marks a pause caused by focus loss and mCallPaused one caused by a call. Clients reach the
 * player through ServiceBinder and getPlayer.
 */
package com.landeria.instamusic.playback;

import android.app.Service;
import android.content.Intent;
import android.os.Binder;
import android.os.IBinder;
import android.util.Log;
import android.widget.Toast;

import com.landeria.instamusic.LockScreenPlayerActivity;
import com.landeria.instamusic.media.Player;
import com.landeria.instamusic.playback.controller.AudioFocusController;
import com.landeria.instamusic.playback.controller.HeadsetController;
import com.landeria.instamusic.playback.controller.PhoneStateController;
import com.landeria.instamusic.playback.controller.RefreshController;
import com.landeria.instamusic.util.controller.NotificationController;
import com.landeria.instamusic.util.controller.PreferenceController;
import com.landeria.instamusic.util.controller.ScreenOnController;

import java.util.Date;

public class PlaybackService extends Service {

    /* TAG */
    private final String DEBUG_TAG = getClass().getSimpleName();

    /* Data members */
    private Date mAudioFocusTimer;
    /**
     * Set by a focus-loss pause and cleared when focus returns or playback starts; while it is
     * set, headset clicks do nothing.
     */
    private boolean mPauseLock;
    /**
     * True only after a phone call paused playing audio, so the end of the call resumes it.
     */
    private boolean mCallPaused;

    /* Player */
    private Player mPlayer;

    /* Controllers */
    private HeadsetController mHeadsetController;
    private AudioFocusController mAudioFocusController;
    private ScreenOnController mScreenController;
    private RefreshController mRefreshController;
    private PreferenceController mPreferenceController;
    private NotificationController mNotificationController;
    private PhoneStateController mPhoneStateController;

    /*
     * (non-Javadoc)
     * @see android.app.Service#onCreate()
     */
    @Override
    public void onCreate() {
        super.onCreate();

        Log.d(DEBUG_TAG, "Starting...");

        mHeadsetController = new HeadsetController(this);
        mAudioFocusController = new AudioFocusController(this);
        mScreenController = new ScreenOnController(this);
        mRefreshController = new RefreshController(this);
        mPreferenceController = new PreferenceController(this);
        mNotificationController = new NotificationController(this);
        mPhoneStateController = new PhoneStateController(this);

        mPlayer = new Player(this);

        mPauseLock = false;

        // for debugging mode
        if (mPreferenceController.getBoolean("DEBUG_MODE")) {
            Toast.makeText(this, "InstaMusic Service Starting",
                    Toast.LENGTH_LONG).show();
        }
    }

    /*
     * (non-Javadoc)
     * @see android.app.Service#onStartCommand(android.content.Intent, int, int)
     */
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {

        // The listeners are attached here rather than in onCreate, so they are set again on every
        // start request.
        mNotificationController
                .setOnClickListener(new NotificationController.OnClickListener() {

                    @Override
                    public void clicked(NotificationController.Event event) {
                        switch (event) {
                        case PLAY_PAUSE:
                            // Toggles playback: a playing player pauses and a paused one resumes.
                            boolean pauseOn = !mPlayer.isPaused();
                            mPlayer.pause(pauseOn);
                            break;
                        case NEXT:
                            mPlayer.next();
                            break;
                        case CLOSE:
                            mPlayer.stop();
                            break;
                        }
                    }

                });

        mPlayer.setEventListener(new Player.EventListener() {
            @Override
            public void updated(Player.Event event) {
                switch (event) {
                case START:
                    // Playing again, by any means, ends a pause that a focus loss made.
                    mPauseLock = false;
                    mNotificationController.setSong(mPlayer.getSongList()
                            .getCurrentSong());
                    mNotificationController
                            .setState(NotificationController.State.PLAYING);
                    // Called on every START, so the service runs in the foreground with the
                    // current song shown in its notification while music plays.
                    startForeground(mNotificationController.getId(),
                            mNotificationController.getNotification());
                    break;
                case STOP:
                    // Leaves the foreground, removing the notification, and stops the started
                    // service.
                    stopForeground(true);
                    stopSelf();
                    break;
                // A pause only changes the notification; the service stays in the foreground.
                case PAUSE:
                    mNotificationController
                            .setState(NotificationController.State.PAUSING);
                    break;
                }
            }
        });

        mHeadsetController
                .setOnClickListener(new HeadsetController.OnClickListener() {

                    @Override
                    public void clicked(int clickCount) {
                        if (!mPauseLock) {
                            // One click toggles pause if the player is initialised, two clicks
                            // skip forward and three go back; the last two act only while playing,
                            // and any other count is ignored.
                            switch (clickCount) {
                            case 1:
                                if (mPlayer.isInitialised()) {
                                    Log.d(DEBUG_TAG,
                                            "Headset button clicked, toggle pause.");
                                    boolean pause = !mPlayer.isPaused();
                                    mPlayer.pause(pause);
                                } else {
                                    Log.e(DEBUG_TAG, "Error " + clickCount
                                            + ": Player uninitialised");
                                }
                                break;
                            case 2:
                                if (mPlayer.isPlaying()) {
                                    Log.d(DEBUG_TAG,
                                            "Headset button clicked twice.");
                                    mPlayer.next();
                                } else {
                                    Log.e(DEBUG_TAG, "Error " + clickCount
                                            + ": Player is not playing");
                                }
                                break;
                            case 3:
                                if (mPlayer.isPlaying()) {
                                    Log.d(DEBUG_TAG,
                                            "Headset button clicked triple times.");
                                    mPlayer.previous();
                                } else {
                                    Log.e(DEBUG_TAG, "Error " + clickCount
                                            + ": Player is not playing");
                                }
                                break;
                            }
                        }
                    }

                });

        mHeadsetController
                .setOnPlugListener(new HeadsetController.OnPlugListener() {

                    @Override
                    public void plugged(HeadsetController.State state) {
                        switch (state) {
                        // Only unplugging acts. It sets neither resume flag, so plugging back in
                        // does not resume playback.
                        case UNPLUGGED:
                            mPlayer.pause(true);
                            break;
                        }
                    }
                });

        mAudioFocusController
                .setOnFocusChangeListener(new AudioFocusController.OnFocusChangeListener() {

                    @Override
                    public void changed(AudioFocusController.State state) {
                        switch (state) {
                        // Every kind of gain resumes only after a focus-loss pause, and only if
                        // that pause lasted under 60 * 1000 ms; a 45 000 ms pause resumes and a 90
                        // 000 ms one stays paused. The lock is cleared in both cases.
                        case GAIN:
                        case GAIN_DUCK:
                        case GAIN_TRANSIENT:
                            Log.e(DEBUG_TAG,
                                    "time?" + mAudioFocusTimer + " mPauseLock?"
                                            + mPauseLock);
                            if (mAudioFocusTimer != null && mPauseLock) {
                                Date current = new Date();
                                long diff = current.getTime()
                                        - mAudioFocusTimer.getTime();
                                Log.e(DEBUG_TAG, "Time paused: " + diff);
                                if (diff < 60 * 1000) {
                                    mPlayer.pause(false);
                                }
                                mPauseLock = false;
                            }
                            break;
                        // Every kind of loss, ducking included, pauses playback. If nothing was
                        // playing, neither the time nor the lock is recorded, so a later gain
                        // resumes nothing.
                        case LOSS_DUCK:
                        case LOSS_TRANSIENT:
                        case LOSS:
                            Log.e(DEBUG_TAG,
                                    "mPlayer.isPlaying?"
                                            + mPlayer.isPlaying());
                            if (mPlayer.isPlaying()) {
                                mAudioFocusTimer = new Date();
                                mPlayer.pause(true);
                                mPauseLock = true;
                            }
                            break;
                        }
                    }

                });

        mPhoneStateController
                .setOnStateChangeListener(new PhoneStateController.OnStateChangeListener() {

                    @Override
                    public void changed(PhoneStateController.State state) {
                        switch (state) {
                        // A call pauses a playing song; its end resumes only what the call paused.
                        case USING:
                            // A call that arrives during a focus-loss pause finds nothing playing,
                            // so the end of that call leaves playback paused.
                            if (mPlayer.isPlaying()) {
                                mPlayer.pause(true);
                                mCallPaused = true;
                            }
                            break;
                        case IDLE:
                            if (mCallPaused) {
                                mPlayer.pause(false);
                                mCallPaused = false;
                            }
                            break;
                        }
                    }
                });

        mScreenController
                .setScreenOnListener(new ScreenOnController.EventListener() {

                    @Override
                    public void on() {
                        // The lock-screen player opens only while music is playing and the
                        // preference is on.
                        if (mPlayer.isPlaying()
                                && mPreferenceController
                                        .getBoolean("USE_LOCKSCREENPLAYER")) {
                            Log.d(DEBUG_TAG, "Show lock screen");
                            // start activity: lock screen
                            Intent intent = new Intent();
                            intent.setClass(PlaybackService.this,
                                    LockScreenPlayerActivity.class);
                            // An activity started from a service context needs a new task, because
                            // the service has none.
                            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            // Tells the system the launch was not a user action, so the activity
                            // being covered gets no user-leave hint.
                            intent.addFlags(Intent.FLAG_ACTIVITY_NO_USER_ACTION);
                            startActivity(intent);
                        }
                    }

                });

        // Asks the system to recreate the service if it is killed. The intent passed in is never
        // read, so a null intent on restart makes no difference.
        return Service.START_STICKY;
    }

    /*
     * (non-Javadoc)
     * @see android.app.Service#onBind(android.content.Intent)
     */
    @Override
    public IBinder onBind(Intent intent) {
        // Each bind returns a local binder that hands out this very instance, so only clients in
        // the same process can use it.
        return new ServiceBinder();
    }

    /*
     * (non-Javadoc)
     * @see android.app.Service#onUnbind(android.content.Intent)
     */
    @Override
    public boolean onUnbind(Intent intent) {
        return super.onUnbind(intent);
    }

    /*
     * (non-Javadoc)
     * @see android.app.Service#onRebind(android.content.Intent)
     */
    @Override
    public void onRebind(Intent intent) {
        super.onRebind(intent);
    }

    /*
     * (non-Javadoc)
     * @see android.app.Service#onDestroy()
     */
    @Override
    public void onDestroy() {
        Log.d(DEBUG_TAG, "Destoying...");

        // for debugging mode
        if (mPreferenceController.getBoolean("DEBUG_MODE")) {
            Toast.makeText(this, "InstaMusic Service Stopping",
                    Toast.LENGTH_LONG).show();
        }

        mHeadsetController.destroy();
        mAudioFocusController.destroy();
        mScreenController.destroy();
        mRefreshController.destroy();
        mNotificationController.destroy();
        mPhoneStateController.destroy();

        super.onDestroy();
    }

    /*
     * Customized service binder
     */
    public class ServiceBinder extends Binder {
        public PlaybackService getPlaybackService() {
            return PlaybackService.this;
        }
    }

    /*
     * Gets the player
     */
    public Player getPlayer() {
        return mPlayer;
    }

}
