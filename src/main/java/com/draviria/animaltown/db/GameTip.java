/*
 * Stores loading-screen tips and picks one at random. AssetHelper supplies the tips of a type, and
 * getRandomTip returns the text of one of them.
 */
package com.draviria.animaltown.db;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.misc.BaseDaoEnabled;
import com.j256.ormlite.table.DatabaseTable;
import com.draviria.animaltown.db.support.AssetHelper;
import com.draviria.animaltown.util.Utility;

import java.util.List;

/**
 * A tip shown on the loading screen, for loading the own base or an enemy base.
 */
@DatabaseTable(tableName = "game_tips")
public class GameTip extends BaseDaoEnabled<GameTip, Integer> {

	public enum GameTipType {
		BASE, ENEMY
	}

	/**
	 * Name of the column that holds the type, for queries that filter tips by it.
	 */
	public static String TYPE_COLUMN = "type";

	@DatabaseField(columnName = "game_tip_id", id = true)
	public int id;

	@DatabaseField
	public String text;

	@DatabaseField
	public String type;

	public GameTip() {
	}

	/**
	 * A random tip of the type, or null when there is none.
	 */
	public static String getRandomTip(GameTipType type) {
		List<GameTip> tips = AssetHelper.getGameTips(type);
		// Checked before drawing, so an empty list never reaches the random call with a size of
		// zero.
		if (tips == null || tips.isEmpty()) {
			return null;
		}
		return tips.get(Utility.nextRandomInt(tips.size())).text;
	}
}
