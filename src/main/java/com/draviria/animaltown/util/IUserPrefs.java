/*
 * Each constant names one per-quest preference, and the key joins the constant's name with the
 * quest id, so one constant stores a separate value for every quest.
 */
package com.draviria.animaltown.util;

import com.draviria.animaltown.user.User;

/**
 * Per-quest values kept in the player's preferences, under "<lower-case name>_<quest id>".
 */
public enum IUserPrefs {
	QUEST_EXPIRY_RESTORED,
	QUEST_PRE_ACTIVATE_TIME,
	QUEST_EXPIRY_USER_TAPPED_TIME;

	/**
	 * E.g. QUEST_PRE_ACTIVATE_TIME with quest q7 gives "quest_pre_activate_time_q7".
	 */
	private String getKey(String questId) {
		return Utility.toLowerCase(name()) + "_" + questId;
	}

	public void setPrefsValue(String questId, String value) {
		User.setPreference(getKey(questId), value);
	}

	/**
	 * Stored as a Boolean object, unlike the String overload.
	 */
	public void setPrefsValue(String questId, boolean value) {
		User.setPreference(getKey(questId), Boolean.valueOf(value));
	}

	public String getPrefsValue(String questId, String defValue) {
		return User.getPreference(getKey(questId), defValue);
	}
}
