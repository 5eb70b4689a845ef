/*
 * Routes each alarm broadcast the game's receiver gets. The subclass supplies the service class,
 * the preferences and whether the game is in front, and processIntent chooses between logging a
 * session, dropping a notification, or forwarding it to the service.
 */
package com.draviria.notifications;

import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.draviria.Log.Log;
import com.draviria.events.EventManager;
import com.draviria.util.UserPreference;

import java.util.Map;

/**
 * The game's alarm receiver extends this. A notification alarm goes to the game's notification
 * service unless the game is in front; a session alarm logs the session length unless the game
 * came back in the meantime.
 */
public abstract class AlarmReceiver extends BroadcastReceiver {
	private static final String TAG = AlarmReceiver.class.getSimpleName();

	@SuppressWarnings("unchecked")
	public void processIntent(Context context, Intent intent, Class<? extends Service> serviceClass, UserPreference preferences, boolean isForeground) {
		// Recorded before anything else so GameNotificationManager can still find a receiver class
		// when Constants.GAME_ALARM_RECEIVER_CLASS is null.
		GameNotificationManager.lastAlarmReceiverClass = getClass().getName();
		// Session alarms end here whether or not anything is logged, so they never reach the
		// service.
		if (intent.hasExtra(GameNotificationManager.EXTRA_SESSION_LENGTH)) {
			if (!isForeground && preferences != null) {
				EventManager.logSessionLengthEvent(context, intent.getIntExtra(GameNotificationManager.EXTRA_SESSION_LENGTH, 0),
						intent.getStringExtra(GameNotificationManager.EXTRA_CLOSE_MODE), preferences,
						(Map<String, String>) intent.getSerializableExtra(GameNotificationManager.EXTRA_SESSION_PARAMS));
			}
			return;
		}
		if (isForeground) {
			Log.d(TAG, "Game is in front; notification " + intent.getIntExtra(GameNotificationManager.EXTRA_ID, -1) + " not shown");
			return;
		}
		// The copy keeps every extra, including type and limits, and only retargets the intent to
		// the service class.
		Intent serviceIntent = new Intent(intent);
		serviceIntent.setClass(context, serviceClass);
		context.startService(serviceIntent);
	}
}
