/*
 * Maps a row of special_reminder_notifications: an id, a description, a delay and a start/end
 * window. getSpecialTime picks one bound of the window by its field name.
 */
package com.draviria.animaltown.notifications;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.misc.BaseDaoEnabled;
import com.j256.ormlite.table.DatabaseTable;

/**
 * A limited-time reminder: scheduled delay minutes after the game closes, while the server time
 * (epoch seconds) is within [startTime, endTime). The id is numeric text.
 */
@DatabaseTable(tableName = "special_reminder_notifications")
public class SpecialReminderNotification extends BaseDaoEnabled<SpecialReminderNotification, String>{

	@DatabaseField(id = true, columnName = "special_reminder_notification_id")
	public String id;

	/**
	 * No columnName is given, so the column takes the field's name.
	 */
	@DatabaseField
	public String description;

	@DatabaseField
	public int delay;

	@DatabaseField(columnName = "start_time")
	public long startTime;

	@DatabaseField(columnName = "end_time")
	public long endTime;

	public SpecialReminderNotification() {

	}

	/**
	 * "startTime" or "endTime", in epoch seconds.
	 */
	public long getSpecialTime(String name) {
		// Only the exact strings "startTime" and "endTime" match. Any other text, and also null
		// (equals on a literal accepts null), throws IllegalArgumentException.
		if ("startTime".equals(name))
			return startTime;
		if ("endTime".equals(name))
			return endTime;
		throw new IllegalArgumentException("No special time " + name);
	}
}
