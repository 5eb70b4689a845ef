/*
 * Counts collectable actions; the action column holds the name of a ResourceActivityTaskType. Most
 * actions add the change they report, while POSSESS instead tops progress up to the count the
 * player now holds.
 */
package com.draviria.animaltown.db.quests;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;
import com.draviria.animaltown.db.Collectable;
import com.draviria.animaltown.db.support.AssetHelper;
import com.draviria.animaltown.user.User;

/**
 * Counts collectables earned or spent, or the number held (POSSESS).
 */
@DatabaseTable(tableName = "collectable_activity_tasks")
public class CollectableActivityTask extends ActivityTask<CollectableActivityTask, Integer> {

	@DatabaseField(columnName = "collectable_activity_task_id", id = true)
	public int id;

	@DatabaseField(columnName = "collectable_id")
	public String collectableId;

	@DatabaseField
	public String action;

	public CollectableActivityTask() {
	}

	@Override
	public Object getTarget() {
		return AssetHelper.getCollectableById(collectableId);
	}

	@Override
	protected boolean matches(Object target, Object detail) {
		return target instanceof Collectable && sameId(((Collectable) target).id, collectableId)
				&& detail instanceof ResourceActivityTaskType && sameId(((ResourceActivityTaskType) detail).name(), action);
	}

	/**
	 * POSSESS counts up to the number now held rather than the change.
	 */
	@Override
	public void onAction(Object target, Object detail, int quantity) {
		if (matches(target, detail)) {
			if (detail == ResourceActivityTaskType.POSSESS) {
				// Example: holding 7 with progress at 4 adds 3, so progress then equals the count
				// held.
				quantity = User.getCollectableCount(collectableId) - getQuestTask().currentQuantity;
			}
			onFinish(quantity);
		}
	}
}
