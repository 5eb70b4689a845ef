/*
 * Schedules and cancels one-shot alarms that broadcast to a receiver class by name, and keeps the
 * state the receiver and NotificationService share. An alarm is identified by its id together with
 * its receiver class, so scheduling the same id again replaces the pending one. Reminder ids are
 * tracked both in a static set and in preferences so cancelAllNotifications can cancel reminders
 * scheduled by earlier processes; the reminder count, fire times and closing time live in
 * preferences under the PREF_ keys, which NotificationService reads and writes.
 */
package com.draviria.notifications;

import android.app.AlarmManager;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;

import com.draviria.Log.Log;
import com.draviria.events.EventManager;
import com.draviria.util.Constants;
import com.draviria.util.UserPreference;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

/**
 * Local notifications and timed events through the AlarmManager. An alarm broadcasts to the
 * game's alarm receiver (Constants.GAME_ALARM_RECEIVER_CLASS, or the receiver class given), which
 * hands notification alarms to the game's NotificationService.
 *
 * Limits handed on with each notification and applied when it fires: it is never set sooner than
 * minTime seconds; at most volume notifications are shown within throttleTime seconds; game
 * reminders stop after maxCount of them were shown since the game was last closed.
 */
public class GameNotificationManager {
	private static final String TAG = GameNotificationManager.class.getSimpleName();

	/**
	 * Intent extra keys read back by AlarmReceiver and NotificationService; alarms already pending
	 * still carry the old key if a value changes.
	 */
	public static final String EXTRA_ID = "ID";
	public static final String EXTRA_TYPE = "notificationType";
	public static final String EXTRA_TITLE = "notificationTitle";
	public static final String EXTRA_MESSAGE = "notificationString";
	public static final String EXTRA_SUB_TYPE = "notificationSubType";
	public static final String EXTRA_PAYLOAD = "notificationPayload";
	public static final String EXTRA_ICON = "notificationIcon";
	public static final String EXTRA_THROTTLE_TIME = "notificationThrottleTime";
	public static final String EXTRA_VOLUME = "notificationVolume";
	public static final String EXTRA_MAX_COUNT = "notificationMaxCount";
	public static final String EXTRA_SESSION_LENGTH = "sessionLength";
	public static final String EXTRA_CLOSE_MODE = "closeMode";
	public static final String EXTRA_SESSION_PARAMS = "sessionExtraParams";

	/**
	 * Preference keys shared with NotificationService, hence package-private.
	 */
	static final String PREF_REMINDER_IDS = "scheduled_reminder_ids";
	static final String PREF_REMINDER_COUNT = "game_reminder_count";
	static final String PREF_FIRE_TIMES = "notification_fire_times";
	static final String PREF_CLOSING_TIME = "game_closing_time";

	/**
	 * Request code for the session alarm; because ids are request codes, a notification scheduled
	 * with id -1 on the same receiver would replace it.
	 */
	private static final int SESSION_LENGTH_ALARM_ID = -1;
	/** The last alarm receiver that ran; used when the game has not named one in this process. */
	static String lastAlarmReceiverClass = null;
	/**
	 * In-process copy of the reminder ids, also used as the lock for every read-modify-write of
	 * them.
	 */
	private static final Set<Integer> reminderIds = new HashSet<Integer>();

	private Context context;
	private UserPreference preferences;

	public GameNotificationManager(Context context, UserPreference preferences) {
		this.context = context;
		this.preferences = preferences;
	}

	public void scheduleEvent(int id, NotificationType type, String title, String message, String subType, String payload,
			int delayInSec, int minTime, int throttleTime, int volume, int icon, int maxCount) {
		Intent intent = new Intent();
		intent.putExtra(EXTRA_ID, id);
		intent.putExtra(EXTRA_TYPE, type.getName());
		intent.putExtra(EXTRA_TITLE, title);
		intent.putExtra(EXTRA_MESSAGE, message);
		intent.putExtra(EXTRA_SUB_TYPE, subType);
		intent.putExtra(EXTRA_PAYLOAD, payload);
		intent.putExtra(EXTRA_ICON, icon);
		intent.putExtra(EXTRA_THROTTLE_TIME, throttleTime);
		intent.putExtra(EXTRA_VOLUME, volume);
		intent.putExtra(EXTRA_MAX_COUNT, maxCount);
		// Example: delayInSec 30 with minTime 600 gives 600; minTime is applied here, the other
		// limits only when the notification fires.
		int delay = Math.max(delayInSec, minTime);
		// Only these two types are remembered, so cancelAllNotifications leaves GAME_PLAY and
		// PUSH_NOTIFICATION alarms pending.
		if (type == NotificationType.GAME_REMINDER || type == NotificationType.LIMITED_TIME_GAME_REMINDER)
			rememberReminder(id);
		setAlarm(getAlarmReceiverClass(), id, delay, intent);
	}

	/**
	 * An alarm to the receiver with extras given as key, value, key, value...
	 */
	public void scheduleEvent(Class receiverClass, int id, int delayInSec, String[] extras) {
		// Sets no EXTRA_ID, EXTRA_TYPE or EXTRA_ICON; the receiver gets only the given string
		// extras.
		setAlarm(receiverClass.getName(), id, delayInSec, withExtras(new Intent(), extras));
	}

	public void scheduleEvent(String receiverClass, int id, int delayInSec, int icon, String[] extras) {
		Intent intent = withExtras(new Intent(), extras);
		intent.putExtra(EXTRA_ID, id);
		intent.putExtra(EXTRA_ICON, icon);
		setAlarm(receiverClass, id, delayInSec, intent);
	}

	/**
	 * Cancels the notification alarm with this id and removes the notification if it is shown.
	 */
	public void cancelEvent(int id) {
		// Must use the same receiver class the alarm was set with, since the PendingIntent is
		// matched by class and id; the shown notification is removed even when no alarm was
		// pending.
		String receiverClass = getAlarmReceiverClass();
		if (receiverClass != null)
			cancelAlarm(receiverClass, id);
		forgetReminder(id);
		getNotificationManager().cancel(id);
	}

	public void cancelEvent(Class receiverClass, int id) {
		cancelAlarm(receiverClass.getName(), id);
	}

	/**
	 * Cancels the pending reminders and removes every shown notification. Game-play alarms stay;
	 * they are cancelled one by one when their action changes.
	 */
	public void cancelAllNotifications() {
		String receiverClass = getAlarmReceiverClass();
		// Held across load, cancel and save so a reminder remembered meanwhile is not lost by the
		// reset below.
		synchronized (reminderIds) {
			for (Integer id : loadReminderIds()) {
				if (receiverClass != null)
					cancelAlarm(receiverClass, id);
			}
			saveReminderIds(new HashSet<Integer>());
		}
		getNotificationManager().cancelAll();
	}

	/**
	 * With a resume threshold the session counts as ended when the game is still not in front
	 * resumeThreshold seconds later, and the session length event is logged then (by the alarm
	 * receiver); without one it is logged now.
	 */
	public void scheduleSessionLengthEvent(int sessionLength, Constants.GAME_CLOSE_MODE mode, int sessionStartTime,
			int resumeThreshold, int icon, int maxCount, Map<String, String> extraParams) {
		// The enum constant's name in lower case is what the event logs.
		String closeMode = mode.toString().toLowerCase();
		// A zero or negative threshold means no wait; without preferences nothing is logged at
		// all.
		if (resumeThreshold <= 0) {
			if (preferences != null)
				EventManager.logSessionLengthEvent(context, sessionLength, closeMode, preferences, extraParams);
			return;
		}
		String receiverClass = getAlarmReceiverClass();
		if (receiverClass == null) {
			Log.e(TAG, "No alarm receiver; session length event dropped");
			return;
		}
		Intent intent = new Intent();
		intent.putExtra(EXTRA_SESSION_LENGTH, sessionLength);
		intent.putExtra(EXTRA_CLOSE_MODE, closeMode);
		if (extraParams != null)
			intent.putExtra(EXTRA_SESSION_PARAMS, new HashMap<String, String>(extraParams));
		// The fixed id means a newer session alarm replaces an older pending one, so only the
		// latest closing is logged.
		setAlarm(receiverClass, SESSION_LENGTH_ALARM_ID, resumeThreshold, intent);
	}

	/**
	 * Records when the game was closed; the count of reminders shown starts again from 0.
	 */
	public void setGameClosingTime(int closingTime) {
		if (preferences != null) {
			preferences.put(PREF_CLOSING_TIME, String.valueOf(closingTime));
			// NotificationService counts shown reminders in this key against maxCount.
			preferences.put(PREF_REMINDER_COUNT, "0");
		}
	}

	static String getAlarmReceiverClass() {
		// Null when the constant is unset and no receiver has run in this process yet; scheduling
		// then only logs an error.
		return Constants.GAME_ALARM_RECEIVER_CLASS != null ? Constants.GAME_ALARM_RECEIVER_CLASS : lastAlarmReceiverClass;
	}

	private static Intent withExtras(Intent intent, String[] extras) {
		if (extras != null) {
			// Pairs are read two at a time; with an odd length the last key is dropped, e.g.
			// {"a","1","b"} puts only a=1.
			for (int i = 0; i + 1 < extras.length; i += 2)
				intent.putExtra(extras[i], extras[i + 1]);
		}
		return intent;
	}

	private void setAlarm(String receiverClass, int id, int delayInSec, Intent intent) {
		if (receiverClass == null) {
			Log.e(TAG, "No alarm receiver; event " + id + " not scheduled");
			return;
		}
		// The request code id plus this explicit class identify the alarm; extras do not, so
		// FLAG_UPDATE_CURRENT swaps in the new extras.
		intent.setClassName(context, receiverClass);
		PendingIntent pendingIntent = PendingIntent.getBroadcast(context, id, intent,
				PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
		AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
		// The long multiply avoids int overflow: 3,000,000 s is 3,000,000,000 ms, past
		// Integer.MAX_VALUE. RTC_WAKEUP fires even while the device sleeps.
		alarmManager.set(AlarmManager.RTC_WAKEUP, System.currentTimeMillis() + delayInSec * 1000L, pendingIntent);
		Log.d(TAG, "Scheduled event " + id + " for " + receiverClass + " in " + delayInSec + " s");
	}

	private void cancelAlarm(String receiverClass, int id) {
		Intent intent = new Intent();
		intent.setClassName(context, receiverClass);
		// A bare intent with the same class and id matches the pending one, since extras are
		// ignored when matching; FLAG_NO_CREATE returns null when none is pending.
		PendingIntent pendingIntent = PendingIntent.getBroadcast(context, id, intent,
				PendingIntent.FLAG_NO_CREATE | PendingIntent.FLAG_IMMUTABLE);
		if (pendingIntent != null) {
			AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
			alarmManager.cancel(pendingIntent);
			pendingIntent.cancel();
		}
	}

	private NotificationManager getNotificationManager() {
		return (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
	}

	private void rememberReminder(int id) {
		// Loaded fresh each time so ids stored by earlier processes are kept when one is added.
		synchronized (reminderIds) {
			Set<Integer> ids = loadReminderIds();
			ids.add(id);
			saveReminderIds(ids);
		}
	}

	private void forgetReminder(int id) {
		synchronized (reminderIds) {
			Set<Integer> ids = loadReminderIds();
			if (ids.remove(id))
				saveReminderIds(ids);
		}
	}

	/**
	 * Reminder ids scheduled by this process and, with preferences, by earlier ones.
	 */
	private Set<Integer> loadReminderIds() {
		Set<Integer> ids = new HashSet<Integer>(reminderIds);
		if (preferences != null) {
			// Stored as a comma list such as "3,7"; an empty value splits into one empty string,
			// which the length check skips.
			for (String id : preferences.getString(PREF_REMINDER_IDS, "").split(",")) {
				if (id.length() > 0)
					ids.add(Integer.valueOf(id));
			}
		}
		return ids;
	}

	private void saveReminderIds(Set<Integer> ids) {
		// Callers hold the reminderIds lock; memory is updated even when there are no preferences
		// to persist to.
		reminderIds.clear();
		reminderIds.addAll(ids);
		if (preferences == null)
			return;
		StringBuilder text = new StringBuilder();
		for (Integer id : ids) {
			if (text.length() > 0)
				text.append(',');
			text.append(id);
		}
		preferences.put(PREF_REMINDER_IDS, text.toString());
	}
}
