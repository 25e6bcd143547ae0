/*
 * Builds and owns an ongoing notification with a custom layout showing title, artist, artwork and
 * play/pause, next and close buttons. It relays button presses to a listener. Each instance
 * registers itself as a broadcast receiver for its own action string. Each button sends a
 * package-restricted broadcast with that action and an Event extra, which onReceive checks before
 * calling the listener. setSong and setState fill in the content, getNotification and getId supply
 * what is needed to post it, and destroy unregisters the receiver.
 */
package com.landeria.instamusic.util.controller;

import android.annotation.SuppressLint;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.os.Build;
import android.util.Log;
import android.view.View;
import android.widget.RemoteViews;

import java.io.Serializable;
import java.security.SecureRandom;

import com.landeria.instamusic.NowPlayingScreenActivity;
import com.landeria.instamusic.R;
import com.landeria.instamusic.type.Song;
import com.landeria.instamusic.util.BitmapUtils;
import com.landeria.instamusic.util.cache.Cache;
import com.landeria.instamusic.util.cache.CacheManager;

public class NotificationController extends BroadcastReceiver {

	public static enum State {
		PLAYING, PAUSING
	}

	public static enum Event {
		PLAY_PAUSE, NEXT, CLOSE
	}

	private final String DEBUG_TAG = getClass().getSimpleName();
            
	private static final String NOTIFICATION_EVENT_FILTER_CODE = "com.landeria.instamusic.NOTIFICATION_EVENT";

	private static final String INTENT_EXTRA_NAME = "NOTIFICATION_EVENT";

	/**
	 * The random hex suffix makes the action unique per instance, so one controller's buttons
	 * don't trigger another controller that is registered at the same time.
	 */
	private final String mEventAction = NOTIFICATION_EVENT_FILTER_CODE + "."
			+ Long.toHexString(new SecureRandom().nextLong());
	
	/**
	 * Fixed notification id, used both to cancel any earlier notification and by callers posting
	 * this one.
	 */
	private static final int ID = 5436435;

	private RemoteViews mRemoteViews;
	
	private Notification mNotification;

	private Context mContext;

	@SuppressLint("NewApi")
	public NotificationController(Context context) {
		mContext = context;

		// Stays registered until destroy is called.
		mContext.registerReceiver(this, new IntentFilter(mEventAction));

		mRemoteViews = new RemoteViews(mContext.getPackageName(), R.layout.notification_interactive);

		// Cancel any existing one
		((NotificationManager) mContext
				.getSystemService(Context.NOTIFICATION_SERVICE)).cancel(ID);

		// Create new notification
		mNotification = new Notification();
		mNotification.contentView = mRemoteViews;
		mNotification.icon = R.drawable.status;
		// The ongoing flag keeps the notification from being dismissed by swiping it away.
		mNotification.flags = Notification.FLAG_ONGOING_EVENT;

		// Each button gets its own broadcast PendingIntent carrying its Event; see
		// getPendingIntent.
		mRemoteViews.setOnClickPendingIntent(R.id.play_pause,
				getPendingIntent(Event.PLAY_PAUSE));
		mRemoteViews.setOnClickPendingIntent(R.id.next,
				getPendingIntent(Event.NEXT));
		mRemoteViews.setOnClickPendingIntent(R.id.close,
				getPendingIntent(Event.CLOSE));

		// Launch current playing screen activity
		Intent i = new Intent();
		i.setClass(mContext, NowPlayingScreenActivity.class);
		i.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
		i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		// Tapping opens the now-playing screen in a new task without keeping it in history;
		// FLAG_UPDATE_CURRENT refreshes any existing matching PendingIntent.
		PendingIntent pending = PendingIntent.getActivity(mContext, 872134, i,
				PendingIntent.FLAG_UPDATE_CURRENT);

		// From Honeycomb on, the artwork view launches the screen; on older versions the whole
		// notification does, and the three buttons are hidden.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
			mRemoteViews.setOnClickPendingIntent(R.id.icon, pending);
		} else {
			mNotification.contentIntent = pending;
			mRemoteViews.setViewVisibility(R.id.play_pause, View.GONE);
			mRemoteViews.setViewVisibility(R.id.next, View.GONE);
			mRemoteViews.setViewVisibility(R.id.close, View.GONE);
		}
	}

	public void destroy() {
		mContext.unregisterReceiver(this);
	}

	private PendingIntent getPendingIntent(Event event) {
		// The request code is the event's ordinal (0, 1 or 2). All three intents share one action
		// and extras are not compared, so without distinct codes they would collapse into one
		// PendingIntent. FLAG_CANCEL_CURRENT replaces any earlier intent with the same code.
		Intent intent = new Intent(mEventAction);
		// setPackage limits delivery to this app's own receivers.
		intent.setPackage(mContext.getPackageName());
		intent.putExtra(INTENT_EXTRA_NAME, event);
		PendingIntent pending = PendingIntent.getBroadcast(mContext,
				event.ordinal(), intent, PendingIntent.FLAG_CANCEL_CURRENT);
		return pending;
	}

	public int getId() {
		return ID;
	}

	public Notification getNotification() {
		return mNotification;
	}

	public void setSong(Song song) {
		mNotification.tickerText = song.title;
		mRemoteViews.setTextViewText(R.id.title, song.title);
		mRemoteViews.setTextViewText(R.id.text, song.artist);
		// Default artwork, replaced below when a cached one exists
		mRemoteViews.setImageViewResource(R.id.icon, R.drawable.album_art_64);
		
		// Artwork is cached per song id under "notification", so it is decoded and scaled only the
		// first time that song is shown.
		Cache cache = new Cache("notification", String.valueOf(song.id));
		if (CacheManager.contain(cache) == false) {
			float artworkSize = mContext.getResources().getDimension(R.dimen.artwork_notification);
			// Scaled to the notification artwork dimension; a null result leaves the default image
			// in place.
			Bitmap artwork = BitmapUtils.getBitmapFromContentUri(mContext, song.getArtworkUri(), artworkSize, artworkSize);
			if (artwork != null) {
				CacheManager.create(cache, artwork);
				artwork.recycle();
			}
		}

		// Checked again rather than relying on the branch above, so both a fresh write and an
		// earlier cached file reach this point, while a failed write keeps the default.
		if (CacheManager.contain(cache))
			mRemoteViews.setImageViewUri(R.id.icon, cache.getUri());
	}

	/**
	 * PLAYING shows the pause drawable and PAUSING the play drawable, so the button offers the
	 * opposite action; the change appears once the notification is posted again.
	 */
	public void setState(State state) {
		switch (state) {
		case PLAYING:
			Log.e(DEBUG_TAG, "Changing to pause icon");
			mRemoteViews.setImageViewResource(R.id.play_pause, R.xml.button_pause);
			break;
		case PAUSING:
			Log.e(DEBUG_TAG, "Changing to play icon");
			mRemoteViews.setImageViewResource(R.id.play_pause, R.xml.button_play);
			break;
		}
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		// Ignores intents whose action doesn't match this instance's own action.
		if (!mEventAction.equals(intent.getAction()))
			return;
		Serializable extra;
		// getSerializableExtra can throw while unparceling a malformed extra; such intents are
		// dropped, as are extras that aren't an Event.
		try {
			extra = intent.getSerializableExtra(INTENT_EXTRA_NAME);
		} catch (RuntimeException e) {
			return;
		}
		if (!(extra instanceof NotificationController.Event))
			return;
		NotificationController.Event event = (NotificationController.Event) extra;
		Log.d(DEBUG_TAG, "Event received: " + event.name());
		
		// Without a listener, presses are logged and otherwise dropped.
		if (mOnClickListener != null)
			mOnClickListener.clicked(event);
	}
	
	private OnClickListener mOnClickListener;
	
	public void setOnClickListener(OnClickListener listener) {
		mOnClickListener = listener;
	}
	
	/**
	 * The single method receives PLAY_PAUSE, NEXT or CLOSE.
	 */
	public static abstract class OnClickListener {
		abstract public void clicked(Event event);
	}

}
