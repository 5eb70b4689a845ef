/*
 * Binds a UserAsset model to an isometric tile actor and runs its timed state transitions,
 * repairs, damage visuals and reward payouts. Each frame, act() first starts or finishes a repair.
 * Otherwise, when transitions are enabled and health is full, it compares the server epoch time
 * with the stored start time and calls completeStateTransition. That call advances the UserAsset
 * state, pays out rewards via doDoobersWork, syncs with ServerApi and chains the next transition.
 * Combat actors that attack or watch this actor are held in two maps and told about moves and full
 * destruction. Health and repair start time persist as UserAsset properties, so userAsset must be
 * set before afterPlace runs.
 */
package com.draviria.animaltown.actors;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.scenes.scene2d.Action;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.utils.FloatArray;
import com.badlogic.gdx.utils.ObjectMap;
import com.draviria.acore.EventLogger;
import com.draviria.acore.PooledParticleEffect;
import com.draviria.acore.RelativePosition;
import com.draviria.acore.actors.PlaceableActor;
import com.draviria.acore.actors.TileActor;
import com.draviria.acore.assets.TiledAsset;
import com.draviria.acore.config.SharedConfig;
import com.draviria.acore.sound.SoundName;
import com.draviria.acore.ui.IClickListener;
import com.draviria.animaltown.Config;
import com.draviria.animaltown.KiwiGame;
import com.draviria.animaltown.assets.UiAsset;
import com.draviria.animaltown.backend.ServerApi;
import com.draviria.animaltown.combat.actors.AttackingCombatActor;
import com.draviria.animaltown.combat.actors.CombatActor;
import com.draviria.animaltown.combat.actors.CombatBodyType;
import com.draviria.animaltown.combat.actors.DefensiveCombatActor;
import com.draviria.animaltown.db.Activity;
import com.draviria.animaltown.db.Asset;
import com.draviria.animaltown.db.AssetState;
import com.draviria.animaltown.db.AssetStateCollectable;
import com.draviria.animaltown.db.AssetStateReward;
import com.draviria.animaltown.db.AssetStateRewardCollectable;
import com.draviria.animaltown.db.Collectable;
import com.draviria.animaltown.db.DbResource.Resource;
import com.draviria.animaltown.db.Mission;
import com.draviria.animaltown.db.quests.ActivityTaskType;
import com.draviria.animaltown.db.quests.AssetStateTask;
import com.draviria.animaltown.db.quests.QuestTask;
import com.draviria.animaltown.db.support.AssetHelper;
import com.draviria.animaltown.notifications.NotificationEventType;
import com.draviria.animaltown.notifications.NotificationTask;
import com.draviria.animaltown.sound.CombatSoundName;
import com.draviria.animaltown.sound.SoundList;
import com.draviria.animaltown.ui.ActivityStatus;
import com.draviria.animaltown.ui.CalloutMenu;
import com.draviria.animaltown.ui.ICallout;
import com.draviria.animaltown.ui.TextCallout;
import com.draviria.animaltown.ui.common.Doober;
import com.draviria.animaltown.ui.common.FloatingText;
import com.draviria.animaltown.ui.common.PopupGroup;
import com.draviria.animaltown.ui.common.UiText;
import com.draviria.animaltown.ui.common.WidgetId;
import com.draviria.animaltown.ui.popups.JamPopup;
import com.draviria.animaltown.ui.popups.SpeedupUpgradePopup;
import com.draviria.animaltown.ui.popups.SpeedupUpgradePopup;
import com.draviria.animaltown.user.User;
import com.draviria.animaltown.user.UserAsset;
import com.draviria.animaltown.util.DistributedProbabilityModel;
import com.draviria.animaltown.util.Utility;
import com.draviria.backend.ConnectionErrorType;
import com.draviria.backend.GameResponse;
import com.draviria.backend.GameServerNotifier;
import com.draviria.backend.ServerAction;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * The ICallout getters here return null, while the text callout shown in base mode comes from the
 * asset's "callouttext" property.
 */
public class MyPlaceableActor extends PlaceableActor implements IClickListener , GameServerNotifier , IHelperInteraction, ICallout {

    public static final String UPGRADE_TIME = "upgradetime";

    /**
     * Health used when neither a saved "health" property nor a state "health" value exists.
     */
    private static float DEFAULT_HEALTH = 10;

    /**
     * Duration of flashing effect on tap in seconds.
     */
    private static float TAP_EFFECT_DURATION = 0.5f;

    public static String USER_ASSET_ID = "user_asset_id=";
    public static String USER_ASSET_ID_ZERO = "user_asset_id=0";

    /**
     * Read by nearly every method; setUserAsset also stores this actor back on the model as
     * associatedActor.
     */
    public UserAsset userAsset; /* Model entity */

    /**
     * Created lazily by getActivityStatus; methods that must not create one check this field
     * directly instead of calling the getter.
     */
    public ActivityStatus activityStatus = null;    
    public CalloutMenu calloutMenu = null;
    private TextCallout textCallout = null;
    /**
     * Set by showSpeedUpPopup; checkPopups refreshes its countdown each frame while it is visible.
     */
    private SpeedupUpgradePopup speedupPopup = null;

    public boolean isBeingRemovedInExpansion = false;
    
    /**
     * Only read and written through isRewarded and setRewarded.
     */
    private boolean rewarded = false;

    //Width and breadth of the object in tile units
    private int tilesX = 1;
    /**
     * Unflipped footprint taken from the asset; getTilesX and getTilesY swap the two when
     * isFlipped is set.
     */
    private int tilesY = 1;

    /**
     * Used as a set: key and value are the same actor, so a repeated onBeginAttack from one
     * attacker keeps a single entry.
     */
    protected ObjectMap<CombatActor, CombatActor> attackingActors = new ObjectMap<CombatActor, CombatActor>();
    /**
     * Defensive actors that currently see this actor; same key-equals-value set pattern as
     * attackingActors.
     */
    private ObjectMap<DefensiveCombatActor, DefensiveCombatActor> sightActors = new ObjectMap<DefensiveCombatActor, DefensiveCombatActor>();

    /**
     * A negative value means not yet computed; getFullHealth fills it on first use and returns the
     * cached value afterwards.
     */
    private float fullHealth = -1;
    /**
     * Whether the next activity is auto, refreshed when a transition is checked or started; auto
     * activities show no callout and only show their status on tap or helper arrival.
     */
    private boolean currentActivityIsAuto = false;
    private boolean isTransitioning = false;
    /**
     * Milliseconds of server epoch time; checkStateTransition subtracts it from the current
     * millisecond time.
     */
    private long stateTransitionStartEpochTime = 0;
    /**
     * Milliseconds; it comes from the activity duration in seconds times 1000.
     */
    private long currentStateTransitionDuration = 0;
    /**
     * Cached copy of userAsset.canTransition(), refreshed on initialization, after each transition
     * and through setCanTransition.
     */
    protected boolean canTransition = false;
    /**
     * Stamped when an auto transition's status is shown by a tap or helper arrival, and reset to 0
     * by checkAndHideAutoActivityStatus.
     */
    private long autoActivitiyStatusShowEpochTime = 0;
    private boolean canSpeedUpTransitions = true;
    /**
     * Chooses which damage variant of the state's tiled asset setStateAsset shows; showDamage
     * moves it between NONE, PARTIAL and FULL.
     */
    protected Asset.DamageState damageState = Asset.DamageState.NONE;

    /**
     * A copy-on-write list lets a listener add or remove listeners during the afterStateTransition
     * loop without a ConcurrentModificationException; addStateListener creates it on first use.
     */
    public CopyOnWriteArrayList<IStateTransitionListener> stateTransitionListeners;

    /**
     * The footprint is copied before placement because tile checks read getTilesX and getTilesY.
     * userAsset is still null here, and getWalkTilesX/Y, isWalkable and isPath return their
     * fallbacks for null.
     */
    public MyPlaceableActor(String name, final AssetState state, TiledAsset tiledAsset, TiledAsset fallbackAsset, MyTileActor baseTile, boolean isFlipped) {
        super(name, tiledAsset, fallbackAsset, isFlipped);

        this.tilesX = state.getAsset().numTilesX;
        this.tilesY = state.getAsset().numTilesY;

        // The placement result is dropped; on failure the actor is only moved to the tile's
        // position without becoming its base.
        initializeBasePrimaryTile(baseTile);
    }

    /**
     * The state's fallback asset serves as both the main and the fallback texture until
     * setStateAsset picks a real one.
     */
    public MyPlaceableActor(String name, final AssetState state, MyTileActor baseTile, boolean isFlipped) {
        this(name, state, state.getFallbackAsset(), state.getFallbackAsset(), baseTile, isFlipped);
    }

    public void add() {
        KiwiGame.gameStage.objectsGroup.addActor(this);
    }

    @Override
    public void beforePlace() {
    }

    /**
     * Pausing and resuming around edit mode stops the actor's activity while the player rearranges
     * the map; resume also re-attaches the activity status.
     */
    public void onEditModeStart() {
        pause();        
    }

    public void onEditModeEnd() {
        resume();
    }

    /**
     * A saved "health" property, written by onDamage, takes priority over the state's configured
     * health, so damage survives a reload.
     */
    private void setHealth() {
        if(userAsset.hasProperty("health")) {
            setHealth(userAsset.getFloatProperty("health").floatValue());
        } else {
            setHealth(userAsset.getStateFloatProperty("health", DEFAULT_HEALTH));
        }
    }

    /**
     * Walls get no repair timer. The timer takes milliseconds, so the repair time in seconds is
     * multiplied by 1000, e.g. 45 s becomes 45000 ms.
     */
    private void addRepairCallout() {
        if(!userAsset.getAsset().isWall()) {
            getActivityStatus().initializeTimer(getTotalRepairTime()*1000);
            getActivityStatus().getProgressBar().addRepairIcon();
            getActivityStatus().getProgressBar().displayRedCirleImage(true);
            getActivityStatus().setLabelText(UiText.REPAIRING.getText());
            activateActivityStatus();
        }
    }

    /**
     * Lazily asks the game stage for a status widget bound to this actor; after the first call the
     * same instance is reused.
     */
    public ActivityStatus getActivityStatus() {
        if (activityStatus == null) {
            activityStatus = KiwiGame.gameStage.createActivityStatus(this);
        }

        return activityStatus;
    }

    /**
     * The order matters: health must be known before setStateAsset and showDamage choose the
     * damage sprite. showDamage is passed false so that restoring a damaged actor does not play an
     * explosion.
     */
    @Override
    public void afterPlace() {
        setHealth();
        setStateAsset();
        // XXX: hardcoded for only base mode
        if(Config.isBaseMode() && hasTextCallout()) {
            textCallout = KiwiGame.gameStage.createTextCalloutMenu(this);
            textCallout.activate();
        }

        showDamage(0.0f, false);
        // The state's explosion effect, if one is configured, is fetched and completed at once
        // instead of being added as an effect as showDamageExplosion does.
        PooledParticleEffect damageExplosion = getDamageExplosion();
        if (damageExplosion != null) {
            damageExplosion.onComplete();
        }
        if (Config.IS_WORLD_ENABLED && isBody()) {
            addToWorld(KiwiGame.gameStage.objectsGroup.world);
        }
        // A repair saved before reload resumes from the "under_repair" timestamp, falling back to
        // the current server time if the value is missing.
        if (isUnderRepair()) {
            addRepairCallout();
            userAsset.setRepairStartTime(userAsset.getLongProperty("under_repair", Utility.getCurrentEpochTimeOnServer()));
        }  else if(getHealth() < getFullHealth() && getHealth() > 0) {
            getActivityStatus().updateHealthProgressBar();
            getActivityStatus().showHealthProgressBar();
        }
    }

    public void onBeginAttack(final CombatActor attackingActor) {
        EventLogger.WORLD.debug("Attack started on : ", getName());
        EventLogger.WORLD.debug("Attack started by : ", attackingActor.getName());
        attackingActors.put(attackingActor, attackingActor);
    }

    public void onEndAttack(final CombatActor attackingActor) {
        EventLogger.WORLD.debug("Attack ended on : ", getName());
        EventLogger.WORLD.debug("Attack ended by : ", attackingActor.getName());
        attackingActors.remove(attackingActor);
    }

    public void onEndAttack() {
    }

    public void onBeginSight(final DefensiveCombatActor sightActor) {
        sightActors.put(sightActor, sightActor);
    }

    public void onEndSight(final DefensiveCombatActor sightActor) {
        sightActors.remove(sightActor);
    }

    /**
     * Every attacker and watcher is told the target moved so it can re-target; the iteration reads
     * only the keys of each key-equals-value map.
     */
    @Override
    protected void onMove() {
        if (attackingActors.size > 0) {
            ObjectMap.Keys<CombatActor> attackingActorIterator = attackingActors.keys();
            while (attackingActorIterator.hasNext) {
                attackingActorIterator.next().onTargetMove(this);
            }
        }

        if (sightActors.size > 0) {
            ObjectMap.Keys<DefensiveCombatActor> sightActorIterator = sightActors.keys();
            while (sightActorIterator.hasNext) {
                sightActorIterator.next().onTargetMove(this);
            }
        }
    }

    /**
     * Listeners are notified after the base class handles full damage, then both maps are cleared
     * so no combat actor gets further callbacks from this actor.
     */
    @Override
    protected void onCompleteDamage() {
        EventLogger.WORLD.debug("Completely Damaged : ", getName());
        super.onCompleteDamage();
        if (attackingActors.size > 0) {
            ObjectMap.Keys<CombatActor> attackingActorIterator = attackingActors.keys();
            while (attackingActorIterator.hasNext) {
                attackingActorIterator.next().onCompleteDamage(this);
            }
        }

        if (sightActors.size > 0) {
            ObjectMap.Keys<DefensiveCombatActor> sightActorIterator = sightActors.keys();
            while (sightActorIterator.hasNext) {
                sightActorIterator.next().onCompleteDamage(this);
            }
        }

        // Actor is fully damaged, drop all attack and sight listeners
        attackingActors.clear();
        sightActors.clear();
    }

    /**
     * Method for placing a placeable actor at a tile actor.
     */
    public boolean initializeBasePrimaryTile(final MyTileActor baseTile) {
        return initializeBasePrimaryTile(baseTile, false);
    }

    /**
     * Method for placing a placeable actor at a tile actor, checkForInconsistency when true, will not explicitly check
     * for any rules but will place the actor as it is.
     */
    public boolean initializeBasePrimaryTile(final MyTileActor baseTile, boolean checkForInconsistency) {

        boolean isSuccessfullyPlaced = false;

        if (checkForInconsistency) {

            if (baseTile != null) {
                setBasePrimaryTile(baseTile);
                isSuccessfullyPlaced = getBasePrimaryTile().place(this);
            }

        } else {

            if (baseTile != null) {
                if (canPlaceOn(baseTile)) {
                    setBasePrimaryTile(baseTile);
                    isSuccessfullyPlaced = getBasePrimaryTile().place(this);
                } else {
                    baseTile.move(this);
                }
            }

        }

        return isSuccessfullyPlaced;
    }

    /**
     * Computed once from the state's "health" value, scaled by the current mission's percentage
     * for faction assets. For example, health 200 with a mission percentage of 50 gives 200 * 0.5
     * = 100.
     */
    @Override
    public float getFullHealth() {
        if (fullHealth < 0) {
            float fullHealth = userAsset.getStateFloatProperty("health", DEFAULT_HEALTH);
            Mission mission = User.getCurrentMission();
            if(mission != null && userAsset.isFactionAsset()) {
                int healthPercentage = mission.getHealthPercentage(userAsset.getAsset());
                fullHealth *= (healthPercentage/100f);
            }
            this.fullHealth = fullHealth;
        }

        return fullHealth;
    }

    @Override
    public boolean shouldCollide() {
        // Collisions apply only in attack combat mode and never while the map is in edit mode.
        return super.shouldCollide() && !KiwiGame.gameStage.editMode && Config.currentCombatMode == Config.CombatMode.ATTACK;
    }

    @Override
    protected void removeDamage() {
        // After the base class clears the damage, health is reset to the cached full health.
        super.removeDamage();
        setHealth(getFullHealth());
    }

    @Override
    public boolean isWalkable() {
        // Because && binds tighter than ||, this reads (userAsset set and its category walkable)
        // or the base class's walkable answer.
        return userAsset != null && userAsset.getAsset().getAssetCategory().isWalkable() || super.isWalkable();
    }

    @Override
    public boolean isPath() {
        // Any asset whose id contains the substring "path" counts as a path; with no userAsset the
        // answer is false.
        return userAsset != null ? userAsset.getAsset().id.contains("path") : false;
    }

    /**
     * If no tile is free the actor stays where it is.
     */
    public void placeOnFreeTile() {
        MyTileActor availableTile = (MyTileActor) MyTileActor.getFirstAvailableTile(this);
        if (availableTile != null) {
            initializeBasePrimaryTile(availableTile);
        }
    }

    /* Getters and setters */
    @Override
    public MyTileActor getBasePrimaryTile() {
        return (MyTileActor) basePrimaryTile;
    }

    @Override
    public int getWalkTilesX() {
        // Walkable extents come from asset properties and default to 0 when the property is absent
        // or the model is not yet set.
        return userAsset != null ? userAsset.getAsset().getIntProperty("walktilesx", 0) : 0;
    }

    @Override
    public int getWalkTilesY() {
        return userAsset != null ? userAsset.getAsset().getIntProperty("walktilesy", 0) : 0;
    }

    @Override
    public int getTilesX() {
        // A 3x2 footprint reports X = 2 and Y = 3 when flipped.
        return isFlipped ? tilesY : tilesX;
    }

    @Override
    public int getTilesY() {
        return isFlipped ? tilesX : tilesY;
    }

    public void setUserAsset(UserAsset userAsset) {
        this.userAsset = userAsset;
        userAsset.associatedActor = this;
    }

    /**
     * Re-places the actor on its base tile and reports a flip change to the server once per
     * change, except during purchase mode or for enemy assets. lastFlipStatus is updated first so
     * the next call does not resend.
     */
    protected void placeAroundBasePrimaryTile() {
        if (getBasePrimaryTile() != null) {
            getBasePrimaryTile().place(this);

            if (lastFlipStatus != isFlipped) {
                lastFlipStatus = isFlipped;
                if (KiwiGame.gameStage.purchaseMode == false && !userAsset.isEnemyAsset()) {
                    ServerApi.takeAction(ServerAction.FLIP, this, null, true);
                }
            }
        }
    }

    /**
     * In enemy mode every damage variant for the current level is loaded up front, so switching
     * sprites mid-combat needs no later load. Variants other than NONE are marked disposable.
     * Elsewhere, only the variant for the given damage state is fetched.
     */
    protected void setStateAsset(AssetState state, Asset.DamageState damageState) {
        if (state != null) {
            if (Config.isEnemyMode()) {
                for (Asset.DamageState dState : Asset.DamageState.values()) {
                    TiledAsset tiledAsset = state.getTiledAsset(Asset.RelativePosition.NONE, dState, userAsset.getLevel());
                    // Load all tiled assets
                    tiledAsset.isLoaded();
                    if (dState == damageState) {
                        setAsset(tiledAsset, state.getFallbackAsset(userAsset.getLevel()));
                    }

                    // NONE is permanent asset, do not try to dispose it
                    if (dState != Asset.DamageState.NONE) {
                        tiledAsset.setAsInDisposableAsset();
                    }
                }
            } else {
                TiledAsset tiledAsset = state.getTiledAsset(Asset.RelativePosition.NONE, damageState, userAsset.getLevel());
                setAsset(tiledAsset, state.getFallbackAsset(userAsset.getLevel()));
            }
        }
    }

    protected void setStateAsset(AssetState state) {
        setStateAsset(state, damageState);
    }

    protected void setStateAsset() {
        setStateAsset(userAsset.getState());
    }

    /**
     * Once a new texture has loaded, the actor is moved onto its base tile again, and the activity
     * status and context menu are repositioned around it.
     */
    @Override
    protected void afterLoadAsset() {
        if (basePrimaryTile != null) {
            basePrimaryTile.move(this);
        }
        placeActivityStatus();        
        KiwiGame.gameStage.placeContextMenu();        
    }
    
    public boolean isUnderRepair() {
        // Repair state is marked only by the presence of the "under_repair" property, whose value
        // is the repair start time in seconds.
        return userAsset.hasProperty("under_repair");
    }

    private boolean requiresRepair() {
        // A repair is needed when the actor is below full health, not already repairing, and the
        // current user is not an enemy user; act() checks this every frame.
        return !userAsset.hasProperty("under_repair") && !isCompleteHealth() && (User.isEnemyUser() == false);
    }

    /**
     * Passing true still yields false if the model says no further transition exists or userAsset
     * is not set.
     */
    public void setCanTransition(boolean value) {
        if (value && userAsset != null) {
            canTransition = userAsset.canTransition();
        } else {
            canTransition = false;
        }        
    }

    public boolean canTransition() {
        return canTransition;
    }
    
    /**
     * XP credits appear only in base mode, and a null resource shows nothing. The floating text is
     * added only after the delay, through an action on the UI stage's non-overlay group.
     */
    public void notifyUserAboutResourceCollected(final MyPlaceableActor actor,final  Resource resourceType,final  int resourceQuantity, float delay) {
        if ((Resource.XP.equals(resourceType) && (!Config.isBaseMode())) || (resourceType == null)) {
            return;
        }

        final FloatingText resourceCredit = new FloatingText(KiwiGame.getSkin(), resourceType.getName(), "+ " + resourceQuantity
                + " " + Utility.toUpperCase(resourceType != null ? resourceType.getName() : "") , 0);
        resourceCredit.setLabelColor(KiwiGame.getSkin().getColor((resourceType != null ? resourceType.getColor() : "")));
        resourceCredit.addShadow();
        resourceCredit.attach(actor,  RelativePosition.TOP);

        KiwiGame.uiStage.getNonOverlayGroup().addAction(Actions.delay(delay, new Action() {
            @Override
            public boolean act(float delta) {
                KiwiGame.uiStage.getNonOverlayGroup().addActor(resourceCredit);
                resourceCredit.startMovingAnimation();
                return true;
            }
        }));
    }

    /**
     * Unlike the resource credit, the delay action runs on this actor, so the text appears only
     * while this actor is receiving act() calls.
     */
    public void notifyUserAboutEvent(final MyPlaceableActor actor, String textToDisplay, Color color, float delay){
        final FloatingText eventText = new FloatingText(KiwiGame.getSkin(), "", Utility.toUpperCase(textToDisplay), 0);
        eventText.setLabelColor(color);
        eventText.addShadow();
        eventText.attach(actor, RelativePosition.TOP);

        addAction(Actions.delay(delay, new Action() {
            @Override
            public boolean act(float delta) {
                KiwiGame.uiStage.getNonOverlayGroup().addActor(eventText);
                eventText.startMovingAnimation();
                return true;
            }
        }));
    }

    /**
     * Rewards normally come from the state just left. If that state pays nothing and the asset
     * cannot transition further, the rewards of the state just entered are paid instead. A null
     * current state means the asset was harvested away, so the actor leaves the stage rather than
     * chaining another transition.
     */
    protected void afterStateTransition(final AssetState prevState, AssetState currentState) {
        Map<Resource, Integer> resourcesDifference = doDoobersWork(prevState);
        if ((resourcesDifference == null || resourcesDifference.keySet().isEmpty()) && !userAsset.canTransition() && currentState != null) {
            resourcesDifference = doDoobersWork(currentState);
        }
        syncStateChange(currentState, resourcesDifference);

        if (currentState != null) {
            setStateAsset();
            canTransition = userAsset.canTransition();
            if (canTransition) {
                showNextActivityCallout();
            } else if (activityStatus != null) {
                deactivateActivityStatus();
            }

            // Starts the next transition right away when its preconditions hold, so chains of
            // timed states run back to back.
            checkPreConditionsAndStartStateTransition(true);
            setHealth();
        } else {
            KiwiGame.gameStage.removeActor(this);
        }

        if (stateTransitionListeners != null) {
            for (IStateTransitionListener listener : stateTransitionListeners) {
                listener.afterStateTransition(prevState, this);
            }
        }

        // A context menu that is open for this actor is closed, because its buttons depend on the
        // state that just changed.
        if (KiwiGame.uiStage.activeContextMenu.getActiveContextMenuActiveActor() == this) {
            KiwiGame.uiStage.activeContextMenu.slideDown();
        }
    }

    /**
     * Run when the map loads. A transitionable asset at full health shows its callout and tries to
     * start. An asset at its final state instead pays that state's rewards and sends absolute
     * resource counts to the server; any exception there is only printed.
     */
    public void initializeStateTransitions() {
        if (userAsset != null) {
            canTransition = userAsset.canTransition();
            if (canTransition) {
                if (isCompleteHealth()) {
                    showNextActivityCallout();
                    checkPreConditionsAndStartStateTransition(true);
                }
            } else {
                try {
                    doDoobersWork(userAsset.getState());
                    ServerApi.sendAbsResourcesToServer(true);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * The cost is computed from the elapsed seconds, and the resource type comes from the asset
     * category. If the user holds fewer than the cost, for example 7 against 10, a JamPopup opens.
     * Otherwise the negative amount is sent to the server, deducted locally, reported to quests,
     * and the transition completes at once.
     */
    public void speedUpStateTransitions() {
        Resource resource = Resource.GOLD;
        Resource speedupResource = userAsset.getAsset().getAssetCategory().getSpedResource();
        int speedCost = userAsset.getSpeedCost(getElapsedTime());
        if (User.getResourceCount(speedupResource) < (speedCost)) {
            // We don't have enough resources
            Gdx.app.debug(SpeedupUpgradePopup.class.getName(), "\n Don't have enough resources");
            JamPopup.show(userAsset.getAsset(), speedupResource, speedCost, JamPopup.JamPopupSource.SPEED_UP, "", userAsset.getAssetStateActivityName());
        } else {
            Map<Resource, Integer> resourcesDifference = User.getNewResourceDifferenceMap();
            resourcesDifference.put(speedupResource, -speedCost);
            ServerApi.takeAction(ServerAction.SPEED_UP, this,  resourcesDifference, true);
            User.updateResourceCount(resourcesDifference);
            QuestTask.notifyAction(ActivityTaskType.SPEED_UP, userAsset.getAsset(), userAsset.getNextActivity());
            completeStateTransition();
        }
    }

    public void setDefaultLevel() {

    }

    /**
     * Does nothing until a status widget exists, so calling it never creates one.
     */
    public void placeActivityStatus() {
        if (activityStatus != null) {
            activateActivityStatus();
            getActivityStatus().attach(this);
        }
    }

    public void placeCalloutMenu() {
        if (calloutMenu != null) {
            calloutMenu.attach(this);
        }
    }

    /**
     * Fails if the asset cannot transition or is already transitioning. It also fails if any
     * required collectable of the current state still has a positive quantity. A null collectables
     * list counts as satisfied.
     */
    protected boolean allPreConditionsCompleted() {
        boolean success = true;

        if (canTransition && !isTransitioning) {
            AssetState assetState = userAsset.getState();
            List<AssetStateCollectable> requiredCollectables = assetState.getAllCollectables();
            if (requiredCollectables != null) {
                for (AssetStateCollectable requiredCollectable : requiredCollectables) {
                    if (requiredCollectable.quantity > 0) {
                        success = false;
                        return success;
                    }
                }
            }
        } else {
            success = false;
        }

        return success;
    }

    /**
     * Requires a transitionable asset that is not already transitioning. When the model is already
     * in transition after a reload, the stored start time (seconds) is converted to milliseconds
     * so the timer continues rather than restarting. For example, a 60 s activity gets a 60000 ms
     * duration.
     */
    public void startStateTransition() {
        if (canTransition && !isTransitioning) {
            showNextActivityCallout();
            currentStateTransitionDuration = userAsset.getStateActivityDuration() * 1000L;
            if (userAsset.isInTransition()) {
                stateTransitionStartEpochTime = userAsset.getActivityStartTime() * 1000L;
            } else {
                stateTransitionStartEpochTime = Utility.getCurrentEpochTimeMillisOnServer();
            }

            showTimer(currentStateTransitionDuration);

            isTransitioning = true;
            placeActivityStatus(); // attach activity status
            // Only a fresh transition with a non-zero duration is reported to the server, pulls in
            // the building's helper, and records its start time, so resuming an existing one sends
            // no duplicate ACTIVITY_START.
            if (!userAsset.isInTransition() && currentStateTransitionDuration != 0) {
                ServerApi.takeAction(ServerAction.ACTIVITY_START, this,  null, true);
                // Move the assigned helper to this building
                if (userAsset.getAsset().isBuilding()) {
                    HelperActor helper = HelperActor.getAssignedHelper(this);
                    if (helper != null) {
                        HelperActor.assignHelper(helper, this);
                    }
                }
                userAsset.setActivityStartTime(Utility.getCurrentEpochTimeOnServer());

            }
            if (userAsset.getState() != null) {
                // A local notification is scheduled for the state with the full duration in
                // milliseconds, keyed by this asset's game-play notification id.
                NotificationTask.notifyAction(NotificationEventType.ASSET_STATE, userAsset.getState(), null, currentStateTransitionDuration, User.getGamePlayNotificationId(userAsset.id));
            }
        }
    }

    public void startStateTransitionAtGameStart() {
        startStateTransition();
    }

    // For auto transitioning states
    protected void checkAndStartAutoStateTransition() {
        if (canTransition) {
            currentActivityIsAuto = userAsset.getNextActivity().isAuto();
            if (currentActivityIsAuto) {
                if (activityStatus != null) {
                    deactivateActivityStatus();
                }
                startStateTransition();
            }
        }
    }

    /**
     * Both times are in milliseconds. With a start of 1000, a current time of 61001 and a duration
     * of 60000, elapsed is 60001, which exceeds 60000, so the transition is due. An elapsed time
     * exactly equal to the duration is not yet due.
     */
    protected boolean checkStateTransition() {
        if (isTransitioning) {
            long currentEpochTime = Utility.getCurrentEpochTimeMillisOnServer();
            long elapsedTime = currentEpochTime - stateTransitionStartEpochTime;

            if (isVisible() && Config.isBaseMode()) {
                getActivityStatus().updateTimer((int) elapsedTime);
            }

            checkPopups(elapsedTime);

            if (elapsedTime > currentStateTransitionDuration) {
                return true;
            }
        }

        return false;
    }

    /**
     * Works in seconds: the repair start time and the total repair time are both in seconds, and
     * the elapsed value is scaled to milliseconds only for the timer display.
     */
    protected boolean checkHealthTransition() {
        if(isUnderRepair()) {
            long currentEpochTime = Utility.getCurrentEpochTimeOnServer();
            long elapsedTime =  currentEpochTime - userAsset.getRepairStartTime();
            getActivityStatus().updateTimer ((int)elapsedTime*1000);
            if (elapsedTime > getTotalRepairTime()) {
                return true;
            }
        }

        return false;
    }

    /**
     * Shows the time remaining plus one extra second. With a 60000 ms duration and 20000 ms
     * elapsed, the popup receives 41000.
     */
    protected void checkPopups(long elapsedTime) {
        if (speedupPopup != null && speedupPopup.isVisible()) {
            speedupPopup.updateTimerValue((currentStateTransitionDuration+1000) - elapsedTime);
        }
    }

    /**
     * Returns whole seconds since the transition started: the millisecond start time is divided by
     * 1000 before it is subtracted from the current time in seconds. It is 0 when no transition
     * runs.
     */
    public long getElapsedTime() {
        long elapsedTime = 0;

        if (isTransitioning) {
            long currentEpochTime = Utility.getCurrentEpochTimeOnServer();
            elapsedTime = currentEpochTime - stateTransitionStartEpochTime / 1000;
        }

        return elapsedTime;
    }

    /**
     * The getter returns seconds, while the setter below takes milliseconds, which is the field's
     * own unit.
     */
    public long getCurrentStateTransitionDuration() {
        return (currentStateTransitionDuration / 1000);
    }

    public void setCurrentStateTransitionDuration(long currentStateTransitionDuration) {
        this.currentStateTransitionDuration = currentStateTransitionDuration;
    }

    public boolean isSellable() {
        return true;
    }

    public void completeStateTransitionAtGameStart() {
        completeStateTransition();
    }

    protected void playCompleteTransitionSound() {
        SoundList.EventSoundList.TASK_COMPLETE.play();
    }

    /**
     * isTransitioning is cleared before anything else because afterStateTransition may start the
     * next transition, which startStateTransition refuses while the flag is set. The previous
     * state is captured before moveToNextState so its rewards and quest activity can still be
     * reported.
     */
    public void completeStateTransition() {
        if (isTransitioning) {
            isTransitioning = false;
            AssetState prevState = userAsset.getState();
            userAsset.moveToNextState();
            AssetState currentState = userAsset.getState();
            if (userAsset.getAsset().isBuilding()) {
                HelperActor.freeAssignedHelper(this);
            }
            cancelNotification(currentState, null);
            afterStateTransition(prevState, currentState);
            playCompleteTransitionSound();
            // Quest progress is reported for every non-meta asset, and for meta assets only when
            // they reach their last state.
            if (!userAsset.isMetaAsset() || currentState.isLastState()) {
                QuestTask.notifyAction(ActivityTaskType.ASSET_ACTIVITY, prevState.getAsset(), prevState.getActivity());
                QuestTask.notifyAction(ActivityTaskType.CATEGORY_ACTIVITY, prevState.getAsset().getAssetCategory(), prevState.getActivity());

                if (currentState != null) {
                    AssetStateTask.notifyAction(currentState, userAsset.getLevel());
                }
                if (currentState != null) {
                    AssetStateTask.notifyAction(currentState, userAsset.getLevel());
                    QuestTask.notifyAction(ActivityTaskType.CATEGORY_STATE, prevState.getAsset().getAssetCategory(), currentState.name);
                }
            }
        }
    }
    public void cancelNotification(AssetState currentState, Activity currentActivity) {
        NotificationTask.cancel(NotificationEventType.ASSET_STATE, currentState, currentActivity, User.getGamePlayNotificationId(userAsset.id));
    }

    // Synchronizing with server
    protected void syncStateChange(AssetState currentState, Map<Resource, Integer> resourcesDifference) {
        if (currentState != null) {
            ServerApi.takeAction(ServerAction.CHANGE_ASSET_STATE, this,  resourcesDifference, true);
        } else {
            ServerApi.takeAction(ServerAction.HARVEST_AND_REMOVE, this,   resourcesDifference, true);
        }
        if (userAsset != null) {
            userAsset.setStateStartTime(Utility.getCurrentEpochTimeOnServer());
        }
    }

    /**
     * The model's activity is cancelled first, then the helper is freed and the server is told.
     * Each collectable the current state requires is returned to the user's inventory in its full
     * quantity.
     */
    public void cancelStateTransition() {
        userAsset.cancelActivity();

        isTransitioning = false;

        if (userAsset.getAsset().isBuilding()) {
            HelperActor.freeAssignedHelper(this);
        }

        showNextActivityCallout();

        ServerApi.takeAction(ServerAction.ACTIVITY_CANCEL, this, null, true);

        List<AssetStateCollectable> collectables = userAsset.getState().getAllCollectables();
        for (AssetStateCollectable assetStateCollectable : collectables) {
            User.addCollectableCount(assetStateCollectable.getCollectable(), assetStateCollectable.quantity, null);
        }

        cancelNotification(userAsset.getState(), null);

    }

    public boolean isUnderTransition() {
        return isTransitioning;
    }

    public void setUnderTransition(boolean value) {
        isTransitioning = value;
    }

    /* Helper methods */
    protected void showNextActivityCallout() {
        Activity nextActivity = userAsset.getNextActivity();

        if (nextActivity != null) {
            if (!nextActivity.isAuto()) {
                getActivityStatus().showCallout(userAsset.getNextActivity());

                placeActivityStatus();
            }
        }
    }

    /**
     * The branches are checked in order. A first state of a non-debris asset shows the building
     * label, an upgrade state shows upgrading, and a first state of debris shows removing. Any
     * other state shows a plain ready-in countdown.
     */
    protected void showTimer(long totalTimerDurationInMillis) {
        if (getActivityStatus() != null) {
            getActivityStatus().initializeTimer(totalTimerDurationInMillis);

            if (userAsset.getState().isFirstState() && !userAsset.getAsset().isDebris()) {
                getActivityStatus().getProgressBar().addBuildingIcon();
                getActivityStatus().setLabelText(UiText.BUILDING.getText());
            } else if (userAsset.getState().isUpgradeState()) {
                getActivityStatus().getProgressBar().addUpgradeIcon();
                getActivityStatus().setLabelText(UiText.UPGRADING.getText());
            } else if (userAsset.getState().isFirstState() && userAsset.getAsset().isDebris()) {
                getActivityStatus().getProgressBar().addRemovingIcon();
                getActivityStatus().setLabelText(UiText.REMOVING.getText());
            } else {
                getActivityStatus().getProgressBar().removeIcon();
                getActivityStatus().setLabelText(UiText.READY_IN.getText());
            }

            activateActivityStatus();
        }
    }

    /**
     * Hides the status of a running auto transition only when Config.enableStateTransitions is
     * off, and clears the recorded show time either way.
     */
    private void checkAndHideAutoActivityStatus() {
        if (isTransitioning && currentActivityIsAuto) {
            if (activityStatus != null) {

                if (!Config.enableStateTransitions) {
                    deactivateActivityStatus();
                }
            }

            autoActivitiyStatusShowEpochTime = 0;
        }
    }

    @Override
    public void resume() {
        super.resume();
        placeActivityStatus();
    }

    /**
     * Passing false skips the collectable check. Buildings with a non-zero duration start only if
     * a free helper can be sent. If no helper is available, the exception is logged and the method
     * returns false. Other assets start at once.
     */
    public boolean checkPreConditionsAndStartStateTransition(boolean checkPreConditions) {
        boolean transitionStarted = false;

        if (canTransition) {
            if ((!checkPreConditions) || (checkPreConditions && allPreConditionsCompleted())) {
                currentActivityIsAuto = userAsset.getNextActivity().isAuto();
                if ((userAsset.getStateActivityDuration() != 0) && (userAsset.getAsset().isBuilding())) {
                    try {
                        if(HelperActor.actWithNearestFreeHelper(this)) {
                             startStateTransition();
                             transitionStarted = true;
                        }
                    } catch (HelperActor.HelperUnavailableException e) {
                        Gdx.app.debug(getClass().getName(), "Helper Unavailable for " + MyPlaceableActor.this, e);
                    }
                } else {
                    startStateTransition();
                   transitionStarted = true;
                }
            }
        }

        return transitionStarted;
    }

    /* Input events */
    @Override
    public void tap(float x, float y, int count) {
        flashOnTap();

        if (Config.currentCombatMode == Config.CombatMode.ATTACK) {
            AttackingCombatActor.onPlaceableActorTap(this);
        } else if (getName().equals(Config.SECOND_BORDER_NAME)) {
            BorderActor borderActor = BorderActor.findNearestBorderActor(this);
            if ((borderActor != null) && (!borderActor.isBeingRemovedInExpansion)) {
                borderActor.tap(x, y, count);
            }
        } else if (userAsset != null && !KiwiGame.gameStage.editMode && count == 1) {
            if (canTransition && isTransitioning && currentActivityIsAuto) {
                activateActivityStatus();
                autoActivitiyStatusShowEpochTime = Utility.getCurrentEpochTimeMillisOnServer();
            }
        }

    }

    /**
     * Showing the activity status hides the text callout, and deactivateActivityStatus reverses
     * that, so the two never show together.
     */
    public void activateActivityStatus() {
        if (getActivityStatus() != null){
            getActivityStatus().activate();
        }

        if (textCallout != null && textCallout.isVisible() ){
            textCallout.deactivate();
        }

    }

    public void deactivateActivityStatus() {
        if (activityStatus != null) {
            getActivityStatus().deactivate();
        }
        if (textCallout != null && !textCallout.isVisible() ){
            textCallout.activate();
        }
    }

    /**
     * The running tint action is kept so that a new tap can remove it before starting another.
     */
    private Action actorTapAction;
    /**
     * Only enemy or faction assets flash: the color snaps to red and fades back to white over
     * TAP_EFFECT_DURATION. Repeated taps restart the fade.
     */
    protected void flashOnTap() {
        //Clear the existing flash action
        if (actorTapAction != null) {
            removeAction(actorTapAction);
        }
        
        if(userAsset != null && (userAsset.isEnemyAsset() || userAsset.isFaction())) {
            Color flashColor = Color.RED;
            if(flashColor != null) {
                getColor().set(flashColor);
                actorTapAction = Actions.color(Color.WHITE, TAP_EFFECT_DURATION);
                addAction(actorTapAction);
            }
        }
    }

    public int getLevel() {
        return userAsset.getLevel();
    }

    /**
     * Hook for subclasses to change which rewards a state pays at a given level.
     */
    protected Collection<AssetStateReward> getRewards(final AssetState state, int level) {
        return state.getAllRewards(level);
    }

    /**
     * Does the doober work for a given state of the asset
     * 
     * @param state
     *            : The state for the doober work to happen
     * @return The resource differences earned for this state, or null if the state has no rewards
     */
    protected Map<Resource, Integer> doDoobersWork(final AssetState state) {
        Map<Resource, Integer> resourcesDiffernce = User.getNewResourceDifferenceMap();

        if (state == null) {
            resourcesDiffernce = null;
        } else {
            Set<Doober> doobers = new HashSet<Doober>();
            int level = userAsset.getLevel();
            // If we are upgrading the asset we have to show rewards of its previous levels
            if(state.isUpgradeState()) {
                level = userAsset.getLevel() - 1;
            }
            Collection<AssetStateReward> rewards = getRewards(state, level);
            List<AssetStateRewardCollectable> reward_collectables = state.getRewardCollectables();
            if (rewards == null && reward_collectables == null) {
                resourcesDiffernce = null;
            } else {
                if (rewards != null) {
                    for (AssetStateReward temp : rewards) {
                        if (temp.quantity > 0) {
                            // Enemy users get the resource difference but no visible doobers and
                            // no happiness gain.
                            if (User.isEnemyUser() == false) {
                                Doober doober = Doober.getDoober(temp.getResource().getDooberTextureAsset(), temp.getResource(), temp.quantity);
                                doobers.add(doober);
                                doober.setVisible(false);
                                if (temp.getResource().equals(Resource.MEDAL)) {
                                    userAsset.addHappinessCount(temp.quantity);
                                }
                            }
                            resourcesDiffernce.put(temp.getResource(), temp.quantity);
                        }

                    }
                }

                if ((reward_collectables != null) && (!reward_collectables.isEmpty())) {
                    // The probability list is index-aligned with reward_collectables, so the index
                    // the model picks selects the matching reward. An index of -1 means nothing
                    // drops.
                    final FloatArray probabilityList = new FloatArray(reward_collectables.size());
                    for (final AssetStateRewardCollectable reward_collectable : reward_collectables) {
                        probabilityList.add(reward_collectable.getProbability());
                    }
                    final DistributedProbabilityModel distributedProbabilityModel = new DistributedProbabilityModel(probabilityList, false);
                    final int executableIndex = distributedProbabilityModel.getNextIndex();

                    if (executableIndex != -1) {
                        final AssetStateRewardCollectable reward_collectable = reward_collectables.get(executableIndex);
                        final AssetStateRewardCollectable.RewardType rewardType = reward_collectable.getRewardType();

                        if (rewardType != null) {
                            switch (rewardType) {
                            case COLLECTIBLE:
                                final Collectable collectable = (Collectable) reward_collectable.getReward();
                                if (collectable != null) {
                                    Doober doober = collectable.throwAround(reward_collectable.quantity);
                                    if (doober != null) {
                                        doobers.add(doober);
                                    }
                                }
                                break;

                            case ASSET:
                                final Asset asset = (Asset) reward_collectable.getReward();
                                if (asset != null) {
                                    // An asset reward is placed around this actor's footprint
                                    // using its current base tile and its flipped tile extents.
                                    asset.placeAround(getBasePrimaryTile(), getTilesX(), getTilesY());
                                }
                                break;
                            }
                        }
                    }
                }

                showDoobers(doobers);
            }
        }
        return (resourcesDiffernce);
    }

    /**
     * @param doobers Doobers to animate
     */
    protected void showDoobers(Set<Doober> doobers) {
        if (!doobers.isEmpty()) {
            int spanWidth = (int) getWidth();
            int spanHeight = (int) getHeight();
            int spacing = spanWidth / doobers.size();
            if (spacing < Config.DOOBER_WIDTH) {
                spacing = Config.DOOBER_WIDTH;
            }
            int nextSlot = 0;
            Vector2 startPoint = new Vector2();
            Vector2 midPoint = new Vector2();
            Vector2 finalPoint = new Vector2();
            for (Doober doober : doobers) {
                if (doober.getResource() == Resource.XP) {
                    notifyUserAboutResourceCollected(this, Resource.XP, doober.getQuantity(), 0);
                }
                if (doober.currentState == null) {
                    // Start, mid and end points are computed in actor space, converted to screen
                    // coordinates, then to fixed UI stage coordinates, so they line up with the UI
                    // layer rather than the scrolling map.
                    startPoint.set(getX() + spanWidth / 2, getY() + spanHeight / 4);
                    midPoint.set(getX() + (spanWidth / 2 + nextSlot) / 2, getY() + spanHeight * 3 / 4);
                    finalPoint.set(getX() + nextSlot, getY() - doober.getHeight() / 4);
                    toScreenCoordinates(startPoint);
                    toScreenCoordinates(midPoint);
                    toScreenCoordinates(finalPoint);
                    KiwiGame.uiStage.getFixedStageCoordinatesFromScreenPos(startPoint);
                    KiwiGame.uiStage.getFixedStageCoordinatesFromScreenPos(midPoint);
                    KiwiGame.uiStage.getFixedStageCoordinatesFromScreenPos(finalPoint);
                    nextSlot += spacing;
                    doober.currentState = Doober.DooberState.POPPING_UP;
                }
            }
        }
    }

    public void toggleSpeedUpTransitions(boolean canSpeedUpTransitions) {
        this.canSpeedUpTransitions = canSpeedUpTransitions;
    }

    public boolean canSpeedUpTransitions() {
        return canSpeedUpTransitions;
    }

    /**
     * The popup opens only if speed-ups are allowed, the activity has a duration, and the current
     * speed-up cost is positive.
     */
    public void showSpeedUpPopup() {
        if (canSpeedUpTransitions && userAsset.getStateActivityDuration() > 0 && userAsset.getSpeedCost(getElapsedTime()) > 0) {
            speedupPopup = new SpeedupUpgradePopup(this);
            PopupGroup.addPopUp(speedupPopup);
        }
    }

    /**
     * Repair time in seconds, computed once from the health to restore and capped at
     * Config.HEALTH_REPAIR_TIME_MAX_THRESHOLD. For example, 2 s per health point times 30 missing
     * health gives 60 s. Null means not yet computed.
     */
    Integer totalRepairTime;
    public int getTotalRepairTime() {
        if (totalRepairTime == null) {
            float repairHealth = getRepairHealth();
            if (repairHealth > 0) {
                totalRepairTime = Math.round(AssetHelper.getRepairTimePerHealth() * repairHealth);
            } else {
                totalRepairTime = 0;
            }

            if (totalRepairTime > Config.HEALTH_REPAIR_TIME_MAX_THRESHOLD) {
                totalRepairTime = Config.HEALTH_REPAIR_TIME_MAX_THRESHOLD;
            }
        }

        return totalRepairTime;
    }

    /**
     * During a repair, health grows in line with the elapsed time. With a base of 60, 40 health to
     * restore, a 60 s repair and 30 s elapsed, it reports 60 + 0.5 * 40 = 80. Until
     * getTotalRepairTime has filled the cache, the base health is returned.
     */
    @Override
    public float getHealth() {
        float health;
        if (isUnderRepair() && (totalRepairTime != null) && (totalRepairTime > 0)) {
            float currentRepairedHealth = ((Utility.getCurrentEpochTimeOnServer() - userAsset.getRepairStartTime()) / (float) totalRepairTime) * getRepairHealth();
            health = super.getHealth() + currentRepairedHealth;
        } else {
            health = super.getHealth();
        }

        return health;
    }

    /**
     * Units never repair. The actor is paused while repairing. A repair already in progress keeps
     * its saved start time. The start time is then written to "under_repair" and saved, which is
     * what isUnderRepair checks from now on.
     */
    public void startRepairActivity() {
        // Defensive programming. Should never call this for unit
        if (!userAsset.getAsset().isUnit()) {
            pause();
            if (!isCompleteHealth()) {
                if(!KiwiGame.deviceApp.isFirstTimePlay()) {
                    SoundList.EventSoundList.START_REPAIR.play();
                }
                
                // attach activity status
                addRepairCallout();
                if (isUnderRepair()) {
                    userAsset.setRepairStartTime(userAsset.getLongProperty("under_repair", Utility.getCurrentEpochTimeOnServer()));
                } else {
                    userAsset.setRepairStartTime(Utility.getCurrentEpochTimeOnServer());
                }                
                userAsset.setLongProperty("under_repair", userAsset.getRepairStartTime());
                userAsset.saveProperties();
            }
        }
    }

    /**
     * When the state started no later than the current activity, that activity belongs to this
     * state and is still running, so a free helper is placed at the building again.
     */
    public void assignHelperIfUnderTransaction() {
        if (userAsset.getAsset().isBuilding()) {
            if (userAsset.getStateStartTime() <= userAsset.getActivityStartTime()) {
                try {
                    HelperActor.placeNearestFreeHelper(this);
                } catch (HelperActor.HelperUnavailableException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * resume and removeDamage come first so that showDamage sees full health and returns the
     * sprite to NONE. Clearing "under_repair" ends the repair, and any pending transition is then
     * re-initialized before the properties are saved.
     */
    public void completeRepairActivity() {
        resume();
        removeDamage();
        setFullHealth();
        showDamage(0.0f, false);
        getActivityStatus().getProgressBar().displayRedCirleImage(false);
        // Deactivate activity status after showing completed repair status
        deactivateActivityStatus();
        userAsset.setProperty("under_repair", "");
        if (userAsset.canTransition()) {
            initializeStateTransitions();
        }
        User.updatePercentageBaseHealth();
        userAsset.saveProperties();
    }

    /* Click events */
    protected void onActivityStatusProgressBarClick() {
        if (isTransitioning) {
            showSpeedUpPopup();
        }
    }

    @Override
    public void click(WidgetId widgetId) {
        if (userAsset != null) {
            switch (widgetId) {

            case ACTIVITY_STATUS_PROGRESS_BAR:
                onActivityStatusProgressBarClick();
                break;

            default:
                break;
            }
        }
    }

    @Override
    public void doubleClick(WidgetId widgetId) {

    }

    @Override
    public void unfocus() {
        // Do nothing

    }

    @Override
    public void focus() {
        // Do nothing

    }

    /**
     * Uses the base tile's iso coordinates, so a tile at (3, 4) gives 5. Without a base tile, the
     * NullPointerException is caught and -1 is returned.
     */
    public float distanceFromOrigin() {
        float distance = -1;
        try {
            float x = getBasePrimaryTile().isoX;
            float y = getBasePrimaryTile().isoY;

            distance = (float) Math.sqrt(x * x + y * y);
        } catch (NullPointerException e) {
            // return -1 as distance
            distance = -1;
        }

        return distance;
    }

    @Override
    public void doHelperAction(HelperActor helper) {
        helper.moveTo(this);
    }

    /**
     * Arrival of a helper reveals the status of a running auto transition, just like a tap does.
     */
    @Override
    public void helperReached(HelperActor helper) {
        if (isTransitioning && currentActivityIsAuto) {
            activateActivityStatus();
            autoActivitiyStatusShowEpochTime = Utility.getCurrentEpochTimeMillis();
        }
    }

    /**
     * Cleanup runs only while the actor is attached. It frees the helper, removes the status
     * widget, releases the tiles and removes the model before the scene-graph removal. A detached
     * actor returns false untouched.
     */
    @Override
    public boolean remove() {
        boolean remove;
        if (getParent() != null) {
            if (userAsset.getAsset().isBuilding()) {
                HelperActor.freeAssignedHelper(this);
            }
            if (activityStatus != null) {
                getActivityStatus().remove();
            }
            clearBaseTiles();
            userAsset.remove();
            remove = super.remove();
        } else {
            remove = false;
        }

        return remove;

    }

    @Override
    public void onGameServerResponse(GameResponse response) {}

    @Override
    public void onGameServerRequestFailure() {
        // Any failed server request blocks play behind the connection-error handling for a missing
        // server response.
        KiwiGame.getNetworkMonitor().blockOnConnectionError(ConnectionErrorType.SERVER_NO_RESPONSE);
    }

    /*
     * A convenience method for debugging
     */
    public String display() {
        return "Actor: [pos: (" + getBasePrimaryTile() + "), userAsset: " + userAsset + " ]";
    }

    /**
     * Leaves the URL unchanged.
     */
    @Override
    public String updateUserAssetIdInUrl(String url) {
        return url;
    }

    @Override
    protected short getDefaultFilterCategoryBits() {
        // Placeable actors use the non-combat body category, so they collide only by the mask
        // below.
        return CombatBodyType.NO_COMBAT_BODY;
    }

    @Override
    protected short getDefaultFilterMaskBits() {
        return 66;
    }

    /**
     * A pending repair takes priority, and while repairing no state transition advances.
     * Transitions advance only at full health. super.act runs last so actions queued this frame,
     * such as tap flashes and delayed texts, still act.
     */
    @Override
    public void act(float delta) {
        if(requiresRepair()) {
            startRepairActivity();
        }
        if(isUnderRepair()) {
            if(checkHealthTransition()) {
                completeRepairActivity();
            }
        } else if (Config.enableStateTransitions && canTransition) {
            if (isCompleteHealth()) {
                if (checkStateTransition()) {
                    completeStateTransition();
                }
                checkAndHideAutoActivityStatus();
            }
        }        
        super.act(delta);
    }

    @Override
    public void draw(SpriteBatch batch, float parentAlpha) {
        // The status widget and callouts are drawn after the actor so they appear on top of its
        // sprite.
        super.draw(batch, parentAlpha);

        drawActivityStatus(batch, parentAlpha);
        drawCalloutMenu(batch, parentAlpha);
    }

    private PooledParticleEffect.IPooledParticleEffectListener explosionListener;
    /**
     * One listener is created lazily and reused for every explosion effect of this actor; it plays
     * the state's explosion sound when an effect starts.
     */
    private PooledParticleEffect.IPooledParticleEffectListener getExplosionListener() {
        if (explosionListener == null) {
            explosionListener = new PooledParticleEffect.IPooledParticleEffectListener() {

                @Override
                public void onEffectStart() {
                    SharedConfig.soundManager.play(getExplosionSound());
                }

                @Override
                public void onEffectEnd() {

                }
            };
        }
        
        return explosionListener;
    }
    
    private void showDamageExplosion() {
        PooledParticleEffect effect = getDamageExplosion();
        if (effect != null) {
            addEffect(effect);
        }
    }

    /**
     * Returns null when the current state has no "damageexplosion" property; otherwise it takes a
     * pooled effect from the explosions folder with the default particle images.
     */
    protected PooledParticleEffect getDamageExplosion() {
        String explosionName = userAsset.getStateProperty("damageexplosion");
        return explosionName != null ? PooledParticleEffect.get("combat/effects/explosions/" + explosionName, "combat/particles/default", getExplosionListener()) : null;        
    }
    
    /**
     * Returns null when the state names no "explosionsound".
     */
    public SoundName getExplosionSound() {
        String name = getExplosionSoundName();
        return name != null ? CombatSoundName.get(name) : null;        
    }

    public String getExplosionSoundName() {
        return userAsset.getStateProperty("explosionsound");
    }

    /**
     * Method for visual changes on health reduction. Triggered when damage is applied to a placeable actor
     */
    @Override
    protected void onDamage(float deltaDamage) {
        /* Check if we are currently in transition. */
        if (!userAsset.isMetaAsset() && !isTransitioning) {
            super.onDamage(deltaDamage);
            userAsset.setProperty("health", getHealth());
            getActivityStatus().updateHealthProgressBar();
            getActivityStatus().showHealthProgressBar();
            showDamage(deltaDamage, true);
        }
    }

    @Override
    protected void onRepair(float deltaHealth) {
        super.onRepair(deltaHealth);
    }

    @Override
    protected int getTileBasedZIndex() {
        // Destroyed actors are sent below every tile-based index. With Config.mapEndX 40, mapEndY
        // 40 and a 3x2 footprint, the index is -(40 + 40 + 3 - 1) = -82.
        return (!isDamaged()) ? super.getTileBasedZIndex() : -(Config.mapEndX + Config.mapEndY + Math.max(getTilesX(), getTilesY()) - 1);
    }

    /**
     * Three bands: destroyed goes to FULL, below half of full health goes to PARTIAL, and back at
     * complete health returns to NONE. With a full health of 100, a health of 40 is PARTIAL. Each
     * band switches the sprite only when entered, so repeated hits in the same band cause no
     * reload or explosion.
     */
    protected void showDamage(float deltaDamage, boolean showExplosion) {
        if (isDamaged()) {
            if (damageState != Asset.DamageState.FULL) {
                if (showExplosion) {
                    showDamageExplosion();
                }
                damageState = Asset.DamageState.FULL;
                setStateAsset(userAsset.getState());
                if (Config.isEnemyMode()) {
                    setTouchable(Touchable.disabled);
                    getActivityStatus().closeHealthProgressBar();
                }
            }
        } else if (getHealth() < getFullHealth() / 2) {
            if (damageState != Asset.DamageState.PARTIAL) {
                if (showExplosion) {
                    showDamageExplosion();
                }
                damageState = Asset.DamageState.PARTIAL;
                setStateAsset(userAsset.getState());
            }
        } else if (damageState != Asset.DamageState.NONE && isCompleteHealth()) {
            damageState = Asset.DamageState.NONE;
            setStateAsset();
        }
    }

    protected boolean canDrawActivityStatus() {
        // Read as (base mode and transitioning) or (damaged but not destroyed), so a health bar
        // can show outside base mode.
        return (Config.isBaseMode() && isTransitioning || !isCompleteHealth() && !isDamaged());
    }

    protected void drawActivityStatus(SpriteBatch batch, float parentAlpha) {
        // The widget is re-attached every frame so it follows the actor as it moves.
        if (activityStatus != null && activityStatus.isVisible() && !KiwiGame.gameStage.editMode && canDrawActivityStatus()) {
            activityStatus.attach(MyPlaceableActor.this);
            activityStatus.draw(batch, parentAlpha);
        }        
    }

    protected void drawCalloutMenu(SpriteBatch batch, float parentAlpha) {
        if (calloutMenu != null && !KiwiGame.gameStage.editMode && calloutMenu.isVisible()) {
            calloutMenu.attach(MyPlaceableActor.this);
            calloutMenu.draw(batch, parentAlpha);
        }
        if(textCallout != null && !KiwiGame.gameStage.editMode && textCallout.isVisible()) {
            textCallout.attach(MyPlaceableActor.this);
            textCallout.draw(batch, parentAlpha);
        }
    }
    
    public boolean isCurrentActivityAuto() {
        return currentActivityIsAuto;
    }

    /**
     * Can the current actor be placed on the passed tile
     */
    @Override
    public boolean canPlaceOn(TileActor baseTile) {
        if (baseTile != null) {
            baseTile = MyTileActor.getTileActorAt(baseTile.isoX, baseTile.isoY);
        }
        
        return baseTile != null && ((MyTileActor) baseTile).isAvailableAndInsideBaseArea(this);
    }

    @Override
    public UiAsset getCalloutUiAsset() {
        return null;
    }

    @Override
    public WidgetId getCalloutWidgetId() {
        return null;
    }

    public String getCalloutText() {
        return userAsset.getAsset().getProperty("callouttext");
    }

    private boolean hasTextCallout() {
        return userAsset.getAsset().hasProperty("callouttext");
    }

    public AssetState getCurrentState() {
        return userAsset.getState();
    }

    /**
     * A damaged actor offers no buttons. Speed-up appears only during a transition that does not
     * start from the last state. Info and edit appear whenever health is complete.
     */
    public List<WidgetId> getContextMenuButtonList() {
        List<WidgetId> listWidgitId = new ArrayList<WidgetId>();
        if (isCompleteHealth()) {
            if (!userAsset.getState().isLastState() && isUnderTransition()) {
                listWidgitId.add(WidgetId.CONTEXT_SPEED_UP_BUTTON);
            }
            listWidgitId.add(WidgetId.INFO_BUTTON);
            listWidgitId.add(WidgetId.CONTEXT_EDIT_BUTTON);

        }

        return listWidgitId;
    }

    public void addStateListener(final IStateTransitionListener listener) {
        if (stateTransitionListeners == null) {
            stateTransitionListeners = new CopyOnWriteArrayList<IStateTransitionListener>();
        }
        stateTransitionListeners.add(listener);
    }

    public void removeListener(final IStateTransitionListener listener) {
        if (stateTransitionListeners != null) {
            stateTransitionListeners.remove(listener);
        }
    }

    /**
     * In enemy mode only positions inside the base area are saved. An unchanged tile sends nothing
     * to the server.
     */
    public void savePosition() {
        if (!Config.isEnemyMode() || (getBasePrimaryTile().isInsideBaseArea())) {
            if (!userAsset.isOnTile(getBasePrimaryTile())) {
                userAsset.setTile(getBasePrimaryTile());
                // Since tiles changed therefore updating the same on server
                ServerApi.saveActorPosition(this);
            }
        }
    }

    /**
     * Stores an empty "health" property in place of the saved damaged value.
     */
    public void setFullHealth() {
        userAsset.setProperty("health", "");
    }

    public boolean isAttackingActor() {
        return false;
    }

    /**
     * Expects milliseconds, matching checkStateTransition's arithmetic.
     */
    public void setStateTransitionEpochTime(long stateTransitionEpochTime) {
        this.stateTransitionStartEpochTime = stateTransitionEpochTime;
    }

    public void setRewarded(boolean rewarded) {
        this.rewarded = rewarded;
    }

    public boolean isRewarded() {
        return rewarded;
    }
}
