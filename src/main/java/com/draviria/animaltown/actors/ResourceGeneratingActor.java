/*
 * Produces steel or fuel over time at the state's "productionrate", counted per hour from the user
 * asset's state start time and capped at capacity. Collecting credits as much as storage can take
 * and reports it to the server. It then moves the state start time forward, so production restarts
 * while any surplus storage could not hold stays in the building. A collect callout appears once
 * production reaches a set percentage of capacity; act shows the callout and turns it red while
 * the matching depot is full. Repair, upgrade and state transitions collect first, shift the start
 * time or recompute the callout time.
 */
package com.draviria.animaltown.actors;

import com.draviria.acore.EventLogger;
import com.draviria.animaltown.Config;
import com.draviria.animaltown.KiwiGame;
import com.draviria.animaltown.assets.UiAsset;
import com.draviria.animaltown.backend.ServerApi;
import com.draviria.animaltown.db.Activity;
import com.draviria.animaltown.db.AssetState;
import com.draviria.animaltown.db.DbResource;
import com.draviria.animaltown.db.support.AssetHelper;
import com.draviria.animaltown.notifications.NotificationEventType;
import com.draviria.animaltown.notifications.NotificationTask;
import com.draviria.animaltown.sound.SoundList;
import com.draviria.animaltown.ui.ICallout;
import com.draviria.animaltown.ui.common.PopupGroup;
import com.draviria.animaltown.ui.common.WidgetId;
import com.draviria.animaltown.ui.popups.GenericCharacterMessagePopup;
import com.draviria.animaltown.user.User;
import com.draviria.animaltown.user.UserAsset;
import com.draviria.animaltown.util.Utility;

import java.util.List;
import java.util.Map;

public class ResourceGeneratingActor extends StorageActor implements ICallout {
    /**
     * State property key read by getProductionRate, giving units produced per hour.
     */
    public static final String   PRODUCTION_RATE      = "productionrate";
    public static final Activity NOTIFICATION_ACTIVITY_COLLECT = new Activity("collect");

    private String               TAG                   = "RESOURCE GENERATOR";
    /**
     * A percentage of capacity; resetCalloutTime divides it by 100.
     */
    private final int            minResourceToShowCollectPopup = AssetHelper.getMinResourceToShowCollectPopup();
    /**
     * True while the collect callout is shown; tap collects only in that case.
     */
    private boolean              isResourceCollectedPopupShown = false;
    /**
     * Remembers the current callout color, so act switches the background only when depot fullness
     * changes.
     */
    private boolean              isResourceFullRedFlagEnabled  = false;
    /**
     * Server epoch time after which the callout may appear; it stays 0 until resetCalloutTime sets
     * it.
     */
    private long                 timeForCallOut                = 0;
    /**
     * Set by startRepairActivity when the repair begins from a damaged state, and consumed by
     * completeRepairActivity.
     */
    private boolean              wasCompleteDamage;

    public ResourceGeneratingActor(String assetId, AssetState assetState, MyTileActor baseTile, boolean isBeingPlaced) {
        super(assetId, assetState, baseTile, isBeingPlaced);
        wasCompleteDamage = false;
    }

    public int getResourceQuantity() {
        int quantity = 0;
        AssetState assetState = userAsset.getState();
        if (assetState != null) {
            long timeDiff = Utility.getCurrentEpochTimeOnServer() - userAsset.getStateStartTime();
            float productionRate = getProductionRate();
            // Worked example: 1800 s elapsed at 200 per hour gives 100, which is then cut to
            // capacity if capacity is lower.
            quantity = Math.min(getCapacity(), (int) ((float) timeDiff * productionRate / 3600));
        }
        return quantity;
    }

    @Override
    public void act(float deltaTime) {
        super.act(deltaTime);
        // Bases of enemy users skip all callout handling.
        if(!User.isEnemyUser()){
            // Shows the callout once the callout time has passed, provided the building has
            // capacity and is neither repairing nor transitioning.
            if (getCapacity() > 0  && !isResourceCollectedPopupShown && !isUnderTransition()) {
                if (Utility.getCurrentEpochTimeOnServer() > timeForCallOut && !isUnderRepair() && !isUnderTransition()) {
                    isResourceCollectedPopupShown = true;
                    calloutMenu.activate();
                }
            } else {
                if(isResourceCollectedPopupShown) {
                    // Since && binds tighter than ||, a steel plant checks only the steel depot
                    // and a refinery checks only the fuel depot.
                    if (!isResourceFullRedFlagEnabled && (StorageActor.isSteelDepotFull() && isSteelPlant() || StorageActor.isFuelDepotFull() && isRefinery())) {
                        isResourceFullRedFlagEnabled = true;
                        calloutMenu.updateRedCalloutBackground();
                    } else if (isResourceFullRedFlagEnabled && (!StorageActor.isSteelDepotFull() && isSteelPlant() || !StorageActor.isFuelDepotFull() && isRefinery())) {
                        isResourceFullRedFlagEnabled = false;
                        calloutMenu.updateNormalCalloutBackground();
                    }
                }
            }
        }
    }

    public void resetCalloutTime() {
        if (!userAsset.getState().isFirstState()) {
            // The threshold quantity is percent/100 × capacity, and the per-second rate is
            // rate/3600. For example, at 50%, capacity 1000 and 360 per hour, the callout time is
            // start + 500/0.1 = start + 5000 s. The value is left unchanged in the first state.
            float finalQuantity = (minResourceToShowCollectPopup / 100f) * getCapacity();
            float productionRate = getProductionRate() / 3600;
            timeForCallOut = userAsset.getStateStartTime() + (int) (finalQuantity / productionRate);
        }
    }

    @Override
    public void startStateTransition() {
        if (calloutMenu.isVisible()) {
            // The callout is hidden before the building enters a transition.
            calloutMenu.deactivate();
        }
        super.startStateTransition();
    }

    @Override
    public void completeStateTransition() {

        // This is read before the base completion runs, so it reflects the finished transition's
        // activity times.
        long timeToFinishStateChange = userAsset.getActivityStartTime() + userAsset.getStateActivityDuration();
        super.completeStateTransition();
        // The callout time is reset here only at level 1.
        if (userAsset.getLevel() == 1) {
           resetCalloutTime();
        }

        // If the transition ended in the past, production is counted from its end: the start time
        // moves to that end, and the seconds since then go to the server.
        if (timeToFinishStateChange < Utility.getCurrentEpochTimeOnServer()) {
            userAsset.setStateStartTime(timeToFinishStateChange);
            ServerApi.collectResource(this, Utility.getCurrentEpochTimeOnServer() - timeToFinishStateChange, User.getNewResourceDifferenceMap());
        }
    }

    @Override
    public void tap(float x, float y, int count) {
        super.tap(x, y, count);
        if(isResourceCollectedPopupShown) {
            // Collects without the storage-upgrade popup.
            collectResource(false);
        } 
    }

    public void collectResource() {
        // Collects and allows the storage-upgrade popup.
        collectResource(true);
    }

    @Override
    public void completeRepairActivity() {
        super.completeRepairActivity(); 
        // Production is deducted only for a repair that began from damage and has no transition
        // pending; the flag is cleared either way.
        if (wasCompleteDamage) {
            if (!userAsset.canTransition()) {
                deductProductionOnDamage();
                resetCalloutTime();
            }
            wasCompleteDamage = false;
        }
    }
    
    public void deductProductionOnDamage() {
        // Reduce the accumulated production by the damage deduction fraction.
        final float fractionDeduction = AssetHelper.getResourceGeneratorDamageDeduction();
        // Keeps (1 − fraction) of the production time. For example, 1000 s elapsed with fraction
        // 0.25 gives 750 s, and the start time moves to now − 750.
        final long deltaTime = (long) ((Utility.getCurrentEpochTimeOnServer() - userAsset.getStateStartTime()) *  (1 - fractionDeduction)); 
        userAsset.setStateStartTime(Utility.getCurrentEpochTimeOnServer() - deltaTime); 
        ServerApi.collectResource(this, deltaTime, User.getNewResourceDifferenceMap());
    }

    public void collectResource(boolean canShowUpgradePopUp) {
        // Does nothing while under repair, with a transition pending, in edit mode, or when
        // nothing has been produced.
        if (!isUnderRepair() && !userAsset.canTransition() && !KiwiGame.gameStage.editMode && getResourceQuantity() > 0) {
            long deltaTime = 0;
            final Map<DbResource.Resource, Integer> resourcesDifference = User.getNewResourceDifferenceMap();
            DbResource.Resource res = getResource();
            float collectableQuantity = getResourceQuantity();
            // When storage would overflow, only the room left is collected. deltaTime is the
            // production time of the uncollected surplus, in seconds rounded up, and that time is
            // kept off the reset so the surplus stays in the generator.
            if (res.getMaxLimit() < User.getResourceCount(res) + getResourceQuantity()) {
                collectableQuantity = res.getMaxLimit() - User.getResourceCount(res);
                float productionRate = getProductionRate();
                // Worked example: 500 produced, 300 of room and 360 per hour give ceil(3600 × 200
                // / 360) = 2000 s kept back.
                deltaTime = (int)Math.ceil(3600 * (getResourceQuantity() - collectableQuantity) / productionRate);
                if (canShowUpgradePopUp) {
                    final GenericCharacterMessagePopup enemyDestroyedPopup = new GenericCharacterMessagePopup("Upgrade Storage building",
                            "Update Storage building to \n accomodate all resources " , WidgetId.STORAGE_NEEDS_UPGRADE_BUTTON);
                    PopupGroup.addPopUp(enemyDestroyedPopup);
                }
            }

            // The callout is hidden even when storage has no room, so nothing is credited.
            if (isResourceCollectedPopupShown) {
                isResourceCollectedPopupShown = false;
                calloutMenu.deactivate();
            }
            
            if (collectableQuantity > 0) {
                notifyUserAboutResourceCollected(this, getResource(), getResourceQuantity(), 0.0f);
                if (isSteelPlant()) {
                    SoundList.EventSoundList.STEEL_COLLECT.play();
                } else {
                    SoundList.EventSoundList.FUEL_COLLECT.play();
                }
                resourcesDifference.put(getResource(), (int) collectableQuantity);
                // The server gets the credited amount and the held-back seconds. Then the start
                // time becomes now − deltaTime, so only the surplus remains, and local counts take
                // the same map.
                ServerApi.collectResource(this, deltaTime, resourcesDifference);
                userAsset.setStateStartTime(Utility.getCurrentEpochTimeOnServer() - deltaTime);
                User.updateResourceCount(resourcesDifference);

                // reset collect notifications
                NotificationTask
                .cancel(NotificationEventType.ASSET_ACTIVITY, userAsset.getState(), NOTIFICATION_ACTIVITY_COLLECT, User.getGamePlayNotificationId(userAsset.id));
                // capacity * 1h
                int collectDuration = (int)(3600 * 1000 * (getCapacity() / getProductionRate()));
                // The notification id comes from the user asset id, so the cancel above replaces
                // the previous collect reminder.
                NotificationTask.notifyAction(NotificationEventType.ASSET_ACTIVITY, userAsset.getState(), NOTIFICATION_ACTIVITY_COLLECT, collectDuration, User.getGamePlayNotificationId(userAsset.id));
                resetCalloutTime();
            } 

        }
    }

    public boolean isCollectable() {
        if (getResourceQuantity() == 0) {
            return true;
        } else {
            return false;
        }
    }

    @Override
    protected void beforeUpgrade() {
        super.beforeUpgrade();
        // Collect all the resource till that time of upgrading and then start the generation of the resource
        collectResource(false);
   }
    
    @Override
    protected void afterUpgrade(AssetState prevState, AssetState currentState) {
        super.afterUpgrade(prevState, currentState);
        // The callout time is recomputed with the new state's rate and capacity.
        resetCalloutTime();
    }

    public Float getProductionRate() {
        // Falls back to 0 when the state has no production rate.
        return userAsset.getStateFloatProperty(PRODUCTION_RATE, 0f);
    }
    
    @Override
    protected boolean isResourcegenerating() {
        return true;
    }

    @Override
    protected void computeEnemyResourceLooted() {
       // For the player's own faction, loot is the produced amount times fraction_resources; for
       // example, 400 × 0.2 gives 80.
       float fraction = Float.parseFloat(AssetHelper.getGameParameter("fraction_resources").value);
       if(!User.isEnemyFactionUser()) {
           enemyResourceLoot = (int) (getResourceQuantity() * fraction);
       }else {
           // Against an enemy faction, the enemy's stored amount of this resource is split evenly,
           // with integer division, over the count of lootable assets of that kind.
           int resourceQuantity = User.getUserEnemy().getResourceQuantity(getResource());
           if(getResource() == DbResource.Resource.FUEL)
               enemyResourceLoot  = resourceQuantity/UserAsset.getMultipleAssetCount(Config.LOOTABLE_ASSETS_FUEL);
           if(getResource() == DbResource.Resource.STEEL)
               enemyResourceLoot = resourceQuantity/UserAsset.getMultipleAssetCount(Config.LOOTABLE_ASSETS_STEEL);  
       }
    }

    @Override
    public List<WidgetId> getContextMenuButtonList() {
        List<WidgetId> listWidgitId = super.getContextMenuButtonList();
        // The collect button is offered only at full health, in the last or an upgrade state, and
        // when neither repairing nor transitioning.
        if (isCompleteHealth() && (userAsset.getState().isLastState() || userAsset.getState().isUpgradeState()) && !isUnderRepair() && !isUnderTransition()) {
            if (isSteelPlant()) {
                listWidgitId.add(WidgetId.COLLECT_STEEL_BUTTON);
            } else if (isRefinery()) {
                listWidgitId.add(WidgetId.COLLECT_FUEL_BUTTON);
            }
        }
        return listWidgitId;
    }

    public boolean isSteelPlant() {
        // The building kind is identified by its asset id string.
        return userAsset.getAsset().id.equals("steelplant");
    }

    public boolean isRefinery() {
        return userAsset.getAsset().id.equals("refinery");
    }

    @Override
    public void afterPlace() {
        super.afterPlace();
        // The callout menu is created here; act, tap collection and startStateTransition all use
        // it afterwards.
        calloutMenu = KiwiGame.gameStage.createCalloutMenu(this);
        placeCalloutMenu();
        resetCalloutTime();
        EventLogger.GENERAL.debug(TAG , userAsset.id + " " + userAsset.getAsset().id + " current quantity: " + getResourceQuantity());
        
    }

    @Override
    public UiAsset getCalloutUiAsset() {
        // Returns null for any asset that is neither refinery nor steel plant.
        UiAsset uiAsset = null;
        if (isRefinery()) {
            uiAsset = UiAsset.COLLECT_FUEL_TILE;
        } else if (isSteelPlant()) {
            uiAsset = UiAsset.COLLECT_STEEL_TILE;
        }
        return uiAsset;
    }

    @Override
    protected boolean isResourceDeductibleFromEnemy() {
        return false;
    }

    @Override
    public void startRepairActivity() {
        if (isDamaged()) {
            // A repair that starts from damage sets the flag that makes completion deduct
            // production.
            wasCompleteDamage = true;
        }
        super.startRepairActivity();
    }
    
    @Override
    public WidgetId getCalloutWidgetId() {
        // Returns null for any asset that is neither refinery nor steel plant.
        WidgetId widgetId = null;
        if (isRefinery()) {
            widgetId = WidgetId.COLLECT_FUEL_ITEM;
        } else if (isSteelPlant()) {
            widgetId = WidgetId.COLLECT_STEEL_ITEM;
        }
        return widgetId;
    }

}
