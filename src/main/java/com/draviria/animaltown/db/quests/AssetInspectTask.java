/*
 * Counts on the asset alone. The detail passed with the action is ignored, so any inspection of
 * that asset matches.
 */
package com.draviria.animaltown.db.quests;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;
import com.draviria.animaltown.db.Asset;
import com.draviria.animaltown.db.support.AssetHelper;

/**
 * Counts the player looking at an asset's details.
 */
@DatabaseTable(tableName = "asset_inspect_tasks")
public class AssetInspectTask extends ActivityTask<AssetInspectTask, Integer> {

	@DatabaseField(columnName = "asset_inspect_task_id", id = true)
	public int id;

	@DatabaseField(columnName = "asset_id")
	public String assetId;

	public AssetInspectTask() {
	}

	@Override
	public Object getTarget() {
		// Looked up through AssetHelper by the row's asset id.
		return AssetHelper.getAsset(assetId);
	}

	@Override
	protected boolean matches(Object target, Object detail) {
		return target instanceof Asset && sameId(((Asset) target).id, assetId);
	}
}
