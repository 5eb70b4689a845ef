/*
 * A widget task counts an action when the target's text matches widgetId and the detail is a
 * WidgetActivity whose name matches widgetActivity; otherwise it counts nothing.
 */
package com.draviria.animaltown.db.quests;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

/**
 * Counts the player using a widget (e.g. clicking a button), by the widget id's name.
 */
@DatabaseTable(tableName = "widget_activity_tasks")
public class WidgetActivityTask extends ActivityTask<WidgetActivityTask, Integer> {

	@DatabaseField(columnName = "widget_activity_task_id", id = true)
	public int id;

	@DatabaseField(columnName = "widget_id")
	public String widgetId;

	@DatabaseField(columnName = "widget_activity")
	public String widgetActivity;

	public WidgetActivityTask() {
	}

	@Override
	public Object getTarget() {
		return widgetId;
	}

	@Override
	protected boolean matches(Object target, Object detail) {
		// Any target object works as long as its toString gives the widget id; a null target never
		// matches.
		return target != null && sameId(target.toString(), widgetId)
				&& detail instanceof WidgetActivity && sameId(((WidgetActivity) detail).name(), widgetActivity);
	}
}
