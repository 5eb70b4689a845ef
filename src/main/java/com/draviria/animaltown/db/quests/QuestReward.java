/*
 * Rows are read per quest by AssetHelper.getQuestRewards and turned into GenericReward objects by
 * Quest.complete, which pays them out.
 */
package com.draviria.animaltown.db.quests;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.misc.BaseDaoEnabled;
import com.j256.ormlite.table.DatabaseTable;
import com.draviria.animaltown.db.GenericReward;

/**
 * A reward of a completed quest: quantity of the resource or asset the reward id names;
 * rewardType is a GenericReward.RewardType code (0 resource, 1 asset).
 */
@DatabaseTable(tableName = "quest_rewards")
public class QuestReward extends BaseDaoEnabled<QuestReward, Integer> {

	public static String QUEST_COLUMN = "quest_id";

	@DatabaseField(columnName = "quest_reward_id", id = true)
	public int id;

	@DatabaseField(columnName = "quest_id", foreign = true)
	public Quest quest;

	/**
	 * A foreign field; Quest.complete reads only its id from it, together with quantity and
	 * rewardType.
	 */
	@DatabaseField(columnName = "reward_id", foreign = true)
	private GenericReward reward;

	@DatabaseField
	public int rewardType;

	@DatabaseField
	public int quantity;

	public QuestReward() {
	}

	public GenericReward getReward() {
		return reward;
	}
}
