/*
 * Describes a single reward as an id, a quantity and a numeric type code, and grants lists of such
 * rewards to the player. giveRewards adds resource rewards into a map the caller supplies. Asset
 * rewards are built, purchased, placed near a unit generator and saved one copy at a time, until
 * the next copy would pass the supply limit. The reward source is set for the length of the loop
 * and put back to NONE at the end.
 */
package com.draviria.animaltown.db;

import com.badlogic.gdx.utils.ObjectIntMap;
import com.j256.ormlite.field.DatabaseField;
import com.draviria.animaltown.actors.DraggableActor;
import com.draviria.animaltown.actors.UnitGenerator;
import com.draviria.animaltown.backend.BIEvents;
import com.draviria.animaltown.backend.ServerApi;
import com.draviria.animaltown.db.support.AssetHelper;
import com.draviria.animaltown.user.User;

import java.util.List;
import java.util.Map;

public class GenericReward {

	@DatabaseField(columnName = "reward_id", id = true)
	public String id;

	public int quantity;
	
	public int type;
	
	public GenericReward() {
		
	}

	public GenericReward(String resId, int quantity, int type) {
		this.id = resId;
		this.quantity = quantity;
		this.type = type;
	}

	
	public DbResource.Resource getResource() {
		return DbResource.findByID(id);
	}
	
	public enum RewardType {
		RESOURCE(0),
		ASSET(1),
		;
		
		int type;
		
		RewardType(int _val) {
			type = _val;
		}
		
		/**
		 * Matches the stored numeric code, so 1 gives ASSET; a code that no constant holds gives
		 * null.
		 */
		public static RewardType getRewardType(int val) {
			for (RewardType r : RewardType.values()) {
				if (r.type == val) {
					return r;
				}
			}
			return null;
		}
		
		public static int getRewardTypeIndex(RewardType type) {
			for (RewardType r : RewardType.values()) {
				if (r == type) {
					return r.type;
				}
			}
			return 0;
		}
		
		/**
		 * Matches the constant name ignoring case, so "asset" gives 1; an unknown name or null
		 * gives 0, the RESOURCE code.
		 */
		public static int getRewardTypeIndex(String type) {
			for (RewardType r : RewardType.values()) {
				if (r.toString().equalsIgnoreCase(type)) {
					return r.type;
				}
			}
			return 0;
		}
		
		/**
		 * Unlike the int overload, an unmatched name falls back to RESOURCE instead of null.
		 */
		public static RewardType getRewardType(String type) {
			for (RewardType r : RewardType.values()) {
				if (r.toString().equalsIgnoreCase(type)) {
					return r;
				}
			}
			return RewardType.RESOURCE;
		}
		
	}
	
    /**
     * Give rewards to player.
     *
     * @param rewardslist
     * @param rewardsResourceMap
     * @param assetRewards
     */
    public static void giveRewards(List<GenericReward> rewardslist, Map<DbResource.Resource, Integer> rewardsResourceMap, ObjectIntMap<Asset> assetRewards) {
    	giveRewards(rewardslist, rewardsResourceMap, assetRewards, BIEvents.RewardSource.NONE);
    }
	
    
    /**
     * Give rewards to player.
     *
     * @param rewardslist
     * @param rewardsResourceMap
     * @param assetRewards
     * @param source
     */
    public static void giveRewards(List<GenericReward> rewardslist, Map<DbResource.Resource, Integer> rewardsResourceMap, ObjectIntMap<Asset> assetRewards, BIEvents.RewardSource source) {
    	int currPopulation;
    	int addedPopulation;
    	BIEvents.setCurrentRewardSource(source);
    	//Maintain the supply and population rewards to avoid giving rewards higher than the limits.
    	currPopulation = User.getResourceCount(DbResource.Resource.SUPPLY);
    	addedPopulation = 0;
    	for (GenericReward r : rewardslist) {
    		// Zero and negative quantities are skipped, for assets as well as resources.
    		if (r.quantity <= 0)
    			continue;
    		switch (RewardType.getRewardType(r.type) ) {
    		case RESOURCE:
    			DbResource.Resource resourceId = r.getResource();
    			// Seeds the first entry for a resource with 0 so the unboxing below never meets
    			// null; two entries for one resource with 5 and 3 leave 8.
    			if (rewardsResourceMap.get(resourceId) == null) {
                    rewardsResourceMap.put(resourceId, 0);
    			}
                int currentcount = rewardsResourceMap.get(resourceId);
                rewardsResourceMap.put(resourceId, currentcount + r.quantity);
    			break;
    		case ASSET:
				// Trims the id on the reward object itself before the asset lookup.
				r.id = r.id.trim();
    			Asset asset = AssetHelper.getAsset(r.id);
    			// Records the full requested quantity even if the loop below stops early at the
    			// supply limit, and replaces any count that an earlier entry for the same asset
    			// left.
    			assetRewards.put(asset, r.quantity);
    			for (int i=0 ; i<r.quantity; i++) {
    				// Stops once one more copy would pass the limit. With 95 current supply, a
    				// limit of 100 and an asset worth 2, copies bring the sum to 97 and then 99; a
    				// third would reach 101, so only two are given.
    				if (asset.getIntProperty("supply") + addedPopulation + currPopulation > DbResource.Resource.SUPPLY.getMaxLimit()) {
    					break;
    				}
    				DraggableActor assetActor = asset.getActor();
    				assetActor.userAsset.setState(asset.getLastState());
    				assetActor.userAsset.userId = User.getUserId();
    				assetActor.setRewarded(true);
    				asset.completePurchase(assetActor, assetActor.userAsset.getStateActivityDuration());
    				addedPopulation += asset.getIntProperty("supply");
        			// Holds the supply added so far in this call, overwriting any SUPPLY amount
        			// summed from resource rewards.
        			rewardsResourceMap.put(DbResource.Resource.SUPPLY, addedPopulation);
                    assetActor.placeOn(UnitGenerator.findClosestUnitGenerationTileOnScreen(UnitGenerator.getAnyUnitGenerator()));
                    ServerApi.saveActorPosition(assetActor);
    			}
    			break;
    		}
		}
    	BIEvents.setCurrentRewardSource(BIEvents.RewardSource.NONE);
	}
}
