/*
 * Builds the player's map when the game loads. The constructor resets the shared id map and, when
 * ServerConfig.UPDATE_MARKET is set, creates the interior tile actors. initializeAfterDiff then
 * sorts the user's assets into buckets and places them in a fixed order. Assets whose stored spot
 * cannot be used are moved to free tiles, and those moves are synced with the stage. The static
 * fields are shared with other code and are cleared through disposeAfterInitialize and
 * disposeOnFinish.
 */
package com.draviria.animaltown;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.files.FileHandle;
import com.draviria.acore.EventLogger;
import com.draviria.acore.actors.SpriteCacheActor;
import com.draviria.acore.assets.PackedAsset;
import com.draviria.animaltown.actors.BorderActor;
import com.draviria.animaltown.actors.MyPlaceableActor;
import com.draviria.animaltown.actors.MyTileActor;
import com.draviria.animaltown.actors.RelativeActor;
import com.draviria.animaltown.backend.ServerConfig;
import com.draviria.animaltown.combat.actors.AttackingCombatActor;
import com.draviria.animaltown.combat.actors.DefensiveCombatActor;
import com.draviria.animaltown.combat.actors.DefensiveStaticCombatActor;
import com.draviria.animaltown.db.Asset;
import com.draviria.animaltown.db.support.AssetHelper;
import com.draviria.animaltown.db.support.DatabaseLoader;
import com.draviria.animaltown.user.User;
import com.draviria.animaltown.user.UserAsset;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class UserAssetInitializer{
	/**
	 * Maps an index from User.baseTilesPositionModel to every coordinate pair filed under it by
	 * addToBaseTiles; only disposeOnFinish empties it.
	 */
	public static HashMap<Integer,ArrayList<Integer[]>> baseTileCoords=new HashMap<Integer, ArrayList<Integer[]>>();
	//@Fixme: this assumes that in 1 init cycle only 1 creator is allowed, might create problems in attack screen
	//make data fetch more systematic
	public static Map<Long, UserAsset> userAssetIdMap = new HashMap<Long, UserAsset>();
	/**
	 * The constructor sets this to true, and nothing in this class sets it back.
	 */
	public static boolean initialRender=false;

	/**
	 * Filled by placeUserAsset; checkForCorner is called on these only after every bucket has been
	 * placed.
	 */
	private List<RelativeActor> relativeActorList = new ArrayList<RelativeActor>();
	
	/**
	 * Bounds of the tile grid, one tile in from each map edge; only createTiles sets them.
	 */
	private int minIsoX = 0;
	private int minIsoY = 0;
	private int maxIsoX = 0;
	private int maxIsoY = 0;

	/**
	 * Keyed by the packed coordinate built in populateUserAssetPositionMap; the first non-combat,
	 * non-helper asset seen at a position claims it.
	 */
	private Map<Long,UserAsset> userAssetPositionMap = new HashMap<Long, UserAsset>();
	private List<UserAsset> firstPriorityAssets = new ArrayList<UserAsset>();
	private List<UserAsset> sameLocationAssets = new ArrayList<UserAsset>();
	private List<UserAsset> leastPriorityAssets = new ArrayList<UserAsset>();
	private List<UserAsset> combatAssets = new ArrayList<UserAsset>();
	private List<UserAsset> helperAssets = new ArrayList<UserAsset>(); //all helpers and movable units

	/**
	 * Replaces the static id map, so ids from an earlier cycle are dropped before any placement.
	 */
	public UserAssetInitializer() {
		userAssetIdMap = new HashMap<Long, UserAsset>();
		initialRender = true;
		if (ServerConfig.UPDATE_MARKET) {
			createTiles();
		}
	}
	
	/**
	 * First-priority assets are placed before afterAssetPlacement runs, so its availability checks
	 * and free-tile searches already see their tiles as taken. Without UPDATE_MARKET the buckets
	 * stay empty, and only the cleanup in afterAssetPlacement runs.
	 */
	public void initializeAfterDiff() {
		long starttime = System.currentTimeMillis();
		if(ServerConfig.UPDATE_MARKET) {
			populateUserAssetPositionMap();
			placeFirstPriorityAssets();
		}
		afterAssetPlacement();
		EventLogger.LIFECYCLE.debug("initialize After diff  : ", System.currentTimeMillis() - starttime );
	}

	/**
	 * The detail arrays are empty, so nothing is added; each entry would be a triplet of asset id,
	 * x and y, with ids offset by 1001, 2001 or 3001 plus the triplet index.
	 */
	@Deprecated
	private void addTestActors(List<UserAsset> userAssets) {

		Object attackDetails[] = new Object[] { };

		int i;
		for (i = 0; i < attackDetails.length; i += 3) {
			Asset asset = AssetHelper.getAsset((String) attackDetails[i]);
			UserAsset uAsset = new UserAsset(1001 + i, asset.getFirstState(),
					(Integer) attackDetails[i + 1],
					(Integer) attackDetails[i + 2]);
			uAsset.actorClass = AttackingCombatActor.class;
			userAssets.add(uAsset);
		}

		Object[] defenseDetails = new Object[] { };

		for (i = 0; i < defenseDetails.length; i += 3) {
			Asset asset = AssetHelper.getAsset((String) defenseDetails[i]);
			UserAsset uAsset = new UserAsset(2001 + i, asset.getFirstState(),
					(Integer) defenseDetails[i + 1],
					(Integer) defenseDetails[i + 2]);
			uAsset.actorClass = DefensiveCombatActor.class;
			userAssets.add(uAsset);
		}


		Object[] staticDefenseDetails = new Object[] {};

		for (i = 0; i < staticDefenseDetails.length; i += 3) {
			Asset asset = AssetHelper.getAsset((String) staticDefenseDetails[i]);
			UserAsset uAsset = new UserAsset(3001 + i, asset.getFirstState(),
					(Integer) staticDefenseDetails[i + 1],
					(Integer) staticDefenseDetails[i + 2]);
			uAsset.actorClass = DefensiveStaticCombatActor.class;
			userAssets.add(uAsset);
		}
	}

	private void afterAssetPlacement(){
		// Cleared first so the list holds only this cycle's moves, which are synced at the end.
		KiwiGame.gameStage.repositionedActors.clear();
		for(UserAsset userAsset: sameLocationAssets) {
			MyPlaceableActor placedActor = placeUserAssetOnFreeTile(userAsset);
			if(placedActor!=null) {
				KiwiGame.gameStage.repositionedActors.add(placedActor);
			}
		}
		for(UserAsset userAsset: leastPriorityAssets) {
			// Auto-debris is placed only at its stored position and only if the whole footprint is
			// free there; otherwise it is dropped, not moved.
			MyTileActor requiredTile = MyTileActor.getTileActorAt(userAsset.xpos, userAsset.ypos);
			if(requiredTile != null && requiredTile.isAvailable(null, userAsset.getAsset().numTilesX,userAsset.getAsset().numTilesY)) {
				placeUserAsset(userAsset);
			}
			else {
				EventLogger.GENERAL.debug(getClass().getSimpleName(), "Unable to place asset, ignoring : " + userAsset.id + ", " + userAsset.getAsset().id);
			}
		}
		// Combat and helper assets keep their stored position only when that tile is inside the
		// base area; otherwise they go to the first free tile and are recorded as repositioned.
		for(UserAsset userAsset: combatAssets) {
			MyTileActor tile = MyTileActor.getTileActorAt(userAsset.xpos, userAsset.ypos);
			if(tile != null && tile.isInsideBaseArea()) {
				placeUserAsset(userAsset);
			}
			else {
				MyPlaceableActor placedActor = placeUserAssetOnFreeTile(userAsset);
				if(placedActor!=null){
					KiwiGame.gameStage.repositionedActors.add(placedActor);
				}
			}
		}
		for(UserAsset userAsset: helperAssets) {
			MyTileActor tile = MyTileActor.getTileActorAt(userAsset.xpos, userAsset.ypos);
			if(tile != null && tile.isInsideBaseArea()) {
				placeUserAsset(userAsset);
			}
			else {
				MyPlaceableActor placedActor = placeUserAssetOnFreeTile(userAsset);
				if(placedActor!=null){
					KiwiGame.gameStage.repositionedActors.add(placedActor);
				}
			}
		}
		
		// The stage is synced only when at least one asset moved.
		if(!KiwiGame.gameStage.repositionedActors.isEmpty()) {
			KiwiGame.gameStage.syncRepositionedActors();
		}
		setRelativeActorsOrientation();
	}

	private void setRelativeActorsOrientation(){
		for (RelativeActor actor : relativeActorList) {
			actor.checkForCorner();
		}
	}
	
	private boolean isLeastPriorityAsset(UserAsset uAsset) {
		return uAsset.getAsset().isAutoDebris();
	}
	
	private void populateUserAssetPositionMap() {
		for (UserAsset userAsset : User.userDataWrapper.userAssets) {
			Asset asset = userAsset.getAsset();
			if(asset == null) {
				EventLogger.GENERAL.debug("ASSET ERROR", "asset state id" + userAsset.assetStateId);
				continue;
			}
			if(!Config.CURRENT_LOCATION.isSupported(asset)) {
				continue;
			}
			// Packs x and y into one key; the long cast stops int overflow. For example, x=3 and
			// y=5 give 3*2147483647+5 = 6442450946.
			long coordinate = userAsset.xpos * (long) Integer.MAX_VALUE + userAsset.ypos;

			// In enemy mode, debris, auto-debris and non-unit assets still in their first state
			// are skipped before bucketing.
			if (Config.isEnemyMode() &&
				(userAsset.getAsset().isDebris() || userAsset.getAsset().isAutoDebris()||
						(userAsset.getState().isFirstState() && !asset.isUnit() )
				)){
				// We don't want to show all thickets and debris - lighten up !!
				continue;
			}
			if(isLeastPriorityAsset(userAsset)) {
				leastPriorityAssets.add(userAsset);
			}else if(asset.isCombat()) {
				combatAssets.add(userAsset);
			}
			else if(asset.isHelperAsset()) {
				helperAssets.add(userAsset);
			}
			else {
				// A second asset at a taken position goes to sameLocationAssets to be moved,
				// unless the holder is a first border, in which case the newcomer is not placed at
				// all.
				UserAsset sameLocationAsset = userAssetPositionMap.get(coordinate);
				if(sameLocationAsset != null) {
					// ignore borders here
					if(!sameLocationAsset.getAsset().isFirstBorder()){
						sameLocationAssets.add(userAsset);
					}
				}else {
					userAssetPositionMap.put(coordinate , userAsset);
					firstPriorityAssets.add(userAsset);
				}
			}
			
		}
	}

	private void createTiles() {
		
		// Interior bounds only; for example, mapStartX=0 and mapEndX=50 give tiles for x from 1 to
		// 49.
		minIsoX = Config.mapStartX + 1;
		maxIsoX = Config.mapEndX-1;
		minIsoY = Config.mapStartY + 1;
		maxIsoY = Config.mapEndY-1;


		for (int j = minIsoX; j <= maxIsoX; j++) {
			for (int k = minIsoY; k <= maxIsoY; k++) {
				MyTileActor.getTileActorAt(j, k, true,false);
			}
		}
		// The tile group is sorted once, after every tile exists.
		KiwiGame.gameStage.baseTileGroup.sort();
	}

	/**
	 * Overwrites the source asset's xpos and ypos with the first tile that fits its footprint,
	 * then places it. Returns null when no tile fits. If the placed actor has no base primary
	 * tile, placeOnFreeTile is called as a second attempt.
	 */
	private MyPlaceableActor placeUserAssetOnFreeTile(UserAsset userAsset) {
		MyTileActor availableTile = (MyTileActor) MyTileActor.getFirstAvailableTile(userAsset.getAsset().numTilesX,userAsset.getAsset().numTilesY);
		MyPlaceableActor actor = null;
		if(availableTile != null) {
			userAsset.xpos = availableTile.isoX;
			userAsset.ypos = availableTile.isoY;
			actor = placeUserAsset(userAsset);
			if(actor.getBasePrimaryTile()==null){
				actor.placeOnFreeTile();
			}	
		}
		return actor;
	}

	/**
	 * Places a copy of the asset rather than the original and stores that copy in the static id
	 * map, replacing any earlier entry with the same id. An asset whose id equals "commandcenter",
	 * ignoring case, becomes User.commandCenter.
	 */
	private MyPlaceableActor placeUserAsset(UserAsset uasset) {
		
		UserAsset userasset = new UserAsset(uasset.id, uasset.getState(), uasset.xpos, uasset.ypos, uasset.getStateStartTime(), uasset.getActivityStartTime(), uasset.flipStatus);
		userasset.userAssetProperties = uasset.userAssetProperties;
		userasset.setLevel(uasset.getLevel());
		userasset.actorClass = uasset.actorClass;

		EventLogger.INIT_USER_DATA.debug("Adding Asset : ", userasset);
		userAssetIdMap.put(userasset.id, userasset);
		MyPlaceableActor actor = userasset.place();
		if(uasset.getState().getAsset().id.equalsIgnoreCase("commandcenter")) {
			User.commandCenter = actor;
		}
		if(actor instanceof RelativeActor) {
			relativeActorList.add(((RelativeActor) actor));
		}
		User.initilizePostInitSoundNames(uasset);
		return actor;
	}

	
	private void placeFirstPriorityAssets() {
		for(UserAsset userAsset: firstPriorityAssets) {
			placeUserAsset(userAsset);
		}
	}

	/**
	 * Expects at least two elements (x then y). A list is created the first time an index is seen,
	 * and later pairs with the same index are appended.
	 */
	public static void addToBaseTiles(Integer baseTileCoord[]){
		int index = User.baseTilesPositionModel.getIndexForPositionWithPercentage(baseTileCoord[0], baseTileCoord[1]);
		ArrayList<Integer[]> list = baseTileCoords.get(index);
		if(list==null){
			list = new ArrayList<Integer[]>();
		}
		list.add(baseTileCoord);
		baseTileCoords.put(index, list);	
	}

	/**
	 * Shuffles the shared list in place and takes its first element, so a random border asset is
	 * picked; an empty list makes get(0) throw.
	 */
	public static BorderActor createBorderAsset(MyTileActor targetBaseTile) {
		List<Asset> borderAssets = AssetHelper.getBorderAssets();
		Collections.shuffle(borderAssets);
		BorderActor thicketActor = borderAssets.get(0).place(targetBaseTile, BorderActor.class);
		return thicketActor;
	}
	
	/**
	 * Leaves userAssetIdMap null until a new initializer is constructed.
	 */
	public static void disposeAfterInitialize(){
		userAssetIdMap.clear();
		userAssetIdMap = null;
	}
	public static void disposeOnFinish(){
		baseTileCoords.clear();
	}

	/**
	 * Always reads the bronze sector file, falling back to the bronze default path. Each non-null
	 * base_tiles entry gets a 1x1 sprite named from SECTOR_ENV_NAME plus its TileImageIndex. A
	 * JSON error prints its stack trace and stops the loop, so later tiles are not added.
	 */
	@Deprecated
	private static void createSectorEnvFromBaseTiles()	 {
		Config.GameLevel user_level = Config.GameLevel.BRONZE;
		String jsonfile = Config.sectorMapConfigFiles.get(user_level);
		if (jsonfile == null) {
			jsonfile = Config.SECTOR_MAP_JSON_FILE_BRONZE;
		}

		try {

			ATFluidStage.tiledMapRenderer.clearEnv();
			FileHandle fileHandle =  Gdx.files.internal(jsonfile);
			InputStream is = fileHandle.read();
			String jsonText = DatabaseLoader.readTextFile(is);
			JSONObject sectormap  = new JSONObject(jsonText);

			JSONArray jsonArray = sectormap.getJSONArray("base_tiles");
			for (int i = 0; i < jsonArray.length(); i++) {
				if(jsonArray.isNull(i))
					continue;
				JSONObject tile  = jsonArray.getJSONObject(i);
				
				int isoX = tile.getInt("x_pos");
				int isoY = tile.getInt("y_pos");
				
				int tileImageIndex = tile.getInt("TileImageIndex");
				int tilesX = 1;
				int tilesY = 1;
				
				MyTileActor tileActor = MyTileActor.getTileActorAt(isoX , isoY , true);
				PackedAsset sectorEnvAsset = PackedAsset.getTiledAsset(Config.SECTOR_SPRITE_ASSET_NAME, Config.SECTOR_ENV_NAME+tileImageIndex, tilesX, tilesY);
				sectorEnvAsset.setAsInDisposableAsset();
				sectorEnvAsset.setAsBlockingAsset();
				SpriteCacheActor spriteCacheActor = new SpriteCacheActor(Config.SECTOR_ENV_NAME, sectorEnvAsset, null, tileActor, false);
				ATFluidStage.tiledMapRenderer.addEnvActor(spriteCacheActor);
				
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	} 
}
