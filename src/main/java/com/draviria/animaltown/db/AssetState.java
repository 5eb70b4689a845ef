/*
 * Represents one row of the asset_states table: a named state of an asset, linked to a next state,
 * an optional upgrade state and an optional activity. Per-level data is loaded lazily through
 * AssetHelper and cached in instance fields. Property, reward, cost and tiled-image lookups each
 * keep a map keyed by level, so repeated calls reuse the first query. Images resolve through
 * getTiledAsset, then getImagePath, then getImageName, falling back to default images or to the
 * asset's last state when a texture is missing. isAfter walks next links, getAfterStates walks
 * next or upgrade links, and dependenciesMet uses getAfterStates to check requirements against the
 * user's placed assets.
 */
package com.draviria.animaltown.db;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.IntMap;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.misc.BaseDaoEnabled;
import com.j256.ormlite.table.DatabaseTable;
import com.draviria.acore.assets.GameAssetManager;
import com.draviria.acore.assets.PackedAsset;
import com.draviria.acore.assets.TiledAsset;
import com.draviria.animaltown.Config;
import com.draviria.animaltown.actors.MyTileActor;
import com.draviria.animaltown.db.Asset.DamageState;
import com.draviria.animaltown.db.Asset.RelativePosition;
import com.draviria.animaltown.db.DbResource.Resource;
import com.draviria.animaltown.db.support.AssetHelper;
import com.draviria.animaltown.user.User;
import com.draviria.animaltown.user.UserAsset;
import com.draviria.animaltown.util.Utility;
import com.draviria.util.Utilities;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;

@DatabaseTable(tableName = "asset_states")
public class AssetState extends BaseDaoEnabled<AssetState, Integer> {
    //Fields in AssetState
    public static String LAST_STATE_NAME = "last";
    
    public static String ASSET_COLUMN_NAME = "asset_id";
    public static String ACTIVITY_COLUMN_NAME = "activity_id";
    public static String STATE_COLUMN_NAME = "state";
    public static String NAME_COLUMN_NAME = "name";
    public static String ID_COLUMN_NAME = "asset_state_id";
    public static String NEXT_STATE_ID_COLUMN_NAME = "next_id";

    /**
     * Primary key; equals and hashCode use only this value, so separately loaded instances are
     * interchangeable as map keys and in contains checks.
     */
    @DatabaseField(columnName = "asset_state_id", id = true)
    public int id;
    @DatabaseField
    public String name;
    /**
     * As an ORMLite foreign field that is not auto-refreshed, this may hold only its id, which is
     * why getAsset reloads it when name is null.
     */
    @DatabaseField(foreign = true)
    public Asset asset;
    /**
     * Read through getNextAssetState, which treats a missing reference or id 0 as no next state.
     */
    @DatabaseField(columnName = "next_id", foreign = true)
    private AssetState next;
    /**
     * getAfterStates follows this link where the next chain ends, and getUpgradeState reads it.
     */
    @DatabaseField(columnName = "next_upgrade_id", foreign = true)
    private AssetState nextUpgrade;
    @DatabaseField(columnName = "activity_id", foreign = true)
    private Activity activity;
    @DatabaseField
    public String state;
    
    // Caching ivars
    private List<AssetStateCollectable> collectables;
    private List<AssetStateRewardCollectable> rewardCollectables;
    private HashMap<Integer, List<AssetStateReward>> rewards;
    private IntMap<HashMap<String, String>> properties;
    /**
     * Nested by relative position, then damage state, then building level; filled by
     * getTiledAsset.
     */
    private Map<RelativePosition, Map<DamageState,IntMap<TiledAsset>>> tiledAssetMap;
    /**
     * -1 marks not yet loaded; getMaxLevel replaces it with the queried value.
     */
    private int maxLevel = -1;
    private Color enemyColor = null;
    private static Color DEFAULT_COLOR = new Color(1, 1, 1, 1);
    
    /**
     * Cost per resource for each level, filled by getAssetStateCost; a level gets an entry once
     * queried, even if no costs were found.
     */
    HashMap<Integer, HashMap<Resource, Integer>> assetStateCostMap;
    @DatabaseField(columnName = "activity_duration")
    public int activityDuration;
    /**
     * Used only to pick among the full-damage placeholder images.
     */
    private Random random = new Random(System.currentTimeMillis());
    /**
     * Reused by every getAnimations call, which clears it first.
     */
    private Array<SpriteAnimation> animations = new Array<SpriteAnimation>();
    public List<AssetStateCost> assetStateCosts;
    /**
     * Null until isUpgradeState runs once, then holds the cached answer.
     */
    private Boolean isUpgradeState;
    
    /**
     * Bound for random.nextInt, so the full-damage image index is 0 or 1.
     */
    private static final int FULL_DAMAGE_IMAGE_COUNT =2;

    public AssetState() {
        // Attaching the DAO lets refresh() in getAsset reload this row from the database.
        setDao(AssetHelper.getAssetStateDao());
    }
    
    public AssetState(int id, String name, Asset asset, Integer width, Integer height, AssetState nextState) {
        this.id = id;
        this.name = name;
        this.asset = asset;
        this.next = nextState;
    }

    /**
     * Returns the asset with its fields loaded: if the reference is null the row is refreshed
     * first, and if the asset still has no name it is replaced by the copy from AssetHelper.
     */
    public Asset getAsset() {
        if (asset == null && asset == null) {
            try {
                refresh();
            }
            catch (SQLException e) {
                e.printStackTrace();
            }
        }
        if (asset.name == null) {
            asset = AssetHelper.getAsset(asset.id);
        }
        return asset;
    }
    
    /**
     * In enemy mode a random color from Config.enemyColors is picked once and then kept; outside
     * enemy mode the field is set to the white default and that is returned.
     */
    public Color getEnemyColor() {
        if(Config.isEnemyMode()) {
            if(enemyColor == null) {
                enemyColor = Config.enemyColors[Utility.nextRandomInt(Config.enemyColors.length)];
            }
        } else {
            enemyColor = DEFAULT_COLOR;
        }
        return enemyColor;
    }
    
    public Activity getActivity() {
        // Returns null when there is no activity or its id is the literal string NULL; otherwise
        // returns the full activity from AssetHelper rather than the foreign stub.
        return (activity == null ) || (activity != null && activity.id.equals("NULL")) ? null : AssetHelper.getActivity(activity.id);
    }
    
    public AssetState getNextAssetState() {
        AssetState assetState = null;
        if (next != null && next.id != 0) {
            assetState = AssetHelper.getAssetState(next.id);
        }
        return assetState;
    }
    
    public int getMaxLevel() {
        // A stored result of -1 would look unloaded and be queried again on each call.
        if (maxLevel == -1) {
            maxLevel = AssetHelper.getMaxLevelForAssetState(id);
        }
        return maxLevel;
    }

    // PROPERTIES 
    public String getProperty(String propName, int level) {
        HashMap<String, String> props = getProperties(level);
        String value = null;
        if (hasProperty(propName, level)) {
            value = props.get(propName);
        }
        return value;
    }

    public boolean hasProperty(String propName, int level) {
        HashMap<String, String> props = getProperties(level);
        // A value that is blank after trim counts as absent, so every getter below treats it as
        // missing.
        return props.containsKey(propName) && !props.get(propName).trim().equals("");
    }
    
    public String getPropertyForMaxLevel(String propName) {
        int maxLevel = getMaxLevel();
        return getProperty(propName, maxLevel);
    }
    
    public boolean hasPropertyInMaxLevel(String propName) {
        int maxLevel = getMaxLevel();
        return hasProperty(propName, maxLevel);
    }

    public Integer getIntProperty(String propName, Integer defaultValue, int level) {
        try {
            // A missing property gives null, and Integer.parseInt(null) throws
            // NumberFormatException, a subclass of IllegalArgumentException, so both missing and
            // non-numeric values return defaultValue.
            defaultValue = Integer.parseInt(getProperty(propName, level));
        }
        catch (IllegalArgumentException e) {
            
        }
        return defaultValue;
    }
    
    public long getLongProperty(String propName, int level) {
        return getLongProperty(propName, 0l, level);
    }

    public Long getLongProperty(String propName, Long defaultValue, int level) {
        boolean hasProperty = hasProperty(propName, level);
        // A present value must be a valid long; unlike getIntProperty, a non-numeric value throws
        // NumberFormatException instead of returning defaultValue.
        return hasProperty ? Long.valueOf(getProperty(propName, level)): defaultValue;
    }

    public boolean getBooleanProperty(String key, int level) {
        // A missing or blank property gives null, which parseBoolean turns into false; only a
        // case-insensitive "true" yields true.
        return Boolean.parseBoolean(getProperty(key, level));
    }
    
    public float getFloatProperty(String key, float defaultValue, int level) {
        return hasProperty(key, level) ? Float.parseFloat(getProperty(key, level)) : defaultValue;
    }
    
    /**
     * Builds the name-to-value map for one level on first use and caches it even when no rows
     * exist, so later lookups at that level skip the database.
     */
    private HashMap<String, String> getProperties(int level) {
        if (properties == null) {
            properties = new IntMap<HashMap<String, String>>();
        }

        HashMap<String, String> levelProps = properties.get(level);
        if (levelProps == null) {
            levelProps = new HashMap<String, String>();
            properties.put(level, levelProps);

            List<AssetStateProperty> assetStateProps = new ArrayList<AssetStateProperty>();
            // For an upgrade state the next state's properties are added first and this state's
            // own after, so when both define a name the put loop keeps this state's value.
            if(this.isUpgradeState()) {
                List<AssetStateProperty> properties = AssetHelper.getProperties(getNextAssetState(), level);
                if(properties!=null)
                    assetStateProps.addAll(properties);
            } 
            List<AssetStateProperty> properties = AssetHelper.getProperties(this, level);
            if(properties!=null)
                assetStateProps.addAll(properties);
            
            for (AssetStateProperty p : assetStateProps) {
                levelProps.put(p.name, p.value);
            }
        }
        return levelProps;
    }

    
    public TiledAsset getTiledAsset() {
        return getTiledAsset(1);
    }
    
    public TiledAsset getTiledAsset(int level) {
        return getTiledAsset(RelativePosition.NONE,DamageState.NONE,level);
    }
    
    /**
     * Returns one TiledAsset per combination of position, damage and level, creating it on the
     * first request and returning the same instance afterwards; the shorter overloads use NONE for
     * position and damage, and the no-argument form uses level 1.
     */
    public TiledAsset getTiledAsset(RelativePosition relative,DamageState damage,int buildingLevel) {
        
        // Initialize HashMaps
        if(tiledAssetMap==null){
            tiledAssetMap = new HashMap<Asset.RelativePosition,Map<DamageState,IntMap<TiledAsset>>>(1);
        }
        
        if(!tiledAssetMap.containsKey(relative)){
            tiledAssetMap.put(relative, new HashMap<Asset.DamageState, IntMap<TiledAsset>>());
        }
        
        Map<DamageState, IntMap<TiledAsset>> damageAssetMap = tiledAssetMap.get(relative);
        
        if(!damageAssetMap.containsKey(damage)){
            damageAssetMap.put(damage, new IntMap<TiledAsset>());
        }
        
        IntMap<TiledAsset> levelWiseAssetMap = damageAssetMap.get(damage);
        
        TiledAsset asset;
        
        if(!levelWiseAssetMap.containsKey(buildingLevel)) {
            String assetName = this.asset.id;
            String actualImagePath = getImagePath(relative,damage,buildingLevel);
            
            // Assets whose id contains Config.FIRST_BORDER_NAME are cut from the shared border
            // sprite by asset id; all others load the resolved image path, split into numTilesX by
            // numTilesY tiles.
            if (!assetName.contains(Config.FIRST_BORDER_NAME)) {
                asset = TiledAsset.get(actualImagePath, this.asset.numTilesX, this.asset.numTilesY);
                asset.autoCalculateDimensions = true;
            } else {
                asset = PackedAsset.getTiledAsset(Config.BORDER_SPRITE_ASSET_NAME, assetName,this.asset.numTilesX,this.asset.numTilesY);
            }
            levelWiseAssetMap.put(buildingLevel, asset);
        }
        else {
            asset = levelWiseAssetMap.get(buildingLevel);
        }
        return asset;
    }
    
    public boolean isLastState(){
        // Compares ids, so it holds even when the last state is a different object.
        return this.id==getAsset().getLastState().id;
    }

    // Fallback for states that don't have sprites: searches lower levels from
    // level - 1 downwards for an existing texture and falls back on level 1
    public TiledAsset getFallbackAsset() {
        return getTiledAsset(1);
    }

    /**
     * Tries levels from level - 1 down to 2 for an existing texture, else returns level 1; for
     * level 4 it tries 3, then 2, then returns level 1. Every tried level is also cached in
     * tiledAssetMap.
     */
    public TiledAsset getFallbackAsset(int level) {
        for (int i = level - 1; i > 1; i--) {
            TiledAsset tiledAsset = getTiledAsset(i);
            if (GameAssetManager.TextureAsset.exists(tiledAsset.getFileName())) {
                return tiledAsset;
            }
        }

        return getTiledAsset(1);
    }
    
    /**
     * Picks an image name: this level's property under the key "image" plus the damage name passed
     * through toLowerCase, then the asset's property of that key, then for FULL damage a complete
     * placeholder path, otherwise assetId_stateName. Asset barn in state built with no properties
     * gives barn_built, plus the relative and damage suffixes when those are not NONE.
     */
    private String getImageName(RelativePosition relative,DamageState damage, int level){
        
        String relativePrefix = "";
        if(relative!=RelativePosition.NONE)
            relativePrefix = "_"+ Utility.toLowerCase(relative.name());
        String damagePostFix = "",damageName = "";
        if(damage!=DamageState.NONE) {
            // Damaged images come only from the last state, so other states return the last
            // state's full path here instead of a name.
            if (!isLastState()) {
                return getAsset().getLastState().getImagePath(relative,damage,level);
            }
            damagePostFix = "_"+ Utility.toLowerCase(damage.name());
            damageName = Utilities.toLowerCase(damage.name());
        }
        
        String imagePath = "image"+damageName;
        String imageName;
        if (hasProperty(imagePath,level)){
            imageName = getProperty(imagePath,level);
        }
        else if (getAsset().hasProperty(imagePath)){
            imageName = getAsset().getProperty(imagePath);
        }
        else if (damage==DamageState.FULL){
           // Returns a complete path that skips the suffixes, e.g. combat/full_damage_1_2x2.png
           // for a 2 by 2 asset when the random index is 1.
           return "combat/full_damage_"+(random.nextInt(FULL_DAMAGE_IMAGE_COUNT))+"_"+getAsset().numTilesX+"x"+getAsset().numTilesY+".png";
        }
        else {
            imageName = getAsset().id + "_" + name;
        }
        return imageName + relativePrefix + damagePostFix;
    }

    /**
     * A bare name becomes category/name.png, a path without .png gets the extension, and border
     * assets always use the border sprite name; barn_built in category farm becomes
     * farm/barn_built.png.
     */
    public String getImagePath(RelativePosition relative,DamageState damage, int level) {
        String actualImagePath = getImageName(relative,damage, level);
        if (!actualImagePath.contains("/")) {
            actualImagePath = getAsset().getAssetCategory().id + "/" + actualImagePath + ".png";
        }
        else if (!actualImagePath.contains(".png")) {
            actualImagePath = actualImagePath + ".png";
        }
        if (getAsset().id.contains(Config.FIRST_BORDER_NAME)) {
            actualImagePath = Config.BORDER_SPRITE_ASSET_NAME;
        }
        
        // On a missing texture, FULL damage returns the path unchanged; a non-last state tries a
        // default image and defers to the last state if that is missing too; the last state with
        // damage retries with NONE. Recursion ends because the last state never takes the non-last
        // branch and NONE never retries.
        if(!GameAssetManager.TextureAsset.exists(actualImagePath)){
            if(damage == DamageState.FULL) {
                return actualImagePath;
            }
            if (!isLastState()) {
                if ((getAsset().material != null && !getAsset().material.trim().equals(""))) {
                    // Material wood, 2 by 2 tiles and state built give wood2x2_built.png inside
                    // Config.ASSET_FOLDER_DEFAULTS.
                    actualImagePath = Config.ASSET_FOLDER_DEFAULTS + "/" + getAsset().material + getAsset().numTilesX + "x" + getAsset().numTilesY + "_" + this.name + ".png";
                }
                else {
                    actualImagePath = Config.ASSET_FOLDER_DEFAULTS + "/" + getAsset().getAssetCategory().id + "_" + this.name + ".png";
                }
                if(!GameAssetManager.TextureAsset.exists(actualImagePath)){
                    return getAsset().getLastState().getImagePath(relative, damage, level);
                }
            }
            else if(damage!=DamageState.NONE){
            	
                return getImagePath(relative,DamageState.NONE,level);
            }
           }
        return actualImagePath;
    }
    

    /**
     * Returns the first reward at this level whose resource matches, or null.
     */
    public AssetStateReward getReward(Resource reward,int level) {
        for (AssetStateReward asr : getAllRewards(level)) {
            if (asr.getResource() == reward) {
                return asr;
            }
        }
        return null;
    }

    /**
     * Caches the helper's list per level; if the helper returns null, null is stored and returned,
     * and the next call queries again.
     */
    public List<AssetStateReward> getAllRewards(int level) {
       if(rewards == null){
           rewards = new HashMap<Integer, List<AssetStateReward>>();
       }
       List<AssetStateReward> rewardsForState = rewards.get(level);
       if(rewardsForState == null) {
           List<AssetStateReward> assetStateRewards = AssetHelper.getAssetStateRewardFC(this, level);
           rewards.put(level, assetStateRewards);
       }
       List<AssetStateReward> returnedRewardsForState = rewards.get(level);
       return returnedRewardsForState;
    }
    
    public AssetStateCollectable getCollectable(Collectable collectable) {
        for (AssetStateCollectable asc : getAllCollectables()) {
            // Matched by id, so any Collectable instance with the same id finds the entry.
            if (asc.getCollectable().id.equals(collectable.id)) {
                return asc;
            }
        }
        return null;
    }
    
    /**
     * Loaded once for all levels; unlike rewards and costs, collectables are not kept per level.
     */
    public List<AssetStateCollectable> getAllCollectables() {
        if(collectables == null){
            collectables = AssetHelper.getAssetStateCollectables(this);
        }
        return collectables;
    }
    
    /**
     * True only if the user holds at least the required quantity of every collectable; a state
     * with no collectables is always sufficient.
     */
    public boolean areCollectablesSufficient() {
        List<AssetStateCollectable> collectablesForThisState = getAllCollectables();
        for (AssetStateCollectable collectable : collectablesForThisState) {
            int currentQuantity = User.getCollectableCount(collectable.getCollectableId());
            if(collectable.quantity  > currentQuantity) {
                return false;
            }
        }
        return true;
    }
    
    public List<AssetStateRewardCollectable> getRewardCollectables() {
        if(rewardCollectables== null) {
            rewardCollectables = AssetHelper.getAssetStateRewardCollectables(this);
        }
        return rewardCollectables;
    }
    public boolean hasRewardCollectables() {
        // Expects the helper to have returned a list rather than null.
        return !this.getRewardCollectables().isEmpty();
    }

    /**
     * Creates a UserAsset for this state at the tile's iso coordinates and lets Asset.place build
     * the object of the requested class.
     */
    public <T> T place(MyTileActor targetBaseTile,Class<T> assetClass) {
        UserAsset userAsset = new UserAsset(this,targetBaseTile.isoX,targetBaseTile.isoY);
        return Asset.place(userAsset, targetBaseTile,assetClass);
    }

    @Override
    public String toString() {
        return "AssetState: {" + name + ", id: " + id + "}";
    }
    
    @Override
    public int hashCode() {
        final int prime = 31;
        int result = 1;
        result = prime * result + id;
        return result;
    }
    
    @Override
    public boolean equals(Object obj) {
        if (this == obj)
            return true;
        if (obj == null)
            return false;
        if (!(obj instanceof AssetState))
            return false;
        AssetState other = (AssetState) obj;
        if (id != other.id)
            return false;
        return true;
    }
    
    /**
     * Walks next links from state and returns true on reaching this; state itself counts only when
     * equalToAllowed. The visited list stops the walk if the chain loops, and upgrade links are
     * not followed.
     */
    public boolean isAfter(AssetState state,boolean equalToAllowed) {
        if (state == null)
            return false;
        if (equalToAllowed && state.equals(this))
            return true;
        
        List<AssetState> nextStates = new ArrayList<AssetState>();
        AssetState nextState = state.getNextAssetState();

        while (nextState != null && !nextStates.contains(nextState)) {
            if (nextState.equals(this)) {
                return true;
            }
            else {
                nextStates.add(nextState);
                nextState = nextState.getNextAssetState();
            }
        }
        return false;
    }
    
    public boolean isAfter(AssetState state) {
        return isAfter(state,false);
    }

    /**
     * Collects the given state and every state reachable through next links, taking the upgrade
     * link where next is null, until null or a repeat. The start's upgrade state is then appended:
     * A next B, B upgrade C, A with no upgrade gives A, B, C, null, and the appended entry may
     * repeat a listed state.
     */
    public static List<AssetState> getAfterStates(AssetState assetState) {
        List<AssetState> nextStates = new ArrayList<AssetState>();
        AssetState nextState = assetState;
        while (nextState != null && !nextStates.contains(nextState)) {
            nextStates.add(nextState);
            if(nextState.getNextAssetState()!= null){
                nextState = nextState.getNextAssetState();
            }
            else{
                nextState = nextState.getUpgradeState();
            }
        }
        nextStates.add(assetState.getUpgradeState());
        return nextStates;
    }

    public Array<SpriteAnimation> getAnimations(int level) {
        // Clears the shared array before SpriteAnimation fills it, so entries from an earlier call
        // do not carry over.
        this.animations.clear();
        return SpriteAnimation.getAnimations(this,level,animations);
    }
    
    public AssetState getUpgradeState() {
        AssetState assetState = null;
        if (nextUpgrade != null ) {
            assetState = AssetHelper.getAssetState(nextUpgrade.id);
        }
        return assetState;
    }
    
    /**
     * The Boolean wrapper lets null mean not yet asked, so the helper is queried once.
     */
    public boolean isUpgradeState() {
        if(isUpgradeState == null) {
            isUpgradeState = AssetHelper.isUpgradeState(this);
        }
        return isUpgradeState;
    }

    public HashMap<Resource, Integer> getAssetStateCost() {
        return getAssetStateCost(1);
    }
    
    /**
     * Builds and caches the resource-to-quantity map per level; negative quantities are left out
     * and a resource listed twice keeps its last quantity. The cached map itself is returned, so
     * changes to it persist for later calls.
     */
    public HashMap<Resource, Integer> getAssetStateCost(int level) {
        if(assetStateCostMap == null) {
            assetStateCostMap = new HashMap<Integer, HashMap<Resource, Integer>>();
        }
        HashMap<Resource, Integer> map = assetStateCostMap.get(level);
        if(map == null) {
            map = new HashMap<Resource, Integer>();
            assetStateCostMap.put(level, map);
            
            List<AssetStateCost> assetStateCosts = AssetHelper.getAssetStateCosts(this, level);
            for (AssetStateCost assetStateCost : assetStateCosts) {
            	if(assetStateCost.quantity>=0)
                map.put(assetStateCost.resource.getResource(), assetStateCost.quantity);
            }
        }
        return map;
    }
    
    /**
     * A requirement is met when the user owns an asset in its state, or in any state
     * getAfterStates lists for it, at a level of at least dependsonLevel, and every requirement
     * must be met. A null or empty list counts as met; needing level 2 while owning a later state
     * at level 3 passes.
     */
    public boolean dependenciesMet(int level) {
        boolean dependencyMet = true; // all requirements must be met
        List<AssetStateRequirement> assetStateRequirements = AssetHelper.getAssetStateRequirements(this, level);
        if (assetStateRequirements == null) {
            return dependencyMet;
        }
        for (AssetStateRequirement assetStateRequirement : assetStateRequirements) {
            int atLeastOneCount = 0;
            for (AssetState assetState : getAfterStates(assetStateRequirement.getDependsOnState())) {
                if(UserAsset.assetStateMap.get(assetState) != null) {
                    for(UserAsset userAsset : UserAsset.assetStateMap.get(assetState)){
	                    if(userAsset.getLevel() >= assetStateRequirement.dependsonLevel) {
	                        atLeastOneCount++;
	                    }
                    }
                }
                if(atLeastOneCount>0) {
                    break;
                }
            }
            // Once one requirement fails the result stays false, though the loop still runs to the
            // end.
            if(dependencyMet && atLeastOneCount > 0) {
                dependencyMet = true;
            } 
            else {
                dependencyMet = false;
            }
        }
        return dependencyMet;  
    }

    public List<AssetStateRequirement> getDependencies(int level) {
        return AssetHelper.getAssetStateRequirements(this, level);
    }

    public String getDependenciesText(int level) {
        // Joins each description with a trailing newline; no requirements gives an empty string.
        List<AssetStateRequirement> assetStateRequirements = AssetHelper.getAssetStateRequirements(this, level);
        String description = "";
        for (AssetStateRequirement assetStateRequirement : assetStateRequirements) {
            description = description + assetStateRequirement.description + "\n";
        }
        return description;
    }

    public AssetStateReward getReward(Resource reward) {
        return this.getReward(reward, 1);
    }
    
    public boolean isFirstState() {
        // Uses equals, so the comparison is by id.
        return this.equals(getAsset().getFirstState());
    }
}
