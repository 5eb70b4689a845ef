/*
 * Maps a row of the levels table. getNextLevel and getRewards go through AssetHelper to reach the
 * following level and this level's rewards.
 */
package com.draviria.animaltown.db;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.misc.BaseDaoEnabled;
import com.j256.ormlite.table.DatabaseTable;
import com.draviria.animaltown.db.support.AssetHelper;

import java.util.Collection;

/**
 * A level of a levelled resource (XP or medals): reaching minQuantity of the resource gives the
 * level. maxHouseCount is read from the medal levels.
 */
@DatabaseTable(tableName = "levels")
public class Level extends BaseDaoEnabled<Level, Integer> {

	@DatabaseField(columnName = "level_id", id = true)
	public int id;

	@DatabaseField
	public String name;

	@DatabaseField
	public int level;

	/**
	 * Read as a foreign field, so only its id is relied on here.
	 */
	@DatabaseField(columnName = "resource_id", foreign = true)
	public DbResource resource;

	@DatabaseField(columnName = "min_quantity")
	public int minQuantity;

	@DatabaseField(columnName = "max_house_count")
	public int maxHouseCount;

	public Level() {
	}

	public Level getNextLevel() {
		// Looks up level + 1 of the same resource, so XP level 4 asks for XP level 5. The id is
		// turned into a Resource constant first because the lookup is keyed by the enum.
		return AssetHelper.getLevelObject(level + 1, DbResource.findByID(resource.id));
	}

	/**
	 * The rewards given on reaching this level; empty when it has none.
	 */
	public Collection<LevelReward> getRewards() {
		return AssetHelper.getLevelRewards(this);
	}
}
