/*
 * Matches a Resource target against its stored resource id and ignores the detail; notifyAction
 * passes the levels gained as the quantity.
 */
package com.draviria.animaltown.db.quests;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;
import com.draviria.animaltown.db.DbResource;
import com.draviria.animaltown.db.DbResource.Resource;

/**
 * Counts levels gained in a levelled resource (xp or medals).
 */
@DatabaseTable(tableName = "level_up_tasks")
public class LevelUpTask extends ActivityTask<LevelUpTask, Integer> {

	@DatabaseField(columnName = "level_up_task_id", id = true)
	public int id;

	@DatabaseField(columnName = "resource_id")
	public String resourceId;

	public LevelUpTask() {
	}

	@Override
	public Object getTarget() {
		return DbResource.findByID(resourceId);
	}

	@Override
	protected boolean matches(Object target, Object detail) {
		// findByID ignores case, so a stored "XP" still matches the XP constant.
		return target instanceof Resource && target == DbResource.findByID(resourceId);
	}

	public static void notifyAction(Resource resource, int levelsGained) {
		// A jump of two levels at once counts as 2.
		QuestTask.notifyAction(ActivityTaskType.LEVEL_UP, resource, null, levelsGained);
	}
}
