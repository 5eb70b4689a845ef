/*
 * Maps one row of the more_games table through ORMLite, which fills the public id when it reads
 * the table.
 */
package com.draviria.animaltown.db;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.misc.BaseDaoEnabled;
import com.j256.ormlite.table.DatabaseTable;

/**
 * Game data the server sends and the client stores; no column besides the id is read.
 */
@DatabaseTable(tableName = "more_games")
public class MoreGame extends BaseDaoEnabled<MoreGame, Integer> {

	@DatabaseField(columnName = "more_game_id", id = true)
	public int id;

	/**
	 * ORMLite needs this no-argument constructor to build rows.
	 */
	public MoreGame() {
	}
}
