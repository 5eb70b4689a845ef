/*
 * ORMLite row of asset_state_collectables, linking an asset state to a collectable and a count.
 * The collectable is completed from AssetHelper when read. The state is returned as loaded.
 */
package com.draviria.animaltown.db;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.misc.BaseDaoEnabled;
import com.j256.ormlite.table.DatabaseTable;
import com.draviria.animaltown.db.support.AssetHelper;

/**
 * A collectable given (quantity of it) when an asset state completes.
 */
@DatabaseTable(tableName = "asset_state_collectables")
public class AssetStateCollectable extends BaseDaoEnabled<AssetStateCollectable, Integer> {

	@DatabaseField(columnName = "asset_state_collectable_id", id = true)
	public int id;

	@DatabaseField(columnName = "asset_state_id", foreign = true)
	private AssetState assetState;

	@DatabaseField(columnName = "collectable_id", foreign = true)
	private Collectable collectable;

	@DatabaseField
	public int quantity;

	public AssetStateCollectable() {
	}

	public AssetState getAssetState() {
		// Returned as loaded, which may be an object with only its id.
		return assetState;
	}

	public Collectable getCollectable() {
		// Only an object with its id alone is looked up. If the lookup finds nothing, the partial
		// object is kept, so its id stays readable.
		if (collectable != null && collectable.name == null) {
			Collectable full = AssetHelper.getCollectableById(collectable.id);
			if (full != null) {
				collectable = full;
			}
		}
		return collectable;
	}

	public String getCollectableId() {
		// Reads the id without any lookup.
		return collectable == null ? null : collectable.id;
	}
}
