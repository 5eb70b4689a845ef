/*
 * Keeps a registry of helper actors and which placeable actor each busy helper serves, and moves
 * helpers to their targets. The constructor adds each helper to allHelpers, and assignedHelpers
 * maps each busy helper to its target. The static finders pick the nearest free helper by iso
 * distance, record the assignment and call the target's doHelperAction. placeNearestFreeHelper
 * instead puts the helper straight onto the target's tile. State changes drive the rest: REACHED
 * forwards to the target's helperReached, RESUMED repeats the target's helper action or frees the
 * helper, and IDLE resets the walk sprite. Both static collections live until disposeOnFinish
 * clears them.
 */
package com.draviria.animaltown.actors;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.draviria.acore.assets.SpriteAsset;
import com.draviria.animaltown.Config;
import com.draviria.animaltown.db.Activity;
import com.draviria.animaltown.db.AssetState;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

public class HelperActor extends ActionActor {
    /**
     * Maps each busy helper to the actor it works for; a helper is free exactly when it is absent
     * from this map. Entries are only added by assignHelper and only removed by freeHelper,
     * delete or disposeOnFinish.
     */
    private static HashMap<HelperActor, MyPlaceableActor> assignedHelpers = new HashMap<HelperActor, MyPlaceableActor>();
    /**
     * Every constructed helper; entries leave only through delete or disposeOnFinish, and count()
     * and getNearestFreeHelper read it.
     */
    private static Set<HelperActor> allHelpers = new HashSet<HelperActor>();

    public MyPlaceableActor lastTargetActor;

    private boolean flipWhenReached = false;

    public HelperActor(String assetId, AssetState helperState, MyTileActor baseTile, boolean flip) {
        super(assetId, helperState, getLoadingAsset(), getLoadingAsset(), baseTile, flip);
        // Registering here makes a new helper free at once, since it is in allHelpers but not a
        // key of assignedHelpers.
        allHelpers.add(this);
    }

    @Override
    public void draw(SpriteBatch batch, float parentAlpha) {
        // Helpers are skipped entirely while Config reports enemy mode.
        if (!Config.isEnemyMode())
            super.draw(batch, parentAlpha);
    }

    @Override
    public void delete() {
        // Removed from the set and from assignedHelpers, so a deleted helper is no longer counted
        // as busy in isHelperActorFree.
        allHelpers.remove(this);
        assignedHelpers.remove(this);
        super.delete();
    }

    public static int count() {
        return allHelpers.size();
    }

    @Override
    protected void setState(ActionActorState newState) {
        super.setState(newState);

        // The switch reads currentState after super.setState, so it acts on whatever state the
        // superclass actually stored.
        switch (currentState) {
            case REACHED:
                helperReached(this);
                break;
            case RESUMED:
                // A target that still has a base tile gets its helper action run again; otherwise
                // the helper drops its assignment, and freeHelper runs IDLE once more.
                if (lastTargetActor != null && lastTargetActor.getBasePrimaryTile() != null)
                    lastTargetActor.doHelperAction(this);
                else {
                    setState(ActionActorState.IDLE);
                    Gdx.app.debug(getClass().toString(), getName() + " is free. There is no actor to act upon");
                    freeHelper(this);
                }
                break;
            case IDLE:
                setWalkDirectionAsset(0);
                break;
            default:
                break;
        }
    }

    public static void freeHelper(HelperActor helperActor) {
        assignedHelpers.remove(helperActor);
        helperActor.lastTargetActor = null;
        // Going through setState rather than assigning the field runs the IDLE case, which resets
        // the walk direction asset to 0.
        helperActor.setState(ActionActor.ActionActorState.IDLE);
    }

    public static void freeAssignedHelper(MyPlaceableActor forActor) {
        HelperActor assignedHelper = HelperActor.getAssignedHelper(forActor);
        if (assignedHelper != null) {
            freeHelper(assignedHelper);
        }
    }

    @Override
    protected float getWalkSpeed() {
        return 150f;
    }

    public void startActivity(Activity act) {
        if (act != null) {
            // The activity's helperAction is used as the suffix for the ACTIVITY sprite lookup; if
            // no sprite matches, the helper goes IDLE, and a null activity changes nothing.
            SpriteAsset actionAsset = getAsset(ActionType.ACTIVITY.setSuffix(act.helperAction));
            if (actionAsset != null) {
                setState(ActionActorState.BUSY);
                HelperActor.this.setAsset(actionAsset);

                // if activity and walking direction is not matching then flip it again
                if (flipWhenReached && !isFlipped || !flipWhenReached && isFlipped)
                    flip();
            } else
                setState(ActionActorState.IDLE);
        }
    }

    @Override
    public boolean isBody() {
        return false;
    }

    public void moveTo(MyPlaceableActor targetActor) {
        // Nothing happens when the target's current state has no activity.
        Activity activity = targetActor.userAsset.getState().getActivity();
        if (activity != null) {
            Activity.HelperPosition hPos = activity.getHelperPosition();
            moveTo(targetActor, hPos);
        }
    }

    public void moveTo(MyPlaceableActor targetActor, Activity.HelperPosition hPos) {
        //helper is moved to a tile close to the actor
        Gdx.app.debug(getClass().toString(), "Helper " + getName() + " is requested to move to " + targetActor.getName() + " at pos (" + targetActor.getBasePrimaryTile().isoX + "," + targetActor.getBasePrimaryTile().isoY + ")");

        //We found tile for the helper to walk. Now start the walking.
        walkToTarget(getClosestTile(targetActor, 1));
        Gdx.app.debug(getClass().toString(), "Helper " + getName() + "is moving towards " + targetActor.getName() + " from wherever it was standing.");
    }

    public static HelperActor getNearestFreeHelper(MyTileActor target) {
        float minDist = -1;
        HelperActor nearestHelper = null;

        for (HelperActor helper : allHelpers) {
            // The scan is linear over allHelpers, and minDist -1 marks that no distance has been
            // recorded yet. If distances are 3 then 2, the second helper wins; ties keep whichever
            // came first in HashSet order.
            if (assignedHelpers.containsKey(helper)) {                                          //skip if not free
                continue;
            }

            // With no target tile, or a helper without a tile, the first free helper met is
            // returned without comparing distances.
            if (helper.getBasePrimaryTile() == null || target == null) {   // return the first free helper
                nearestHelper = helper;
                break;
            }
            float dist = target.distanceFrom(helper.getBasePrimaryTile());
            if (minDist < 0 || dist < minDist) {
                minDist = dist;
                nearestHelper = helper;
            }
        }
        return nearestHelper;
    }


    public static void actWithNearestFreeHelper(MyTileActor actor) {
        HelperActor upgradeHelper = HelperActor.getNearestFreeHelper(actor);
        if (upgradeHelper != null) {
            // No assignment is recorded here; a plain tile's doHelperAction only walks the helper
            // onto that tile.
            actor.doHelperAction(upgradeHelper);
        }
    }

    public static void assignHelper(HelperActor helper, MyPlaceableActor actor) {
        // put replaces any earlier entry for this helper, so a helper serves one actor at a time;
        // nothing stops two helpers mapping to the same actor.
        assignedHelpers.put(helper, actor);
        helper.lastTargetActor = actor;
    }

    public static boolean actWithNearestFreeHelper(MyPlaceableActor actor) throws HelperUnavailableException {

        // Returns false only when the actor lacks a tile, userAsset or state. An actor that
        // already has a helper returns true without a new action.
        if (actor.getBasePrimaryTile() == null || actor.userAsset == null || actor.userAsset.getState() == null)
            return false;
        HelperActor upgradeHelper = HelperActor.getAssignedHelper(actor);
        if (upgradeHelper == null) {
            upgradeHelper = HelperActor.getNearestFreeHelper(actor.getBasePrimaryTile());
            if (upgradeHelper == null) {
                throw new HelperUnavailableException();
            }
            HelperActor.assignHelper(upgradeHelper, actor);
            actor.doHelperAction(upgradeHelper);
        }

        return true;
    }

    static public class HelperUnavailableException extends Exception {
        @Override
        public String getMessage() {
            return "No Helpers are free, Current Assignment" + assignedHelpers;
        }
    }

    public static boolean isHelperActorFree() {
        // True when some helper is not a key of assignedHelpers; this counts correctly only while
        // every assigned helper is also in allHelpers.
        return count() != assignedHelpers.size();
    }

    //after helper is placed. If its not on its assigned location, take it to it's original location in edit mode
    public static void assignedHelperWalkToActorAfterEditMode() {
        for (Map.Entry<HelperActor, MyPlaceableActor> helperActorEntry : assignedHelpers.entrySet()) {
            // The helper's base tile must be non-null. moveTo does nothing for targets whose state
            // has no activity.
            if (!helperActorEntry.getKey().getBasePrimaryTile().equals(helperActorEntry.getValue().getBasePrimaryTile())) {
                helperActorEntry.getKey().moveTo(helperActorEntry.getValue());
            }
        }
    }

    public static void placeNearestFreeHelper(MyPlaceableActor actor) throws HelperUnavailableException {

        if (actor.getBasePrimaryTile() == null || actor.userAsset == null || actor.userAsset.getState() == null)
            return;
        // Unlike actWithNearestFreeHelper, an already assigned helper is placed again. Placement
        // is immediate and helperReached runs at once, with no walking.
        HelperActor upgradeHelper = HelperActor.getAssignedHelper(actor);
        if (upgradeHelper == null) {
            upgradeHelper = HelperActor.getNearestFreeHelper(actor.getBasePrimaryTile());
        }
        if (upgradeHelper == null) {
            throw new HelperUnavailableException();
        }
        HelperActor.assignHelper(upgradeHelper, actor);
        upgradeHelper.setBasePrimaryTile(actor.getBasePrimaryTile());
        upgradeHelper.placeAroundBasePrimaryTile();
        upgradeHelper.helperReached(upgradeHelper);
    }

    @Override
    public void helperReached(HelperActor helper) {
        // Acts on the helper argument, not on this; unassigned helpers are set IDLE
        // asynchronously.
        if (assignedHelpers.containsKey(helper)) {
            MyPlaceableActor targetActor = assignedHelpers.get(helper);
            targetActor.helperReached(helper);
        } else
            helper.asyncSetState(ActionActor.ActionActorState.IDLE);
    }

    public static HelperActor getAssignedHelper(MyPlaceableActor actor) {
        for (Map.Entry<HelperActor, MyPlaceableActor> assignedHelperEntry : assignedHelpers.entrySet()) {
            HelperActor helper = assignedHelperEntry.getKey();
            MyPlaceableActor pActor = assignedHelperEntry.getValue();

            // Reverse lookup by identity, linear in the number of busy helpers; if several helpers
            // map to the actor, the first in iteration order is returned.
            if (pActor == actor) {
                return helper;
            }
        }

        return null;
    }

    public static void disposeOnFinish() {
        // Only the registries are cleared; the helper actors themselves are not deleted here.
        assignedHelpers.clear();
        allHelpers.clear();
    }

    public static Set<HelperActor> getAllHelpers() {
        // Returns the live registry set, so callers that change it change the registry.
        return allHelpers;
    }

    public Object getHelper() {
        return null;
    }

    public Object getUserAnimalHelper() {
        return null;
    }

    /**
     * Gets the assigned actor with the least activity time left.
     *
     * @return the actor with lowest upgrade cost
     */
    public static MyPlaceableActor getActorWithLowestUpgradeCost() {
        MyPlaceableActor pActorCostMin = null;
        long min = Long.MAX_VALUE;

        for (Map.Entry<HelperActor, MyPlaceableActor> assignedHelperEntry : assignedHelpers.entrySet()) {
            HelperActor helper = assignedHelperEntry.getKey();
            MyPlaceableActor pActor = assignedHelperEntry.getValue();
            // Remaining time is duration minus elapsed and may be negative; for remaining times 40
            // and 15 the second actor wins. Returns null when no helper is assigned.
            long time = pActor.userAsset.getStateActivityDuration() - pActor.getElapsedTime();
            if (time < min) {
                min = time;
                pActorCostMin = pActor;
            }
        }
        return pActorCostMin;
    }
}
