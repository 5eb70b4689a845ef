/*
 * Builds analytics query-string fragments and metrics events that go out with server actions. Two
 * static fields carry context between calls: a caller sets the reward or delete source first, and
 * purchaseBIPayload and deleteBIPayload read it later. Most builders return "&key=value" text in
 * lower case, ready to append to a request query. The map helpers instead join "a:b:c" entries
 * with commas and cut off the trailing comma. logLoadTime measures load duration and puts it in a
 * different numeric slot of EventManager.logMetricsEvent depending on launch type and mode.
 */
package com.draviria.animaltown.backend;

import com.draviria.animaltown.Config;
import com.draviria.animaltown.KiwiGame;
import com.draviria.animaltown.LoadingScreen;
import com.draviria.animaltown.actors.ResearchCenter;
import com.draviria.animaltown.actors.UnitGenerator;
import com.draviria.animaltown.db.Asset;
import com.draviria.animaltown.db.DbResource;
import com.draviria.animaltown.user.User;
import com.draviria.animaltown.user.UserAsset;
import com.draviria.animaltown.util.Utility;
import com.draviria.events.EventManager;
import com.draviria.util.ServerResponseData;

import java.util.HashMap;
import java.util.Map;

public class BIEvents {
	public static enum SpeedUpType {
		CONSTRUCT,
		UPGRADE,
		RESEARCH,
		TRAIN
	}
	
	public static enum RewardSource {
		NONE,
		LEVELUP,
		QUEST,
		TOURNAMENT,
		ALLIANCE,
		DAILYBONUS
	}
	
	public static enum DeleteSource {
		LOST,
		CANCEL_TRAIN,
		ALLIANCE
	}
	
	/**
	 * Shared context read by purchaseBIPayload and deleteBIPayload. Nothing shown resets these
	 * fields, so a value set for one action stays until the next setter call.
	 */
	private static RewardSource currentRewardSource = RewardSource.NONE;
	private static DeleteSource currentDeleteSource = DeleteSource.LOST;

	public static RewardSource getCurrentRewardSource() {
		return currentRewardSource;
	}


	public static void setCurrentRewardSource(RewardSource currentRewardSource) {
		BIEvents.currentRewardSource = currentRewardSource;
	}
	
	public static DeleteSource getCurrentDeleteSource() {
		return currentDeleteSource;
	}
	
	public static void setCurrentDeleteSource(DeleteSource currentDeleteSource) {
		BIEvents.currentDeleteSource = currentDeleteSource;
	}

	public static void logLoadTime(){
		// Elapsed seconds: the millisecond clock is divided by 1000 and cast to int before
		// loadStartTime is subtracted, so loadStartTime must also be in whole seconds.
		int gameLoadTime = (int) (System.currentTimeMillis() /1000) - LoadingScreen.loadStartTime;
		// Each branch puts gameLoadTime in a different positional argument of logMetricsEvent and
		// -1 in the unused slots. A fresh launch fills the fourth slot, base mode the sixth, and
		// enemy mode for a non-faction user the fifth. An enemy-faction user reports the time
		// through the extra payload map instead.
		if(KiwiGame.isFreshLaunch()){
			EventManager.logMetricsEvent(-1, new ServerResponseData(), 0, gameLoadTime, -1 , -1 , -1);
		}
		if(!KiwiGame.isFreshLaunch() ){
			if(Config.isBaseMode()){
				EventManager.logMetricsEvent(-1, new ServerResponseData(), 0,   -1, -1, gameLoadTime, -1);
			}
			if(Config.isEnemyMode() && !User.isEnemyFactionUser()){
				EventManager.logMetricsEvent(-1, new ServerResponseData(), 0,   -1, gameLoadTime,-1, -1);
			}
			if(Config.isEnemyMode() && User.isEnemyFactionUser()){
				EventManager.logMetricsEvent(-1, new ServerResponseData(), 0,   -1, -1, -1 ,-1, appMetricsPayload(gameLoadTime));
			}
		}


	}

	public static HashMap<String, String> appLoadCompletePayload(){
		HashMap<String, String> extraparams = new HashMap<String, String>();
		extraparams.put("location",Config.isBaseMode()?"home":"enemy");
		// isLocationSwitch true means the load came from switching location, so launch is reported
		// as "false".
		extraparams.put("launch", KiwiGame.isLocationSwitch?"false":"true");
		extraparams.put("device_details", User.userPreferences.getDeviceModel());
		extraparams.put("faction",User.isEnemyFactionUser()?"true":"false");
		return extraparams;
	}
	public static HashMap<String, String> appMetricsPayload(int time){
		HashMap<String, String> extraparams = new HashMap<String, String>();
		// Only base mode adds the key; otherwise the returned map is empty.
		if(Config.isBaseMode()){
			extraparams.put("no_static_diff_load_time", ""+time);
		}
		return extraparams;
	}

	/**
	 * Maps the asset's state to a speed-up category. A first state means the asset is still being
	 * created, giving TRAIN for units and CONSTRUCT otherwise. Later states give RESEARCH for meta
	 * assets and UPGRADE otherwise. E.g. a unit in its first state yields "&speedup_type=train". A
	 * null state yields the empty string.
	 */
	public static String speedUpBIPayload(UserAsset userAsset) {
		String payload = "";
		if (userAsset.getState() != null) {
			payload += "&speedup_type=";
			if (userAsset.getState().isFirstState()) {
				//Construct or train
				if (userAsset.getAsset().isUnit())
					payload += BIEvents.SpeedUpType.TRAIN.toString();
				else
					payload += BIEvents.SpeedUpType.CONSTRUCT.toString();
			} else {
				//Upgrade or research
				if (userAsset.isMetaAsset())
					payload += BIEvents.SpeedUpType.RESEARCH.toString();
				else
					payload += BIEvents.SpeedUpType.UPGRADE.toString();
			}
		}
		return Utility.toLowerCase(payload);
	}
	
	/**
	 * Only non-meta unit assets get a unit_source tag, taken from currentRewardSource. E.g. with
	 * QUEST set the result is "&unit_source=quest", while a non-unit asset returns "".
	 */
	public static String purchaseBIPayload(UserAsset userAsset) {
		String payload = "";
		if (userAsset.getAsset() != null && userAsset.getAsset().isUnit() && !userAsset.isMetaAsset())
			payload += "&unit_source=" + currentRewardSource.toString();
		
		return Utility.toLowerCase(payload);
	}
	
	public static String deleteBIPayload() {
		String payload = "";
		payload += "&delete_source=" + currentDeleteSource.toString();
		return Utility.toLowerCase(payload);
	}
	
	/**
	 * Assembles the end-of-attack report from static User state: own medals, units taken and lost,
	 * loot available and loot taken.
	 */
	public static String endAttackBIPayload() {
		String payload = "";
		// The lost-unit list is added only for a non-empty map, because unitsMapUrlString needs at
		// least one entry.
		if (User.userUnitsLostMap.size() > 0)
			payload += "&userunitslostmap=" + unitsMapUrlString(User.userUnitsLostMap);
		
		payload += "&user_medal_count=" + User.getUserResourceCount(DbResource.Resource.MEDAL) + "&units_taken=" + User.combatAssets.size() + "&units_lost=" + unitsLostCount(User.userUnitsLostMap);
		// Enemy id, medals, level and losses are sent only when the player is not an enemy-faction
		// user.
		if (!User.isEnemyFactionUser()) {
			payload += "&enemy_id=" + User.getEnemyUserId() + "&enemy_medal_count=" + User.getUserEnemy().getResourceQuantity(DbResource.Resource.MEDAL) + "&enemy_level=" + User.getUserEnemy().getLevel() + "&enemy_units_lost=" + unitsLostCount(User.enemyUnitsLostMap);
			if (User.enemyUnitsLostMap.size() > 0)
				payload += "&enemyunitslostmap=" + unitsMapUrlString(User.enemyUnitsLostMap);
		}
		
		// A mission id is reported only for an enemy-faction user with an active mission.
		if (User.isEnemyFactionUser() && User.getCurrentMission() != null) {
			payload += "&mission_id=" + User.getCurrentMission().id;
		}
		
		payload += "&enemy_lootable_fuel=" + User.fuelAvailableToLoot + "&enemy_lootable_steel=" + User.steelAvailableToLoot;
		
		payload += "&enemy_looted_fuel=" + User.enemyFuelLooted + "&enemy_looted_steel=" + User.enemySteelLooted + "&enemy_looted_medal=" + User.enemyMedalLooted;
		return Utility.toLowerCase(payload);
	}

	/**
	 * Serializes each entry as "id:trainingcenter property:value" and joins them with commas, in
	 * key-set iteration order. The trailing comma is cut at lastIndexOf. An empty map has no
	 * comma, so substring(0, -1) would throw, which is why callers check size() first.
	 */
	public static String unitsMapUrlString(Map<Asset, String> assetMap) {
		String payload = "";
		for(Asset asset : assetMap.keySet()) {
			payload += asset.id + ":";
			payload += asset.getProperty("trainingcenter") + ":";
			payload += assetMap.get(asset) + ",";
		}
		return payload.substring(0, payload.lastIndexOf(","));
	}
	
	/**
	 * Each value must look like "count:rest". The text before the last colon is parsed and summed,
	 * so values "3:1" and "2:0" give 5. An empty map gives 0, and a value without a colon or with
	 * a non-numeric prefix throws.
	 */
	public static int unitsLostCount(Map<Asset, String> assetMap) {
		int count = 0;
		for(Asset asset : assetMap.keySet()) {
			String payload = assetMap.get(asset);
			count += Integer.parseInt(payload.substring(0, payload.lastIndexOf(":")));
		}
		
		return count;
	}
	
	/**
	 * Produces "resourceName:cost" pairs joined by commas, writing 0 for a null cost. Like
	 * unitsMapUrlString, it needs a non-empty map for the final substring.
	 */
	public static String goldCostPerResourcePayload(Map<DbResource.Resource, Integer> goldCostMap) {
		String payload = "";
		for(DbResource.Resource resource : goldCostMap.keySet()) {
			payload += resource.getAbsoluteName() + ":";
			if (goldCostMap.get(resource) != null) {
				payload += String.valueOf(goldCostMap.get(resource)) + ",";
			} else {
				payload += "0" + ",";
			}
		}
		return payload.substring(0, payload.lastIndexOf(","));
	}
	
	/**
	 * Lists each trainable asset with a positive count in the generator's user asset as
	 * "id:count:level", using the level after research. Assets with a count of zero are skipped.
	 */
	public static String speedUpUnitPayload(UnitGenerator ug) {
		String payload = "";
		for (Asset asset : ug.getTrainableAssets()) {
			int units = ug.userAsset.getIntProperty(asset.id, 0);
			if (units > 0) {
				int level = ResearchCenter.getUpdatedLevelAfterResearch(asset);
				payload += asset.id + ":";
				payload += units + ":";
				payload += level + ",";
			}
		}
		// The guard is needed because when no asset was added there is no comma to cut.
		if (!payload.equals("")) payload = payload.substring(0, payload.lastIndexOf(","));
		return payload;
	}
}
