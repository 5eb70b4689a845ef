/*
 * A hidden trap built on the static defensive actor. In enemy mode it is invisible after placement
 * and never walks; its default body stays inactive and no range image is drawn. Firing is routed
 * to activate: when the asset is in its last state, it damages the enemy once at its own center,
 * adds an explosion, destroys itself and shows the asset name in red. In every case it hides again
 * afterwards. It reports itself small and uses a hit margin of 20 on both axes.
 */
package com.draviria.animaltown.combat.actors;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.physics.box2d.Shape;
import com.badlogic.gdx.physics.box2d.World;
import com.draviria.animaltown.Config;
import com.draviria.animaltown.actors.MyPlaceableActor;
import com.draviria.animaltown.actors.MyTileActor;
import com.draviria.animaltown.db.AssetState;

import java.util.List;

public class DefensiveHiddenStaticCombatActor extends DefensiveStaticCombatActor {
	
	/**
	 * Used for both hit margins, where the parent uses 0.
	 */
	private static final int HIT_MARGIN = 20;

	
    public DefensiveHiddenStaticCombatActor(String actorName, AssetState userAsset, MyTileActor firstTile, boolean flip) {
        super(actorName, userAsset, firstTile, flip);
    }

    @Override protected boolean canWalk() {
        return false;
    }
    
    @Override 
    public void afterPlace() {
		super.afterPlace();
		// Hidden only in enemy mode, so in other modes the trap stays visible.
		if(Config.isEnemyMode())
			setVisible(false);
    }

    /**
     * Left empty so the range circle never shows, even on focus.
     */
    @Override protected void showRangeImage() {
    }

    @Override protected void setStateAsset(AssetState state) {
        // Takes the tiled asset for the user's level directly, skipping the parent's damage-state
        // and walk-direction handling.
        setAsset(state.getTiledAsset(userAsset.getLevel()));
    }

    @Override protected void resetCombatArm() {
        super.resetCombatArm();
        // In enemy mode the combat arm gets no random explosions.
        if(Config.isEnemyMode())
            combatArm.setRandomExplosion(false);
    }

    @Override protected boolean canBeDeleted() {
        // Returns true where the parent returns false, so deleteUserAssetAndRestoreSupply actually
        // deletes.
        return true;
    }

	protected void setTargetAndStartFiring(MyPlaceableActor enemy) {
		activate(enemy);
	}

	public void activate(MyPlaceableActor enemy) {
		// Only a trap whose asset is in its last state goes off.
		if(userAsset.getState().isLastState()) {
			Vector2 targetPosition = getCenter();
			combatArm.damage(enemy, 1, targetPosition.x, targetPosition.y);
			combatArm.addExplosion(getBasePrimaryTile(), targetPosition.x, targetPosition.y);
			// Damage is health + 1, e.g. 51 for health 50, one more than what remains.
			damage(getHealth()+1, 1);
			notifyUserAboutEvent(this, userAsset.getAsset().name + "!", Color.RED, 0);
		}
		// Hidden whether or not it went off.
		setVisible(false);
	}


	
    protected List<Shape> initBodies(World w){
        List<Shape> shapes =  super.initBodies(w);
        // The default body is switched off right after creation, and again after every
        // activateBodies, so the parent's activation never leaves it on.
        getDefaultBody().setActive(false);
        return shapes;
    }
    
    @Override
    public void activateBodies() {
        super.activateBodies();
        getDefaultBody().setActive(false);
    }
    
	  @Override
	    protected short getDefaultFilterCategoryBits(){
            // The hidden category collides only with attacking combat bodies.
            return CombatBodyType.DEFENSIVE_HIDDEN_BODY;
	    }
	  @Override
	    protected short getDefaultFilterMaskBits(){
	        return CombatBodyType.ATTACKING_COMBAT_BODY;
	    }
	    
	    public boolean isActorSmall() {
	        return true;
	    }
	    @Override
		public int getHitMarginY() {
			return HIT_MARGIN;
		}
		
		@Override
		public int getHitMarginX() {
			return HIT_MARGIN;
		}
}
