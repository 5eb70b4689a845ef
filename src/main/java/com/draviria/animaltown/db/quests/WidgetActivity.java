/*
 * ResourceActivityTask's counterpart for widgets: WidgetActivityTask.matches compares this name
 * with the widget_activity column through sameId.
 */
package com.draviria.animaltown.db.quests;

/**
 * What the player does with a widget that a widget task counts.
 */
public enum WidgetActivity {
	CLICK
}
