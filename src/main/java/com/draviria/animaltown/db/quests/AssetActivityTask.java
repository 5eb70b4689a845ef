/*
 * Matches an action only when its target is an Asset and its detail an Activity, and both ids
 * equal the row's, ignoring case and surrounding blanks.
 */
package com.draviria.animaltown.db.quests;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;
import com.draviria.animaltown.db.Activity;
import com.draviria.animaltown.db.Asset;
import com.draviria.animaltown.db.support.AssetHelper;

/**
 * Counts an activity (build, train, collect, move, sell, ...) done on an asset, or its speed-up.
 */
@DatabaseTable(tableName = "asset_activity_tasks")
public class AssetActivityTask extends ActivityTask<AssetActivityTask, Integer> {

	@DatabaseField(columnName = "asset_activity_task_id", id = true)
	public int id;

	@DatabaseField(columnName = "asset_id")
	public String assetId;

	@DatabaseField(columnName = "activity_id")
	public String activityId;

	public AssetActivityTask() {
	}

	@Override
	public Object getTarget() {
		// The asset named by the row, looked up through AssetHelper.
		return AssetHelper.getAsset(assetId);
	}

	@Override
	protected boolean matches(Object target, Object detail) {
		// Any other kind of target or detail fails the instanceof checks, so actions meant for
		// other task kinds are ignored here.
		return target instanceof Asset && sameId(((Asset) target).id, assetId)
				&& detail instanceof Activity && sameId(((Activity) detail).id, activityId);
	}
}
