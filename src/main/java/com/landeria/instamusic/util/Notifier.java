/*
 * Shows and removes a single ongoing status-bar notification for the current song, and tapping it
 * opens NowPlayingActivity. The constructor builds the shared PendingIntent once. show builds a
 * new Notification on every call and posts it under the fixed ID, so each call replaces the one
 * before, and hide removes it.
 */
package com.landeria.instamusic.util;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.widget.RemoteViews;

import com.landeria.instamusic.NowPlayingActivity;
import com.landeria.instamusic.R;
import com.landeria.instamusic.type.Song;

public class Notifier {
	private Context mContext;
	private Notification mNotification;
	private NotificationManager mNotificationManager;
	private PendingIntent mPendingIntent;
	/**
	 * show and hide both use this fixed ID, so they always act on the same notification.
	 */
	private static final int ID = 5436435, REQ_CODE = 12312;

	public Notifier(Context ctx) {
		mContext = ctx;

		mNotificationManager = (NotificationManager) mContext
				.getSystemService(Context.NOTIFICATION_SERVICE);

		// FLAG_UPDATE_CURRENT reuses any existing PendingIntent with this request code and updates
		// its extras instead of creating another.
		mPendingIntent = PendingIntent.getActivity(mContext, REQ_CODE,
				new Intent(mContext, NowPlayingActivity.class),
				PendingIntent.FLAG_UPDATE_CURRENT);
	}
	
	public void show(Song s) {
		mNotification = new Notification();
		mNotification.icon = R.drawable.status;
		mNotification.contentIntent = mPendingIntent;
		// An ongoing notification cannot be cleared by the user; only hide removes it.
		mNotification.flags = Notification.FLAG_ONGOING_EVENT;

		mNotification.contentView = new RemoteViews(mContext.getPackageName(), R.layout.notification);
		mNotification.tickerText = s.title;
		mNotification.contentView.setTextViewText(R.id.title, s.title);
		mNotification.contentView.setTextViewText(R.id.text, s.artist);

		// Uses the down-sampled artwork decoder; when it returns null, the bundled 64px album art
		// drawable is shown instead.
		Bitmap b = Media.getArtwork(mContext, s.getArtworkUri());
		if (b == null) {
			mNotification.contentView
			.setImageViewResource(R.id.image, R.drawable.album_art_64);
		} else {
			mNotification.contentView.setImageViewBitmap(R.id.image, b);
		}

		mNotificationManager.notify(ID, mNotification);
	}

	public void hide() {
		mNotificationManager.cancel(ID);
	}

}
