/*
 * Keeps three time and counter values with their getters and setters. It also keeps a transient
 * list of the cycle's bonus items, which initializeDailyBonusItems loads from AssetHelper.
 * getDailyBonusItemOfDay searches that list by day number.
 */
package com.draviria.animaltown.user;

import com.draviria.animaltown.db.DailyBonusItem;
import com.draviria.animaltown.db.support.AssetHelper;

import java.util.ArrayList;
import java.util.List;

/**
 * The user's daily bonus state (times in server epoch seconds) and the bonus of each day of the
 * cycle, in day order.
 */
public class UserDailyBonus {

	private long lastAppPlayedTime;
	private long lastBonusShowedTime;
	private int retentionDayCount;
	/**
	 * Transient, so it is not part of the serialized data; it stays empty until
	 * initializeDailyBonusItems is called.
	 */
	public transient List<DailyBonusItem> rewards = new ArrayList<DailyBonusItem>();

	public long getLastAppPlayedTime() {
		return lastAppPlayedTime;
	}

	public void setLastAppPlayedTime(long lastAppPlayedTime) {
		this.lastAppPlayedTime = lastAppPlayedTime;
	}

	public long getLastBonusShowedTime() {
		return lastBonusShowedTime;
	}

	public void setLastBonusShowedTime(long lastBonusShowedTime) {
		this.lastBonusShowedTime = lastBonusShowedTime;
	}

	/**
	 * A getter, though its name lacks the get prefix.
	 */
	public int retentionDayCount() {
		return retentionDayCount;
	}

	public void setRetentionDayCount(int retentionDayCount) {
		this.retentionDayCount = retentionDayCount;
	}

	public void initializeDailyBonusItems() {
		// Replaces the whole list; if AssetHelper returns null, lookups then find nothing.
		rewards = AssetHelper.getAllDailyBonusItems();
	}

	/**
	 * Returns null for a day without a bonus.
	 */
	public DailyBonusItem getDailyBonusItemOfDay(int day) {
		// A null list is treated like an empty one.
		if (rewards != null) {
			for (DailyBonusItem item : rewards) {
				// A linear search that returns the first item for the day, so a duplicate day
				// hides any later item.
				if (item.day == day) {
					return item;
				}
			}
		}
		return null;
	}
}
