/*
 * Matches an AssetState by its numeric id, together with a level passed as an Integer detail. The
 * static notifyAction helpers box the level and hand it to QuestTask.notifyAction under
 * ASSET_STATE or UPGRADE.
 */
package com.draviria.animaltown.db.quests;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;
import com.draviria.animaltown.db.AssetState;
import com.draviria.animaltown.db.support.AssetHelper;

/**
 * Counts an asset reaching a state at a level or above (e.g. a building finished at level 2).
 */
@DatabaseTable(tableName = "asset_state_tasks")
public class AssetStateTask extends ActivityTask<AssetStateTask, Integer> {

	@DatabaseField(columnName = "asset_state_task_id", id = true)
	public int id;

	@DatabaseField(columnName = "asset_state_id")
	public int assetStateId;

	@DatabaseField
	public int level;

	public AssetStateTask() {
	}

	@Override
	public Object getTarget() {
		AssetState state = AssetHelper.getAssetState(assetStateId);
		// Answers the asset that owns the state, or null when the state id is unknown.
		return state == null ? null : state.getAsset();
	}

	@Override
	protected boolean matches(Object target, Object detail) {
		// Example: with level 2 here, reaching level 3 matches and level 1 does not; a detail that
		// is not an Integer never matches.
		return target instanceof AssetState && ((AssetState) target).id == assetStateId
				&& detail instanceof Integer && (Integer) detail >= level;
	}

	/**
	 * Uses ASSET_STATE as the kind.
	 */
	public static void notifyAction(AssetState state, int level) {
		notifyAction(ActivityTaskType.ASSET_STATE, state, level);
	}

	/**
	 * type is ASSET_STATE, or UPGRADE for a level reached by research or upgrade.
	 */
	public static void notifyAction(ActivityTaskType type, AssetState state, int level) {
		QuestTask.notifyAction(type, state, Integer.valueOf(level));
	}
}
