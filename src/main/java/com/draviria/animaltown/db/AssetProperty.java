/*
 * Name and value row of asset_properties, attached to an asset. The asset may be loaded with only
 * its id and is completed through AssetHelper on first access.
 */
package com.draviria.animaltown.db;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.misc.BaseDaoEnabled;
import com.j256.ormlite.table.DatabaseTable;
import com.draviria.animaltown.db.support.AssetHelper;

/**
 * A named property of an asset, e.g. trainingcenter, supply or hidden.
 */
@DatabaseTable(tableName = "asset_properties")
public class AssetProperty extends BaseDaoEnabled<AssetProperty, Integer> {

	/**
	 * Column names, used when querying this table by column.
	 */
	public static String ASSET_COLUMN = "asset_id";
	public static String NAME_COLUMN = "name";
	public static String VALUE_COLUMN = "value";

	@DatabaseField(columnName = "asset_property_id", id = true)
	public int id;

	@DatabaseField(columnName = "asset_id", foreign = true)
	private Asset asset;

	@DatabaseField
	public String name;

	/**
	 * Kept as text; any parsing is left to callers.
	 */
	@DatabaseField
	public String value;

	public AssetProperty() {
	}

	public Asset getAsset() {
		// A null name shows that only the id was loaded. The cached asset replaces it once and is
		// kept.
		if (asset != null && asset.name == null) {
			asset = AssetHelper.getAsset(asset.id);
		}
		return asset;
	}
}
