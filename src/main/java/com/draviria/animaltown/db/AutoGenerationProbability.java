/*
 * ORMLite row of auto_generation_probabilities. Each row pairs an asset id, as plain text, with a
 * float weight.
 */
package com.draviria.animaltown.db;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.misc.BaseDaoEnabled;
import com.j256.ormlite.table.DatabaseTable;

/**
 * The weight with which an auto-generated asset (debris) is picked.
 */
@DatabaseTable(tableName = "auto_generation_probabilities")
public class AutoGenerationProbability extends BaseDaoEnabled<AutoGenerationProbability, Integer> {

	@DatabaseField(columnName = "auto_generation_probability_id", id = true)
	public int id;

	/**
	 * The asset's id as text, not a foreign object.
	 */
	@DatabaseField(columnName = "asset_id")
	public String assetId;

	/**
	 * The weight used when picking this asset.
	 */
	@DatabaseField
	public float probability;

	public AutoGenerationProbability() {
	}
}
