/*
 * Posts and removes the one notification shown while a feed runs; both methods use the same ID, so
 * cancelling removes what showNotification posted.
 */
package se.dw.amning;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;

/**
 * The ongoing-feed notification; tapping it opens the app.
 */
public class Notification {
	private static final int ID = 1;
	private static final String CHANNEL = "feeding";

	public static void showNotification() {
		App app = App.get();
		NotificationManager manager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
		// Repeated on every call; creating a channel whose id already exists keeps that channel
		// rather than adding another.
		manager.createNotificationChannel(new NotificationChannel(CHANNEL,
				app.getString(R.string.notification_title), NotificationManager.IMPORTANCE_LOW));
		PendingIntent intent = PendingIntent.getActivity(app, 0, new Intent(app, MainActivity.class),
				PendingIntent.FLAG_IMMUTABLE);
		// Marked ongoing, so a swipe does not dismiss it; cancelNotification does.
		manager.notify(ID, new android.app.Notification.Builder(app, CHANNEL)
				.setSmallIcon(R.drawable.ic_stat_watch)
				.setContentTitle(app.getString(R.string.notification_title))
				.setContentText(app.getString(R.string.notification_text))
				.setContentIntent(intent)
				.setOngoing(true)
				.build());
	}

	public static void cancelNotification() {
		((NotificationManager) App.get().getSystemService(Context.NOTIFICATION_SERVICE)).cancel(ID);
	}
}
