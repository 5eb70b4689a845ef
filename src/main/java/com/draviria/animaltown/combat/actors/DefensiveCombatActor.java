/*
 * A combat actor that guards its spot. Besides the bodies its parent creates, it owns a second
 * physics body, an ellipse widened by `sight` tiles on each side, whose contacts fill a CombatMap
 * of attackers in view. While it has neither a current target nor a sighted one, act picks the
 * closest attacker in that map, signals it with onBeginSight and attacks it. selectNextTarget
 * drops that chase in favour of the highest-DPS attacker in range. With nothing in sight it walks
 * back to the tile it was first placed on. A static list of live instances routes tile taps to the
 * actor standing on the tile.
 */
package com.draviria.animaltown.combat.actors;

import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.physics.box2d.Body;
import com.badlogic.gdx.physics.box2d.Shape;
import com.badlogic.gdx.physics.box2d.World;
import com.draviria.acore.actors.PlaceableActor;
import com.draviria.acore.actors.PlaceableActorBodyData;
import com.draviria.acore.actors.TileActor;
import com.draviria.acore.assets.TiledAsset;
import com.draviria.acore.box2d.EllipseShape;
import com.draviria.acore.config.SharedConfig;
import com.draviria.acore.groups.ObjectGroup;
import com.draviria.animaltown.Config;
import com.draviria.animaltown.actors.MyPlaceableActor;
import com.draviria.animaltown.actors.MyTileActor;
import com.draviria.animaltown.db.AssetState;

import java.util.ArrayList;
import java.util.List;

public class DefensiveCombatActor extends CombatActor {

    /**
     * Shared by all instances: the constructor adds each one, and delete and onCompleteDamage
     * remove it, so onTileTap reaches only actors still in play; disposeOnFinish empties it.
     */
    private static List<DefensiveCombatActor> allDefensiveCombatActors = new ArrayList<DefensiveCombatActor>();
    /**
     * Sight radius in tiles around the footprint; starts at 2 and is overwritten from the asset's
     * "sight" property in resetCombatArm and afterPlace.
     */
    private float sight = 2;
    private Body sightBody;
    /**
     * Home tile; sightNextTarget walks back here once the sight map is empty.
     */
    private TileActor originalPositionTile;
    private CombatMap sightMap;
    /**
     * Attacker being chased because it is in sight, kept apart from the parent's current target
     * that is fired on; null when none.
     */
    private MyPlaceableActor currentSightedTarget = null;

    public DefensiveCombatActor(String actorName, AssetState userAsset, MyTileActor firstTile, boolean flip) {
        super(actorName, userAsset, firstTile, flip);
        allDefensiveCombatActors.add(this);
    }

    @Override
    protected boolean canRandomWalk() {
    	return super.canRandomWalk() && Config.isEnemyMode();
    }

    @Override public void placeOn(TileActor tile) {
        super.placeOn(tile);
        // Only the first placement is recorded, so later placeOn calls made while walking leave
        // the home tile unchanged.
        if (originalPositionTile == null) originalPositionTile = getBasePrimaryTile();
    }

    @Override protected void resetCombatArm() {
        //setting actors global variables
        sight = userAsset.getStateFloatProperty("sight", 2);
        super.resetCombatArm();
    }

    /**
     * Created lazily so initBodies and every other caller share one map; the same instance goes
     * into the sight body's data, which is how contacts fill it.
     */
    private CombatMap getSightMap(){
        if(sightMap == null) {
            sightMap = new CombatMap();
        }
        return sightMap;
    }
    private boolean isInSight(PlaceableActor enemy){
        return getSightMap().containsKey(enemy);
    }
    public List<Shape> initBodies(World w){
        List<Shape> shapes = super.initBodies(w);
        
        // The size grows by sight on both sides, e.g. tilesX 2 and sight 2 give 2 + 2*2 = 6.
        Shape sightShape = new EllipseShape(tilesX+2*sight);
        shapes.add(sightShape);
        PlaceableActorBodyData sightbodyData = new PlaceableActorBodyData(this, getSightMap());
        // The sight body collides only with attacking combat bodies and attacking range bodies.
        sightbodyData.setFilter(CombatBodyType.DEFENSIVE_SIGHT_BODY, CombatBodyType.ATTACKING_COMBAT_BODY, CombatBodyType.ATTACKING_COMBAT_RANGE_BODY);
        // sight body is offset so that the sight area surrounds the actor
        Vector2 sightBodyPosition = getDefaultBodyTileBasedPosition();
        // With sight 2 the body's origin moves back by two tile widths and two tile heights from
        // the default body position.
        sightBodyPosition.sub(TiledAsset.getTileWidth() * sight, TiledAsset.getTileHeight() * sight);

        sightBody = createBody(w, getBodyType(),sightBodyPosition, sightShape, sightbodyData);
        return shapes;
    }

    public void onEndAttack() {
        super.onEndAttack();
        // Emptied after each attack so the next one does not start from stale sightings.
        getSightMap().clear();
    }

    protected void removeBodies() {
        super.removeBodies();
        removeBody(sightBody);
    }

    @Override
    public void deactivateBodies() {
        super.deactivateBodies();
        // sightBody is set in initBodies; without bodies there is nothing to deactivate.
        if (sightBody != null)
            sightBody.setActive(false);
    }

    @Override
    public void activateBodies() {
        super.activateBodies();
        // Unlike deactivateBodies there is no null check, so initBodies must already have run.
        sightBody.setActive(true);
    }

     protected void setRangeBodyFilter(PlaceableActorBodyData bodyData){
         bodyData.setFilter(CombatBodyType.DEFENSIVE_RANGE_BODY, CombatBodyType.ATTACKING_COMBAT_BODY);
    }
    @Override
    
     public short getBulletFilterCategoryBits() {
    	return CombatBodyType.DEFENSIVE_COMBAT_BULLET_BODY;
    }
    @Override
     public short getBulletFilterMaskBits() {
    	return CombatBodyType.ATTACKING_COMBAT_BODY;
    }
     
    protected short getDefaultFilterCategoryBits(){
        return CombatBodyType.DEFENSIVE_BODY;
    }
    
    @Override
    protected void onDestinationTileReached() {
    	super.onDestinationTileReached();

        // Only with the physics world on does the sight body take the actor's current velocity, so
        // it moves with the actor.
        if(SharedConfig.IS_WORLD_ENABLED)
    	    this.sightBody.setLinearVelocity(this.currentVelocity);
        
        //Save position
        if(Config.currentCombatMode == Config.CombatMode.ATTACK)
            savePosition();
    }

    /**
     * Forwards the tap with count 1 to the first registered actor whose base primary tile equals
     * the tapped tile and returns true; returns false when no actor stands there.
     */
    public static boolean onTileTap(float x, float y, MyTileActor tile){
        for(DefensiveCombatActor actor : allDefensiveCombatActors){
            if(tile.equals(actor.getBasePrimaryTile())){
                actor.tap(x, y, 1);
                return true;
            }
        }
        return false;
    }

    public void resetActorBasedBodyPosition() {
        super.resetActorBasedBodyPosition();
        if (sightBody != null)
            sightBody.setTransform(ObjectGroup.getWorldCoords(this.getDefaultBody().getPosition().x - sight*TiledAsset.getTileWidth()), ObjectGroup.getWorldCoords(this.getDefaultBody().getPosition().y - sight * TiledAsset.getTileHeight()), 0);
    }
    
        protected void moveBodies() {
            if(Config.IS_WORLD_ENABLED && isBody()){
                super.moveBodies();
                if(sightBody != null) {
                		// The impulse carries the sight body along; when the velocity is zero it
                		// is also set directly, so the body stops instead of drifting on.
                		sightBody.applyLinearImpulse(currentVelocity, sightBody.getWorldCenter(), true);
                		if(currentVelocity.len2() == 0)
                			sightBody.setLinearVelocity(currentVelocity);
                			
                }
            }
        }

    @Override
    public void onTargetMove(MyPlaceableActor enemy) {
        super.onTargetMove(enemy);
        // Reacts only while nothing is being fired on and the moving enemy is the sighted one: an
        // enemy still in sight is kept while this actor walks after it and dropped if it stands
        // still; an enemy out of sight is dropped.
        if(!hasCurrentTarget() && currentSightedTarget == enemy){
            
            if(isInSight(enemy)){
                if(!isWalking()){
                    removeCurrentSightedTarget();
                }
                
            }else {
                removeCurrentSightedTarget();
            }
            
        }
    }

    protected void onMove() {
        super.onMove();
        if(currentSightedTarget!= null && !isInSight(currentSightedTarget)){

            // A sighted target that has left the map is dropped only while the map still holds
            // other entries.
            if(getSightMap().size >0){
            removeCurrentSightedTarget();
            }
        }
    }
    
    /**
     * Stops walking even when no target is sighted; otherwise it sends onEndSight and clears the
     * field, so act can choose again.
     */
    private void removeCurrentSightedTarget() {
        stopWalking();
        if(currentSightedTarget != null){
            currentSightedTarget.onEndSight(this);
            currentSightedTarget = null;
        }
    }
    
    protected void onCompleteDamage() {
        super.onCompleteDamage();
        // On its own destruction it releases the chase, empties the map and unregisters, so tile
        // taps no longer reach it.
        removeCurrentSightedTarget();
        getSightMap().clear();
        allDefensiveCombatActors.remove(this);
    }

    @Override public void onCompleteDamage(MyPlaceableActor enemy) {
        super.onCompleteDamage(enemy);
        if(currentSightedTarget == enemy){
            removeCurrentSightedTarget();
        }
    }

    @Override protected void selectNextTarget() {
        // Does nothing while damaged or with an empty range map; otherwise it takes the
        // highest-DPS target in range (getNextMaxDpsTarget) and abandons any sighted chase before
        // firing.
        if(!isDamaged() && getRangeMap().size>0){
        	MyPlaceableActor nextClosestTarget = (MyPlaceableActor) this.getNextMaxDpsTarget(getRangeMap());
            if(nextClosestTarget != null){
                removeCurrentSightedTarget();
                checkAndStartFiring(nextClosestTarget, true);
            }
        }
    }
    
    private void sightNextTarget() {
        if(!isDamaged()){
        if(getSightMap().size > 0){
            // A null result clears the map, so on the next act call the empty-map branch sends the
            // actor home.
            currentSightedTarget = (MyPlaceableActor) getNextClosestTarget(getSightMap());
            if(currentSightedTarget == null){
            	this.getSightMap().clear();
            } else {
	            // Paired with onEndSight in removeCurrentSightedTarget.
	            currentSightedTarget.onBeginSight(this);
	            getSightMap().setCurrentTarget(currentSightedTarget);
	            attack(currentSightedTarget);
            }
        }else if(getBasePrimaryTile() != originalPositionTile && isRandomWalk == false) {
            walkToTarget(originalPositionTile);
        }
    }
    }
    protected void onPathFailed() {
        super.onPathFailed();
        removeCurrentSightedTarget();
    }

    public void act(float delta) {
        super.act(delta);
        // Runs every frame while idle, so sightNextTarget both picks targets and keeps sending the
        // actor home.
        if(!hasCurrentTarget() && currentSightedTarget == null){
            sightNextTarget();
        }
    }
    @Override public void tap(float x, float y, int count) {
        if(!isDamaged()) {
            super.tap(x, y, count);
            // The tap animation plays at the actor's horizontal center, a quarter tile height
            // above its Y.
            getBasePrimaryTile().performTappingAnimation(getCenter().x, getY() + TiledAsset.getTileHeight() / 4, true);
        }
    }

    @Override public void afterPlace() {
        super.afterPlace();
        // Here the fallback when the asset has no "sight" property is the actor's range, not 2.
        sight = userAsset.getStateFloatProperty("sight", range);
    }

    public void delete() {
        super.delete();
        if (sightBody != null){
        	// Destroyed through the body's own World.
        	sightBody.getWorld().destroyBody(sightBody);
        }
        allDefensiveCombatActors.remove(this);
    }

    public static void disposeOnFinish() {
        allDefensiveCombatActors.clear();
    }

    @Override protected void showDamage(float deltaDamage, boolean showStatus) {
        super.showDamage(deltaDamage, showStatus);
        if(isDamaged()){
            //change asset to demolished
            setAsset(getCompleteDamageAsset());
        }
    }

}
