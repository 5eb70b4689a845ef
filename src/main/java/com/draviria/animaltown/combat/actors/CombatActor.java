/*
 * Runs one combat unit: it builds a weapon from its asset state, keeps a map of the actors that
 * its range body overlaps, picks targets, turns toward them and fires, walks to targets it was
 * told to attack, and wanders when idle. afterPlace, afterStateTransition and afterResearchLevelUp
 * all go through resetCombatArm, which reads range, speed and weapon properties, builds the
 * combatArm and resets the unit in the Box2D world. initBodies then adds an elliptical range body
 * whose data carries the range map, and membership in that map is what isInRange tests. Each act
 * frame moves the bodies, drops a target that left the map, advances the arm and looks for a new
 * target when none is set. Air units are raised above their tile, bob up and down, and cast a
 * translucent shadow image, while a SelectionActor circle under every unit follows it through setX
 * and setY. Random walking alternates a RandomWalkAction pause, an outward walk of a few tiles and
 * a walk back to the starting tile.
 */
package com.draviria.animaltown.combat.actors;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.physics.box2d.Body;
import com.badlogic.gdx.physics.box2d.BodyDef;
import com.badlogic.gdx.physics.box2d.Shape;
import com.badlogic.gdx.physics.box2d.World;
import com.badlogic.gdx.scenes.scene2d.Action;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.scenes.scene2d.actions.TemporalAction;
import com.badlogic.gdx.utils.ObjectMap;
import com.badlogic.gdx.utils.Scaling;
import com.draviria.acore.EventLogger;
import com.draviria.acore.PooledParticleEffect;
import com.draviria.acore.RelativePosition;
import com.draviria.acore.actors.BaseActor;
import com.draviria.acore.actors.PlaceableActor;
import com.draviria.acore.actors.PlaceableActorBodyData;
import com.draviria.acore.actors.TextureAssetImage;
import com.draviria.acore.actors.TileActor;
import com.draviria.acore.assets.GameAssetManager;
import com.draviria.acore.assets.SpriteAsset;
import com.draviria.acore.assets.TiledAsset;
import com.draviria.acore.box2d.EllipseShape;
import com.draviria.acore.config.SharedConfig;
import com.draviria.acore.groups.ObjectGroup;
import com.draviria.acore.sound.SoundName;
import com.draviria.animaltown.Config;
import com.draviria.animaltown.KiwiGame;
import com.draviria.animaltown.actors.ActionActor;
import com.draviria.animaltown.actors.MyPlaceableActor;
import com.draviria.animaltown.actors.MyTileActor;
import com.draviria.animaltown.actors.ResearchCenter;
import com.draviria.animaltown.backend.BIEvents;
import com.draviria.animaltown.backend.ServerApi;
import com.draviria.animaltown.combat.arms.Box2DCombatArm;
import com.draviria.animaltown.combat.arms.CombatArm;
import com.draviria.animaltown.combat.arms.ParticleEffectCombatArm;
import com.draviria.animaltown.db.Asset;
import com.draviria.animaltown.db.AssetState;
import com.draviria.animaltown.db.DbResource;
import com.draviria.animaltown.sound.CombatSoundName;
import com.draviria.animaltown.user.User;
import com.draviria.animaltown.util.Utility;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;

/**
 * Subclasses supply the bullet collision bits and the range body filter, and may override
 * checkObstruction, isActorSmall and the hit margins.
 */
public abstract  class CombatActor extends ActionActor
{
    /**
     * Rebuilt by resetCombatArm only for a body unit, and in base mode only when the world is
     * enabled; before that it stays null, which draw, act and stopFiring check for.
     */
    public CombatArm combatArm;
    /**
     * Pause lengths in seconds for startRandomWalk, which stretches them at random: 4 becomes 4 or
     * 5, and 20 becomes 20 to 29.
     */
    private static final float RANDOM_WALK_PAUSE_DURATION = 4;
    private static final float RANDOM_WALK_LONG_PAUSE_DURATION = 20;
    /**
     * Ground units wander up to 5 tiles along one axis; a blocking tile within the first 3 cancels
     * the walk. Air units jump straight to 5 tiles, or to 2 when 5 is off the map.
     */
    private static final int RANDOM_WALK_MAX_TILE_SPAN = 5;
    private static final int RANDOM_WALK_MIN_TILE_SPAN = 3;
    /**
     * Air units are drawn this many tile heights above their tile; with 32-pixel tiles that is 128
     * pixels.
     */
    private static final int AIR_UNIT_ELEVATION_TILE_COUNT = 4;
    public static final float DEFAULT_FIRE_INTERVAL = 2.0f;
    public static final int DEFAULT_BULLETS_PER_FIRE = 1;
    /**
     * Pixels added on every side of the image rectangle when hit() falls back to a box test.
     */
    private static final int HIT_MARGIN = 20;
    /**
     * Static, so it is shared by every combat actor; disposeOnFinish empties it.
     */
    protected static List<MyTileActor> freeTiles = new ArrayList<MyTileActor>();
    private Random random = new Random();

    /**
     * Range in tiles. The default of 2 is replaced from the "range" state property in
     * resetCombatArm, and initBodies sizes and offsets the range body with it.
     */
    protected float range = 2.0f;
    protected boolean isAirUnit = false;
    protected boolean isManUnit = false;
    /**
     * Set from "bulletgravity" in resetCombatArm. getExplosionEffect reads it only when it first
     * creates and caches the effect, so the flag at that moment decides whether the explosion
     * plays the weapon sound.
     */
    protected boolean isProjectile = false;
    protected Body rangeBody;
    /**
     * Target named by attack() that the unit walks toward; it is cleared once that target is in
     * range or damaged, and while it is set selectNextTarget does nothing.
     */
    protected MyPlaceableActor selectedTarget = null;

    private SoundName combatArmSound;
    private PooledParticleEffect explosionEffect;
    private PooledParticleEffect firingEffect;
    private GameAssetManager.TextureAsset completeDamageAsset;
    private TextureAssetImage shadowActor;

    /**
     * Actor being fired at. It changes only through setCurrentTarget, so the old and new targets
     * always get their end and begin attack calls.
     */
    private MyPlaceableActor currentTarget;
    private CombatMap rangeMap;
    
    /**
     * Appended after the turning action in setTarget. It returns true so it finishes in the frame
     * it runs, and firing starts only if a target is still set then.
     */
    private Action completionListener = new Action()
    {
        @Override
        public boolean act(float delta)
        {
            startFiringOnCurrentTarget();
            return true;
        }
    };

	/**
	 * One reused timer action for the pause before each random walk; startRandomWalk(float) resets
	 * it before adding it again.
	 */
	private RandomWalkAction randomWalkAction = new RandomWalkAction(this);
	protected boolean isRandomWalk = false;
	/**
	 * Tile the unit stood on when an outward random walk began; checkRandomWalk walks back to it
	 * on arrival and then clears it.
	 */
	private MyTileActor randomWalkReturnTile = null;
	/**
	 * Stops LEFT or TOP from being picked twice in a row; BOTTOM, the fallback, can repeat.
	 */
	private RelativePosition lastWalkDirection = null;
	/**
	 * Multipliers from getBonusDamage, keyed by the target's Asset and filled on the first lookup
	 * for each asset.
	 */
	private Map<Asset,Float> bonusDamageMap = new HashMap<Asset, Float>();
	protected SelectionActor selectionActor;
    
    /**
     * Both textures start as the loading asset. The unit flags must be set before the
     * SelectionActor is built, since its scale and touchability depend on them.
     */
    public CombatActor(String name, AssetState userAsset, MyTileActor basePrimaryTile, boolean flipped)
    {
        super(name, userAsset, getLoadingAsset(),getLoadingAsset(), basePrimaryTile, flipped);
        checkViewport = Config.isBaseMode();
        setTouchable(Touchable.enabled);
        
        if(userAsset.getAsset().hasProperty("trainingcenter"))
        {
            // Both flags come from the same property, so a unit is air, man or neither, unless the
            // two config constants are equal.
            isAirUnit = userAsset.getAsset().getProperty("trainingcenter").equals(Config.AIR_UNITS_TRAINING_CENTER);
            isManUnit = userAsset.getAsset().getProperty("trainingcenter").equals(Config.MAN_UNITS_TRAINING_CENTER);
            moveInStraightLine = isAirUnit;
        }

        if(isAirUnit)
        {
            // Bob height is 5 to 14 pixels, one second each way, repeated forever; the coin flip
            // decides whether the first move goes down or up.
            int hoverDistanceY = (random.nextInt(10) + 5);
            if(Utility.nextRandomBoolean())
                addAction(Actions.forever(Actions.sequence(Actions.moveBy(0, -hoverDistanceY, 1), Actions.moveBy(0, hoverDistanceY, 1))));
            else
                addAction(Actions.forever(Actions.sequence(Actions.moveBy(0, hoverDistanceY, 1), Actions.moveBy(0, -hoverDistanceY, 1))));
        }
        selectionActor = new SelectionActor(this);
    }

    @Override
	public void setHidden(boolean hidden) 
	{
	    // The shadow getter creates the shadow for air units on first use, so hiding can be the
	    // call that creates it.
	    super.setHidden(hidden);
	    selectionActor.setHidden(hidden);
	    if(getShadowActor() != null)
	        getShadowActor().setHidden(hidden);
	}

	@Override
	public void setVisible(boolean visible) 
	{
	    // An asset that reports a trainingcenter or researchcenter property stays hidden whatever
	    // is passed in; the shadow follows the same flag.
	    boolean visibilityFlag = visible && userAsset.getProperty("trainingcenter") == null && userAsset.getProperty("researchcenter") == null;
	    super.setVisible(visibilityFlag);
	    if(getShadowActor() != null)
	        shadowActor.setVisible(visibilityFlag);
	}

	@Override
    public void add() 
    {
        // Air units go into the stage's afterObjectGroup instead of the default placement in
        // super.add().
        if(isAirUnit)
        {
            KiwiGame.gameStage.afterObjectGroup.addActor(this);
        }
        else
        {
            super.add();
        }
    }

    public static boolean onTileTap(float x, float y, MyTileActor tileActor)
    {
        // The defensive handler is asked first; the attacking one runs only if the defensive one
        // did not take the tap.
        return DefensiveCombatActor.onTileTap(x, y, tileActor) ||
            AttackingCombatActor.onTileTap(x, y, tileActor);
    }

    @Override
    public void afterPlace()
    {
        // The arm must exist before any targeting, and the random offset comes after placement so
        // it applies to the placed position.
        super.afterPlace();
        resetCombatArm();
        distributeActorRandomlyOnTile();
        // In enemy mode every walk-frame asset and the damage decal get an isLoaded call before
        // they are needed; the results are not used here.
        if(Config.isEnemyMode())
        {
            if(canWalk())
            {
                int angles[] = getFrameAngles();
                for(int i=0; i<angles.length; i++)
                {
                    SpriteAsset asset = getAsset(i);
                    if(asset != null)
                    {
                        asset.isLoaded();
                    }
                }
            }
            if(getCompleteDamageAsset() != null)
            {
                getCompleteDamageAsset().isLoaded();
            }
        }
        // Placement can start a short idle pause right away if canRandomWalk allows it.
        if(canRandomWalk())
        {
        	startRandomWalk(RANDOM_WALK_PAUSE_DURATION);
        }
    }
    
    @Override
    protected SpriteAsset getAsset(int i)
    {
    	// In base mode, walking units mark every real frame asset as in use. resetWalkAssets below
    	// marks them disposable again before the frames are rebuilt.
    	SpriteAsset asset = super.getAsset(i);
    	if(Config.isBaseMode() && asset != getDefaultLoadingAsset() && canWalk())
    	{
    		asset.setAsInDisposableAsset();
    	}
    	return asset;
    }
    
    @Override
    protected void resetWalkAssets()
    {
    	for(SpriteAsset asset : walkAssetMap.values())
    		asset.setAsDisposableAsset();
    	super.resetWalkAssets();
    }
    
    @Override
    public void completeStateTransition()
    {
        // A finished state transition can make the unit walk-capable, so the idle pause is started
        // again here.
        super.completeStateTransition();
        if(canRandomWalk())
        {
        	startRandomWalk(RANDOM_WALK_PAUSE_DURATION);
        }
    }

    /**
     * Moves the actor up to a quarter tile in x and in y. For a 64-pixel tile, nextInt(64) gives 0
     * to 63, scaled to 0 to 15.75 pixels, added or subtracted by a coin flip. The overridden setX
     * and setY move the selection circle and shadow with it.
     */
    public void distributeActorRandomlyOnTile()
    {
        if(random.nextBoolean())
        {
            setX((float) (getX() + (random.nextInt(TiledAsset.getTileWidth()) * 0.25)));
        } else
        {
            setX((float) (getX() - (random.nextInt(TiledAsset.getTileWidth()) * 0.25)));
        }
        if(random.nextBoolean())
        {
            setY((float) (getY() + (random.nextInt(TiledAsset.getTileHeight()) * 0.25)));
        } else
        {
            setY((float) (getY() - (random.nextInt(TiledAsset.getTileHeight()) * 0.25)));
        }
    }

    /**
     * Cached after the first successful lookup. With no "explosion" state property it returns null
     * and looks again on the next call. Only projectile units attach the listener that plays the
     * weapon sound when the explosion starts.
     */
    private PooledParticleEffect getExplosionEffect()
    {
        if(explosionEffect == null)
        {
            String explosionType = userAsset.getStateProperty("explosion");
            if(explosionType != null)
            {
            	explosionEffect = PooledParticleEffect.get("combat/effects/explosions/" + explosionType, "combat/particles/default",isProjectile ? new PooledParticleEffect.IPooledParticleEffectListener()
                {
                    @Override
                    public void onEffectStart()
                    {
                        SharedConfig.soundManager.play(getCombatArmSound());
                    }

                    @Override
                    public void onEffectEnd()
                    {

                    }
                } : null);
            }
        }
        return explosionEffect;
    }

    /**
     * Uses the "bullet" state property as the particle folder, or "default" when it is absent. The
     * listener plays the weapon sound each time the effect starts.
     */
    private PooledParticleEffect getFiringEffect()
    {
        if(firingEffect == null)
        {
            String bullet = userAsset.getStateProperty("bullet");
            if(bullet == null)
                bullet = "default";
            firingEffect = PooledParticleEffect.get("combat/effects/bullet", "combat/particles/" + bullet,new PooledParticleEffect.IPooledParticleEffectListener()
            {
                @Override
                public void onEffectStart()
                {
                    SharedConfig.soundManager.play(getCombatArmSound());
                }

                @Override
                public void onEffectEnd()
                {

                }
            });
        }
        return firingEffect;
    }

    /**
     * Crater decal for non-man units and blood splat for man units, picked on the first call and
     * then cached.
     */
    protected GameAssetManager.TextureAsset getCompleteDamageAsset()
    {
        if(completeDamageAsset == null)
        {
            if(isManUnit)
            {
                completeDamageAsset = GameAssetManager.TextureAsset.get("combat/bloodsplat_small.png",false);
            }
            else
            {
                completeDamageAsset = GameAssetManager.TextureAsset.get("combat/crater_small.png",false);
            }
        }
        return completeDamageAsset;
    }

    /**
     * Range and walk speed are refreshed for every unit. The weapon is rebuilt only for a body
     * unit. In base mode the cached explosion and firing effects are completed first, and with the
     * world disabled the method stops there, keeping any earlier arm. Defaults: 1 damage per
     * bullet, 1 bullet per fire, a 2-second interval and bullet speed 1000.
     */
    protected void resetCombatArm()
    {
        range = userAsset.getStateFloatProperty("range", 2);
        walkSpeed = userAsset.getStateFloatProperty("walkspeed", 100);

        if(isBody())
        {
            if(Config.isBaseMode())
            {
                PooledParticleEffect effect = getExplosionEffect();
                if(effect != null)
                {
                    effect.onComplete();
                }
                effect = getFiringEffect();
                if(effect != null)
                {
                    effect.onComplete();
                }
                
                if(!Config.IS_WORLD_ENABLED)
                    return;
            }
            
            float dpb = userAsset.getStateFloatProperty("dpb", 1);
            int bulletsPerFire = userAsset.getStateIntProperty("bulletsperfire", DEFAULT_BULLETS_PER_FIRE);
            float fireInterval = userAsset.getStateFloatProperty("fireinterval", DEFAULT_FIRE_INTERVAL);
            float bulletSpeed = userAsset.getStateFloatProperty("bulletspeed", 1000);
            // Decided before either arm is built, because it selects the Box2D arm with gravity
            // over the particle arm.
            isProjectile = userAsset.getAsset().hasProperty("bulletgravity");

            String bullet = userAsset.getStateProperty("bullet");
            if (bullet == null)
                bullet = "default";
            // Bullet texture path follows the same "bullet" folder as the firing effect; isLoaded
            // is called on it before the arm gets it.
            GameAssetManager.TextureAsset bulletTextureAsset = GameAssetManager.TextureAsset.get("combat/particles/" + bullet + "/default.png", false);
            bulletTextureAsset.isLoaded();
            if (isProjectile)
            {
                int gravity = userAsset.getAsset().getIntProperty("bulletgravity");
                // The Box2D arm gets the unit's elevation, so shots from air units start at the
                // raised height.
                combatArm = new Box2DCombatArm(this, bulletsPerFire, fireInterval, dpb, bulletSpeed, getExplosionEffect(), KiwiGame.gameStage.objectsGroup.world, gravity, bulletTextureAsset, getElevationFromGround());
            } else
            {
                combatArm = new ParticleEffectCombatArm(this, bulletsPerFire, fireInterval, dpb, bulletSpeed, getExplosionEffect(), getFiringEffect(), bulletTextureAsset);
            }

            float splashDamageRadius = userAsset.getStateFloatProperty("sdradius", 0);
            float splashDamageDpbReductionRate = userAsset.getStateFloatProperty("sddrpp", 0);
            float splashDamageTotalDpb = userAsset.getStateFloatProperty("sdtotaldpb", 0);
            // Splash damage is enabled only for a positive "sdradius"; the total-dpb and
            // reduction-rate values are ignored otherwise.
            if(splashDamageRadius > 0)
            {
                combatArm.enableSplashDamage(splashDamageTotalDpb, splashDamageRadius, splashDamageDpbReductionRate);
            }

			combatArm.setRandomExplosion(true);
            // Runs last so the new range and arm are in place when the unit is reset in the world.
            resetInWorld(KiwiGame.gameStage.objectsGroup.world);
        }
    }

    @Override
    protected void afterStateTransition(AssetState prevState, AssetState currentState)
    {
        super.afterStateTransition(prevState, currentState);
        resetCombatArm();
    }

    @Override
    protected void afterResearchLevelUp()
    {
        super.afterResearchLevelUp();
        // The state's activity duration is in seconds and the transition duration in milliseconds,
        // so 30 becomes 30000.
        setCurrentStateTransitionDuration(userAsset.getStateActivityDuration() * 1000L);
        resetCombatArm();
    }

    @Override
    protected boolean doTransparencyCheck()
    {
        return true;
    }

    @Override
    public void pause()
    {
        // Meta assets never pause. Others also move their bodies once, so the physics matches
        // where the actor stopped.
        if(!userAsset.isMetaAsset())
        {
            super.pause();
            if(SharedConfig.IS_WORLD_ENABLED)
                moveBodies();
            if(shadowActor != null)
                shadowActor.pause();
        }
    }

    @Override
    public void onEndAttack()
    {
        // Clearing the range map drops every candidate, so the unit picks no new target until
        // contacts refill it.
        stopFiring();
        getRangeMap().clear();
    }

    protected boolean isObstruction(MyPlaceableActor actor)
    {
        return actor.userAsset.getAsset().getAssetCategory().equals(Config.AssetCategoryName.WALL);
    }

    protected void setTargetAndStartFiring(MyPlaceableActor actor)
    {
        // If another actor blocks the shot, that actor becomes the target; here checkObstruction
        // returns null, so the requested actor is used unless a subclass overrides it.
        MyPlaceableActor obstruction = checkObstruction(actor);
        if(obstruction != null && !obstruction.equals(actor))
        {
            actor = obstruction;
        }
        setTarget(actor);
    }

    protected void setTarget(MyPlaceableActor actor)
    {
        setTarget(actor, null);
    }
    
    /**
     * Aims at the actor, then adds a turn action followed by the given action, or
     * completionListener when none is given. When FrameRotateTo returns null, firing starts at
     * once and the given action is not run.
     */
    protected void setTarget(MyPlaceableActor actor, Action action)
    {
        EventLogger.WORLD.debug("Setting target for ", getName());
        EventLogger.WORLD.debug("Setting target as : ", actor.getName());
        float angle = setCurrentTarget(actor);

        Action action1 = FrameRotateTo.getAction(this, angle, getFullRotationTimeInSeconds());
        if(action == null)
        {
        	action = completionListener;
        }
        if(action1 != null)
        {
            addAction(Actions.sequence(action1, action));
        }
        else
        {
            startFiringOnCurrentTarget();
        }
    }

    /**
     * Notifies the old target that the attack ended and the new one that it began, and returns the
     * aim angle from the arm. Passing null returns 0 and leaves the range map's stored target
     * unchanged.
     */
    protected float setCurrentTarget(MyPlaceableActor target)
    {
        if(currentTarget != null)
        {
            currentTarget.onEndAttack(this);
        }
        currentTarget = target;
        float angle = 0;
        if(currentTarget != null)
        {
            currentTarget.onBeginAttack(this);
            getRangeMap().setCurrentTarget(currentTarget);
            angle = combatArm.setTarget(currentTarget);
        }
        return angle;
    }

    protected MyPlaceableActor getCurrentTarget()
    {
        return currentTarget;
    }

    protected boolean hasCurrentTarget()
    {
        return getCurrentTarget() != null;
    }

    private void startFiringOnCurrentTarget()
    {
        // The target may have been cleared while the unit was turning, so firing starts only if
        // one is still set.
        if(hasCurrentTarget())
        {
            EventLogger.WORLD.debug("Started firing : ", getName());
            combatArm.startFiring();
        }
    }

    /**
     * Called when another actor is destroyed: it is removed from the candidates, and if it was the
     * current target the unit stops firing and picks again.
     */
    public void onCompleteDamage(MyPlaceableActor actor)
    {
        getRangeMap().remove(actor);
        if(getCurrentTarget() == actor)
        {
            stopFiring();
            selectNextTarget();
        }
    }

    public void onTargetMove(MyPlaceableActor myPlaceableActor)
    {
        if(getCurrentTarget() == myPlaceableActor)
        {
            // Re-aims the arm, turns the actor by the returned angle and resets the arm for the
            // moved target.
            float angle = combatArm.setTarget(myPlaceableActor);
            rotateBy(angle);
            combatArm.reset();
        }
    }

    protected void selectNextTarget()
    {
        // The selected-target check runs only when this unit is alive and has candidates, and it
        // may start firing or clear selectedTarget. Automatic choice happens only when that check
        // did not fire, the unit is standing still and no selected target is left.
        if(!isDamaged() && getRangeMap().size > 0 && !checkAndStartFiringOnSelectedTarget() && !isWalking() && selectedTarget == null)
        {
            MyPlaceableActor nextClosestTarget = (MyPlaceableActor) getNextMaxDpsTarget(getRangeMap());
            if(nextClosestTarget != null && nextClosestTarget != selectedTarget)
            {
                // true asks checkAndStartFiring to respect the current target's priority before
                // switching.
                checkAndStartFiring(nextClosestTarget, true);
            }
        }
    }

    protected void stopFiring()
    {
        // setCurrentTarget(null) sends the end-attack call to the old target before the arm stops.
        if(getCurrentTarget() != null)
            setCurrentTarget(null);

        if(combatArm != null)
        {
            EventLogger.WORLD.debug("Stopping firing : ", getName());
            combatArm.stopFiring();
        }
    }

    protected MyPlaceableActor checkObstruction(MyPlaceableActor actor)
    {
        return null;
    }

    @Override
    public void setDefaultLevel()
    {
        userAsset.setLevel(ResearchCenter.getUpdatedLevelAfterResearch(userAsset.getAsset()));
    }

    protected void attack(MyPlaceableActor actor)
    {
        // Ignored for null, unattackable or already-current targets. The unit first stops firing
        // and fires at once if the target is already in range.
        if(actor != null && canAttack(actor) && getCurrentTarget() != actor)
        {
            TileActor destinationTile;
            selectedTarget = actor;
            stopFiring();
            if(!checkAndStartFiringOnSelectedTarget())
            {
                destinationTile = actor.getBasePrimaryTile();
                // Air units fly to the target's base tile. Ground units head for a tile next to
                // the closest one and keep the closest tile if that neighbour is off the map.
                if(!isAirUnit)
                {
                    TileActor closestTile = getClosestTile(actor, 1);
                    if(closestTile != null)
                    {
                        // Each offset is -1 half the time and 0 or 1 a quarter of the time each,
                        // so units spread around the target instead of stacking on one tile.
                        TileActor tmpTile = closestTile.getNextTile(random.nextBoolean() ? -1 : random.nextInt(2), !random.nextBoolean() ? random.nextInt(2) : -1);
                        if(tmpTile != null)
                            closestTile = tmpTile;
                    }
                    destinationTile = closestTile;
                }
                walkToTarget(destinationTile);
            }
        }
    }
    
    @Override
    protected int[] getFrameAngles()
    {
    	// Man units use the non-continuous set of facing angles; other units use the continuous
    	// set.
    	return isManUnit ? NON_CONTINUOUS_FRAME_ANGLES : CONTINUOUS_FRAME_ANGLES;
    }
    
    /**
     * Prefers combat units. Before the first undamaged, visible CombatActor appears, other targets
     * compete on DPS; that first CombatActor then replaces them even with a lower DPS, and from
     * then on only CombatActors with strictly higher DPS win. Example: wall 5, unit A 3, unit B 4
     * in that order gives wall, then A, then B. Iteration follows the map's order, and non-combat
     * targets need DPS above 0 to be chosen.
     */
    protected PlaceableActor getNextMaxDpsTarget(CombatMap map)
    {
    	PlaceableActor nextTarget = null;
    	float maxDps = 0;
    	boolean isCombatActorInRange = false;
    	for (ObjectMap.Keys<PlaceableActor> iterator = map.keys(); iterator.hasNext;)
		{
    		PlaceableActor target = iterator.next();
    		if(!target.isDamaged() &&  !(target instanceof DefensiveHiddenStaticCombatActor))
    		{
    		    if (isCombatActorInRange)
                {
                    if (!(target instanceof CombatActor))
                    {
                        continue;
                    }
                } else
                {
                    isCombatActorInRange = (target instanceof CombatActor);
                    if (isCombatActorInRange)
                    {
                        nextTarget = target;
                        maxDps = combatArm.getDps((MyPlaceableActor) target);
                        continue;
                    }
                }
    			float tmpDps = combatArm.getDps((MyPlaceableActor) target);
    			if(tmpDps > maxDps)
    			{
    				maxDps = tmpDps;
    				nextTarget = target;
    			}
    		}
		}
    	return nextTarget;
    }

    /**
     * Nearest undamaged, non-hidden target with positive DPS, measured by the arm's
     * distanceFromTarget; on a tie the earlier one in iteration order stays.
     */
    protected PlaceableActor getNextClosestTarget(CombatMap map)
    {
        PlaceableActor nextTarget = null;
        float minDistance = 0;
        for (ObjectMap.Keys<PlaceableActor> iterator = map.keys(); iterator.hasNext;)
        {
            PlaceableActor target = iterator.next();
            if(!target.isDamaged() &&  !(target instanceof DefensiveHiddenStaticCombatActor))
            {
                if(combatArm.getDps((MyPlaceableActor)target) <= 0)
                {
                    continue;
                }
                if(nextTarget == null)
                {
                    nextTarget = target;
                    minDistance = combatArm.distanceFromTarget(nextTarget);
                    continue;
                }

                float currentDistance = combatArm.distanceFromTarget(target);
                if(currentDistance < minDistance)
                {
                    minDistance = currentDistance;
                    nextTarget = target;
                }
            }
        }
        return nextTarget;
    }

    @Override
    protected void onNextTileReached()
    {
        // Each tile reached on a walk checks whether the selected target has come into range.
        super.onNextTileReached();
        checkAndStartFiringOnSelectedTarget();
    }


    /**
     * Returns true only when firing started. A damaged selected target is dropped and the walk
     * stops. One in range also stops the walk and is cleared even if firing did not start. One out
     * of range leaves the walk going.
     */
    private boolean checkAndStartFiringOnSelectedTarget()
    {
        boolean status = false;
        if(selectedTarget != null)
        {
            if(selectedTarget.isDamaged())
            {
                stopWalking();
                getRangeMap().remove(selectedTarget);
                selectedTarget = null;
            }
            else if(isInRange(selectedTarget))
            {
                stopWalking();
                status = checkAndStartFiring(selectedTarget, false);
                selectedTarget = null;
            }
        }
        return status;
    }

    @Override
    public boolean walkToTarget(TileActor tileActor, boolean isPathAStrainghtLine)
    {
    	boolean walked = false;
    	// Cleared on every walk; the random-walk code sets it back to true after a successful
    	// call.
    	isRandomWalk = false;
        if(super.walkToTarget(tileActor, isPathAStrainghtLine))
        {
            stopFiring();
            walked = true;
        }
        return walked;
    }

    /**
     * Only non-meta assets in their last state get bodies, arms and walking.
     */
    @Override
    public boolean isBody()
    {
    	return !userAsset.isMetaAsset() && userAsset.getState().isLastState();
    }

    @Override
    public BodyDef.BodyType getBodyType()
    {
        return BodyDef.BodyType.DynamicBody;
    }


    @Override
    public void resume()
    {
        if(!userAsset.hasProperty("researchcenter"))//Stop animation of resarch center
        {
            if(shadowActor != null)
                shadowActor.resume();
            super.resume();
        }
    }

    public int getElevationFromGround()
    {
        // Air units are raised by 4 tile heights and ground units by 0.
        return isAirUnit ? (TiledAsset.getTileHeight() * AIR_UNIT_ELEVATION_TILE_COUNT) : 0;
    }

    @Override
    protected Vector2 getPosition(TileActor baseTile, Vector2 position)
    {
        super.getPosition(baseTile, position);
        // Raises the drawn position of air units; getDefaultBodyActorBasedPosition removes the
        // same amount, so their bodies stay at ground level.
        position.y += getElevationFromGround();
        return position;
    }

    @Override
    public void setX(float x) 
    {
        super.setX(x);
        if(selectionActor != null)
        {
            // For man units, a rotation within 5 degrees of 90 or 270 centres the circle.
            // Rotations strictly between 90 and 270 place it on the right edge of the image minus
            // an eighth of a tile; the rest place it on the left edge plus an eighth of a tile.
            if(isManUnit)
            {
                if((85 < currentRotation && currentRotation < 95) || (265 < currentRotation && currentRotation < 275))
                {
                    selectionActor.setX(getCenter().x - (selectionActor.getImageWidth()*selectionActor.getScaleX())/2f);   
                }
                else if(currentRotation > 90 && currentRotation < 270)
                    selectionActor.setX(getX() + getImageX() + getImageWidth() - (selectionActor.getImageWidth() *selectionActor.getScaleX())/2f - TiledAsset.getTileWidth()/8);
                else
                    selectionActor.setX(getX() + getImageX() - (selectionActor.getImageWidth()*selectionActor.getScaleX())/2f + TiledAsset.getTileWidth()/8);
            }
            else
                selectionActor.setX(getCenter().x - (selectionActor.getImageWidth()*selectionActor.getScaleX())/2f);
            // The shadow is centred under the actor's centre, but only when a selection actor
            // exists.
            if(shadowActor != null)
                shadowActor.setX(getCenter().x - shadowActor.getImageWidth()/2f);
        }
    }

    @Override
    public void setY(float y) 
    {
        super.setY(y);
        if(selectionActor != null)
        {
            // Man units sit the top of the circle at their centre, below the figure; others centre
            // it. Both use the scaled height.
            selectionActor.setY(getCenter().y - (isManUnit ? selectionActor.getImageHeight() : selectionActor.getImageHeight()/2f) * selectionActor.getScaleY());
            if(shadowActor != null)
                shadowActor.setY(getCenter().y - shadowActor.getImageHeight()/2f);
        }
    }

    /**
     * Syncs the default body to the actor, then gives both bodies the same impulse. A zero
     * velocity also clears their speed, so the bodies stop where the actor is.
     */
    protected void moveBodies()
    {
        if(Config.IS_WORLD_ENABLED && isBody())
        {
            resetActorBasedBodyPosition();
            getDefaultBody().applyLinearImpulse(currentVelocity, getDefaultBody().getWorldCenter(), true);
            rangeBody.applyLinearImpulse(currentVelocity, rangeBody.getWorldCenter(), true);
            if(currentVelocity.len2() == 0)
            {
                getDefaultBody().setLinearVelocity(currentVelocity);
                rangeBody.setLinearVelocity(currentVelocity);
            }
        }
    }
    
    @Override
    public void draw(SpriteBatch batch, float parentAlpha)
    {
    	// Drawn before the unit so the circle sits beneath it; the arm draws afterwards, above the
    	// unit.
    	if(selectionActor != null && selectionActor.isVisible())
    	{
    		selectionActor.draw(batch, parentAlpha);
    	}
        super.draw(batch, parentAlpha);
        if(combatArm != null)
            combatArm.draw(batch);
    }
    
    @Override
    protected boolean changeWalkFrame(int index, boolean flipped)
    {
    	// The shadow copies the new frame and its flip state. The result of super is not passed
    	// on.
    	super.changeWalkFrame(index, flipped);
    	if(getShadowActor() != null)
    	{
    	    getShadowActor().setAsset(getAsset(getFrameAngles()[index]));
    	    if(flipped && !getShadowActor().isFlipped())
    	    {
    	        getShadowActor().flip();
    	    }
    	    if(!flipped && getShadowActor().isFlipped())
            {
                getShadowActor().flip();
            }
        }
    	return false;
    }

    private TextureAssetImage getShadowActor()
    {
        // Only air units get a shadow: a black image at 20% alpha made from frame 0 that ignores
        // touches. It is added to the stage directly, so remove, delete and showDamage take it off
        // separately.
        if(isAirUnit && shadowActor == null)
        {
            shadowActor = new TextureAssetImage(getAsset(0));
            shadowActor.setScaling(Scaling.none);
            shadowActor.setTouchable(Touchable.disabled);
            shadowActor.setVisible(isVisible());
            shadowActor.setColor(new Color(Color.BLACK.r, Color.BLACK.g, Color.BLACK.b, 0.2f));
            KiwiGame.gameStage.addActor(shadowActor);
        }
        return shadowActor;
    }
    
    @Override
    public void act(float delta)
    {
        // The order matters: bodies move, a target that left the range map is dropped, the arm
        // advances, and then a new target is sought in the same frame.
        super.act(delta);
        if(currentVelocity.len() > 0 && SharedConfig.IS_WORLD_ENABLED)
            moveBodies();
        if(hasCurrentTarget() && !isInRange(getCurrentTarget()))
            stopFiring();
        if(combatArm != null)
            combatArm.act(delta);
        if(!hasCurrentTarget())
            selectNextTarget();
    }

    /**
     * With 4 seconds, (int)4/2 gives nextInt(2), so the pause is 4 or 5 seconds; the walk itself
     * starts when the action ends.
     */
    protected void startRandomWalk(float duration)
    {
    	if(canRandomWalk())
    	{
    		randomWalkAction.reset();
    		randomWalkAction.setDuration(random.nextInt((int)duration/2) + duration);
    		addAction(randomWalkAction);
    	}
    }

    @Override
    protected void onDestinationTileReached()
    {
        super.onDestinationTileReached();
        // Both bodies are stopped along with the actor so they do not keep drifting after arrival.
        currentVelocity.set(0, 0);
        if(SharedConfig.IS_WORLD_ENABLED)
        {
            getDefaultBody().setLinearVelocity(currentVelocity);
            rangeBody.setLinearVelocity(currentVelocity);
        }
        checkRandomWalk();
    }

	/**
	 * On arrival from an outward walk, the unit walks back and clears the return tile. Arriving
	 * back, with no return tile, ends random walking and starts a short pause. If the walk back
	 * cannot start, the flag is cleared and no pause starts. After a normal walk, a long pause of
	 * 20 to 29 seconds begins if allowed.
	 */
	private void checkRandomWalk()
	{
		if(isRandomWalk)
        {
            if(randomWalkReturnTile == null)
            {
            	isRandomWalk = false;
                startRandomWalk(RANDOM_WALK_PAUSE_DURATION);
            }
            else if(walkToTarget(randomWalkReturnTile, true))
            {
            	isRandomWalk = true;
            	randomWalkReturnTile = null;
            }
            else
            	isRandomWalk = false;
        }
        else if(canRandomWalk())
        {
        	startRandomWalk(RANDOM_WALK_LONG_PAUSE_DURATION);
        }
	}

    @Override
	protected void onNextTileUnavailable()
	{
		// A blocked path is handled like an arrival for random walking.
		super.onNextTileUnavailable();
		checkRandomWalk();
	}

	protected boolean canRandomWalk()
	{
		// A forced guided task on the UI stage blocks idle wandering, as do damage, a walk in
		// progress or a current target.
		return !isDamaged() && canWalk() && !isWalking() && !hasCurrentTarget() && !KiwiGame.uiStage.getGuidedTaskGroup().hasForcedTask(); 
	}
	
	@Override
	protected boolean canWalk()
	{
		return super.canWalk() && !userAsset.isMetaAsset() && userAsset.getState().isLastState(); 
	}

	private void startRandomWalk()
    {
        // When the first coin flip comes up true, nothing is walked and isRandomWalk stays false,
        // so RandomWalkAction restarts its pause.
        RelativePosition direction = RelativePosition.RIGHT;
        if(!Utility.nextRandomBoolean())
        {
            // LEFT wins half the time unless it was last; then TOP half the time unless it was
            // last; otherwise BOTTOM.
            if(Utility.nextRandomBoolean() && lastWalkDirection != RelativePosition.LEFT)
                direction = RelativePosition.LEFT;
            else
            {
                if(Utility.nextRandomBoolean() && lastWalkDirection != RelativePosition.TOP)
                    direction = RelativePosition.TOP;
                else
                    direction = RelativePosition.BOTTOM;
            }
            
            lastWalkDirection = direction;
            TileActor nextWalkTile = null;
            switch(direction)
            {
            	case RIGHT :
            	{
            		if(!isAirUnit)
            		{
            			int rightSpanX = 1;
                        int maxRandomWalkTileSpan = RANDOM_WALK_MAX_TILE_SPAN;
            			// Scans outward tile by tile and keeps the farthest walkable one. A
            			// blocking tile at 1 to 3 tiles or an edge of the map cancels; a block at
            			// 4 or 5 tiles walks to the last walkable tile.
            			while(rightSpanX <= maxRandomWalkTileSpan)
            			{
            				TileActor nextTile = getBasePrimaryTile().getNextTile(rightSpanX, 0);
            				if(nextTile != null)
            				{
            					if(!nextTile.isWalkable())
            					{
            						if(rightSpanX  <= RANDOM_WALK_MIN_TILE_SPAN)
            							return;
            						else
            							break;
            					}
                                else
                                    nextWalkTile = nextTile;
            				}
            				else
            					return;
            				rightSpanX++;
            			}
            		}
            		else
                    {
            		    // Air units ignore walkability and fly 5 tiles, or 2
            		    // (RANDOM_WALK_MIN_TILE_SPAN - 1) when 5 is off the map.
            		    TileActor nextTile = getBasePrimaryTile().getNextTile(RANDOM_WALK_MAX_TILE_SPAN, 0);
            		    if(nextTile == null)
                        {
                            nextTile = getBasePrimaryTile().getNextTile(RANDOM_WALK_MIN_TILE_SPAN -1, 0);
                            if(nextTile == null)
                                return;
                        }
            		    nextWalkTile = nextTile;
                    }
            		break;
            	}
            	case LEFT : 
            	{
            		if(!isAirUnit)
            		{
            			int leftSpanX = -1;
                        int maxRandomWalkTileSpan = RANDOM_WALK_MAX_TILE_SPAN;
            			// Same scan as the RIGHT case but with negative x offsets, so a block at
            			// -1 to -3 cancels.
            			while(leftSpanX >= -maxRandomWalkTileSpan)
            			{
            				TileActor nextTile = getBasePrimaryTile().getNextTile(leftSpanX, 0);
            				if(nextTile != null)
            				{
            					if(!nextTile.isWalkable())
            					{
            						if(leftSpanX >= -RANDOM_WALK_MIN_TILE_SPAN)
            							return;
            						else
            							break;
            					}
                                else
                                    nextWalkTile = nextTile;
            				}
            				else
            					return;
            				leftSpanX--;
            			}
            		}
            		else
                    {
            		    TileActor nextTile = getBasePrimaryTile().getNextTile(-RANDOM_WALK_MAX_TILE_SPAN, 0);
            		    if(nextTile == null)
                        {
                            nextTile = getBasePrimaryTile().getNextTile(-(RANDOM_WALK_MIN_TILE_SPAN - 1), 0);
                            if(nextTile == null)
                                return;
                        }
            		    nextWalkTile = nextTile;
                    }
            		break;
            	}
            	case TOP : 
            	{
            		if(!isAirUnit)
            		{
            			int bottomSpanY = 1;
                        int maxRandomWalkTileSpan = RANDOM_WALK_MAX_TILE_SPAN;
            			// Scans upward along y with the same cancel and stop rules.
            			while(bottomSpanY <= maxRandomWalkTileSpan)
            			{
            				TileActor nextTile = getBasePrimaryTile().getNextTile(0, bottomSpanY);
            				if(nextTile != null)
            				{
            					if(!nextTile.isWalkable())
            					{
            						if(bottomSpanY  <= RANDOM_WALK_MIN_TILE_SPAN)
            							return;
            						else
            							break;
            					}
                                else
                                    nextWalkTile = nextTile;
            				}
            				else
            					return;
            				bottomSpanY++;
            			}
            		}
            		else
                    {
                        TileActor nextTile = getBasePrimaryTile().getNextTile(0, RANDOM_WALK_MAX_TILE_SPAN);
                        if(nextTile == null)
                        {
                            nextTile = getBasePrimaryTile().getNextTile(0, RANDOM_WALK_MIN_TILE_SPAN -1);
                            if(nextTile == null)
                                return;
                        }
                        nextWalkTile = nextTile;
                    }
            		break;
            	}
            	case BOTTOM : 
            	{
            		if(!isAirUnit)
            		{
            			int topSpanY = -1;
                        int maxRandomWalkTileSpan = RANDOM_WALK_MAX_TILE_SPAN;
            			// Scans downward with negative y offsets and the same rules.
            			while(topSpanY >= -maxRandomWalkTileSpan)
            			{
            				TileActor nextTile = getBasePrimaryTile().getNextTile(0, topSpanY);
            				if(nextTile != null)
            				{
            					if(!nextTile.isWalkable())
            					{
            						if(topSpanY >= -RANDOM_WALK_MIN_TILE_SPAN)
            							return;
            						else
            							break;
            					}
                                else
                                    nextWalkTile = nextTile;
            				}
            				else
            					return;
            				topSpanY--;
            			}
            		}
            		else
                    {
            		    TileActor nextTile = getBasePrimaryTile().getNextTile(0, -RANDOM_WALK_MAX_TILE_SPAN);
            		    if(nextTile == null)
                        {
                            nextTile = getBasePrimaryTile().getNextTile(0, -(RANDOM_WALK_MIN_TILE_SPAN - 1));
                            if(nextTile == null)
                                return;
                        }
            		    nextWalkTile = nextTile;
                    }
            		break;
            	}
            }
            // The start tile is recorded before walking so checkRandomWalk can bring the unit back
            // to it.
            randomWalkReturnTile = getBasePrimaryTile();
            if(walkToTarget(nextWalkTile, true))
            	isRandomWalk = true;
        }
    }

    @Override
    public boolean isAnimationNonPausable()
    {
        return true;
    }

    @Override
    protected void removeBodies()
    {
        super.removeBodies();
        // The range body is removed along with the bodies that super removes.
        removeBody(rangeBody);
    }

    @Override
    public void deactivateBodies()
    {
        super.deactivateBodies();
        // The range body may not exist yet, so it is checked before deactivation.
        if (rangeBody != null)
            rangeBody.setActive(false);
    }

    @Override
    public void activateBodies()
    {
        super.activateBodies();
        rangeBody.setActive(true);
    }

    /**
     * Collision category and mask bits for this unit's bullets, supplied by each side's subclass.
     */
    abstract public short getBulletFilterCategoryBits();
    abstract public short getBulletFilterMaskBits();

    @Override
    protected void onCompleteDamage()
    {
        // The unit's own destruction: it stops firing and walking, drops every action, including
        // the hover and random-walk timers, clears its candidates and deletes its asset.
        super.onCompleteDamage();
        stopFiring();
        stopWalking();
        clearActions();
        getRangeMap().clear();
        deleteUserAssetAndRestoreSupply();
    }

    @Override
    protected void showDamage(float damage, boolean delta)
    {
        // Once damaged, the circle is hidden and stops taking touches, and the shadow is removed
        // from the stage.
        super.showDamage(damage, delta);
        if(isDamaged())
        {
            selectionActor.setTouchable(Touchable.disabled);
            selectionActor.setVisible(false);
            if(shadowActor != null)
            {
                shadowActor.remove();
                shadowActor = null;
            }
        }
    }

    protected void deleteUserAssetAndRestoreSupply()
    {
        // Only persisted assets that need a server update are deleted. The asset's "supply" value
        // is sent as a negative change, so supply 3 becomes SUPPLY -3. The local resource counts
        // change only for enemy assets, while the server delete is sent either way.
        if(userAsset.userId != null && userAsset.isServerUpdateRequired())
        {
            Map<DbResource.Resource, Integer> resourceDifferenceMap = User.getNewResourceDifferenceMap();
            int assetSupply = userAsset.getAsset().getIntProperty(Utility.toLowerCase(DbResource.Resource.SUPPLY.toString()), 0);
            resourceDifferenceMap.put(DbResource.Resource.SUPPLY, -assetSupply);
            if(userAsset.isEnemyAsset())
                User.updateResourceCount(resourceDifferenceMap);
            ServerApi.deleteAsset(userAsset, this, resourceDifferenceMap, BIEvents.DeleteSource.LOST);
        }
    }

    @Override
    public boolean shouldCollideWith(PlaceableActor actor)
    {
    	// Contacts are limited to actors this unit can attack.
    	return super.shouldCollideWith(actor) && canAttack(actor);
    }
    
    protected boolean canAttack(PlaceableActor actor)
    {
    	// A bonus multiplier of -1 (a bdp property of -100 or less) marks a target type as
    	// unattackable.
    	return !isDamaged() && !actor.isDamaged() && getBonusDamage((MyPlaceableActor)actor) > -1;
    }

    /**
     * Fires only at an undamaged actor in range. Without a current target it fires at once. With
     * one, and when the priority check is requested, it switches only if the current target's map
     * entry reports isLowerTo for the new actor.
     */
    protected boolean checkAndStartFiring(MyPlaceableActor actor, boolean checkNonCurrentTargetAttackPriority)
    {
        boolean status;
        if(actor.isDamaged())
            status = false;
        else if(!isInRange(actor))
        {
            status = false;
        }
        else if(!hasCurrentTarget())
        {
            setTargetAndStartFiring(actor);
            status = true;
        }
        else
        {
            boolean canReassign = true;
            if(checkNonCurrentTargetAttackPriority)
            {
                MyPlaceableActor currentTarget = getCurrentTarget();
                CombatMap map = getRangeMap();
                if(!map.get(currentTarget).isLowerTo(actor) )
                {
                    canReassign = false;
                }
            }

            if(canReassign)
            {
                setTargetAndStartFiring(actor);
                status = true;
            }
            else
                status = false;
        }
        return status;
    }

    public SoundName getCombatArmSound() 
    {
        // Cached once found. A missing "gunfiresound" property gives null and is looked up again
        // on the next call.
        if(combatArmSound == null)
        {
            String soundName = getCombatArmSoundName();
            if(soundName != null)
                combatArmSound = CombatSoundName.get(soundName);
        }
		return combatArmSound;
	}

    public String getCombatArmSoundName()
    {
        return userAsset.getAsset().getProperty("gunfiresound");
    }
	
    /**
     * Reads "bdp" followed by the lowercased name as a percentage and returns a fraction clamped
     * at -1: 50 gives 0.5 and -150 gives -1.
     */
    public float getBonusDamage(String trainingCenter)
    {
    	String bonusDamageKey = "bdp" + Utility.toLowerCase(trainingCenter);
    	float bonusDamagePercentage = userAsset.getStateFloatProperty(bonusDamageKey, 0) / 100;
    	if(bonusDamagePercentage < -1)
    		bonusDamagePercentage = -1f;
		return bonusDamagePercentage;
	}
    
    /**
     * Targets without a trainingcenter property use the "others" key, so "bdpothers" covers
     * buildings and other non-unit assets.
     */
    public float getBonusDamage(MyPlaceableActor actor)
    {
    	float bonusDamageMultiplier;
    	Asset asset = actor.userAsset.getAsset();
    	if(bonusDamageMap.containsKey(asset))
        	bonusDamageMultiplier = bonusDamageMap.get(asset);
    	else
    	{
    		String trainingcenter = null;
    		if(asset.hasProperty("trainingcenter"))
    			trainingcenter = Utility.toLowerCase(asset.getProperty("trainingcenter"));
    		else
    			trainingcenter = "others";
    		bonusDamageMultiplier = getBonusDamage(trainingcenter);
			bonusDamageMap.put(asset, bonusDamageMultiplier);
    	}
		return bonusDamageMultiplier;
	}

    /**
     * Created on first use, and shared by the range body's data, targeting and firing.
     */
    protected CombatMap getRangeMap()
    {
        if(rangeMap == null)
        {
            // DEFENSIVE_SIGHT_BODY (16) passed here is a category-bit mask; any body whose categoryBits share a
            // bit with it is never added to the range map, so it can never become a target.
            rangeMap = new CombatMap(CombatBodyType.DEFENSIVE_SIGHT_BODY);
        }
        return rangeMap;
    }

    protected boolean isInRange(PlaceableActor actor)
    {
    	// Being in range means being a key in the range map, not a measured distance.
    	return getRangeMap().containsKey(actor);
    }

    /**
     * Maps each actor the range body overlaps to that actor's body data. The map is handed to the
     * range body's data in getRangeBodyData, and put filters out data whose category bits match
     * ignoreBits.
     */
    protected static class CombatMap extends ObjectMap<PlaceableActor,PlaceableActorBodyData>
    {
    	private PlaceableActor currentTarget;
    	private short ignoreBits = 0;
    	
    	protected CombatMap()
    	{
    		ignoreBits = 0;
    	}
    	
    	protected CombatMap(short bitsToIgnore)
    	{
    		ignoreBits = bitsToIgnore;
    	}
    	
        protected void setCurrentTarget(PlaceableActor target)
        {
        	currentTarget = target;
        }

        @Override
		public PlaceableActorBodyData put(PlaceableActor placeableActor, PlaceableActorBodyData placeableActorBodyData)
		{
        	// A mask of 0 or less accepts everything; otherwise any shared bit drops the entry.
        	// With mask 16, category bits 0x12 are dropped and 0x02 are kept. The given data is
        	// returned whether or not it was stored.
        	if(ignoreBits <= 0 || (placeableActorBodyData.categoryBits & ignoreBits) == 0)
        	{
        		super.put(placeableActor, placeableActorBodyData);
        	}
        	return placeableActorBodyData;
		}
        
        @Override
		public PlaceableActorBodyData remove(PlaceableActor placeableActor)
		{
        	PlaceableActorBodyData actorBodyData = super.remove(placeableActor);
			return actorBodyData;
		}
    }
    
    @Override
    protected List<Shape> initBodies(World world)
    {
        List<Shape> shapes = super.initBodies(world);
        // The ellipse spans the unit's tile width plus range on each side; a 1-tile unit with
        // range 2 gets 5 tiles. The body is shifted back by range tiles on both axes so the
        // ellipse is centred on the unit.
        Shape shape = new EllipseShape(getTilesX() + range * 2);
        shapes.add(shape);
        Vector2 position = getDefaultBodyTileBasedPosition();
        position.sub(range * TiledAsset.getTileWidth(), range * TiledAsset.getTileHeight());
        rangeBody = createBody(world, getBodyType(), position, shape, getRangeBodyData());
        return shapes;
    }

    protected PlaceableActorBodyData getRangeBodyData()
    {
        // The subclass sets the filter bits on the data before the range body is created with it.
        PlaceableActorBodyData data = new PlaceableActorBodyData(this,getRangeMap());
        setRangeBodyFilter(data);
        return data;
    }

    abstract protected void setRangeBodyFilter(PlaceableActorBodyData bodyData);

    @Override
    protected Vector2 getDefaultBodyActorBasedPosition()
    {
        // Takes the air elevation back out, so bodies match the tile and not the raised sprite.
        return super.getDefaultBodyActorBasedPosition().sub(0,getElevationFromGround());
    }

    @Override
    public void resetActorBasedBodyPosition()
    {
        super.resetActorBasedBodyPosition();
        // Uses the same offset of range tiles as initBodies, converted to world coordinates, so
        // the range body stays centred on the unit.
        if(rangeBody != null)
            rangeBody.setTransform(ObjectGroup.getWorldCoords(getDefaultBodyActorBasedPosition().x - range * TiledAsset.getTileWidth()), ObjectGroup.getWorldCoords(getDefaultBodyActorBasedPosition().y - (range * TiledAsset.getTileHeight())), 0);
    }

    @Override
    public void delete()
    {
        // Firing stops first so the current target gets its end-attack call before the bodies and
        // helper actors go.
        stopFiring();
        if(rangeBody != null)
            rangeBody.getWorld().destroyBody(rangeBody);
        selectionActor.remove();
        if(shadowActor != null)
        {
            shadowActor.remove();
            shadowActor = null;
        }
        super.delete();
    }

    public static void disposeOnFinish()
    {
        freeTiles.clear();
    }
    
    @Override
	public Actor hit(float x, float y, boolean touchable)
	{
		Actor a = super.hit(x, y, touchable);
		if(a == null)
		{
			if(getTouchable() != Touchable.disabled)
			{
				// When no child or pixel claims the point, the image rectangle grown by the
				// margins is tested. An image at x 100 with width 40 accepts 80 ≤ x < 160.
				if(x>= getImageX() - getHitMarginX() && x < getImageX() + getImageWidth() + getHitMarginX()
			            && y >= getImageY() - getHitMarginY() && y < getImageY() + getImageHeight() + getHitMarginY())
					a = this;
			}
			else
			{
				a = null;
			}
		}
		return a;
	}
	
    public int getHitMarginX() 
    {
        return HIT_MARGIN;
    }

    public int getHitMarginY() 
    {
        return HIT_MARGIN;
    }

	@Override
	protected boolean isTransparent(int x, int y)
    {
        // Small actors report no transparent pixels, so touches on them are not rejected pixel by
        // pixel; isActorSmall returns true unless a subclass overrides it.
        return isActorSmall() ? false : super.isTransparent(x, y);
    }

    public boolean isActorSmall()
    {
        return true;
    }

	@Override
	public boolean remove() 
	{
	    // The shadow lives on the stage apart from this actor, so it must be removed here.
	    if(shadowActor != null)
	    {
	        shadowActor.remove();
	        shadowActor = null;
	    }
	    return super.remove();
	}
	
    /**
     * Pure timer: update does nothing. When the pause ends it tries a random walk and, if none
     * started, runs the same pause again.
     */
    private static class RandomWalkAction extends TemporalAction
    {
        private CombatActor parent;

        private RandomWalkAction(CombatActor parent)
        {
            this.parent = parent;
        }

        @Override
        protected void update(float percent)
        {

        }

        @Override
        protected void end()
        {
            super.end();
            if(parent.canRandomWalk())
            {
            	parent.startRandomWalk();
            	if(!parent.isRandomWalk)
            		restart();
            }
        }
    }

    /**
     * Circle under the unit. setVisible only sets whether draw paints it, so the circle can still
     * take touches and pass taps to its unit while not shown.
     */
    protected static class SelectionActor extends BaseActor
    {
        private boolean shouldDraw = false;
        private CombatActor parentCombatActor;

        public SelectionActor(CombatActor parent)
        {
            super("selection indicator", TiledAsset.get("combat/circlegreen.png",1,1), null);
            checkViewport = false;
            parentCombatActor = parent;
            setVisible(false);
            // Air units' circles ignore touches. Man units get a circle scaled to 0.8, other
            // ground units 1.2, and air units keep scale 1.
            setTouchable(parent.isAirUnit ? Touchable.disabled : Touchable.enabled);
            if(parent.isManUnit)
            {
                setScale(.8f, .8f);
            }
            else if(!parent.isManUnit && !parent.isAirUnit)
            {
                setScale(1.2f, 1.2f);
            }
            // centered alignment
            setAlign(1);
        }

        @Override
        public void setVisible(boolean visible) 
        {
            shouldDraw = visible;
        }

        @Override
        public void loadAsset()
        {
            super.loadAsset();
            if(parentCombatActor != null)
            {
                // The circle's size is known only once its asset loads, so the parent reapplies
                // its own position to place the circle again.
                parentCombatActor.setX(parentCombatActor.getX());
                parentCombatActor.setY(parentCombatActor.getY());
            }
        }

        @Override
        public void draw(SpriteBatch batch, float parentAlpha) 
        {
            if(shouldDraw)
                super.draw(batch, parentAlpha);
        }

        @Override
        protected boolean isTransparent(int x, int y)
        {
            return false;
        }

        @Override
        public void tap(float x, float y, int count)
        {
            parentCombatActor.tap(x,y,count);
        }

        @Override
        public PooledParticleEffect addEffect(PooledParticleEffect pooledParticleEffect)
        {
            return null;
        }

        @Override
        public PooledParticleEffect addEffect(PooledParticleEffect pooledParticleEffect, float offsetX, float offsetY)
        {
            return null;
        }
    }
}
