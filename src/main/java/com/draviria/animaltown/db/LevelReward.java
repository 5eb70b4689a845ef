/*
 * Maps a row of level_rewards that ties a level to a GenericReward with a quantity; both links are
 * stored as foreign keys.
 */
package com.draviria.animaltown.db;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

@DatabaseTable(tableName = "level_rewards")
public class LevelReward extends VerifiableDaoEnabled<LevelReward, Integer> {

    @DatabaseField(columnName = "level_reward_id", id = true)
    public int id;

    @DatabaseField
    public int rewardType;  

    @DatabaseField(columnName = "level_id", foreign = true)
    private Level level;

    @DatabaseField(columnName = "reward_id", foreign = true)
    private GenericReward reward;

    @DatabaseField
    public int quantity;

    public LevelReward() {
    }

    /**
     * Package-private; rewardType is left at 0 here.
     */
    LevelReward(int id, Level level, GenericReward reward, int quantity) {
        this.id = id;
        this.level = level;
        this.reward = reward;
        this.quantity = quantity;
    }
    
    public void setLevel(Level level) {
    	this.level = level;
    }
    
    @Override
    public String getMD5HashString() {
    	// Reads level.id and reward.id, so both links must be set before hashing.
    	String result = "";
    	result += id;
    	result += level.id;
    	result += reward.id;
    	result += rewardType;
    	result += quantity;
    	return result;
    }

	public GenericReward getReward() {
		return reward;
	}
}
