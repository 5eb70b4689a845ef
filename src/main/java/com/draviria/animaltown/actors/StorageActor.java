/*
 * Models a map building that stores one resource, chosen by its asset's resource property. Its
 * capacity, read from the current state per level, is added to that resource's global maximum when
 * the building is placed and adjusted on each state transition. The capacity is cached lazily, and
 * the cache is dropped whenever the global limit is updated. During an attack the amount lootable
 * from the depot is computed from the enemy's stock and paid out once the building's damage
 * completes. Static flags shared by all instances track whether steel or fuel storage is full.
 */
package com.draviria.animaltown.actors;

import com.draviria.acore.EventLogger;
import com.draviria.animaltown.Config;
import com.draviria.animaltown.KiwiGame;
import com.draviria.animaltown.db.AssetState;
import com.draviria.animaltown.db.DbResource;
import com.draviria.animaltown.db.support.AssetHelper;
import com.draviria.animaltown.ui.common.WidgetId;
import com.draviria.animaltown.user.User;
import com.draviria.animaltown.user.UserAsset;

import java.util.List;
import java.util.Locale;

public class StorageActor extends UpgradableActor {
	public static final String RESOURCENAME = "productionresource";
	/**
	 * Null means not yet read: getCapacity fills it from the current state and level, and
	 * updateGlobalStorageLimit clears it so the next read sees a new state or level.
	 */
	private Integer capacity;
	public static final String CAPACITY = "capacity";
	
	/**
	 * Loot for this depot in the current attack; only computeEnemyResourceLooted sets it, and
	 * onCompleteDamage reads it without recomputing.
	 */
	protected int enemyResourceLoot = 0;
	private String TAG = "STORAGE HOUSE";

	/**
	 * Static, so every storage actor shares it; only updateStorageStatus sets and clears these
	 * flags.
	 */
	private static boolean isFuelDepotFull = false;
	private static boolean isSteelDepotFull = false;
	
	public StorageActor(String name, AssetState state, MyTileActor baseTile, boolean isFlipped) {
		super(name, state, baseTile, isFlipped);
	}
	
	@Override
	public void afterPlace() {
		super.afterPlace();
		updateGlobalStorageLimit(null, userAsset.getState(), userAsset.getLevel());
		EventLogger.GENERAL.debug(TAG, userAsset.id + " "+ userAsset.getAsset().getProperty(RESOURCENAME) + " current capacity: " + getCapacity() );
	}
	
	/**
	 * When prevState is non-null, the capacity for level minus one is removed before the capacity
	 * for level is added, so the old contribution is replaced; on placement prevState is null and
	 * capacity is only added.
	 */
	public void updateGlobalStorageLimit(AssetState prevState, AssetState currentState, int level){
		DbResource.Resource resource = getResource();
		if (resource != null && !isResourcegenerating()) {
			if(prevState!= null)
				resource.decrementMaxLimit(currentState.getIntProperty(StorageActor.CAPACITY, 0, level - 1));
			resource.increaseMaxLimit(currentState.getIntProperty(StorageActor.CAPACITY, 0, level));
			KiwiGame.uiStage.updateResources(); 
		}
		// Cleared even when the resource is null or generating, so getCapacity re-reads after
		// every call.
		capacity = null;
	}
	
	/**
	 * Subclasses return true to keep their capacity out of the resource's global maximum.
	 */
	protected boolean isResourcegenerating(){
		return false;
	}
	
	public int getCapacity() {
		if (capacity == null) {
			capacity = userAsset.getStateIntProperty(CAPACITY, 0);
		}
		return capacity;
	}
	@Override
	protected void afterStateTransition(AssetState prevState, AssetState currentState) {
		super.afterStateTransition(prevState, currentState);
		updateGlobalStorageLimit(prevState, currentState, userAsset.getLevel());
	}
	public int nextLevelCapacity(){
		AssetState assetState = this.getNextUpgradedState();
		return (assetState != null) ? assetState.getIntProperty(CAPACITY, Integer.valueOf(0) , userAsset.getNextLevel()) : 0;
	}
	
	@Override
	protected void onCompleteDamage() {
		super.onCompleteDamage();
		// The cached loot is used here, so it must already have been computed; SUPPLY depots pay
		// nothing.
		if (isBuildingLootable()) {

			int resourceLooted = getEnemyResourceLooted(false);
			notifyUserAboutResourceCollected(this, this.getResource(), resourceLooted, 0);
			User.addResourceLooted(this.getResource(), resourceLooted, isResourceDeductibleFromEnemy());
			KiwiGame.uiStage.getActiveEnemyModeHud().updateEnemyHudResource(this.getResource(), resourceLooted);
		}
	}
	
	protected boolean isResourceDeductibleFromEnemy(){
		return true;
	}
	
	private boolean isBuildingLootable() {
		return !getResource().equals(DbResource.Resource.SUPPLY);
	}
	
	public int getEnemyResourceLooted(boolean computeFresh) {
		if (computeFresh) {
			computeEnemyResourceLooted();
		}
		return enemyResourceLoot;
	}
	
	protected void computeEnemyResourceLooted() {
		if(!isBuildingLootable()) {
			enemyResourceLoot = 0;
			return;
		}
		DbResource.Resource resource = getResource();
		int resourceCount = User.getUserEnemy().getResourceQuantity(resource);
		float fraction = Float.parseFloat(AssetHelper.getGameParameter("fraction_resources").value);
		if (!User.isEnemyFactionUser()) {
			// Capped at capacity. Example: fraction 0.2, 10000 in stock, capacity 2000, enemy max
			// 8000 gives 0.5*0.2*10000*2000/8000 = 250.
			enemyResourceLoot = (int) Math.min(0.5f * fraction * resourceCount * getCapacity() / resource.getEnemyMaxLimit() * 1f , getCapacity());
		}else {
			// Faction enemies split their stock evenly across their lootable depots
			if (resource == DbResource.Resource.FUEL)
				enemyResourceLoot =  resourceCount/UserAsset.getMultipleAssetCount(Config.LOOTABLE_ASSETS_FUEL);
			// Integer division drops the remainder, so 1000 steel over 3 lootable steel depots
			// gives 333 each.
			if (resource == DbResource.Resource.STEEL)
				enemyResourceLoot =  resourceCount/UserAsset.getMultipleAssetCount(Config.LOOTABLE_ASSETS_STEEL);
		}
	}
	
	public DbResource.Resource getResource () {
		String resource = userAsset.getAsset().getProperty(RESOURCENAME);
		// Locale.ENGLISH keeps the upper-casing independent of the device locale; valueOf throws
		// if no constant matches.
		return resource != null ? DbResource.Resource.valueOf(resource.toUpperCase(Locale.ENGLISH)) : null;
	}

	
	@Override
	public boolean isSellable() {
		return false;
	}
	
	@Override
	public List<WidgetId> getContextMenuButtonList() {
		List<WidgetId> listWidgitId = super.getContextMenuButtonList();
		return listWidgitId;
	}

	/**
	 * Only STEEL and FUEL change a flag, and a count exactly at the maximum counts as full.
	 */
	public static void updateStorageStatus(DbResource.Resource resource, int currentResourcecount) {
		if (currentResourcecount >= resource.getMaxLimit()) {
			if (resource.equals(DbResource.Resource.STEEL))
				isSteelDepotFull = true;
			else if (resource.equals(DbResource.Resource.FUEL))
				isFuelDepotFull= true;
		}else {
			if (isSteelDepotFull && resource.equals(DbResource.Resource.STEEL))
				isSteelDepotFull = false;
			else if (isFuelDepotFull && resource.equals(DbResource.Resource.FUEL))
				isFuelDepotFull = false;
		}
	}

	public static boolean isFuelDepotFull() {
		return isFuelDepotFull;
	}

	public static boolean isSteelDepotFull() {
		return isSteelDepotFull;
	}
	
}
