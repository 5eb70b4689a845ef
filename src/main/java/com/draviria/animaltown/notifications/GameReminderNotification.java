/*
 * Maps a row of game_reminder_notifications, with a text and a delay under a string id. It only
 * holds data and schedules nothing itself.
 */
package com.draviria.animaltown.notifications;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.misc.BaseDaoEnabled;
import com.j256.ormlite.table.DatabaseTable;

/**
 * A reminder shown when the game has not been played for notificationDelay minutes. The id is
 * numeric text; it is also the notification's id.
 */
@DatabaseTable(tableName = "game_reminder_notifications")
public class GameReminderNotification extends BaseDaoEnabled<GameReminderNotification, String>{

	/**
	 * The primary key is a String, which is why the DAO's id type parameter is String.
	 */
	@DatabaseField(id = true, columnName = "game_reminder_notification_id")
	public String id;

	@DatabaseField(columnName = "notification_string")
	public String notificationString;

	/**
	 * Stored as a plain int column, with no conversion applied here.
	 */
	@DatabaseField(columnName = "notification_delay")
	public int notificationDelay;

	public GameReminderNotification() {

	}
}
