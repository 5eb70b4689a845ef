/*
 * ORMLite row of daily_bonus_items: one day's reward, its type and its count. getResetDayCount
 * reads every row through AssetHelper to find how long the cycle is.
 */
package com.draviria.animaltown.db;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.misc.BaseDaoEnabled;
import com.j256.ormlite.table.DatabaseTable;
import com.draviria.animaltown.db.support.AssetHelper;

/**
 * The reward of one day of the daily bonus cycle (days 1, 2, ...).
 */
@DatabaseTable(tableName = "daily_bonus_items")
public class DailyBonusItem extends BaseDaoEnabled<DailyBonusItem, Integer> {

	@DatabaseField(columnName = "daily_bonus_item_id", id = true)
	public int id;

	/**
	 * The day of the cycle this reward is given on.
	 */
	@DatabaseField
	public int day;

	/**
	 * Returned as loaded by ORMLite, which may be an object with only its id.
	 */
	@DatabaseField(columnName = "reward_id", foreign = true)
	private GenericReward reward;

	@DatabaseField
	public int quantity;

	/**
	 * "resource" or "asset" (GenericReward.RewardType, without regard to case).
	 */
	@DatabaseField
	public String rewardType;

	public DailyBonusItem() {
	}

	public GenericReward getReward() {
		return reward;
	}

	/**
	 * The number of days in the cycle; after the last day the count starts again at day 1.
	 */
	public static int getResetDayCount() {
		// The cycle length is the largest day. Days 1 to 7 give 7, days 1, 2 and 5 give 5, and no
		// rows give 0.
		int days = 0;
		for (DailyBonusItem item : AssetHelper.getAllDailyBonusItems()) {
			days = Math.max(days, item.day);
		}
		return days;
	}
}
