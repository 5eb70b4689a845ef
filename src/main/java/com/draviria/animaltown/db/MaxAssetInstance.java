/*
 * Holds one asset's instance cap and compares it with the count of that asset that UserAsset
 * reports for the player.
 */
package com.draviria.animaltown.db;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.misc.BaseDaoEnabled;
import com.j256.ormlite.table.DatabaseTable;
import com.draviria.animaltown.db.support.AssetHelper;
import com.draviria.animaltown.user.UserAsset;

/**
 * How many instances of an asset the player may own.
 */
@DatabaseTable(tableName = "max_asset_instances")
public class MaxAssetInstance extends BaseDaoEnabled<MaxAssetInstance, String> {

	@DatabaseField(columnName = "asset_id", id = true)
	public String assetId;

	@DatabaseField(columnName = "max_quantity")
	public int maxQuantity;

	public MaxAssetInstance() {
	}

	/**
	 * The limit of the asset, or null when it has none.
	 */
	public static MaxAssetInstance getInstances(String assetId) {
		return AssetHelper.getInstance(MaxAssetInstance.class, assetId);
	}

	public boolean isNextInstancePossible() {
		// The test is strictly below, so with a cap of 3 and 3 owned, no further instance is
		// possible.
		return UserAsset.getMultipleAssetCount(assetId) < maxQuantity;
	}

	public String getAssetId() {
		return assetId;
	}

	public int getMaxQuantity() {
		return maxQuantity;
	}
}
