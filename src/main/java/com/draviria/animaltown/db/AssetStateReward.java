/*
 * ORMLite row of asset_state_rewards: one resource and a count for a state at a level. The
 * resource is mapped to the Resource enum when read.
 */
package com.draviria.animaltown.db;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.misc.BaseDaoEnabled;
import com.j256.ormlite.table.DatabaseTable;
import com.draviria.animaltown.db.DbResource.Resource;

/**
 * Resources given when an asset state at a level completes (e.g. the xp of a finished build).
 */
@DatabaseTable(tableName = "asset_state_rewards")
public class AssetStateReward extends BaseDaoEnabled<AssetStateReward, Integer> {

	@DatabaseField(columnName = "asset_state_reward_id", id = true)
	public int id;

	@DatabaseField(columnName = "asset_state_id", foreign = true)
	public AssetState assetState;

	/**
	 * The level of the state that gives this reward.
	 */
	@DatabaseField
	public int level;

	@DatabaseField(columnName = "resource_id", foreign = true)
	public DbResource resource;

	@DatabaseField
	public int quantity;

	public AssetStateReward() {
	}

	public Resource getResource() {
		// Maps the foreign row's id to the Resource enum; resource must not be null.
		return DbResource.findByID(resource.id);
	}
}
