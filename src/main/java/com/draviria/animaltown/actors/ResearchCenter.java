/*
 * Runs research of combat assets in base mode. A research center picks an asset, gets or creates a
 * hidden meta actor for it in a static list shared by all centers, and starts that actor's
 * upgrade; it then stores the center's user-asset id under the meta actor's "researchcenter"
 * property, where "0" marks an idle actor. The center listens for the meta actor's state
 * transition, and when it fires, afterResearchComplete levels up every user asset in the new
 * state, tells the server and refreshes the status timer. On load, setUnderResearchActor matches
 * restored meta actors to centers already registered through initialzeStateTransitions, so a
 * center must register before its actor is restored to be found.
 */
package com.draviria.animaltown.actors;

import com.badlogic.gdx.Gdx;
import com.draviria.animaltown.Config;
import com.draviria.animaltown.backend.ServerApi;
import com.draviria.animaltown.db.Activity;
import com.draviria.animaltown.db.Asset;
import com.draviria.animaltown.db.AssetCategory;
import com.draviria.animaltown.db.AssetState;
import com.draviria.animaltown.db.quests.ActivityTaskType;
import com.draviria.animaltown.db.quests.AssetStateTask;
import com.draviria.animaltown.db.support.AssetHelper;
import com.draviria.animaltown.notifications.NotificationEventType;
import com.draviria.animaltown.notifications.NotificationTask;
import com.draviria.animaltown.ui.common.UiText;
import com.draviria.animaltown.ui.common.WidgetId;
import com.draviria.animaltown.ui.popups.SpeedupUpgradePopup;
import com.draviria.animaltown.user.UserAsset;
import com.draviria.backend.ServerAction;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class ResearchCenter extends UpgradableActor implements IStateTransitionListener {
    
    public static final String NOTIFICAITON_ACTIVITY_RESEARCH = "research";
    /**
     * Activity keys that getResearchActivity hands to NotificationTask, one for powerup research
     * and one for unit research.
     */
    public static final Activity NOTIFICAITON_ACTIVITY_POWERUP_RESEARCH = new Activity("research_" + "powerup");
    public static final Activity NOTIFICAITON_ACTIVITY_UNIT_RESEARCH = new Activity("research_" + "unit");
    
    public static final String RESEARCH_CENTER = "researchcenter";
    /**
     * Shared by every instance and filled by addResearchCenter; setUnderResearchActor scans it to
     * find the center whose user-asset id a restored meta actor points to.
     */
    private static List<ResearchCenter> researchCenters = new ArrayList<ResearchCenter>();
    /**
     * Holds one hidden meta actor per researched asset, shared by all centers; addMetaActor keeps
     * duplicates out, and getExistingMetaActor looks actors up by asset id.
     */
    private static List<UpgradableActor> metaActorsForResearch = new ArrayList<UpgradableActor>();
    /**
     * Filled lazily by getAssets and then reused.
     */
    List<Asset> researchableAssets;
    /**
     * Cached research target; it can go stale, so reads go through getMetaActorUnderResearch,
     * which checks the property again.
     */
    private UpgradableActor metaActorUnderResearch;
    
    public ResearchCenter(String assetId, AssetState assetState, MyTileActor baseTile, boolean isBeingPlaced) {
        super(assetId, assetState, baseTile, isBeingPlaced);
    }
    
    @Override
    protected boolean canDrawActivityStatus() {
        // The status bar is also drawn in base mode whenever a research is running, even if the
        // base class would hide it.
        return super.canDrawActivityStatus() || (Config.isBaseMode() && getMetaActorUnderResearch() != null);
    }
    
    @Override
    public void act(float delta) {
        super.act(delta);
        if (Config.isBaseMode()) {
            final UpgradableActor actor = getMetaActorUnderResearch();
            // The timer only advances at full health; completeRepairActivity restarts it once
            // repair restores health.
            if (actor != null && isCompleteHealth()) {
                final long elapsedTimeInSec = actor.getElapsedTime();
                // Converts the meta actor's elapsed transition seconds to milliseconds; for
                // example, 90 s becomes 90000.
                getActivityStatus().updateTimer((int) elapsedTimeInSec * 1000);
            }
        }
    }
    
    public List<Asset> getAssets() {
        // Built once per center from the COMBAT category and sorted by displayOrder, ascending;
        // later calls return the same list object.
        if (researchableAssets == null) {
            researchableAssets = AssetCategory.getAllAssets(Config.AssetCategoryName.COMBAT);
            Collections.sort(researchableAssets, new Comparator<Asset>() {
                
                @Override
                public int compare(Asset a1, Asset a2) {
                    // This is a subtraction comparator: displayOrder 3 against 5 gives -2, so the
                    // asset with order 3 sorts first.
                    return a1.displayOrder - a2.displayOrder;
                }
            });
        }
        return researchableAssets;
        
    }
    
    public UpgradableActor getMetaActorUnderResearch() {
        UpgradableActor actor = null;
        // isUnderResearch may replace the cache with whichever meta actor carries this center's
        // id. If none carries it, the stale cache is dropped and null is returned.
        if (metaActorUnderResearch != null && isUnderResearch()) {
            actor = metaActorUnderResearch;
        } else if (metaActorUnderResearch != null) {
            metaActorUnderResearch = null;
        }
        return actor;
    }
    
    @Override
    public boolean isUpgradable() {
        // A center cannot be upgraded itself while one of its researches is running.
        return super.isUpgradable() && !isUnderResearch();
    }
    
    @Override
    public boolean upgrade() {
        boolean upgrade = super.upgrade();
        // When the base upgrade is refused during research, the speed-up popup of the researched
        // actor opens instead.
        if (upgrade == false && isUnderResearch() && metaActorsForResearch != null) {
            metaActorUnderResearch.showSpeedUpPopup();
        }
        return upgrade;
    }
    
    /**
     * Syncs the status bar with the research, and does nothing outside base mode. With a research
     * running, it places and activates the bar, adds the research icon and label, and starts it at
     * the transition duration; otherwise it deactivates the bar. It runs after every start,
     * speed-up, cancel, completion and repair.
     */
    public void initializeTimer() {
        if (Config.isBaseMode()) {
            final UpgradableActor underResearchActor = getMetaActorUnderResearch(); 
            if (getMetaActorUnderResearch() != null) {
                // The duration is in seconds, and it is scaled to milliseconds at the
                // initializeTimer call below.
                long totalResearchTime = underResearchActor.getCurrentStateTransitionDuration();
                getActivityStatus();
                placeActivityStatus();
                getActivityStatus().activate();
                getActivityStatus().getProgressBar().addResearchIcon();
                getActivityStatus().setLabelText(UiText.RESEARCHING.getText());
                getActivityStatus().initializeTimer(totalResearchTime * 1000);
            } else {
                getActivityStatus().deactivate();
            }
        }
    }
    
    /**
     * Nothing happens for an unknown asset id or a refused upgrade. The property is written only
     * after a successful upgrade, and before initializeTimer, because getMetaActorUnderResearch
     * re-checks that property through isUnderResearch.
     */
    public void startResearch(String assetId) {
        final Asset newResearchingAsset = AssetHelper.getAsset(assetId);
        if (newResearchingAsset != null) {
            final UpgradableActor metaActor = getMetaActorForResearch(newResearchingAsset);
            boolean upgraded = metaActor.upgrade();
            if (upgraded) {
                // Concatenating with "" stores the long id as the string that getLongProperty
                // reads back.
                metaActor.userAsset.setProperty(RESEARCH_CENTER, "" + userAsset.id);
                metaActor.userAsset.saveProperties();
                metaActorUnderResearch = metaActor;
                metaActor.addStateListener(this);
                startActivityNotification(metaActor);
                initializeTimer();
            }
        }
    }
    
    private static void addMetaActor(UpgradableActor metaActor) {
        if (!metaActorsForResearch.contains(metaActor)) {
            metaActorsForResearch.add(metaActor);
        }
    }
    
    /**
     * Returns the shared meta actor for an asset, creating and registering one on first use; the
     * same actor serves every center.
     */
    public static UpgradableActor getMetaActorForResearch(Asset asset) {
        UpgradableActor metaActor = getExistingMetaActor(asset);
        if (metaActor == null) {
            metaActor = generateNewMetaActor(asset);
        }
        return metaActor;
    }
    
    private static UpgradableActor getExistingMetaActor(Asset asset) {
        if (metaActorsForResearch != null) {
            for (UpgradableActor actor : metaActorsForResearch) {
                // Matches on the asset id string, not on the Asset object.
                if (actor.userAsset.getAsset().id.equals(asset.id)) {
                    return actor;
                }
            }
        }
        return null;
    }
    
    /**
     * Turns the asset's actor into a meta actor. It moves the actor one state forward, marks it
     * rewarded, completes the purchase with that state's activity duration, marks it idle with
     * "0", runs act once with the current frame delta, hides it and registers it in the shared
     * list.
     */
    private static UpgradableActor generateNewMetaActor(Asset asset) {
        final UpgradableActor metaActor = (UpgradableActor) asset.getActor();
        metaActor.userAsset.moveToNextState();
        metaActor.setRewarded(true);
        asset.completePurchase(metaActor, metaActor.userAsset.getStateActivityDuration());
        metaActor.userAsset.setProperty(RESEARCH_CENTER, "0");
        metaActor.userAsset.saveProperties();
        metaActor.act(Gdx.graphics.getDeltaTime());
        metaActor.setHidden(true);
        addMetaActor(metaActor);
        return metaActor; 
    }
    
    public void afterResearchComplete(UpgradableActor metaActor) {
        // assetStateMap lists the user assets that now share the meta actor's new state; each one
        // is reset to its default level and then leveled up.
        List<UserAsset> userAssetsToUpgrade = UserAsset.assetStateMap.get(metaActor.userAsset.getState());
        metaActor.userAsset.setProperty(RESEARCH_CENTER, "0");
        metaActor.userAsset.saveProperties();
        // The listener is removed so this center is not called for the actor's later transitions.
        metaActor.removeListener(this);
        for (UserAsset asset : userAssetsToUpgrade) {
            asset.getAssociatedActor().setDefaultLevel();
            ((UpgradableActor)asset.getAssociatedActor()).afterResearchLevelUp();
        }
        UnitGenerator.afterResearchComplete();
        ServerApi.takeAction(ServerAction.UPGRADE_RESEARCH_ACTOR_LEVEL, metaActor, null, true);
        // With the property already "0" and the cache cleared, the initializeTimer call at the end
        // deactivates the status bar.
        metaActorUnderResearch = null;
        // Quest progress is reported with the meta actor's new state and level.
        AssetStateTask.notifyAction(ActivityTaskType.UPGRADE, metaActor.userAsset.getState(), metaActor.userAsset.getLevel());
        cancelActivityNotification(metaActor);
        initializeTimer();
    }
    
    @Override
    public List<WidgetId> getContextMenuButtonList() {
        List<WidgetId> listWidgitId = super.getContextMenuButtonList();
        // The research button is offered only at full health and in the center's last state.
        if (isCompleteHealth() && userAsset.getState().isLastState()) {
            listWidgitId.add(WidgetId.RESEARCH_BUTTON);
        }
        return listWidgitId;
    }
    
    @Override
    public void afterStateTransition(AssetState prevState, MyPlaceableActor actor) {
        // Only startResearch and setUnderResearchActor register a center as listener, so the actor
        // passed in is a meta actor.
        UpgradableActor metaActor = (UpgradableActor) actor;
        afterResearchComplete(metaActor);
    }
    
    /**
     * Returns the researched level, or 1 when the asset has never had a meta actor.
     */
    public static int getUpdatedLevelAfterResearch(Asset asset) {
        UpgradableActor metaActor = getExistingMetaActor(asset);
        if (metaActor != null)
            return metaActor.userAsset.getLevel();
        else
            return 1;
    }
    
    /**
     * Returns true when any meta actor's property equals this center's id. As a side effect, it
     * caches that actor in metaActorUnderResearch.
     */
    public boolean isUnderResearch() {
        for (UpgradableActor actor : metaActorsForResearch) {
            Long researchCenterId = actor.userAsset.getLongProperty(RESEARCH_CENTER);
            if (researchCenterId != null && researchCenterId.longValue() == userAsset.id) {
                metaActorUnderResearch = actor;
                return true;
            }
        }
        return false;
    }
    
    public void initialzeStateTransitions() {
        super.initializeStateTransitions();
        // Registering here is what lets setUnderResearchActor find this center later.
        addResearchCenter(this);
    }
    
    /**
     * Restores a meta actor during load: it hides and registers the actor, reports its state to
     * quests, then finds the center whose id its property holds. An actor still in an upgrade
     * state resumes research under that center. Otherwise the research finished while the game was
     * away, so the completion steps run here.
     */
    public static void setUnderResearchActor(MyPlaceableActor actor) {
        actor.setVisible(false);
        addMetaActor((UpgradableActor) actor);
        AssetStateTask.notifyAction(ActivityTaskType.UPGRADE, actor.userAsset.getState(), actor.userAsset.getLevel());
        if (actor.userAsset.getProperty(RESEARCH_CENTER) != null) {
            // TODO: can we make a map to get research center from id
            for (ResearchCenter center : researchCenters) {
                if (center.userAsset.id == actor.userAsset.getLongProperty(RESEARCH_CENTER).longValue()) {
                    // research not complete yet
                    if (actor.userAsset.getState().isUpgradeState()) {
                        center.metaActorUnderResearch = (UpgradableActor) actor;
                        center.initializeTimer();
                        actor.addStateListener(center);    
                    } else {
                        // research complete already
                        actor.userAsset.setProperty(RESEARCH_CENTER, "0");
                        actor.userAsset.saveProperties();
                        actor.removeListener(center);
                        List<UserAsset> userAssetsToUpgrade = UserAsset.assetStateMap.get(actor.userAsset.getState());
                        // Guards against a missing map entry and against user assets that have no
                        // actor.
                        if (userAssetsToUpgrade != null) {
                            for (UserAsset asset : userAssetsToUpgrade) {
                                if (asset.getAssociatedActor() != null) {
                                    asset.getAssociatedActor().setDefaultLevel();
                                    ((UpgradableActor)asset.getAssociatedActor()).afterResearchLevelUp();
                                }
                            }
                        }
                        ServerApi.takeAction(ServerAction.UPGRADE_RESEARCH_ACTOR_LEVEL, actor, null, true);
                    }
                    // Scanning stops at the first center whose id matches.
                    break;
                }
            }
        }
    }
    
    @Override
    public void completeRepairActivity() {
        super.completeRepairActivity();
        if (isCompleteHealth()) {
            // Once repair restores full health, the status timer is restarted for a research that
            // is still cached.
            if (metaActorUnderResearch != null) { 
                initializeTimer();
            }
        }
     }
    
    /**
     * Empties both shared lists so the next session starts without centers or meta actors.
     */
    public static void disposeOnFinish() {
        researchCenters.clear();
        metaActorsForResearch.clear();
    }
    
    /**
     * Returns the live shared list, not a copy.
     */
    public static List<UpgradableActor> getMetaActorsForResearch() {
        return metaActorsForResearch;
    }
    
    public static void addResearchCenter(ResearchCenter actor) {
        if (!researchCenters.contains(actor)) {
            researchCenters.add(actor);
        }
    }

    public void speedUpResearch() {
        if (metaActorUnderResearch != null) {
            // The speed-up itself is handled by the popup helper; the timer is then rebuilt from
            // the actor's new state.
            SpeedupUpgradePopup.performSpeedUp(metaActorUnderResearch);
            initializeTimer();
        }
    }
    
    /**
     * Cancels the transition, marks the actor idle and removes the listener before clearing the
     * cache. As a result afterStateTransition no longer fires for this center, and initializeTimer
     * deactivates the bar.
     */
    public void cancelResearch() {
        if (metaActorUnderResearch != null) {
            metaActorUnderResearch.cancelStateTransition();
            metaActorUnderResearch.userAsset.setProperty(RESEARCH_CENTER, "0");
            metaActorUnderResearch.userAsset.saveProperties();
            metaActorUnderResearch.removeListener(this);
            metaActorUnderResearch = null;
            initializeTimer();
        }
    }

    public static boolean isMetaActor(MyPlaceableActor actor) {
    	return metaActorsForResearch.contains(actor);
    }
    
    /**
     * Works like getUpdatedLevelAfterResearch, but matches by Asset equality rather than by asset
     * id.
     */
    public static int getCurrentActorLevel(Asset powerupAsset) {
          for (UpgradableActor metaActor : metaActorsForResearch) {
              if (metaActor.userAsset.getAsset().equals(powerupAsset)) {
                  return metaActor.userAsset.getLevel();
              }
          }
          return 1;
    }

	  public void startActivityNotification(UpgradableActor actor) {
        final Asset researchAsset = actor.userAsset.getAsset();
        // The delay is 1000 × the state activity duration in seconds, so 600 s gives 600000 ms.
        // The hash of the asset id is the notification id, which lets cancelActivityNotification
        // remove the notification with the same asset and state.
        NotificationTask.notifyAction(NotificationEventType.ASSET_ACTIVITY, actor.userAsset.getState(), getResearchActivity(researchAsset), 1000L * actor.userAsset.getStateActivityDuration(), researchAsset.id.hashCode());
    }
    
    public void cancelActivityNotification(UpgradableActor actor) {
        final Asset researchAsset = actor.userAsset.getAsset();
        NotificationTask.cancel(NotificationEventType.ASSET_ACTIVITY, actor.userAsset.getState(), getResearchActivity(researchAsset), researchAsset.id.hashCode());
    }
    
    public Activity getResearchActivity(final Asset asset) {
        if (asset.isPowerup()) {
            return NOTIFICAITON_ACTIVITY_POWERUP_RESEARCH;
        } else if (asset.isUnit()) {
            return NOTIFICAITON_ACTIVITY_UNIT_RESEARCH;
        }
        // Returns null for an asset that is neither a powerup nor a unit.
        return null;
    }

}
