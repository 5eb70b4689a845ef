/*
 * Matches a resource action against this row's resource and action columns, then passes the amount
 * on through onFinish. For POSSESS, the amount passed is the gap between what the player now holds
 * and the task's current progress, not the change itself.
 */
package com.draviria.animaltown.db.quests;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;
import com.draviria.animaltown.db.DbResource;
import com.draviria.animaltown.db.DbResource.Resource;
import com.draviria.animaltown.user.User;

/**
 * Counts a resource earned or spent, or the amount held (POSSESS).
 */
@DatabaseTable(tableName = "resource_activity_tasks")
public class ResourceActivityTask extends ActivityTask<ResourceActivityTask, Integer> {

	@DatabaseField(columnName = "resource_activity_task_id", id = true)
	public int id;

	@DatabaseField(columnName = "resource_id")
	public String resourceId;

	@DatabaseField
	public String action;

	public ResourceActivityTask() {
	}

	@Override
	public Object getTarget() {
		// The Resource that findByID resolves from resourceId.
		return DbResource.findByID(resourceId);
	}

	@Override
	protected boolean matches(Object target, Object detail) {
		// The target is compared by reference with the Resource that findByID resolves, and the
		// detail's enum name is compared with the action column through sameId.
		return target instanceof Resource && target == DbResource.findByID(resourceId)
				&& detail instanceof ResourceActivityTaskType && sameId(((ResourceActivityTaskType) detail).name(), action);
	}

	/**
	 * POSSESS counts up to the amount now held rather than the change.
	 */
	@Override
	public void onAction(Object target, Object detail, int quantity) {
		if (matches(target, detail)) {
			if (detail == ResourceActivityTaskType.POSSESS) {
				// Example: the player holds 250 and the task shows 100, so 150 is passed on. If
				// the amount held is below the progress, the value passed is negative.
				quantity = User.getResourceCount((Resource) target) - getQuestTask().currentQuantity;
			}
			onFinish(quantity);
		}
	}
}
