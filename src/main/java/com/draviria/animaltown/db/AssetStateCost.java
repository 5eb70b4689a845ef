/*
 * ORMLite row of asset_state_costs that implements IAssetCost. getCostAfterAnyDiscount finds the
 * asset behind the state through AssetHelper and passes it to applyDiscount. AssetCost also uses
 * applyDiscount, so both cost kinds follow one sale rule.
 */
package com.draviria.animaltown.db;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.misc.BaseDaoEnabled;
import com.j256.ormlite.table.DatabaseTable;
import com.draviria.animaltown.db.DbResource.Resource;
import com.draviria.animaltown.db.support.AssetHelper;
import com.draviria.animaltown.util.Utility;

/**
 * The price of reaching an asset state at a level, one row per resource.
 */
@DatabaseTable(tableName = "asset_state_costs")
public class AssetStateCost extends BaseDaoEnabled<AssetStateCost, Integer> implements IAssetCost {

	/**
	 * Column names, used when querying this table by column.
	 */
	public static String ASSET_STATE_COLUMN = "asset_state_id";
	public static String LEVEL_COLUMN = "level";

	@DatabaseField(columnName = "asset_state_cost_id", id = true)
	public int id;

	@DatabaseField(columnName = "asset_state_id", foreign = true)
	public AssetState assetState;

	@DatabaseField
	public int level;

	@DatabaseField(columnName = "resource_id", foreign = true)
	public DbResource resource;

	@DatabaseField
	public int quantity;

	public AssetStateCost() {
	}

	@Override
	public Resource getResource() {
		return DbResource.findByID(resource.id);
	}

	@Override
	public int getQuantity() {
		return quantity;
	}

	@Override
	public int getCostAfterAnyDiscount() {
		String assetId = null;
		if (assetState != null) {
			// The state is fetched again from AssetHelper to reach its asset. Without a state or
			// an asset there is no discount.
			AssetState state = AssetHelper.getAssetState(assetState.id);
			assetId = (state != null && state.asset != null) ? state.asset.id : null;
		}
		return applyDiscount(assetId, quantity);
	}

	/**
	 * While a sale runs (GameParameter.saleEndTime in the future) an asset's sale_discount percent
	 * is taken off; e.g. 200 at 25 percent gives 150.
	 */
	static int applyDiscount(String assetId, int quantity) {
		// There is no discount without an asset id or once the server time reaches saleEndTime;
		// equal times count as ended.
		if (assetId == null || GameParameter.saleEndTime <= Utility.getCurrentEpochTimeOnServer()) {
			return quantity;
		}
		Asset asset = AssetHelper.getAsset(assetId);
		if (asset == null || asset.saleDiscount <= 0) {
			return quantity;
		}
		// Integer maths with the multiplication first, so the result rounds down. For example, 199
		// at 25 percent gives 199 * 75 / 100 = 149.
		return quantity * (100 - asset.saleDiscount) / 100;
	}
}
