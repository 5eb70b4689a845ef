/*
 * Base price of an asset, one row per resource in asset_costs. It implements IAssetCost, so
 * callers can treat it like a state cost. The discount comes from AssetStateCost.applyDiscount,
 * keyed by the asset's id.
 */
package com.draviria.animaltown.db;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.misc.BaseDaoEnabled;
import com.j256.ormlite.table.DatabaseTable;
import com.draviria.animaltown.db.DbResource.Resource;

@DatabaseTable(tableName = "asset_costs")
public class AssetCost extends BaseDaoEnabled<AssetCost, Integer> implements IAssetCost {

	@DatabaseField(columnName = "asset_cost_id", id = true)
	public int id;

	@DatabaseField(columnName = "asset_id", foreign = true)
	public Asset asset;

	@DatabaseField(columnName = "resource_id", foreign = true)
	public DbResource resource;

	@DatabaseField
	public int quantity;

	public AssetCost() {
	}

	@Override
	public Resource getResource() {
		// Turns the foreign row's id into the Resource enum; resource must not be null.
		return DbResource.findByID(resource.id);
	}

	@Override
	public int getQuantity() {
		return quantity;
	}

	@Override
	public int getCostAfterAnyDiscount() {
		// A missing asset means no discount and the full quantity.
		return AssetStateCost.applyDiscount(asset == null ? null : asset.id, quantity);
	}
}
