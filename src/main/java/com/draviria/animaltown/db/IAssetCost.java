/*
 * Lets code read a price's resource, base quantity and discounted quantity without caring which
 * table the price came from.
 */
package com.draviria.animaltown.db;

import com.draviria.animaltown.db.DbResource.Resource;

/**
 * A price in one resource, either asset-wide (AssetCost) or per state and level (AssetStateCost).
 */
public interface IAssetCost {

	Resource getResource();

	int getQuantity();

	/**
	 * The quantity after the asset's sale discount, while a sale runs.
	 */
	int getCostAfterAnyDiscount();
}
