/*
 * Name and value row of asset_state_properties for one state and level. The value is stored as
 * text and parsed by its readers.
 */
package com.draviria.animaltown.db;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.misc.BaseDaoEnabled;
import com.j256.ormlite.table.DatabaseTable;

/**
 * A named property of an asset state at a level, e.g. health, range or activitytime.
 */
@DatabaseTable(tableName = "asset_state_properties")
public class AssetStateProperty extends BaseDaoEnabled<AssetStateProperty, Integer> {

	/**
	 * Column names, used when querying this table by column.
	 */
	public static String ASSET_STATE_COLUMN = "asset_state_id";
	public static String LEVEL_COLUMN = "level";

	@DatabaseField(columnName = "asset_state_property_id", id = true)
	public int id;

	@DatabaseField(columnName = "asset_state_id", foreign = true)
	public AssetState assetState;

	/**
	 * The level of the state this value applies to.
	 */
	@DatabaseField
	public int level;

	@DatabaseField
	public String name;

	@DatabaseField
	public String value;

	public AssetStateProperty() {
	}
}
