/*
 * ORMLite row of collectables. The getters fill in an empty name and MD5. throwAround builds a
 * doober whose 64x64 icon path comes from the COLLECTABLES directory and the id.
 */
package com.draviria.animaltown.db;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.misc.BaseDaoEnabled;
import com.j256.ormlite.table.DatabaseTable;
import com.draviria.acore.assets.GameAssetManager.TextureAsset;
import com.draviria.animaltown.Config;
import com.draviria.animaltown.ui.common.Doober;

/**
 * An item the player collects (legacy); the player holds at most maxCount of each.
 */
@DatabaseTable(tableName = "collectables")
public class Collectable extends BaseDaoEnabled<Collectable, String> {

	@DatabaseField(columnName = "collectable_id", id = true)
	public String id;

	@DatabaseField
	public String name;

	@DatabaseField(columnName = "max_count")
	public int maxCount;

	@DatabaseField
	public String imageZipMd5;

	public Collectable() {
	}

	public String getName() {
		// Falls back to the id when no name is stored.
		return name == null ? id : name;
	}

	public String getImageMd5() {
		// "" when no MD5 is stored.
		return imageZipMd5 == null ? "" : imageZipMd5;
	}

	/**
	 * A doober of this collectable for the given quantity, to be scattered around the actor that
	 * produced it; null for a non-positive quantity.
	 */
	public Doober throwAround(int quantity) {
		if (quantity <= 0) {
			return null;
		}
		// For example, id "c1" gives "<COLLECTABLES dir>/c1.png", a 64x64 region at 0,0.
		TextureAsset asset = TextureAsset.get(Config.ASSET_DIRECTORIES.get("COLLECTABLES") + "/" + id + ".png", 0, 0, 64, 64, false);
		return Doober.getDoober(asset, this, quantity);
	}
}
