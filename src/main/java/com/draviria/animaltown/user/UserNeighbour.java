/*
 * ORMLite record for one opponent slot, which is either a real neighbour or a generated faction
 * base; only user id, slot id, the under-attack flag and the faction flag are stored as columns.
 * Faction ids take the form "faction_<level>_<template>_<slot>". They come either from a random
 * level and template near the player's XP level or by cycling through a shared list read from
 * factions/layouts/faction_list. compareTo orders by medals descending, then rank ascending, and
 * updateRanksAsSameMedalSameRank uses that order to give equal medal counts equal ranks.
 */
package com.draviria.animaltown.user;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.files.FileHandle;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.misc.BaseDaoEnabled;
import com.j256.ormlite.table.DatabaseTable;
import com.draviria.animaltown.Config;
import com.draviria.animaltown.db.DbResource;
import com.draviria.animaltown.db.support.DatabaseLoader;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Random;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

@DatabaseTable(tableName = "user_neighbours")
public class UserNeighbour extends BaseDaoEnabled<UserNeighbour, Integer> implements Comparable<UserNeighbour>{
	protected String name;
	protected String allianceFlag;
	private String shardId;
	private int templateId;
	protected int rank,medal;
	protected int status;
	protected int level;
	protected UserResource[] resources;

	protected String baseName;
	protected String allianceName;
	
	@DatabaseField(columnName = "user_id")
	protected String userId;
	
	/**
	 * Primary key of the table, and -1 until a slot is assigned.
	 */
	@DatabaseField(id = true, columnName = "slot_id")
	protected int slotId = -1;
	
	@DatabaseField(columnName = "under_attack")
	protected boolean underAttack = false;

	@DatabaseField(columnName = "is_faction")
	protected boolean isFaction = false;

	/**
	 * slotId is set before assignFactionFromList because the generated id ends with it; name then
	 * copies that id.
	 */
	public void initAsFaction(int slotId) {
		this.slotId = slotId;
		isFaction = true;
		underAttack = false;
		assignFactionFromList();
		name = userId;
	}

	public  void assignFaction() {
		int userlevel = User.getLevel(DbResource.Resource.XP);
		Random rand = new Random();
		// The random value r lies in [0, 2V), so the level runs from userLevel+V down to
		// userLevel-V+1, never below 1; for example V=5 and player level 10 give 6 to 15.
		level = Math.max(1, Config.FACTION_LEVEL_VARIATION + userlevel - rand.nextInt(Config.FACTION_LEVEL_VARIATION * 2));
		templateId = rand.nextInt(Config.FACTION_NUM_TEMPLATES) + 1;
		String filename = "factions/layouts/faction_" + level + "_" + Integer.toString(templateId);
		FileHandle fileHandle = Gdx.files.internal(filename);
		// When no layout file exists for that level and template, the list is only loaded and
		// userId keeps its old value.
		if ( ! fileHandle.exists()) {
			getFactionfromList();
		} else
		userId = "faction_" + Integer.toString(level) + "_" + Integer.toString(templateId) + "_" + Integer.toString(slotId);
	}

	/**
	 * Shared by all instances; counter indexes the next entry to hand out.
	 */
	private static List<String> factionList = new ArrayList<String>();
	private static int counter = 0;
	public void assignFactionFromList() {
		if (factionList.size() == 0) initFactionList();
		// Wraps to the start, so slots reuse factions in turn; with three entries the fourth call
		// gets the first entry again.
		if (counter == factionList.size()) counter = 0;
		userId = factionList.get(counter) + "_" + Integer.toString(slotId);
		++counter;
	}
	
	public void getFactionfromList() {
		if (factionList.size() == 0) initFactionList();
	}
	
	/**
	 * Appends to the shared list without clearing it. A JSON error is printed and leaves whatever
	 * was added so far. If the list stays empty, factionList.get in assignFactionFromList throws
	 * IndexOutOfBoundsException.
	 */
	public void initFactionList() {
		FileHandle fileHandle = Gdx.files.internal("factions/layouts/faction_list");
		InputStream is = fileHandle.read();
		String jsonText = DatabaseLoader.readTextFile(is);
		try {
			JSONObject jsonObject = new JSONObject(jsonText);
			JSONArray jsonArray = jsonObject.getJSONArray("faction_list");
			for (int i = 0; i < jsonArray.length(); ++i) {
				// Null entries in the JSON array are skipped.
				if (!jsonArray.isNull(i)) {
					JSONObject faction = jsonArray.getJSONObject(i);
					int level = faction.getInt("level");
					int template = faction.getInt("templateId");
					factionList.add("faction_" + Integer.toString(level) + "_" + Integer.toString(template));
				}
			}			
		} catch ( JSONException e) {
			e.printStackTrace();
		}
	}

	public static void setCounter(int counter) {
		UserNeighbour.counter = counter;
	}
	public int getMedal(){
		return this.medal;
	}
	public void setMedal(int medal) {
		this.medal=medal;
	}
	
	public boolean isFaction() {
		return isFaction;
	}

	public void setFaction(boolean isFaction) {
		this.isFaction = isFaction;
	}

	public String getUserId() {
		return userId;
	}
	
	public void setUserId(String userId) {
		this.userId = userId;
	}
	
	public int getSlotId() {
		return slotId;
	}
	
	public void setSlotId(int slotId) {
		this.slotId = slotId;
	}
	
	public boolean isUnderAttack() {
		return underAttack;
	}
	
	public void setUnderAttack(boolean underAttack) {
		this.underAttack = underAttack;
	}
	

	
	public int getLevel() {
		return level;
	}
	
	public void setLevel(int level) {
		this.level = level;
	}
	
	public String getName() {
		return name;
	}
	
	public void setName(String name) {
		this.name = name;
	}
	
	public int getStatus() {
		return status;
	}
	
	public void setStatus(int status) {
		this.status = status;
	}
	
	public String getAllianceFlag() {
		return allianceFlag;
	}
	
	public void setallianceFlag(String allianceFlag){
		this.allianceFlag = allianceFlag;
	}
	
	public int getRank() {
		return this.rank;
	}
	
	public String getBaseName() {
		return this.baseName;
	}
	
	public String getAllianceName() {
		return this.allianceName;
	}
	
	public void setBaseName(String name) {
		this.baseName = name;
	}

	public UserResource[] getResources() {
		return resources;
	}

	public void setResources(UserResource[] resources) {
		this.resources = resources;
	}
	
	public void setRank(int i){
		this.rank=i;
	}

	@Override
	public int compareTo(UserNeighbour another) {
		// More medals sort first, and ties go to the lower rank; for example (10 medals, rank 3)
		// comes before (8 medals, rank 1).
		return another.getMedal()==this.getMedal()?this.getRank()-another.getRank():another.getMedal()-this.getMedal();
	}
	
	/**
	 * After sorting, the first entry keeps its rank as the base, and each later entry takes its
	 * predecessor's rank on a medal tie or the next base otherwise. Medals 10, 10, 8 with first
	 * rank 1 give ranks 1, 1, 3. User.userRank is updated when the player's entry is met among the
	 * entries after the first.
	 */
	public static void updateRanksAsSameMedalSameRank(List<UserNeighbour> userenemies){
		if(userenemies.size()!=0){
			Collections.sort(userenemies);
			int baseRank=userenemies.get(0).getRank();
			for(int i=0;i<userenemies.size()-1;i++){
				baseRank++;
				if(userenemies.get(i+1).getMedal()==userenemies.get(i).getMedal())
					userenemies.get(i+1).setRank(userenemies.get(i).getRank());
				else 
					userenemies.get(i+1).setRank(baseRank);
				if(userenemies.get(i+1).getUserId().equals(User.getUserId()))
					User.userRank=userenemies.get(i+1).getRank();
			}
		}
		
	}
	
	/**
	 * Returns the quantity of the first matching resource, or 0 when none matches; resources must
	 * be set.
	 */
	public int getResourceQuantity(DbResource.Resource resource) {
		for(UserResource res : resources) {
			if(res.resource.getResource().equals(resource)) {
				return res.quantity;
			}
		}
		return 0;
	}
	
	/**
	 * Updates every matching entry, and leaves the array unchanged when none matches.
	 */
	public void setResourceQuantity (DbResource.Resource resource,int value){
		for(UserResource res : resources) {
			if(res.resource.getResource().equals(resource)) {
			    res.quantity = value;
			}
		}
	}

	public String getShard(){
		return shardId;
	}
}
