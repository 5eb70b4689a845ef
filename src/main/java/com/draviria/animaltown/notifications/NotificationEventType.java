/*
 * Fixed set of game-play notification kinds, each carrying the lowercase text form that the
 * scheduler receives.
 */
package com.draviria.animaltown.notifications;

/**
 * What a game-play notification is about; its name is sent as the notification's sub type.
 */
public enum NotificationEventType {
	ASSET_ACTIVITY("asset_activity"),
	ASSET_STATE("asset_state"),
	CATEGORY_ACTIVITY("category_activity"),
	CATEGORY_STATE("category_state"),
	HELPER_ACTIVITY("helper_activity");

	/**
	 * Kept apart from name(): getName gives "asset_state", while name() gives "ASSET_STATE".
	 */
	private final String name;

	private NotificationEventType(String name) {
		this.name = name;
	}

	public String getName() {
		return name;
	}
}
