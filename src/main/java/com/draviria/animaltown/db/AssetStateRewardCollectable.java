/*
 * ORMLite row of asset_state_reward_collectables. reward_type decides whether reward_id names a
 * collectable or an asset. getReward resolves it through the matching AssetHelper lookup.
 */
package com.draviria.animaltown.db;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.misc.BaseDaoEnabled;
import com.j256.ormlite.table.DatabaseTable;
import com.draviria.animaltown.db.support.AssetHelper;
import com.draviria.animaltown.util.Utility;

/**
 * A chance reward of a completed asset state: a collectable or an asset, picked by probability
 * among the state's rows.
 */
@DatabaseTable(tableName = "asset_state_reward_collectables")
public class AssetStateRewardCollectable extends BaseDaoEnabled<AssetStateRewardCollectable, Integer> {

	/**
	 * COLLECTIBLE is spelled this way, so the stored text must be "collectible" in some case.
	 */
	public enum RewardType {
		COLLECTIBLE, ASSET
	}

	@DatabaseField(columnName = "asset_state_reward_collectable_id", id = true)
	public int id;

	@DatabaseField(columnName = "asset_state_id", foreign = true)
	private AssetState assetState;

	@DatabaseField(columnName = "reward_id")
	public String rewardId;

	@DatabaseField(columnName = "reward_type")
	public String rewardType;

	/**
	 * This row's weight, compared with the state's other rows.
	 */
	@DatabaseField
	public float probability;

	@DatabaseField
	public int quantity;

	public AssetStateRewardCollectable() {
	}

	public AssetState getAssetState() {
		return assetState;
	}

	public float getProbability() {
		return probability;
	}

	/**
	 * COLLECTIBLE or ASSET, from reward_type without regard to case; null when unknown.
	 */
	public RewardType getRewardType() {
		if (rewardType == null) {
			return null;
		}
		for (RewardType type : RewardType.values()) {
			// The stored text is trimmed and upper-cased, so " asset" gives ASSET.
			if (type.name().equals(Utility.toUpperCase(rewardType.trim()))) {
				return type;
			}
		}
		// Text that names neither constant gives null.
		return null;
	}

	/**
	 * The Collectable or the Asset the reward id names, by reward type.
	 */
	public Object getReward() {
		// An unknown or missing type gives null, so no lookup runs.
		RewardType type = getRewardType();
		if (type == RewardType.COLLECTIBLE) {
			return AssetHelper.getCollectableById(rewardId);
		} else if (type == RewardType.ASSET) {
			return AssetHelper.getAsset(rewardId);
		}
		return null;
	}
}
