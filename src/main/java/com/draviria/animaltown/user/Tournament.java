/*
 * An ORMLite table mapping with three int columns and plain getters.
 */
package com.draviria.animaltown.user;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

/**
 * The running alliance tournament (times in server epoch seconds); rows are only the target of
 * TournamentReward.
 */
@DatabaseTable(tableName = "tournaments")
public class Tournament {

	/**
	 * The primary key of the table, and the value other rows use to point at a tournament.
	 */
	@DatabaseField(columnName = "tournament_id", id = true)
	public int id;

	/**
	 * Int seconds, as are the other times here.
	 */
	@DatabaseField(columnName = "start_time")
	public int startTime;

	@DatabaseField(columnName = "end_time")
	public int endTime;

	public int getStartTime() {
		return startTime;
	}

	public int getEndTime() {
		return endTime;
	}
}
