/*
 * Wraps a GameNotificationManager and turns game events into scheduled local notifications,
 * checking the user's settings before each one. Each scheduling and cancel method does nothing
 * when no wrapped manager was given. registerGameClosed also keeps the session timing held in
 * static fields on KiwiGame. It adds the last session span to a running total, logs short spans,
 * and resets the totals when the game exits or crashes.
 */
package com.draviria.animaltown.notifications;

import com.draviria.Log.Log;
import com.draviria.acore.EventLogger;
import com.draviria.animaltown.Config;
import com.draviria.animaltown.KiwiGame;
import com.draviria.animaltown.db.DbResource;
import com.draviria.animaltown.db.GameParameter;
import com.draviria.animaltown.db.support.AssetHelper;
import com.draviria.animaltown.user.User;
import com.draviria.animaltown.user.UserGameSettings;
import com.draviria.animaltown.util.Utility;
import com.draviria.events.EventManager;
import com.draviria.notifications.GameNotificationManager;
import com.draviria.notifications.NotificationType;
import com.draviria.util.Constants;
import com.draviria.util.Utilities;

import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class AnimalTownNotificationManager {
	public static int GAME_PLAY_MULTIPLIER	= 1000 * 1000;
	private String notificationTitle	= Config.GAME_NAME;
	private String TAG	= AnimalTownNotificationManager.class.getName();
	private GameNotificationManager gameNotificationManager = null;
	/**
	 * Icon resource passed unchanged to every event this class schedules.
	 */
	private int notificationIcon;
	
	public AnimalTownNotificationManager(GameNotificationManager gNM, int notificationIcon) {
		this.gameNotificationManager = gNM;
		this.notificationIcon = notificationIcon;
	}
	
	/**
	 * Runs only with a wrapped manager and reminders enabled. It picks a random reminder, passing
	 * the previous notification id, and schedules it after the reminder's own delay in minutes. A
	 * delay of 5 gives 300 seconds, sent both as text and as the interval argument. The reminder
	 * id is parsed as an int to key the event, so a non-numeric id throws NumberFormatException.
	 */
	public void scheduleGameReminderAlarm(int prevNotificationId){
		if(gameNotificationManager != null)
    	{
			if (UserGameSettings.getReminderNotifications())
    		{
				GameReminderNotification notification =  AssetHelper.getRandomGameReminderNotification(prevNotificationId);
				if (notification != null)
				{
					Log.d(TAG, "Next reminder is : " + notification.notificationString);
					int intervalInMin = notification.notificationDelay;
					int notificationDelayInSec = intervalInMin * 60;
					Log.d(TAG, "Scheduling KiwiGame reminder alarm " + notificationDelayInSec);

					gameNotificationManager.scheduleEvent(Integer.parseInt(notification.id), NotificationType.GAME_REMINDER, notificationTitle, notification.notificationString, notificationDelayInSec + "",
							"", intervalInMin * 60, User.getNotificationsMinTime(), User.getNotificationsThrottleTime(), User.getNotificationsVolume(), notificationIcon, User.getGameReminderNotificationMaxCount());
				}
			}
    	}
	}
	/**
	 * Schedules each special reminder whose window holds the current server time, each after its
	 * own delay in minutes. The list is shuffled first, so scheduling order varies between calls.
	 * The start time is inclusive and the end time exclusive, so a reminder is skipped once server
	 * time equals its endTime.
	 */
	public void scheduleLimitedReminderAlarm(){
		if(gameNotificationManager != null)
    	{
			if(UserGameSettings.getReminderNotifications()){
				List<SpecialReminderNotification> notifications =  AssetHelper.getSpecialReminderNotifications();
				if (notifications != null) {
					Collections.shuffle(notifications);
					long currServerTime = Utility.getCurrentEpochTimeOnServer();

					for(SpecialReminderNotification notification : notifications) {
						if(currServerTime >= notification.getSpecialTime("startTime") && currServerTime < notification.getSpecialTime("endTime"))  {
							int notificationDelayInSec = notification.delay * 60;
                        	Log.d(TAG, "Scheduling Limited Time reminder alarm " + notificationDelayInSec);
                        	gameNotificationManager.scheduleEvent(Integer.parseInt(notification.id), NotificationType.LIMITED_TIME_GAME_REMINDER, notificationTitle,
                        			notification.description, notificationDelayInSec + "", "", notificationDelayInSec, User.getNotificationsMinTime(),
                        			User.getNotificationsThrottleTime(), User.getNotificationsVolume(), notificationIcon, User.getGameReminderNotificationMaxCount());
						}
					}
				}
			}
    	}
	}
	
	/**
	 * Gameplay notifications are gated by the harvest setting, not the reminder setting. The event
	 * type's name goes in the argument slot that reminders fill with their delay as text, and
	 * secondsRemaining is the delay.
	 */
	public void scheduleGamePlayNotification(String notificationString, NotificationEventType notificationEventType, String payLoad, int secondsRemaining, int uniqueKey){
		if(gameNotificationManager != null)
    	{
			if(UserGameSettings.getHarvestNotifications()){
				Log.d(TAG, "Scheduling Game Play Notification " + secondsRemaining);
				gameNotificationManager.scheduleEvent(uniqueKey, NotificationType.GAME_PLAY, notificationTitle, 
										notificationString, notificationEventType.getName(), payLoad, 
										secondsRemaining, User.getNotificationsMinTime(), User.getNotificationsThrottleTime(), 
										User.getNotificationsVolume(), notificationIcon, User.getGameReminderNotificationMaxCount());
			}
    	}
	}

	/**
	 * Cancels one scheduled event by the key it was scheduled with.
	 */
	public void cancelNotification(int uniqueKey){
		if(gameNotificationManager != null)
    		gameNotificationManager.cancelEvent(uniqueKey);
	}
	
	public void cancelAllNotifications() {
		if(gameNotificationManager != null)
			gameNotificationManager.cancelAllNotifications();
	}
	
	/**
	 * Stores the pause time, then, if a start time is set, adds pause minus start to the running
	 * total and clears the start. Only spans under 3600 are logged: start 1000 and pause 1600 adds
	 * and logs 600, while a span of 4000 is added but not logged. Because the start is cleared
	 * here or was already 0, the session start later passed on is always 0.
	 */
	public void registerGameClosed(Constants.GAME_CLOSE_MODE mode) {
		KiwiGame.sessionPauseTime = Utility.getCurrentEpochTimeOnServer();//Adding session primitive event
		Map<String, String> extraParams = new HashMap<String, String>();
		extraParams.put("level_xp", String.valueOf(User.getLevel(DbResource.Resource.XP)));
		if(KiwiGame.sessionStartTime != 0) {
			KiwiGame.sessionLengthCumulative += ((KiwiGame.sessionPauseTime - KiwiGame.sessionStartTime));
			if(KiwiGame.sessionPauseTime - KiwiGame.sessionStartTime < 3600L){
			    EventManager.logSessionPrimitiveLengthEvent(User.userPreferences, (int)(KiwiGame.sessionPauseTime - KiwiGame.sessionStartTime), User.getLevel(DbResource.Resource.XP), Utilities.toLowerCase(mode.toString()), extraParams);
			}
			KiwiGame.sessionStartTime = 0;
		}
		
		if(gameNotificationManager != null) {
			int sessionResumeThreshold = GameParameter.sessionResumeThreshold;
			// Except on EXIT, the resume threshold from game parameters is passed and the closing
			// time is stored. On EXIT the threshold is 0 and no closing time is stored.
			if(mode != Constants.GAME_CLOSE_MODE.EXIT) {
				gameNotificationManager.scheduleSessionLengthEvent((int)KiwiGame.sessionLengthCumulative, mode, (int)KiwiGame.sessionStartTime, sessionResumeThreshold , notificationIcon, User.getGameReminderNotificationMaxCount(), extraParams);
				gameNotificationManager.setGameClosingTime((int)System.currentTimeMillis());
			}
			else {
				gameNotificationManager.scheduleSessionLengthEvent((int)KiwiGame.sessionLengthCumulative, mode, (int)KiwiGame.sessionStartTime, 0, notificationIcon, User.getGameReminderNotificationMaxCount(), extraParams);
			}
		}
		// EXIT and CRASH end the run, so the running total and pause time go back to 0. Other
		// modes keep them for the next resume.
		if(mode == Constants.GAME_CLOSE_MODE.EXIT || mode == Constants.GAME_CLOSE_MODE.CRASH) {
			KiwiGame.sessionLengthCumulative = 0;
			KiwiGame.sessionPauseTime = 0;
		}
	}
	
	public void schedulePushNotification(int id, String title, String message, String subType, int delay) {
		// Requires a wrapped manager, push messaging enabled in Config and social notifications
		// on. Data travels as alternating key/value strings in one flat array, with the title also
		// sent as the payload. The outcome is logged either way.
		if(gameNotificationManager != null && Config.GCM_ENABLED && UserGameSettings.getSocialNotifications()) {
			com.draviria.acore.EventLogger.GENERAL.debug("GCMMessage", "Notification scheduled");
			gameNotificationManager.scheduleEvent(Constants.GAME_ALARM_RECEIVER_CLASS, id, delay, notificationIcon,
					new String[]{"notificationType", NotificationType.PUSH_NOTIFICATION.getName(),
					"notificationTitle", title, "notificationString", message,
					"notificationPayload", title, "notificationSubType", subType});
		}
		else {
			com.draviria.acore.EventLogger.GENERAL.debug("GCMMessage", "Notification not scheduled");
		}
	}
}
