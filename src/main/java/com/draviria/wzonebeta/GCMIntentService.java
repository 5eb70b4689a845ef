/*
 * Handles Google Cloud Messaging callbacks, all gated by Config.GCM_ENABLED. A message becomes a
 * scheduled local notification while the game is paused, and an in-game social action when the
 * engine is running. A changed registration id is sent to the server and cached in user
 * preferences.
 */
package com.draviria.wzonebeta;

import android.content.Context;
import android.content.Intent;

import com.badlogic.gdx.Gdx;
import com.google.android.gcm.GCMBaseIntentService;
import com.draviria.acore.EventLogger;
import com.draviria.animaltown.Config;
import com.draviria.animaltown.KiwiGame;
import com.draviria.animaltown.backend.ServerApi;
import com.draviria.animaltown.db.FileDbHelper;
import com.draviria.animaltown.db.SocialNotification;
import com.draviria.animaltown.user.User;
import com.draviria.animaltown.util.Utility;

/**
 * IntentService responsible for handling GCM messages.
 */
public class GCMIntentService extends GCMBaseIntentService {
	/**
	 * The base class gets Config.GCM_PROJECT_ID as the sender id it registers for.
	 */
	public GCMIntentService() {
		super(Config.GCM_PROJECT_ID);
	}

	@Override
	public void onCreate() {
		// Takes the shared database helper under this class's key before the base service starts;
		// onDestroy releases that same key.
		FileDbHelper.getHelper(this, GCMIntentService.class);
		super.onCreate();
	}

	@Override
	public void onDestroy() {
		FileDbHelper.releaseHelper(GCMIntentService.class);
		super.onDestroy();
	}

	@Override
	protected void onMessage(Context context, Intent intent) {
		if (Config.GCM_ENABLED) {
			String message = intent.getStringExtra("notificationMessage");
			String title = intent.getStringExtra("notificationTitle");
			String id = intent.getStringExtra("ID");
			String notificationDelay = intent.getStringExtra("notificationDelay");
			String notificationSubType = intent.getStringExtra("notificationSubType");

			// Missing extras get defaults, so a message without a delay uses "2", which parseInt
			// turns into 2; a non-numeric delay throws NumberFormatException.
			notificationSubType = (notificationSubType != null) ? notificationSubType : "";
			notificationDelay = (notificationDelay != null) ? notificationDelay : "2";

			if(message == null || title == null)
				return;
			
			// Schedules only when the manager exists and the game is paused; the current epoch
			// time, cast to int, serves as the first argument.
			if (KiwiGame.atNotificationManager != null && KiwiGame.isPaused) {
					KiwiGame.atNotificationManager.schedulePushNotification((int)Utility.getCurrentEpochTime(), title, message, 
							notificationSubType, Integer.parseInt(notificationDelay));
			}
			
			if (Gdx.app != null) {
				EventLogger.GENERAL.debug("SOCIAL NOTIFICATION", "id. -"+id);
				EventLogger.GENERAL.debug("SOCIAL NOTIFICATION", "title. -"+title);
				EventLogger.GENERAL.debug("SOCIAL NOTIFICATION", "message. -"+message);
				// A null or empty id skips the in-game action, and a non-numeric id makes parseInt
				// throw.
				if(id != null && id.length() != 0)
					SocialNotification.inGameActionOnNotification(Integer.parseInt(id), title, message);
			}
		}
	}

	@Override
	protected void onError(Context context, String errorId) {
	}

	@Override
	protected boolean onRecoverableError(Context context, String errorId) {
		return super.onRecoverableError(context, errorId);
	}

	@Override
	protected void onRegistered(Context context, String regId) {
		if (Config.GCM_ENABLED) {
			String prevRegId = User.userPreferences.getString(Config.GCM_ID);
			// Runs only when the id changed and a user id exists; otherwise nothing is stored, so
			// a later callback tries again.
			if ((prevRegId == null || !prevRegId.equals(regId)) && User.getUserId() != null) {
				// sending the registration id to the server to be updated to user db
				ServerApi.sendRegistrationIdToServer(regId);
				// saving the registration id on device

				User.userPreferences.put(Config.GCM_ID,regId);
				EventLogger.GENERAL.debug("GCMRegister", "New  Registeration Id:" + regId);
			}
		}
	}

	@Override
	protected void onUnregistered(Context context, String regId) {

	}
}
