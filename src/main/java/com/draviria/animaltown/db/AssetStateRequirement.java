/*
 * ORMLite row of asset_state_requirements. getDependsOnState looks up the full state through
 * AssetHelper, while getAssetState returns the state as loaded.
 */
package com.draviria.animaltown.db;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.misc.BaseDaoEnabled;
import com.j256.ormlite.table.DatabaseTable;
import com.draviria.animaltown.db.support.AssetHelper;

/**
 * An asset state at a level needs the player to own an asset in dependsOnState (or later) at
 * dependsonLevel or higher.
 */
@DatabaseTable(tableName = "asset_state_requirements")
public class AssetStateRequirement extends BaseDaoEnabled<AssetStateRequirement, Integer> {

	@DatabaseField(columnName = "asset_state_requirement_id", id = true)
	public int id;

	@DatabaseField(columnName = "asset_state_id", foreign = true)
	private AssetState assetState;

	@DatabaseField
	public int level;

	@DatabaseField(columnName = "depends_on_state_id", foreign = true)
	private AssetState dependsOnState;

	/**
	 * The lowest level that satisfies the requirement.
	 */
	@DatabaseField(columnName = "depends_on_level")
	public int dependsonLevel;

	/**
	 * Text describing the requirement.
	 */
	@DatabaseField
	public String description;

	public AssetStateRequirement() {
	}

	public AssetState getAssetState() {
		// Returned as loaded, which may be an object with only its id.
		return assetState;
	}

	public AssetState getDependsOnState() {
		// Looks the state up again on every call and does not keep the result.
		return dependsOnState == null ? null : AssetHelper.getAssetState(dependsOnState.id);
	}
}
