/*
 * ORMLite row of asset_instance_costs. The asset and resource are plain id strings rather than
 * foreign objects, so no lookups are involved.
 */
package com.draviria.animaltown.db;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.misc.BaseDaoEnabled;
import com.j256.ormlite.table.DatabaseTable;

/**
 * Cost of the n-th instance of an asset; sent by the server and stored, not read by the client.
 */
@DatabaseTable(tableName = "asset_instance_costs")
public class AssetInstanceCost extends BaseDaoEnabled<AssetInstanceCost, Integer> {

	@DatabaseField(columnName = "asset_instance_cost_id", id = true)
	public int id;

	/**
	 * The asset's id as text, not a foreign object.
	 */
	@DatabaseField(columnName = "asset_id")
	public String assetId;

	/**
	 * Which instance of the asset this cost is for.
	 */
	@DatabaseField
	public int instance;

	/**
	 * The resource's id as text.
	 */
	@DatabaseField(columnName = "resource_id")
	public String resourceId;

	@DatabaseField
	public int quantity;

	public AssetInstanceCost() {
	}
}
