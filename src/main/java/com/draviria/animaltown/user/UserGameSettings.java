/*
 * Keeps the music, sound and three notification switches in memory and stores them in User
 * preferences. initialize must run first: when no app creation time is stored it saves that time
 * and turns all five settings on, then loads them into SharedSettings and the static fields. Each
 * setter does nothing when the value is unchanged; otherwise it updates memory and the preference,
 * and the music and sound setters also resume or pause the sound manager.
 */
package com.draviria.animaltown.user;

import com.draviria.acore.config.SharedConfig;
import com.draviria.acore.config.SharedSettings;
import com.draviria.animaltown.Config;
import com.draviria.animaltown.util.Utility;

public class UserGameSettings {
	private static boolean isSocialNotificationsOn;
	private static boolean isHarvestNotificationsOn;
	private static boolean isReminderNotificationsOn;

	public static void initialize() {
		// The creation time serves as the first-run marker; once it is saved, the defaults are not
		// written again, so the player's choices persist.
		if (User.getPreference(Config.APP_CREATION_TIME) == null) {
			User.setPreference(Config.APP_CREATION_TIME, String.valueOf(Utility.getCurrentEpochTimeOnServer()));
			User.setPreference(Config.MUSIC_SETTING, true);
			User.setPreference(Config.SOUND_SETTING, true);
			User.setPreference("isSocialNotificationsOn", true);
			User.setPreference("isHarvestNotificationsOn", true);
			User.setPreference("isReminderNotificationsOn", true);
		}
		loadUserGameSettings();
	}

	private static void loadUserGameSettings() {
		SharedSettings.isMusicOn = User.getBooleanPreference(Config.MUSIC_SETTING);
		SharedSettings.isSoundOn = User.getBooleanPreference(Config.SOUND_SETTING);
		isSocialNotificationsOn = User.getBooleanPreference("isSocialNotificationsOn");
		isHarvestNotificationsOn = User.getBooleanPreference("isHarvestNotificationsOn");
		isReminderNotificationsOn = User.getBooleanPreference("isReminderNotificationsOn");
	}

	public static void setMusic(boolean value) {
		// The guard avoids repeated preference writes and repeated pause or resume calls.
		if(SharedSettings.isMusicOn != value) {
			SharedSettings.isMusicOn = value;
			User.setPreference(Config.MUSIC_SETTING, value);
			if(value)
				SharedConfig.soundManager.resumeBackgroundSound();
			else
				SharedConfig.soundManager.pauseBackgroundSound();
		}
	}

	public static void setSound(boolean value) {
		if(SharedSettings.isSoundOn != value) {
			SharedSettings.isSoundOn = value;
			User.setPreference(Config.SOUND_SETTING, value);
			// Sound covers both ambient and combat sounds, while music controls only the
			// background sound.
			if(value) {
				SharedConfig.soundManager.resumeAmbientSounds();		
				SharedConfig.soundManager.resumeCombatSounds();			
			}
			else {
				SharedConfig.soundManager.pauseAmbientSounds();	
				SharedConfig.soundManager.pauseCombatSounds();
			}
		}
	}
	
	public static void setSocialNotifications(boolean value) {
		if(isSocialNotificationsOn != value) {
			isSocialNotificationsOn = value;
			User.setPreference("isSocialNotificationsOn", value);
		}
	}
	
	public static void setHarvestNotifications(boolean value) {
		if(isHarvestNotificationsOn != value) {
			isHarvestNotificationsOn = value;
			User.setPreference("isHarvestNotificationsOn", value);
		}
	}
	
	public static void setReminderNotifications(boolean value) {
		if(isReminderNotificationsOn != value) {
			isReminderNotificationsOn = value;
			User.setPreference("isReminderNotificationsOn", value);
		}
	}

	public static boolean getMusic() {
		return SharedSettings.isMusicOn;
	}

	public static boolean getSound() {
		return SharedSettings.isSoundOn;
	}
	
	/**
	 * Returns false until initialize has loaded preferences, since the static field starts false.
	 */
	public static boolean getSocialNotifications() {
		return isSocialNotificationsOn;
	}
	
	public static boolean getHarvestNotifications() {
		return isHarvestNotificationsOn;
	}
	
	public static boolean getReminderNotifications() {
		return isReminderNotificationsOn;
	}
}
