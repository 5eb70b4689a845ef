/*
 * Maps one tournament_rewards row, which ties a tournament and a league to the reward, its type
 * and its count for an alliance finishing position. With ORMLite's default handling of foreign
 * fields, the tournament, league and reward objects carry only their ids until they are refreshed.
 */
package com.draviria.animaltown.db;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.misc.BaseDaoEnabled;
import com.j256.ormlite.table.DatabaseTable;
import com.draviria.animaltown.user.Tournament;

@DatabaseTable(tableName = "tournament_rewards")
public class TournamentReward extends BaseDaoEnabled<TournamentReward, Integer>{

	@DatabaseField(columnName="tournament_reward_id", id=true)
	public int id;
	
	@DatabaseField(columnName="tournament_id", foreign=true)
	public Tournament tournament;
	
	@DatabaseField(columnName="league_id", foreign=true)
	public League league;
	
	@DatabaseField(columnName="alliance_position")
	public int alliancePosition;
	
	@DatabaseField(columnName="reward_id", foreign=true)
	public GenericReward reward;
	
	@DatabaseField(columnName="reward_type")
	public String rewardType;
	
	@DatabaseField(columnName="reward_count")
	public int rewardCount;

}
