/*
 * Join row linking an asset to a citizen in asset_citizens. When ORMLite loads the foreign fields,
 * it may set only their ids. Each getter then swaps in the full object from AssetHelper on first
 * access and keeps it.
 */
package com.draviria.animaltown.db;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.misc.BaseDaoEnabled;
import com.j256.ormlite.table.DatabaseTable;
import com.draviria.animaltown.db.support.AssetHelper;

/**
 * Links an asset to a citizen it produces.
 */
@DatabaseTable(tableName = "asset_citizens")
public class AssetCitizen extends BaseDaoEnabled<AssetCitizen, Integer> {

	@DatabaseField(columnName = "asset_citizen_id", id = true)
	public int id;

	@DatabaseField(columnName = "asset_id", foreign = true)
	private Asset asset;

	@DatabaseField(columnName = "citizen_id", foreign = true)
	private Citizen citizen;

	public AssetCitizen() {
	}

	public Asset getAsset() {
		// A null name shows that only the id was loaded. The looked-up object replaces the field,
		// so the lookup runs once.
		if (asset != null && asset.name == null) {
			asset = AssetHelper.getAsset(asset.id);
		}
		return asset;
	}

	public Citizen getCitizen() {
		// Same lazy swap for the citizen, using getName() to spot an object that has only its id.
		if (citizen != null && citizen.getName() == null) {
			citizen = AssetHelper.getCitizen(citizen.id);
		}
		return citizen;
	}
}
