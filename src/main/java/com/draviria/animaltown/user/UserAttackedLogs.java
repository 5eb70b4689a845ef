/*
 * Holds one attack record between the player and another player, finding the opposing player on
 * first use from User.attackLogEnemyUsers and turning the enemy units string into per-unit counts.
 * Static helpers send a new log to the server and pop up attacks on the player that ended after
 * the stored last login time. mergeCombatDetails builds the same "id:count,id:count" text that
 * populateEnemyUnitsMap parses back, and populateEnemyUnitsMap must run before getEnemyUnitsMap
 * returns any entries.
 */
package com.draviria.animaltown.user;

import com.draviria.animaltown.backend.ServerApi;
import com.draviria.animaltown.ui.common.PopupGroup;
import com.draviria.animaltown.ui.common.WidgetId;
import com.draviria.animaltown.ui.popups.AttackedLogPopUp;
import com.draviria.animaltown.util.Utility;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class UserAttackedLogs {
	
	/**
	 * Comma-separated "assetId:count" pairs, read only by populateEnemyUnitsMap.
	 */
	private String enemyUnits;
	
	public UserNeighbour enemy;
	private long startTime;
	private long endTime;
	private String enemyId;
	private Map<String,Integer> enemyUnitsMap = new HashMap<String,Integer>();
	
	public class LootedResource {
		String id;
		int quantity;
		public String getId() {
			return id;
		}
		public int getQuantity() {
			return quantity;
		}
	};
	
	
	private LootedResource[] lootedResources;
	private LootedResource[] lostResources;
	
	public boolean isUserAttacker=false;
	
	public static void newAttackLogEntry(String userId,String enemyId){
		ServerApi.sendNewAttackLog(userId, enemyId);
	}
	
	public static void showNewAttackedLogs(){
		List<UserAttackedLogs>newAttackedLogs=new ArrayList<UserAttackedLogs>();
		boolean newLogExist=false;
		// When no last login time is stored, the default is the current server time, so on a first
		// run no log passes the endTime check and no popup shows.
		long lastLoginTime=Long.parseLong(User.userPreferences.getString("last_login_time", Long.toString(Utility.getCurrentEpochTimeOnServer())));
		for(UserAttackedLogs attacklog:User.userAttackLogs){
			// Only attacks made by others that finished after the last recorded login are shown.
			if(attacklog.getEndTime()> lastLoginTime && !attacklog.isUserAttacker){
				newAttackedLogs.add(attacklog);
				newLogExist=true;
			}
		}
		
		if(newLogExist){
			{
				AttackedLogPopUp attackedlogPopUp=new AttackedLogPopUp(newAttackedLogs,"NEW ATTACKS",WidgetId.ATTACKED_LOG_POP);
				PopupGroup.addPopUp(attackedlogPopUp);
			}
		}
		
		// Written after the scan, so the next call shows only attacks that end after this moment.
		User.userPreferences.put("last_login_time", Long.toString(Utility.getCurrentEpochTimeOnServer()));
	}
	

	
	public String getEnemyId(){
		return this.enemyId;
	}

	public String getEnemyName(){
		return getEnemy().baseName;
	}
	
	/**
	 * The first neighbour with a matching id is cached in enemy; if none matches, enemy stays null
	 * and the search runs again on the next call.
	 */
	private UserNeighbour getEnemy(){
		if(this.enemy==null){
			for(UserNeighbour user:User.attackLogEnemyUsers){
				if(user.userId.equals(getEnemyId())){
					this.enemy=user;
					break;
				}
			}
		}
		
		return enemy;
	}
	public int getEnemyLevel(){
		return getEnemy().level;
	}
	
	public String getAllianceName() {
		return getEnemy().allianceName;
	}

	public String getAllianceFlag() {
		return getEnemy().allianceFlag;
	}
	
	public long getEndTime() {
		return endTime;
	}

	public long getStartTime() {
		return startTime;
	}
	
	public Map<String, Integer> getEnemyUnitsMap() {
		return enemyUnitsMap;
	}
	
	public  LootedResource[] getLootedResources() {
		return lootedResources;
	}
	
	public void populateEnemyUnitsMap(){
		// Pairs without a colon are skipped, and a non-numeric count makes Integer.parseInt throw;
		// for example "a:3,b:1" gives {a=3, b=1}.
		if(this.enemyUnits!=null && this.enemyUnits.length()!=0){
			String[] enemyUnitsArray=this.enemyUnits.split(",");			
			for(String s:enemyUnitsArray){
				String[] unitdetails=s.split(":");
				if(unitdetails.length>1)
					enemyUnitsMap.put(unitdetails[0],Integer.parseInt(unitdetails[1]));
			}
		}
	}
	

	/**
	 * Counts assets by asset id, so ids a, a, b give "a:2,b:1" (pair order follows HashMap
	 * iteration); an empty list leaves no comma, and substring(0, -1) then throws
	 * StringIndexOutOfBoundsException.
	 */
	public static String mergeCombatDetails(List<UserAsset> combatAssets) {
		String combatDetails="";
		Map<String,Integer> combatUnitsMap=new HashMap<String, Integer>();
		for(UserAsset combatAsset:combatAssets){
			if(combatUnitsMap.get(combatAsset.getAsset().id)==null)
				combatUnitsMap.put(combatAsset.getAsset().id, 0);
			int currValue=combatUnitsMap.get(combatAsset.getAsset().id);
			combatUnitsMap.put(combatAsset.getAsset().id, currValue+1);
		}
		for(String assetId:combatUnitsMap.keySet())
			combatDetails=combatDetails+assetId+":"+combatUnitsMap.get(assetId)+",";
		// Cuts off the trailing comma added after the last pair.
		return combatDetails.substring(0, combatDetails.lastIndexOf(","));
	}
	
	public LootedResource[] getLostResources() {
		return lostResources;
	}


}
