/*
 * Decides for each alarm intent whether to show a notification, then keeps the reminder chain
 * going. The subclass calls onStartCommand with its preferences. A GAME_REMINDER first passes the
 * maxCount check, then any type passes the volume check before show builds it. Counts and fire
 * times are kept in preferences under GameNotificationManager's keys, so without preferences no
 * limit applies.
 */
package com.draviria.notifications;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.IBinder;

import com.draviria.Log.Log;
import com.draviria.events.EventManager;
import com.draviria.util.UserPreference;

/**
 * Shows the notifications that the alarm receiver hands over, within the limits they carry (see
 * GameNotificationManager), and keeps the chain of game reminders going.
 */
public abstract class NotificationService extends Service {
	private static final String TAG = NotificationService.class.getSimpleName();
	private static final String CHANNEL_ID = "game_notifications";

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	/**
	 * Intents without EXTRA_TYPE show nothing; the service still stops.
	 */
	public int onStartCommand(Intent intent, int flags, int startId, UserPreference preferences) {
		if (intent != null && intent.hasExtra(GameNotificationManager.EXTRA_TYPE)) {
			// An unknown type name gives null, which counts as a non-reminder.
			NotificationType type = NotificationType.fromName(intent.getStringExtra(GameNotificationManager.EXTRA_TYPE));
			int id = intent.getIntExtra(GameNotificationManager.EXTRA_ID, 0);
			int icon = intent.getIntExtra(GameNotificationManager.EXTRA_ICON, 0);
			// Only GAME_REMINDER is counted and chained; LIMITED_TIME_GAME_REMINDER is handled
			// like any other type.
			boolean reminder = type == NotificationType.GAME_REMINDER;
			if (reminder && !underReminderCount(intent, preferences)) {
				Log.d(TAG, "Reminder count reached; reminders stop until the game is played");
			} else {
				if (withinVolume(intent, preferences))
					show(intent, id, icon, preferences);
				// The next reminder is scheduled even when this one was throttled, but not once
				// the count is reached, which ends the chain.
				if (reminder)
					scheduleNextGameReminderAlarm(id, icon);
			}
		}
		// stopSelf(startId) stops only if no newer start has arrived; START_NOT_STICKY keeps the
		// system from restarting the service.
		stopSelf(startId);
		return START_NOT_STICKY;
	}

	/**
	 * Schedules the reminder that follows the one with this id.
	 */
	public abstract void scheduleNextGameReminderAlarm(int prevNotificationId, int notificationIcon);

	private boolean underReminderCount(Intent intent, UserPreference preferences) {
		if (preferences == null)
			return true;
		// A missing extra means no limit; scheduleEvent always sets it, so a maxCount of 0 there
		// blocks every reminder.
		int maxCount = intent.getIntExtra(GameNotificationManager.EXTRA_MAX_COUNT, Integer.MAX_VALUE);
		int count = Integer.parseInt(preferences.getString(GameNotificationManager.PREF_REMINDER_COUNT, "0"));
		// Example: maxCount 3 with count 3 returns false; with count 2 the count becomes 3 and the
		// reminder goes on.
		if (count >= maxCount)
			return false;
		// Counted before the volume check, so a throttled reminder still uses up one of the count.
		preferences.put(GameNotificationManager.PREF_REMINDER_COUNT, String.valueOf(count + 1));
		return true;
	}

	/**
	 * True when fewer than volume notifications were shown in the last throttle-time seconds; the
	 * fire time is then recorded.
	 */
	private boolean withinVolume(Intent intent, UserPreference preferences) {
		int throttleTime = intent.getIntExtra(GameNotificationManager.EXTRA_THROTTLE_TIME, 0);
		int volume = intent.getIntExtra(GameNotificationManager.EXTRA_VOLUME, 0);
		// A throttle time or volume of zero or less turns the check off and records nothing.
		if (preferences == null || throttleTime <= 0 || volume <= 0)
			return true;
		long now = System.currentTimeMillis() / 1000;
		StringBuilder recent = new StringBuilder();
		int shown = 0;
		// Fire times are epoch seconds in a comma list; only those inside the window are kept in
		// the rewrite.
		for (String time : preferences.getString(GameNotificationManager.PREF_FIRE_TIMES, "").split(",")) {
			if (time.length() > 0 && now - Long.parseLong(time) < throttleTime) {
				recent.append(time).append(',');
				shown++;
			}
		}
		// Example: throttle 3600, volume 2, now 10000, stored "9900,5000": only 9900 is recent, 1
		// < 2, so "9900,10000" is saved. A throttled call writes nothing.
		if (shown >= volume) {
			Log.d(TAG, "Throttled: " + shown + " notifications in the last " + throttleTime + " s");
			return false;
		}
		preferences.put(GameNotificationManager.PREF_FIRE_TIMES, recent.append(now).toString());
		return true;
	}

	private void show(Intent intent, int id, int icon, UserPreference preferences) {
		String title = intent.getStringExtra(GameNotificationManager.EXTRA_TITLE);
		String message = intent.getStringExtra(GameNotificationManager.EXTRA_MESSAGE);
		Intent launch = getPackageManager().getLaunchIntentForPackage(getPackageName());
		if (launch == null)
			launch = new Intent(Intent.ACTION_MAIN).setPackage(getPackageName());
		// These extra keys equal the values of EXTRA_ID, EXTRA_MESSAGE and EXTRA_TITLE, written
		// here as literals.
		launch.putExtra("FROM_NOTIFICATION", true);
		launch.putExtra("ID", id);
		launch.putExtra("notificationString", message);
		launch.putExtra("notificationTitle", title);
		launch.putExtra(GameNotificationManager.EXTRA_TYPE, intent.getStringExtra(GameNotificationManager.EXTRA_TYPE));
		launch.putExtra(GameNotificationManager.EXTRA_SUB_TYPE, intent.getStringExtra(GameNotificationManager.EXTRA_SUB_TYPE));
		// Request code id gives each notification its own launch extras; with FLAG_UPDATE_CURRENT
		// a repeat of the id updates them.
		PendingIntent contentIntent = PendingIntent.getActivity(this, id, launch,
				PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);

		NotificationManager manager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
		Notification.Builder builder;
		if (Build.VERSION.SDK_INT >= 26) {
			// Channels are required from API 26; creating one whose id already exists does not add
			// a second.
			manager.createNotificationChannel(new NotificationChannel(CHANNEL_ID, "Game", NotificationManager.IMPORTANCE_DEFAULT));
			builder = new Notification.Builder(this, CHANNEL_ID);
		} else {
			builder = new Notification.Builder(this);
		}
		builder.setSmallIcon(icon).setContentTitle(title).setContentText(message).setAutoCancel(true)
				.setContentIntent(contentIntent).setWhen(System.currentTimeMillis());
		// Posting with the same id replaces a shown notification with that id; auto-cancel removes
		// it when it is tapped.
		manager.notify(id, builder.build());
		Log.d(TAG, "Shown notification " + id + ": " + message);

		if (preferences != null) {
			EventManager.logNotificationEvent(this, intent.getStringExtra(GameNotificationManager.EXTRA_TYPE),
					intent.getStringExtra(GameNotificationManager.EXTRA_SUB_TYPE),
					intent.getStringExtra(GameNotificationManager.EXTRA_PAYLOAD), preferences);
		}
	}
}
