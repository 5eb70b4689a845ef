/*
 * Maps each notification kind to the lower-case string carried in intent extras.
 */
package com.draviria.notifications;

public enum NotificationType {
	GAME_PLAY("game_play"),
	GAME_REMINDER("game_reminder"),
	LIMITED_TIME_GAME_REMINDER("limited_time_game_reminder"),
	PUSH_NOTIFICATION("push_notification");

	private final String name;

	private NotificationType(String name) {
		this.name = name;
	}

	public String getName() {
		return name;
	}

	/**
	 * The type with this name, or null.
	 */
	public static NotificationType fromName(String name) {
		// Exact, case-sensitive match; a null name gives null.
		for (NotificationType type : values()) {
			if (type.name.equals(name))
				return type;
		}
		return null;
	}
}
