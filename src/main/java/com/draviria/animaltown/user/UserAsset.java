/*
 * Tracks each asset instance on the map, with its owner id, tile position, current asset state,
 * level and timing fields, plus a string-keyed property map kept in step with an array of
 * persistable property rows. Constructors register each instance in two static indexes, one keyed
 * by asset state and one by asset category. Counting, actor-lookup and base-health methods read
 * those shared indexes. State changes must move the instance between state lists before the state
 * field changes. Properties are loaded by initProperties, changed through setProperty (which marks
 * the instance dirty) and sent to the server by saveProperties.
 */
package com.draviria.animaltown.user;

import com.badlogic.gdx.utils.Array;
import com.draviria.acore.actors.TileActor;
import com.draviria.animaltown.Config;
import com.draviria.animaltown.KiwiGame;
import com.draviria.animaltown.actors.MyPlaceableActor;
import com.draviria.animaltown.actors.MyTileActor;
import com.draviria.animaltown.actors.ResearchCenter;
import com.draviria.animaltown.backend.ServerApi;
import com.draviria.animaltown.db.Activity;
import com.draviria.animaltown.db.Asset;
import com.draviria.animaltown.db.AssetCategory;
import com.draviria.animaltown.db.AssetState;
import com.draviria.animaltown.db.GameParameter;
import com.draviria.animaltown.db.support.AssetHelper;
import com.draviria.backend.ServerAction;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class UserAsset {

    public static final String ACTIVITY_TIME = "activitytime";
	public String userId;
    //General map for storing assetstate to its user assets.
	public static Map<AssetState, List<UserAsset>> assetStateMap = new HashMap<AssetState, List<UserAsset>>();
	//Categorywise map for assetstate to its user assets, preferred for loops where require asset category and not linked with asset state.
	private static Map<AssetCategory, List<UserAsset>> categoryAssetMap = new HashMap<AssetCategory, List<UserAsset>>();
	/**
	 * Optional override for the actor type created by place; when null, the asset category's actor
	 * class is used.
	 */
	public Class actorClass;
	private Asset asset;
	private int level;
    private long repairStartTime;
	
    /**
     * Default 0 until a constructor assigns an id; also used as the owning id for property rows
     * created in updateUserAssetPropertiesFromProperties.
     */
    public long id = 0;
    public UserAssetProperty[] userAssetProperties;

    /**
     * Local running total, raised only through addHappinessCount.
     */
    private int happiness = 0;
    public Map<String, String> properties = new HashMap<String, String>();
	
    /**
     * Set by setProperty whenever a key is new or its value changes; saveProperties sends nothing
     * while it is false.
     */
    private boolean isDirty = false;
    /**
     * Health captured by initProperties before any mode-based clearing; saveProperties uses it as
     * an upper bound for an enemy asset's saved health.
     */
    private Float originalHealth = 0f;

    /**
     * Cached activity for the current state; cleared on each state move so getNextActivity derives
     * it again.
     */
    private Activity nextActivity = null;
    /**
     * Remembered by moveToNextState and moveToUpgradeState so the last activity id and duration
     * can still be read afterwards.
     */
    private AssetState previousAssetState = null;
    private AssetState state;
    /**
     * Used by getState to resolve the state lazily when no AssetState object was supplied, as with
     * the no-argument constructor.
     */
    public int assetStateId;
    public int xpos;
    public int ypos;

    /**
     * With activityStartTime, decides isInTransition; a value of 0 means no state start was
     * recorded.
     */
    private long stateStartTime;
    private long activityStartTime;
    public boolean flipStatus; 
    
    
    public UserAsset() {
    }
    
    /**
     * The owner becomes the enemy user id whenever an enemy user is active, otherwise the current
     * user id. The instance is then added to both static indexes, so each constructed asset is
     * immediately visible to counts and actor lookups.
     */
    public UserAsset(long userAssetId, AssetState assetState, int xpos, int ypos) {
        this.id = userAssetId;
        this.state = assetState;
        this.xpos = xpos;
        this.ypos = ypos;
        this.userId = User.getUserId(); // for my user table
        if (User.isEnemyUser()) {
            this.userId = User.getEnemyUserId();
        }
        this.addToAssetStateMap(); // adds in class assetStateMap
        // Runs after addToAssetStateMap, which has already resolved this.state; the category
        // lookup below reads that state's asset.
        addToCategoryAssetMap(); 
    }
   
    /**
     * Draws the next id from User so new assets get an id without a server round trip.
     */
    public UserAsset(AssetState assetState, int xpos, int ypos) {
        this(User.getNextUserAssetOrHelperId(), assetState, xpos, ypos);
    }
    
    public UserAsset(long userAssetId, AssetState assetState, int xpos, int ypos, Long stateStartTime, Long activityStartTime, boolean flipStatus) {
        this(userAssetId, assetState, xpos, ypos);
        this.stateStartTime = stateStartTime;
        this.activityStartTime = activityStartTime;
        this.flipStatus = flipStatus;
    }

    /**
     * Matches on isometric grid coordinates, not on screen position.
     */
    public boolean isOnTile(TileActor tileActor) {
        return (this.xpos == tileActor.isoX && this.ypos == tileActor.isoY);
    }
    
    public void setTile(TileActor tileActor) {
    	this.xpos = tileActor.isoX;
    	this.ypos = tileActor.isoY;
    }
    
    /**
     * True only in faction mode and only when this asset belongs to the enemy user id.
     */
    public boolean isFactionAsset() {
        return (User.isEnemyFactionUser() && User.getEnemyUserId().equals(userId));
    }
    
    /**
     * Rebuilds the property map from scratch, so any values set earlier only through the map are
     * lost unless they are also in userAssetProperties.
     */
    public void initProperties() {
        this.properties.clear();
        //for faction assets without a "researchcenter" property, merge properties with static data. 
        if (isFactionAsset()) {
            boolean isResearchCenter = false;
            if (this.userAssetProperties != null) {
                for (UserAssetProperty uProp : userAssetProperties) {
                    if (uProp.propertyName.equals("researchcenter")) {
                        isResearchCenter = true;
                        break;
                    }
                }
            }
            // A faction asset whose rows do not mark it as a research center has its rows replaced
            // by the helper's static rows; if the helper returns null, the existing rows are kept.
            if (!isResearchCenter) {
                List<UserAssetProperty> uProps = AssetHelper.getProperties(this);
                if (uProps != null) {
                    this.userAssetProperties = uProps.toArray(new UserAssetProperty[uProps.size()]);
                }
            }
        }
        
        
        if (this.userAssetProperties != null) {
            for (UserAssetProperty p : this.userAssetProperties) {
                // Blank or null values are skipped, so hasProperty and the typed getters treat
                // them as absent.
                if (p.propertyValue != null && !p.propertyValue.trim().equals("")) {
                    this.properties.put(p.propertyName, p.propertyValue);
                }
            }
        }
        // Own health property first, then the state's level-based health, then 0. For example,
        // with no "health" row and a state health of 300 at this level, originalHealth is 300.
        originalHealth = getFloatProperty("health", getStateFloatProperty("health", 0f) );
        // Because && binds tighter than ||, the unit check applies only to enemy matchmaking; in
        // visit or raid mode any enemy asset qualifies. The whole condition also requires the
        // asset to be owned by the enemy user id.
        if ( (Config.isVisitMode() ||  Config.isRaidMode() || Config.currentSwitchMode == Config.SwitchMode.ENEMY_MATCHMAKING && !this.getAsset().isUnit() ) && User.getEnemyUserId().equals(userId)) {
            // An empty value makes hasProperty("health") false and marks the asset dirty, since
            // the value changed.
            setProperty("health", "");
        }
    }

    /**
     * Visits every registered asset across all states; only buildings and assets with positive
     * stored health are offered for saving, and saveProperties applies its own dirty and ownership
     * checks.
     */
    public static void saveAllProperties() {
        for (AssetState state : assetStateMap.keySet()) {
            for (UserAsset userAsset : assetStateMap.get(state)) {
                if (userAsset.getAsset().isBuilding() || userAsset.getFloatProperty("health", 0f) > 0) {
                    userAsset.saveProperties();
                }
            }
        }
    }
    
    public void saveProperties() {
        // Faction-owned enemy assets are never saved from here.
        if ( isDirty && !(User.isEnemyFactionUser() && User.getEnemyUserId().equals(userId)) ) {
            // When an enemy asset's health has risen to or above the value captured at load, the
            // saved value is reset to that original. For example, original 500 and current 600
            // saves "500.0", while a current 400 is saved as is.
            if (userId.equals(User.getEnemyUserId()) && hasProperty("health") && originalHealth != null && originalHealth <= getFloatProperty("health") ) {
                setProperty("health", originalHealth+"");
            }
            
            ServerApi.saveUserAssetProperties(UserAsset.this);
        }
    }

    /**
     * A null value is stored as an empty string, which hasProperty treats as unset.
     */
    public void setProperty(String propertyName, String propertyValue) {
        if (propertyValue == null) {
            propertyValue = "";
        }
        if (!this.properties.containsKey(propertyName) || !this.properties.get(propertyName).equals(propertyValue)) {
            this.properties.put(propertyName, propertyValue);
            this.isDirty = true;
        }
        // Only existing rows are updated; a brand-new key is not added to the array here, only to
        // the map. updateUserAssetPropertiesFromProperties adds it.
        if (this.userAssetProperties != null) {
            for (UserAssetProperty property : this.userAssetProperties) {
                if (property.propertyName.equals(propertyName)) {
                    property.propertyValue = propertyValue;
                }
            }
        }
    }

    public void setIntProperty(String propertyName, int propertyValue) {
        setProperty(propertyName, "" + propertyValue);
    }

    public void setLongProperty(String propertyName, long propertyValue) {
        setProperty(propertyName, "" + propertyValue);
    }

    /**
     * Stored through string concatenation, so 2 becomes "2.0", which getFloatProperty parses back
     * but getIntProperty cannot.
     */
    public void setProperty(String propertyName, float propertyValue) {
        setProperty(propertyName, "" + propertyValue);
    }


    public boolean canTransition() {
        return getNextActivity() != null;
    }
    
    /**
     * Meta assets (those with a "researchcenter" property) are excluded. getLevel never returns
     * below 1, so a highestLevel of 1 counts every non-meta asset in the list.
     */
    public static int getAssetStateCount(AssetState assetState, int highestLevel) {
        List<UserAsset> userAssetList = assetStateMap.get(assetState);
        int count = 0;
        if (userAssetList != null) {
            for (UserAsset uAsset : userAssetList) {
                if ( !(uAsset.isMetaAsset()) && uAsset.getLevel()>=highestLevel ) {     /* this method takes highest level as input and returns assetcount for level >= highestLevel */
                    count++;
                }
            }           
        }
        return count;
    }
    
    /**
     * Reads each asset's placed actor, so every asset in the list must already have been placed.
     */
    public static int getCompleteHealthAssetStateCount(AssetState assetState) {
        List<UserAsset> userAssetList = assetStateMap.get(assetState);
        int count = 0;
        if (userAssetList != null) {
            for (UserAsset uAsset : userAssetList) {
                if ( !(uAsset.isMetaAsset()) && uAsset.associatedActor.isCompleteHealth()) {
                    count++;
                }
            }           
        }
        return count;
    }

    /**
     * Resolves the state first, so an asset known only by assetStateId can still be indexed; with
     * no resolvable state it is left out of the map.
     */
    public void addToAssetStateMap() {
        this.state = getState();
        if (this.state == null) {
            return;
        }
		if (!assetStateMap.containsKey(state)) {
			assetStateMap.put(state, new ArrayList<UserAsset>());
		}
		assetStateMap.get(state).add(this);
	}
    
	/**
	 * Adds this asset to the category asset map under its asset category.
	 */
	public void addToCategoryAssetMap() {
	    if ( !categoryAssetMap.containsKey(this.getAsset().getAssetCategory()) ) {
	        categoryAssetMap.put(this.state.getAsset().getAssetCategory(), new ArrayList<UserAsset>());
	    }
        categoryAssetMap.get(this.state.getAsset().getAssetCategory()).add(this);
	}
    
    public static List<UserAsset> getUserAssetForCategory(AssetCategory assetCategory) {
        return categoryAssetMap.get(assetCategory);
    }
	
    /**
     * Narrows the search to the asset's category list first, then filters by asset id; matches are
     * appended to the caller's array, which is also returned.
     */
    public static Array<UserAsset> getUserAssetsbyAssetId(String assetID, Array<UserAsset> uAssets) {
        AssetCategory assetCategory = AssetHelper.getAsset(assetID).getAssetCategory();
        List<UserAsset> uAssetList = getUserAssetForCategory(assetCategory);
        if(uAssetList != null)
        {
            for (UserAsset uAsset : uAssetList) {
       
                if (uAsset.asset.id.equals(assetID) && !uAsset.isMetaAsset()) {
                    uAssets.add(uAsset);
                }
            }           
        }
        return uAssets;
    }
	
	/**
	 * Will remove this asset from asset state map and set state to next state and add to asset state map.
	 */
	public void moveToNextState() {
	    previousAssetState = this.state;
	    assetStateMap.get(state).remove(this);
	    this.state = this.state.getNextAssetState();
	    addToAssetStateMap();
	    // Forces getNextActivity to read the activity of the new state.
	    nextActivity = null;
	}
	
	/**
	 * the activity for this asset
	 * @return Activity
	 */
	public Activity getNextActivity() {
	    if (nextActivity == null) {
	    	AssetState state = getState();
	    	if (state == null)
	    		nextActivity = null;
	    	else
	    		nextActivity = state.getActivity();
	    }
	    return nextActivity;
	}
	
    
    public AssetState getState(){
        if ( this.state == null ) {
            this.state = AssetHelper.getAssetState(this.assetStateId);
        }
        return this.state;
    }
    
    /**
     * Compares the assets behind the two states, so different states or levels of the same asset
     * still count as the same asset; a null argument or unresolved state gives false.
     */
    public boolean hasSameAsset(UserAsset userAsset) {
        AssetState firstAssetState = this.getState();
        AssetState secondAssetState = null;
        if (userAsset != null) {
            secondAssetState = userAsset.getState();
        }
        return (firstAssetState != null && secondAssetState != null && firstAssetState.getAsset().equals(secondAssetState.getAsset()));
    }
    
	/**
	 * The asset is cached after the first successful lookup; it stays null while the state cannot
	 * be resolved.
	 */
	public Asset getAsset() {
	    if (this.asset == null) {
	        AssetState assetState = getState();
	        if (assetState != null) {
	            this.asset = getState().getAsset();
	        }
	    }
		return this.asset;
	}
    
    /**
     * Falls back to a fixed placeholder text instead of null when there is no state or activity.
     */
    public String getAssetStateActivityName(){
        AssetState assetState = this.getState();
        String s = "NULL - String";
        
        if (assetState != null) {
            Activity activity = assetState.getActivity();
            if (activity != null) {
                return activity.id;
            }
        }
        
        return s;
    }
	
    public String getPreviousActivityId() {
        if (previousAssetState != null) {
            Activity activity = previousAssetState.getActivity();
            if (activity != null) {
                return activity.id;
            }
        }
        return null;
    }
    
    /**
     * Returns 0 before any state move has happened.
     */
    public long getPreviousActivityTime() {
        return previousAssetState != null ? previousAssetState.activityDuration : 0;
    }
    
    /**
     * Uses the tile at the stored grid position and the override actor class when present. Each
     * placement of a countable house also increments the user's house count.
     */
    public MyPlaceableActor place() {
    	// Place this unit at the appropriate location
		MyTileActor targetBaseTile = MyTileActor.getTileActorAt(xpos, ypos, true);
		Class<? extends MyPlaceableActor> actorClass = this.actorClass;
		if (actorClass == null) {
		    actorClass = getAsset().getAssetCategory().getActorClass();
        }
		MyPlaceableActor actor = Asset.place(this,targetBaseTile, actorClass, flipStatus);
		if (getAsset().isCountableHouse()) User.houseCount++;	
        associatedActor = actor;
		return associatedActor;
        
    }
    
    public MyPlaceableActor getAssociatedActor() {
    	return associatedActor;
    }
    
    public String getExplosionSoundName(){
    	return this.getStateProperty("explosionsound");
    }
    public void setAssociatedActor(MyPlaceableActor associatedActor) {
        this.associatedActor = associatedActor;
    }
    public MyPlaceableActor associatedActor;

    @Override
    public String toString() {
    	return "UserAsset: [asset:"+this.getAsset().id + ", state: "+getState().name + ", level: " + this.getLevel() + " ]";
    }

    /**
     * The local counter changes before the server action is sent with the placed actor.
     */
    public void addHappinessCount(int value) {
        happiness+=value;
        ServerApi.takeAction(ServerAction.ADD_HAPPINESS, associatedActor, null, true);
    }
    
    public int getHappinessCount() {
        return this.happiness;
    }

    public void setStateStartTime(Long stateStartTime) {

        this.stateStartTime = stateStartTime;
    }

    public Long getStateStartTime() {

        return this.stateStartTime;
    }

    public void setActivityStartTime(Long activityStartTime) {

        this.activityStartTime = activityStartTime;
    }

    public Long getActivityStartTime() {

        return this.activityStartTime;
    }

    public long getRepairStartTime() {
        return repairStartTime;
    }

    public void setRepairStartTime(long repairStartTime) {
        this.repairStartTime = repairStartTime;
    }

    /**
     * True when an activity started at or after the current state began. For example, state start
     * 100 and activity start 150 is in transition; state start 0 never is.
     */
    public boolean isInTransition() {
        return stateStartTime != 0 && activityStartTime > 0 &&  stateStartTime <= activityStartTime;
    }

    public void cancelActivity() {
        // Moves the activity start one unit before the state start. For example, state start 100
        // gives 99, which makes isInTransition false.
        activityStartTime = stateStartTime - 1;
    }
    
	/**
	 * Removes the instance from every state list of the same asset and from its category list,
	 * then drops the actor reference; state and asset fields are kept.
	 */
	public void remove() {
		for (AssetState state : assetStateMap.keySet()) {
			if (state.getAsset().equals(getAsset())) {
				assetStateMap.get(state).remove(this);
			}
		}
        for (AssetCategory assetCategory : categoryAssetMap.keySet()) {
            if (assetCategory.equals(getAsset().getAssetCategory())) {
                categoryAssetMap.get(assetCategory).remove(this);
            }
        }
		associatedActor = null;
	}

    /**
     * Sums non-meta instances over all states of the asset; because of the level-1 threshold,
     * level does not filter anything.
     */
    public static int getAssetCount(Asset asset) {
        int count = 0;
        for (AssetState state : assetStateMap.keySet()) {
            if (state.asset.equals(asset)) {
                count+=getAssetStateCount(state, 1);
            }
        }
        return count;
    }

    /**
     * Stops once numberNeeded actors are collected. A value of -1 never equals a list size, so it
     * returns every actor for the state. Entries may be null for assets that were never placed.
     */
    public static List<MyPlaceableActor> getActors(AssetState assetState, int numberNeeded) {
        List<MyPlaceableActor> actors = new ArrayList<MyPlaceableActor>();
        List<UserAsset> list = assetStateMap.get(assetState);
        if (list != null) {
            for (UserAsset userAsset : list) {
                actors.add(userAsset.associatedActor);
                if (actors.size() == numberNeeded) {
                    break;
                }
            }
        }
        return actors;
    }

    public static List<MyPlaceableActor> getActors(AssetState assetState) {
        return getActors(assetState, -1);
    }

    /**
     * With canTransition set, skips assets whose actor cannot transition; stops across all
     * matching states once numberNeeded is reached. A value of -1 returns every match.
     */
    public static List<MyPlaceableActor> getActors(Asset asset, int numberNeeded, boolean canTransition) {
        List<MyPlaceableActor> actors = new ArrayList<MyPlaceableActor>();
        Set<AssetState> assetStateList = assetStateMap.keySet();
        if (assetStateList != null) {
            for (AssetState state : assetStateList) {
                if(state.getAsset().equals(asset))
                {
                    for (UserAsset userAsset : assetStateMap.get(state)) {
                        // Dereferences the actor, so every asset of the asset type must be placed
                        // when this filter is used.
                        if (canTransition && !userAsset.associatedActor.canTransition()) {
                            continue;
                        }
                        actors.add(userAsset.associatedActor);
                        if (actors.size() == numberNeeded) {
                            return actors;
                        }
                    }                
                }
            }
        }
        return actors;
    }

    public static List<MyPlaceableActor> getActors(Asset asset, boolean canTransition) {
        return getActors(asset, -1, canTransition);
    }

    /**
     * Empties both static indexes shared by all instances; assets must be constructed or
     * re-registered afterwards to be counted again.
     */
    public static void disposeOnFinish() {
        assetStateMap.clear();
        categoryAssetMap.clear();   
    }

    public String getProperty(String propName) {
        return getProperty(propName, null);
    }
    
    public String getProperty(String propName, String defaultValue) {
        return hasProperty(propName) ? (properties.get(propName) ) : defaultValue;
    }

    public Integer getIntProperty(String propName) {
        return getIntProperty(propName, null);
    }

    /**
     * Blank values fall back to the default; a non-numeric value throws NumberFormatException
     * rather than returning the default.
     */
    public Integer getIntProperty(String propName, Integer defaultValue) {
        return hasProperty(propName) ? (Integer.valueOf(Integer.parseInt(getProperty(propName))) ) : defaultValue;
    }

    public Float getFloatProperty(String propName) {
        return getFloatProperty(propName, null);
    }

    public Float getFloatProperty(String propName, Float defaultValue) {
        return hasProperty(propName) ? (Float.valueOf(Float.parseFloat(getProperty(propName))) ) : defaultValue;
    }

    public Long getLongProperty(String propName) {
        return getLongProperty(propName, null);
    }

    public Long getLongProperty(String propName, Long defaultValue) {
        return hasProperty(propName) ? (Long.valueOf(Long.parseLong(getProperty(propName))) ) : defaultValue;
    }

    /**
     * Whitespace-only values count as absent; hasKey, by contrast, reports any key present in the
     * map.
     */
    public boolean hasProperty(String propName) {
        String propValue = properties.get(propName);
        return propValue != null && !propValue.trim().equals("");
    }

    /**
     * Emits one "asset_property_name[]=name&" pair per key with a trailing "&";
     * getPropertyValuesForUrl walks the same keySet, so names and values line up when the map is
     * unchanged between the two calls.
     */
    public String getPropertyNamesForUrl() {
        String urlString = "";
        for (String propName : properties.keySet()) {
            urlString+="asset_property_name[]="+propName+"&";
        }
        return urlString;
    }
    
    public String getPropertyValuesForUrl() {
        String urlString = "";
        for (String propName : properties.keySet()) {
    		urlString+="asset_property_value[]="+properties.get(propName)+"&";
        }
        return urlString;
    }

    public void moveToUpgradeState() {
        previousAssetState = this.state;
        assetStateMap.get(state).remove(this);
        this.state = this.state.getUpgradeState();
        addToAssetStateMap();
        nextActivity = null;
    }
    
    /**
     * An unset level of 0 is reported as 1, so level-based state lookups always use level 1 or
     * higher.
     */
    public int getLevel() {
        return Math.max(level, 1);
    }
    
    public int getMaxLevel() {
        return state.getMaxLevel();
    }
    
    
    public Float getStateFloatProperty(String key, float defaultValue) {
        return getState().getFloatProperty(key, defaultValue, getLevel());
    }
    public Long getStateLongProperty(String key, Long defaultValue) {
        return getState().getLongProperty(key, defaultValue, getLevel());
    }

    public String getStateProperty(String key){
        return getState().getProperty(key, getLevel());
    }
    public int getStateIntProperty(String key, int defaultValue) {
        return getState().getIntProperty(key, defaultValue, getLevel());
    }
    
    public void setLevel(int level) {
        this.level = level;
    }

    public int getNextLevel() {
        return getLevel()+1;
    }

    /**
     * A level-specific "activitytime" property overrides the state's base activity duration.
     */
    public long getStateActivityDuration() {
        Long ad = getStateLongProperty(ACTIVITY_TIME, null);
        return ad == null ? getState().activityDuration : ad;
    }

    /**
     * Chooses a per-day, per-hour or per-minute rate for the remaining time, compared in seconds
     * against 86400, 3600 and 60. For example, 7200 seconds left at 3 per hour costs 7200*3/3600 =
     * 6. Ninety seconds at 0.5 per minute gives 0.75, which truncates to 0, so the minimum cost is
     * used. Zero or negative remaining time costs 0.
     */
    public int getSpeedCost(long removeTime) {
        int eachSpeedCost = 0;
        String speedUpProperty = this.getAsset().getAssetCategory().getSpedResource().getAbsoluteName();
        
        int leftWaitingTime = (int) ( this.getStateActivityDuration() - removeTime );

        if(leftWaitingTime >= (60*60*24) ){ //if waiting time is more than 1 day
            double perDayCost = AssetHelper.getSpeedUpPerDayCost(speedUpProperty);   
            eachSpeedCost = (int)(leftWaitingTime*perDayCost/(60*60*24));
        }else if(leftWaitingTime >= (60*60) ){ //if waiting time is more than 1 hour
            double perHourCost = AssetHelper.getSpeedUpPerHourCost(speedUpProperty);   
            eachSpeedCost = (int)(leftWaitingTime*perHourCost/(60*60));
        }else if(leftWaitingTime >= (60) && leftWaitingTime < (60*60) ){ //if waiting time is more than 1 min and less than 1 hr
            double perMinCost = AssetHelper.getSpeedUpPerMinCost(speedUpProperty);   
            eachSpeedCost = (int)(leftWaitingTime*perMinCost/(60));
            if(eachSpeedCost == 0){ //in case of less level, its resulting cost is very very low.
                eachSpeedCost = AssetHelper.getSpeedUpMinimumCost(speedUpProperty);   
            }
        }else if(leftWaitingTime > 0 && leftWaitingTime < 60){
            eachSpeedCost = AssetHelper.getSpeedUpMinimumCost(speedUpProperty);   
        }
        
        return Math.round(eachSpeedCost);
    }
    
    public boolean hasKey(String key) {
        
        return properties.containsKey(key);
}
    
    public static float getCurrentBaseHealth() {
        return computeBaseHealth(false);
    }

    public static float getTotalBaseHealth() {
        return computeBaseHealth(true);
    }
    
    private static float computeBaseHealth(boolean nonDamagedHealth) {
        float totalhealth = 0;
        
        // Any non-empty parameter value, whatever its content, turns unit health on.
        String includeUnitHealth = GameParameter.GameParam.INCLUDE_UNIT_HEALTH.getValue();
        boolean includeUnits = false;
        if (includeUnitHealth != null && includeUnitHealth.length() > 0 ){
            includeUnits = true;
        }
        
        for (AssetState state : assetStateMap.keySet()) {
            for (UserAsset userAsset : assetStateMap.get(state)) {
                // my buildings should listen to attacks but enemy should not listen to enemy(visits) attacks
                if ( User.isEnemyUser() ) {
                    // Skips assets owned by the current user, comparing ids by value.
                    if (userAsset.userId != null && userAsset.userId.equals(User.getUserId())) {
                        continue;
                    }
                }
                if (userAsset.getAsset().includeInBaseHealth() && (userAsset.getAsset().isBuilding() || includeUnits)) {
                    // The total mode sums full health without checking current health or
                    // listeners.
                    if (nonDamagedHealth) {
                        totalhealth += userAsset.associatedActor.getFullHealth();
                    } else {
                        
                        if (userAsset.associatedActor.getHealth() > 0) {
                            // Current health is capped at full health. Destroyed assets (health 0
                            // or below) add nothing and get no listener.
                            totalhealth += Math.min(userAsset.associatedActor.getHealth(), userAsset.associatedActor.getFullHealth());
                            // remove before adding so the listener is not registered twice
                            userAsset.associatedActor.removeDamageListener(KiwiGame.uiStage.getCombatSelectionMenu());
                            userAsset.associatedActor.addDamageListener(KiwiGame.uiStage.getCombatSelectionMenu());
                        }
                    }
                }
            }
        }
        return totalhealth;
    }
    
    
    /**
     * A combat unit must be placed, alive, unable to transition and not a meta actor.
     */
    public boolean isUnitForCombat() {
        return (getAsset().isUnit() && !associatedActor.canTransition() && associatedActor.getHealth() > 0 && !ResearchCenter.isMetaActor(associatedActor));
    }

    /**
     * Unlike isFactionAsset, this is true for any asset not owned by the current user while in
     * faction mode.
     */
    public boolean isFaction() {
        return (User.isEnemyFactionUser() && !userId.equals(User.getUserId()) );
    }

    public boolean isEnemyAsset() {
        return (!User.isEnemyFactionUser() && userId.equals(User.getEnemyUserId()));
    }

    /**
     * Faction assets never need a server update; enemy assets need one except in enemy raid mode.
     */
    public boolean isServerUpdateRequired() { // enemy and faction buildings are not owned by current user
        return !isFaction() && (!isEnemyAsset() || Config.currentSwitchMode != Config.SwitchMode.ENEMY_RAID);
    }

    /**
     * Sets only the field; unlike the state moves, it does not update the state index or clear the
     * cached activity.
     */
    public void setState(AssetState assetState) {
        state = assetState;
    }
    
    public boolean isMetaAsset() {
        if (hasProperty("researchcenter")) { 
            return true;
        }
        return false;
    }
    
    public String getShard() {
        return isEnemyAsset() ? User.getUserEnemy().getShard() : User.getUserShard();
    }


    /**
     * Merges the map back into the row array. Matching rows get the map value, and keys without a
     * row get a new row tied to this id. Rows whose keys are missing from the map are kept
     * unchanged.
     */
    public void updateUserAssetPropertiesFromProperties() {
        // An empty map leaves the rows untouched.
        if(properties.size()==0)
            return ;
        List<UserAssetProperty> uProps = new ArrayList<UserAssetProperty>();
        if (userAssetProperties != null) {
            for (UserAssetProperty p : userAssetProperties) {
                uProps.add(p);
            }
        }
        for(String key:properties.keySet())
        {
           boolean propertyExist = false;
           for (UserAssetProperty p : uProps) {
               if (p.propertyName != null && p.propertyName.equals(key)) {
                   p.propertyValue = properties.get(key);
                   propertyExist = true;
               }
           }
           if (!propertyExist) {
               UserAssetProperty up = new UserAssetProperty(this.id,key,this.properties.get(key));
               uProps.add(up);
           }
        }
        userAssetProperties = uProps.toArray(new UserAssetProperty[uProps.size()]);
    }

    /**
     * Takes comma-separated asset ids with no trimming. For example, "a,b" returns
     * count(a)+count(b), and a repeated id is counted once per occurrence.
     */
    public static int getMultipleAssetCount(String assetIds) {
        int assetCount = 0;
        for (String assetId : assetIds.split(",")) {
            Asset asset = AssetHelper.getAsset(assetId);
            assetCount+=getAssetCount(asset);
        }
        return assetCount;
    }
}
