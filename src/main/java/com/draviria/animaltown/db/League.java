/*
 * Maps one row of the leagues table (id, name, maximum medal count) and looks leagues up through
 * AssetHelper.
 */
package com.draviria.animaltown.db;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;
import com.draviria.animaltown.db.support.AssetHelper;

import java.util.List;

@DatabaseTable(tableName = "leagues")
public class League extends VerifiableDaoEnabled<League, Integer> {

	@DatabaseField(columnName = "league_id", id = true)
    public int id;
	
	@DatabaseField(columnName = "name")
    public String name;
	
	@DatabaseField(columnName = "max_medal_count")
    public long maxMedalCount;
	
	public League() {
	}
	
	public League(int id, String name, long medalCnt) {
		this.id = id;
		this.name = name;
		this.maxMedalCount = medalCnt;
	}
	
	@Override
	public String getMD5HashString() {
		// Concatenates the fields without separators, so league 2 named Silver with 500 medals
		// gives "2Silver500".
		String s = "";
		s += id;
		s += name;
		s += maxMedalCount;
		return s;
	}
	
	public static List<League> getLeagueDetails() {
		return AssetHelper.getAllLeagues();
	}
	
	/**
	 * Looks the league up by its id passed as a string, and returns null when none matches.
	 */
	public static String getLeagueBasedOnId(int currentLeague) {
		String leagueName = null;
		League league = AssetHelper.getLeague("" + currentLeague);
		if(league != null) {
			leagueName = league.name;
		}
		return leagueName;
	}
	
}
