/*
 * Android broadcast receiver that reads a status name from the alarm intent and reports it to the
 * server.
 */
package com.draviria.animaltown.notifications;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.draviria.Log.Log;
import com.draviria.animaltown.Config;
import com.draviria.animaltown.backend.ServerApi;
import com.draviria.animaltown.user.User;

/**
 * Tells the server the user's status (extra "status", a Config.UserStatus name) when the alarm
 * the game set goes off, e.g. OFFLINE a few seconds after the game exits.
 */
public class UserStatusAlarmReceiver extends BroadcastReceiver {
	private static final String TAG = UserStatusAlarmReceiver.class.getSimpleName();

	@Override
	public void onReceive(Context context, Intent intent) {
		String status = intent.getStringExtra("status");
		Log.d(TAG, "User status alarm: " + status);
		// Nothing is sent when the extra is missing or the user is not initialized. valueOf needs
		// the exact constant name, and any other text throws IllegalArgumentException.
		if (status != null && User.isUserInitialized())
			ServerApi.updateUserStatusOnServer(Config.UserStatus.valueOf(status));
	}
}
