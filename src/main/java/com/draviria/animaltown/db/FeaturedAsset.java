/*
 * Maps one row of the featured_assets table through ORMLite, which fills the public id when it
 * reads the table.
 */
package com.draviria.animaltown.db;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.misc.BaseDaoEnabled;
import com.j256.ormlite.table.DatabaseTable;

/**
 * Game data the server sends and the client stores; no column besides the id is read.
 */
@DatabaseTable(tableName = "featured_assets")
public class FeaturedAsset extends BaseDaoEnabled<FeaturedAsset, Integer> {

	@DatabaseField(columnName = "featured_asset_id", id = true)
	public int id;

	/**
	 * ORMLite needs this no-argument constructor to build rows.
	 */
	public FeaturedAsset() {
	}
}
