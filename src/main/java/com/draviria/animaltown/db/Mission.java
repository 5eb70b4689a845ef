/*
 * Mission rows describe an attack on a faction base: which assets must be damaged, what share of
 * base health must be destroyed, per-asset health overrides and lootable resources. start() stores
 * the mission as current and navigates to the faction's base. check() is then evaluated against
 * the user assets loaded for that base. When a full check passes, check() records a star for the
 * related quest number at 100% destruction and raises a mission game event. Transient fields cache
 * parsed column strings, so the columns should not change after first use.
 */
package com.draviria.animaltown.db;

import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.ObjectIntMap;
import com.j256.ormlite.field.DataType;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;
import com.draviria.animaltown.Config;
import com.draviria.animaltown.GameEvent;
import com.draviria.animaltown.db.quests.GameEventTask;
import com.draviria.animaltown.db.quests.Quest;
import com.draviria.animaltown.db.support.AssetHelper;
import com.draviria.animaltown.user.User;
import com.draviria.animaltown.user.UserAsset;
import com.draviria.animaltown.util.Utility;

import java.util.Arrays;
import java.util.List;

@DatabaseTable(tableName = "missions")
public class Mission extends VerifiableDaoEnabled<Mission, Integer> {
	public static final String MISSION_ID_COLUMN = "mission_id";

	@DatabaseField(id = true, columnName = MISSION_ID_COLUMN)
	public int id;

	@DatabaseField
	public String name;

	@DatabaseField
	public String description;

	@DatabaseField
	public int destruction = 0;

	@DatabaseField
	private String assets = "";

	@DatabaseField(columnName = "resource_steel")
	private int resourceSteel;

	@DatabaseField(columnName = "resource_fuel")
	private int resourceFuel;

	@DatabaseField(dataType = DataType.LONG_STRING)
	private String health = "";

	private String[] assetIds;
	/**
	 * Lazily filled from the health column and keyed by lower-cased asset id.
	 */
	private ObjectIntMap<String> healthPercentageMap;
	private int relatedQuestNumber = 1;
	
	/**
	 * Parses entries of the form id:percent separated by commas, once, into the cache. A blank or
	 * null column leaves the map empty, so every asset gets 100. Lookup tries the asset id first,
	 * then the buildings or units group key, then defaults to 100. For example, with
	 * "buildings:50" an unlisted building gets 50 and an unlisted unit gets 100.
	 */
	public int getHealthPercentage(Asset asset){
		if (healthPercentageMap == null) {
			healthPercentageMap = new ObjectIntMap<String>(2);
			if (!(this.health == null || this.health.trim().equals(""))) {
				String vals[] = this.health.split(",");
				for (int i = 0; i < vals.length; i++) {
					String[] assetVals = vals[i].split(":");
					String assetId = assetVals[0];
					int percentage = Integer.parseInt(assetVals[1]);
					healthPercentageMap.put(Utility.toLowerCase(assetId), percentage);
				}
			}
		}
		String key = asset.id;		
		if(!healthPercentageMap.containsKey(key))
		{
			if(asset.isBuilding())
				key = "buildings";
			else
				key = "units";
		}
		return healthPercentageMap.get(key, 100);
	}

	/**
	 * Returns null when the assets column is empty; callers must null-check.
	 */
	public String[] getAssetIds() {
		if (this.assetIds == null && assets != null && assets.length() != 0) {
			this.assetIds = this.assets.split(",");
			for (int i = 0; i < this.assetIds.length; ++i)
				this.assetIds[i] = this.assetIds[i].trim();
		}
		return this.assetIds;
	}

	public String getFactionUserId() {
		return "faction_mission_" + id;
	}
	
	public boolean check() {
		return check(false);
	}

	public boolean checkMissionResult() {
		return check(true);
	}

	/**
	 * Passing true only evaluates the win conditions, with no star or event side effects. Any
	 * undamaged instance of a listed asset fails the mission immediately.
	 */
	public boolean check(boolean onlyCheckResult) {
		Array<UserAsset> uAssets = new Array<UserAsset>();

		// every listed target asset must be damaged
		if (getAssetIds() != null) {
			for (String assetId : getAssetIds()) {
				uAssets.clear();
				UserAsset.getUserAssetsbyAssetId(assetId, uAssets);
				for (UserAsset uAsset : uAssets) {
					if(!uAsset.associatedActor.isDamaged()) {
						return false;
					}
				}
			}
		}
		
		int destructionDone=0;
		if(destruction>0){
			// Destruction is 100 minus the remaining health percentage. For total 200 and current
			// 50 this is 100 - 25 = 75. Health at or below 0.1 is zeroed so that a sliver counts
			// as 100.
			float totalHealth = UserAsset.getTotalBaseHealth();
			float currentHealth = UserAsset.getCurrentBaseHealth();
			if(currentHealth<=0.1f)
				currentHealth = 0;
			destructionDone = (int)(100f-(currentHealth/totalHealth)*100f);
			if(destructionDone < destruction){
				return false;
			}			
		}
		if(!onlyCheckResult){
		    if(destructionDone == 100)
		    {
		        String staredMission = User.getServerPreference(User.UserPreferenceName.STARRED_MISSION_NUMBERS, "");
		        // The preference is a comma-terminated list of quest numbers. It is split before
		        // appending, so a number is never stored twice.
		        List<String> startedMissionList = Arrays.asList(staredMission.split(","));		        
		        if(!startedMissionList.contains(""+relatedQuestNumber)) {
			       staredMission = staredMission+relatedQuestNumber+",";
			       User.setServerPreference(User.UserPreferenceName.STARRED_MISSION_NUMBERS, staredMission);
		        }
		    }
			GameEventTask.notifyAction(GameEvent.MISSION,id+"");
		}
		return true;
	}
	

	public void setRelatedQuestNumber(int relatedQuestNumber) {
		this.relatedQuestNumber = relatedQuestNumber;
	}

	public void start(){
		User.setCurrentMission(this);
		
		User.navigateToEnemyBase(getFactionUserId(),Config.SwitchMode.ENEMY_KNOWN);
	}

	public static Mission findById(int missionId) {
		Mission mission = AssetHelper.findById(Mission.class, MISSION_ID_COLUMN, missionId);
		return mission;
	}

	public Quest getQuest() {
		// Ids below 10 are zero-padded, so id 7 maps to mission_07 and id 12 to mission_12.
		String questId = "mission_" + (id < 10 ? "0" : "") + id;
		return AssetHelper.getQuest(questId);
	}
	
	public int getLootableFuel() {
		return resourceFuel;
	}

	public int getLootableSteel() {
		return resourceSteel;
	}

	
	@Override
	public String getMD5HashString() {
		// The leading empty string forces string concatenation instead of integer addition. For
		// example, id 1, fuel 20 and steel 3 give "1203".
		return "" + id + resourceFuel + resourceSteel;
	}
}
