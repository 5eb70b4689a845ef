/*
 * Moves a sprite actor across the isometric tile grid and picks a directional walk frame for each
 * heading. A walk request goes through walkToTarget, then resetPath, which either starts a
 * straight walk at once or launches a PathFinder and sets newPathPending; act polls that finder
 * every frame and calls startWalk once a path exists. Each hop is an action sequence of an
 * optional FrameRotateTo turn, a moveTo, and a listener that calls onNextTileReached, which chains
 * the next hop until the destination tile. currentState drives all of this: act ends timed states,
 * applies queued async states and tears down the walk action once the state leaves WALKING.
 */
package com.draviria.animaltown.actors;

import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.physics.box2d.BodyDef;
import com.badlogic.gdx.scenes.scene2d.Action;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.scenes.scene2d.actions.TemporalAction;
import com.badlogic.gdx.utils.IntMap;
import com.draviria.acore.EventLogger;
import com.draviria.acore.actors.TileActor;
import com.draviria.acore.assets.GameAssetManager;
import com.draviria.acore.assets.SpriteAsset;
import com.draviria.acore.assets.SpriteAssetType;
import com.draviria.animaltown.KiwiGame;
import com.draviria.animaltown.PathFinder;
import com.draviria.animaltown.db.AssetState;
import com.draviria.animaltown.db.SpriteAnimation;
import com.draviria.animaltown.util.Utility;

import java.util.HashMap;
import java.util.Map;
import java.util.Random;

public abstract class ActionActor extends UpgradableActor implements PathFinder.PathFinderListener {

    protected static final int MIN_ROTATION_ANGLE = 5;
    /**
     * Seed for helpers whose action animations are missing; getLoadingAsset adjusts the cached
     * instance for one tile.
     */
    private static ActionActorState[] requireIsometricReordering = new ActionActorState[]{ActionActorState.IDLE};
    /**
     * Number of widening rings placeAroundBasePrimaryTile scans before falling back to a random
     * free tile.
     */
    private static int SCAN_RADIUS = 6;
    private static SpriteAssetType defaultActionActorAssetType = new SpriteAssetType("helper_default", false);
    /**
     * The two left-facing walk angles that getAsset(int) falls back to when a specific angle has
     * no animation; each is the last fallback before the default loading asset.
     */
    private static int TOP_LEFT_WALK_ANGLE = 150;
    private static int BOTTOM_LEFT_WALK_ANGLE = 210;

    /**
     * Both frame tables must stay sorted ascending from 90 to 270, because setWalkDirectionAsset
     * searches them pairwise for the bracketing angles; the index chosen there is also the key
     * into these arrays in changeWalkFrame.
     */
    protected static final int[] CONTINUOUS_FRAME_ANGLES = new int[]{90, 105, 120, 150, 160, 170, 180, 190, 200, 210, 240, 255, 270};
    protected static final int[] NON_CONTINUOUS_FRAME_ANGLES = new int[]{90, 120, 150, 180, 210, 240, 270};

    private AfterRotateAction afterRotateAction;
    private Action perHopWalkListener;
    /**
     * Target state held while currentState is TRANSITIONING; act copies it into currentState on
     * the next frame.
     */
    private ActionActorState asyncState;
    /**
     * The action sequence for the hop in progress; act removes it once the state is no longer
     * WALKING.
     */
    private Action currentWalkAction;
    private SpriteAnimation walkSpriteAnimation;
    private Map<String, SpriteAsset> actionAssetMap;

    protected ActionActorState currentState;
    protected int currentRotation = 0;
    public int tilesX = 1;
    public int tilesY = 1;
    protected MyTileActor lastBasePrimaryTile = null;
    protected PathFinder pathFinder;
    protected TileActor nextTileOnPath;
    protected TileActor destinationTile;
    protected Vector2 nextPosition = new Vector2();
    /**
     * Walk assets cached by frame angle (for example 150 or 210), cleared by resetWalkAssets when
     * the level changes or the actor is deleted.
     */
    protected IntMap<SpriteAsset> walkAssetMap = new IntMap<SpriteAsset>();
    protected boolean moveInStraightLine = false;
    protected Vector2 currentVelocity = new Vector2();
    protected float walkSpeed = 150f;

    private FrameRotateTo currentRotateAction;
    /**
     * -1 means no frame chosen yet, which forces changeWalkFrame to load an asset on its first
     * call.
     */
    private int currentFrameIndex = -1;
    /**
     * Start time in milliseconds of a timed state; 0 means no timer runs, so act never times the
     * state out.
     */
    private long currentActionStartEpochTime = 0;
    private long currentActionTime = 0;
    /**
     * -1 marks that no sprite offset has been applied yet, so setAnimationRegion places the actor
     * on its tile instead of shifting it.
     */
    private float lastOffsetX = -1;
    private float lastOffsetY = -1;
    private Random random = new Random();
    /**
     * Set while an asynchronous PathFinder is running; act polls the finder only while this is
     * true.
     */
    private boolean newPathPending = false;
    private boolean isStraightLinePath = false;

    public ActionActor(String name, AssetState asset, SpriteAsset walkDownBase, SpriteAsset walkDown, final MyTileActor baseTile, boolean mirrored) {
        super(name, asset, walkDownBase, walkDown, null, mirrored);
        // actionAssetMap is created before the base tile is initialized, since placing the actor
        // can trigger asset lookups.
        setTouchable(Touchable.disabled);

        actionAssetMap = new HashMap<String, SpriteAsset>();
        initializeBasePrimaryTile(baseTile);
    }

    /**
     * The state argument is ignored: every state shows the walk frame for the current rotation.
     */
    @Override
    protected void setStateAsset(AssetState state) {
        setWalkDirectionAsset(currentRotation);
    }

    public int getCurrentWalkRotation() {
        return currentRotation;
    }

    @Override
    public void afterPlace() {
        super.afterPlace();
        pause();
    }

    /**
     * Caches are cleared before the asset is reapplied so that frames for the new level are loaded
     * instead of the old cached ones.
     */
    @Override
    protected void afterResearchLevelUp() {
        super.afterResearchLevelUp();
        resetWalkAssets();
        setStateAsset();
    }

    protected void resetWalkAssets() {
        walkAssetMap.clear();
        walkSpriteAnimation = null;
        currentFrameIndex = -1;
    }

    @Override
    public void delete() {
        super.delete();
        resetWalkAssets();
    }


    @Override
    public int getAlignment() {
        return 12;
    }


    //returns true if the base tile could be initialized
    @Override
    public boolean initializeBasePrimaryTile(MyTileActor baseTile) {
        boolean isInitialization = false;
        if (baseTile != null) {
            setBasePrimaryTile(baseTile);
            placeAroundBasePrimaryTile();
            isInitialization = true;
        }
        return isInitialization;
    }

    @Override
    protected void afterLoadAsset() {

    }

    @Override
    protected boolean setAnimationRegion() {
        boolean frameChanged = super.setAnimationRegion();
        if (frameChanged) {
            if ((lastOffsetX > 0) || (lastOffsetY > 0)) {
                setX(getX() + getOffsetX() - lastOffsetX);
                setY(getY() + getOffsetY() - lastOffsetY);
            } else {
                placeAroundBasePrimaryTile();
            }
            lastOffsetX = getOffsetX();
            lastOffsetY = getOffsetY();
        }
        return frameChanged;
    }

    @Override
    public void placeOn(TileActor tile) {
        if (tile != null) {
            lastBasePrimaryTile = (MyTileActor) setBasePrimaryTile(tile);
            getPosition(getBasePrimaryTile(), nextPosition);
            setX(nextPosition.x);
            setY(nextPosition.y);
        }
    }

    /**
     * Centres the actor horizontally on the tile and aligns its bottom with the tile's bottom,
     * both shifted by the sprite offsets; writes into and returns the given vector so callers can
     * reuse one instance.
     */
    protected Vector2 getPosition(TileActor tile, Vector2 position) {
        position.x = tile.getX() + ((tile.getWidth() / 2) - (getWidth() / 2)) + getOffsetX();
        position.y = tile.getY() + getOffsetY();
        return position;
    }

    @Override
    public void pause() {
        currentVelocity.set(0, 0);
        setState(ActionActorState.PAUSED);
        super.pause();
    }

    @Override
    public void resume() {
        setState(ActionActorState.RESUMED);
        super.resume();
    }

    @Override
    protected void placeAroundBasePrimaryTile() {
        if (!isWalking()) {
            if (getBasePrimaryTile() == null) {
                setBasePrimaryTile(MyTileActor.getRandomFreeTile(true));
            }

            if (!canPlaceOn(getBasePrimaryTile())) {

                MyTileActor newBasePrimaryTile = null;
                for (int i = 0; i < SCAN_RADIUS; i++) {
                    newBasePrimaryTile = Utility.ActorUtils.scanForAvailableTile(getTilesX(), getTilesY(), (getBasePrimaryTile().isoX - 1 - i), (getBasePrimaryTile().isoX + getTilesX() + i), (getBasePrimaryTile().isoY - 1 - i), (getBasePrimaryTile().isoY + getTilesY() + i), false);
                    if (newBasePrimaryTile != null) {
                        setBasePrimaryTile(newBasePrimaryTile);
                        break;
                    }
                }

                if (newBasePrimaryTile != null) {
                    setBasePrimaryTile(newBasePrimaryTile);
                } else {
                    setBasePrimaryTile(MyTileActor.getRandomFreeTile(true));
                }
            }

            if (getBasePrimaryTile() != null) {
                placeOn(getBasePrimaryTile());
            }
        }
    }

    @Override
    public boolean canPlaceOn(TileActor baseTile) {
        return (baseTile != null && baseTile.isWalkable());
    }

    /**
     * Adjusts the shared cached asset in place to cover a single tile and returns it.
     */
    public static SpriteAsset getLoadingAsset() {
        SpriteAsset loadingAsset = SpriteAsset.getCached(defaultActionActorAssetType);
        loadingAsset.tilesX = 1;
        loadingAsset.tilesY = 1;
        return loadingAsset;
    }

    public SpriteAnimation getWalkSpriteAnimation() {
        // Resolved lazily and kept until resetWalkAssets; removeSuffix resets the shared WALK
        // constant's name to its plain form before the lookup.
        if (walkSpriteAnimation == null) {
            walkSpriteAnimation = getSpriteAnimation(ActionType.WALK.removeSuffix());
        }
        return walkSpriteAnimation;
    }

    /**
     * Loads and caches the walk frame for one angle. A single walk animation with per-angle assets
     * is preferred; otherwise a separate animation per angle is tried. If that is missing too,
     * angles above 180 up to 270 fall back to 210 and the rest to 150, so 240 resolves through 210
     * and 120 through 150. A missing 150 or 210 yields the default loading asset, which is not
     * cached.
     */
    protected SpriteAsset getAsset(int assetAngleIndex) {
        if (!walkAssetMap.containsKey(assetAngleIndex)) {
            SpriteAsset walkAsset;
            String assetName = "walk-angle-" + assetAngleIndex;
            SpriteAnimation walkSpriteAnimation = getWalkSpriteAnimation();

            if (walkSpriteAnimation != null) {
                walkAsset = walkSpriteAnimation.getAsset(assetName, doTransparencyCheck());
                walkAsset.setFilters(Texture.TextureFilter.Nearest, Texture.TextureFilter.Nearest);
                walkAssetMap.put(assetAngleIndex, walkAsset);
            } else {
                SpriteAnimation currentActionSpriteAnimation = getSpriteAnimation(ActionType.WALK.valueOf(assetAngleIndex));
                if (currentActionSpriteAnimation != null) {
                    walkAsset = currentActionSpriteAnimation.getAsset(doTransparencyCheck());
                    walkAsset.setFilters(Texture.TextureFilter.Nearest, Texture.TextureFilter.Nearest);
                    walkAssetMap.put(assetAngleIndex, walkAsset);
                } else if (assetAngleIndex == TOP_LEFT_WALK_ANGLE || assetAngleIndex == BOTTOM_LEFT_WALK_ANGLE) {
                    //reached the last fallback angle, try default asset
                    walkAsset = getDefaultLoadingAsset();
                } else {
                    //current asset not found, fall back to closest asset
                    int fallbackAssetAngle;
                    if (assetAngleIndex > 180 && assetAngleIndex <= 270) {
                        fallbackAssetAngle = BOTTOM_LEFT_WALK_ANGLE;
                    } else {
                        fallbackAssetAngle = TOP_LEFT_WALK_ANGLE;
                    }
                    walkAsset = getAsset(fallbackAssetAngle);
                }
            }
            return walkAsset;
        } else {
            return walkAssetMap.get(assetAngleIndex);
        }
    }

    protected SpriteAsset getDefaultLoadingAsset() {
        return getLoadingAsset();
    }

    protected boolean doTransparencyCheck() {
        return false;
    }

    /**
     * Caches action assets by their name including any suffix. A missing animation falls back to
     * ACTIVITY_MISC, and a missing ACTIVITY_MISC to the loading asset, so the recursion stops
     * after at most one step.
     */
    protected SpriteAsset getAsset(ActionType actionType) {
        String assetName = actionType.getName();
        if (!actionAssetMap.containsKey(assetName)) {
            SpriteAsset action = null;
            SpriteAnimation currentActionSpriteAnimation = getSpriteAnimation(actionType);
            if (currentActionSpriteAnimation == null) {
                if (actionType != ActionType.ACTIVITY_MISC) {
                    action = getAsset(ActionType.ACTIVITY_MISC);
                } else {
                    action = getLoadingAsset();
                }
            }

            if (action == null) {
                action = currentActionSpriteAnimation.getAsset(false);
            }
            actionAssetMap.put(assetName, action);
            switch (actionType) {
                case WALK:
                    action.setAsInDisposableAsset();
                    break;
            }
        }
        return actionAssetMap.get(assetName);
    }

    /**
     * Looks up the animation for the current level and falls back to level 1 when none is defined
     * or when, above level 1, its texture file does not exist.
     */
    protected SpriteAnimation getSpriteAnimation(ActionType actionType) {
        SpriteAnimation animation = SpriteAnimation.getAnimation(userAsset.getAsset(), actionType, userAsset.getLevel());

        if (animation == null || ((userAsset.getLevel() > 1) && !GameAssetManager.TextureAsset.exists(animation.getSpritePath()))) {
            //Fall back to Level 1 animation
            animation = SpriteAnimation.getAnimation(userAsset.getAsset(), actionType, 1);
        }
        return animation;
    }

    /**
     * Clears any running action timer, so setActionTime must be called after setState for a timed
     * state to take effect.
     */
    protected void setState(ActionActorState state) {
        currentActionStartEpochTime = 0;
        currentActionTime = 0;
        currentState = state;
    }

    /**
     * Queues the state for the next act call instead of applying it now; TRANSITIONING itself is
     * rejected because it would keep the actor transitioning forever.
     */
    public void asyncSetState(ActionActorState state) {
        if (state != ActionActorState.TRANSITIONING) {
            this.asyncState = state;
            setState(ActionActorState.TRANSITIONING);
        }
    }

    private boolean isTransitioning() {
        return currentState == ActionActorState.TRANSITIONING;
    }

    protected int[] getFrameAngles() {
        return (getWalkSpriteAnimation() != null && getWalkSpriteAnimation().continuous) ? CONTINUOUS_FRAME_ANGLES : NON_CONTINUOUS_FRAME_ANGLES;
    }

    public void setCurrentRotation(int angle) {
        setWalkDirectionAsset(angle);
        currentRotation = angle;
    }

    /**
     * Maps a heading in degrees to the nearest frame angle between 90 and 270, mirroring
     * right-facing headings onto the left side. For example 45 becomes 135, which ties between 120
     * and 150 in the non-continuous table and rounds down to 120; 350 becomes 190; 0 and 360 both
     * become 180.
     */
    public void setWalkDirectionAsset(int angle) {
        int[] frameAngles;

        if (angle == 360) {
            angle = 0;
        }

        boolean mirror = (angle >= 90) && (angle <= 270) ? false : true;

        if (mirror) {
            if (angle <= 90 && angle >= 0) {// We want 45 to be mirrored to 135 and 0 to 180
                angle = 180 - angle;
            } else { // We want 350 to be mirrored to 170
                angle = 540 - angle;
            }
        }

        frameAngles = getFrameAngles();

        // Defaults to the last index so an angle equal to the final frame angle, such as 270,
        // which never satisfies the strict right-distance test, still resolves to it.
        int frameIndex = frameAngles.length - 1;

        /*
         * Choose closest available angle. If differences are equal
         * then round to the lower angle
         */

        for (int i = 0; i < frameAngles.length - 1; i++) {
            int distLeft = angle - frameAngles[i];
            int distRight = frameAngles[i + 1] - angle;

            if (distLeft >= 0 && distRight > 0) {
                if (distLeft > distRight) {
                    frameIndex = i + 1;
                } else {
                    frameIndex = i;
                }
                break;
            }
        }

        // Straight-up and straight-down frames are never mirrored.
        mirror = (frameIndex == 0 || frameIndex == (frameAngles.length - 1)) ? false : mirror;

        boolean changed = changeWalkFrame(frameIndex, mirror);


        if (!changed) {
            // flip if only mirroring has changed
            if (mirror && !isFlipped) {
                this.flip();
            }

            if (!mirror && isFlipped) {
                this.flip();
            }
        }
    }

    /**
     * Returns false in every case, so setWalkDirectionAsset always runs its flip check after a
     * frame change.
     */
    protected boolean changeWalkFrame(int frame, boolean mirror) {
        if (currentFrameIndex < 0 || currentFrameIndex != frame) {
            setAsset(getAsset(getFrameAngles()[frame]));
            currentFrameIndex = frame;
        }
        return false;
    }

    protected float getWalkSpeed() {
        return 150f;
    }

    /**
     * Order matters: an expired timer reverts to the default state first, then a queued async
     * state is applied, then a walk that left WALKING is removed and paused, then a finished path
     * search starts the walk, and only then do the actor's actions run for this frame.
     */
    @Override
    public void act(float delta) {
        if ((currentActionStartEpochTime > 0) && (currentActionTime > 0) && ((System.currentTimeMillis() - currentActionStartEpochTime) > currentActionTime)) {
            setState(getDefaultState());
        }
        if (isTransitioning()) {
            setState(asyncState);
        }

        if ((currentWalkAction != null) && !isWalking()) {
            removeAction(currentWalkAction);
            currentWalkAction = null;
            pause();
        }

        if (newPathPending) {
            if (pathFinder.isPathFound()) {
                // onPathFound lets subclasses reject a found path, which is then handled like a
                // failed search.
                if (onPathFound()) {
                    startWalk(pathFinder.getNextTile(pathFinder.getSourceTile()), pathFinder.getDestinationTile());
                } else {
                    onPathFailed();
                }
            } else if (pathFinder.isPathFailed()) {
                onPathFailed();
            }
        }
        super.act(delta);
    }

    protected boolean onPathFound() {
        return true;
    }

    /**
     * Calls the superclass pause rather than this class's, so the REACHED state set by stopWalking
     * is not replaced by PAUSED.
     */
    protected void onPathFailed() {
        newPathPending = false;
        stopWalking();
        super.pause();
    }

    protected void setActionTime(long actionTime) {
        currentActionStartEpochTime = System.currentTimeMillis();
        currentActionTime = actionTime;
    }

    protected ActionActorState getDefaultState() {
        return ActionActorState.IDLE;
    }

    public boolean isWalking() {
        return currentState == ActionActorState.WALKING;
    }

    protected int getFinalPathLength() {
        return pathFinder.getFinalPathLength();
    }

    /**
     * In straight-line mode the next hop is always the destination itself. The heading comes from
     * atan2 mapped into 0 to 360, so a target straight below gives -90, which becomes 270. The hop
     * time is distance over speed, so 150 pixels at speed 150 take one second.
     */
    protected Vector2 walkToNextTileInPath() {
        if (moveInStraightLine) {
            nextTileOnPath = destinationTile;
        }
        if (nextTileOnPath == null) {
            onNextTileUnavailable();
            return null;
        }

        getPosition(nextTileOnPath, nextPosition);
        float rotationAngle = (float) Math.atan2(nextPosition.y - getY(), nextPosition.x - getX()) * MathUtils.radiansToDegrees;
        if (rotationAngle < 0.0f) {
            rotationAngle = 360.0f + rotationAngle;
        }
        float distance = (float) Math.sqrt((nextPosition.x - getX()) * (nextPosition.x - getX()) + (nextPosition.y - getY()) * (nextPosition.y - getY()));
        rotateByAndMoveTo(distance / getSpeed(), rotationAngle);
        return nextPosition;
    }

    protected float getFullRotationTimeInSeconds() {
        return 0.5f;
    }

    /**
     * Velocity is the direction to nextPosition scaled to the current speed.
     */
    private void setVelocity() {
        float distance = nextPosition.dst(getX(), getY());
        currentVelocity.set((nextPosition.x - getX()) * getSpeed() / distance, (nextPosition.y - getY()) * getSpeed() / distance);
    }

    /**
     * Replaces any rotation still running; no change is made when the turn is below
     * MIN_ROTATION_ANGLE.
     */
    protected FrameRotateTo rotateBy(float rotation) {
        FrameRotateTo action = FrameRotateTo.getAction(this, rotation, getFullRotationTimeInSeconds());

        if (action != null) {
            if (currentRotateAction != null) {
                removeAction(currentRotateAction);
            }
            addAction(action);
            currentRotateAction = action;
        }
        return action;
    }

    /**
     * The per-hop listener and after-rotate action are created once and reused for each hop. If a
     * turn is needed the move starts only after it finishes, through AfterRotateAction; otherwise
     * velocity is set and the move starts at once. Either way the hop ends by calling
     * onNextTileReached.
     */
    protected void rotateByAndMoveTo(float timeInSeconds, float rotation) {
        if (perHopWalkListener == null) {
            perHopWalkListener = new Action() {
                @Override
                public boolean act(float delta) {
                    onNextTileReached();
                    return true;
                }
            };
        }
        if (afterRotateAction == null) {
            afterRotateAction = new AfterRotateAction();
        }
        Action rotateAction = FrameRotateTo.getAction(this, rotation, getFullRotationTimeInSeconds());

        if (rotateAction != null) {
            afterRotateAction.reset(timeInSeconds);
            currentWalkAction = Actions.sequence(rotateAction, afterRotateAction);
        } else {
            setVelocity();
            currentWalkAction = Actions.sequence(getWalkAction(timeInSeconds), perHopWalkListener);
        }
        addAction(currentWalkAction);
    }

    protected Action getWalkAction(float timeInSeconds) {
        return Actions.moveTo(nextPosition.x, nextPosition.y, timeInSeconds);
    }

    protected float getSpeed() {
        return walkSpeed;
    }

    protected void onNextTileUnavailable() {
        EventLogger.GENERAL.debug("Next tile unavailable for : ", this);
        stopWalking();
    }

    protected void onDestinationTileReached() {
        setState(ActionActorState.REACHED);
        pause();
    }

    protected boolean isWalkable(TileActor tile) {
        return moveInStraightLine || tile.isWalkable();
    }

    /**
     * Walkability is checked again on arrival because the tile may have become blocked during the
     * hop; the base tile advances one hop at a time, and the next tile is taken from the path
     * finder relative to the new base tile.
     */
    protected void onNextTileReached() {
        if ((nextTileOnPath != null) && isWalkable(nextTileOnPath)) {
            setBasePrimaryTile(nextTileOnPath);
            if (nextTileOnPath == destinationTile) {
                onDestinationTileReached();
            } else {
                nextTileOnPath = pathFinder.getNextTile(getBasePrimaryTile());
                walkToNextTileInPath();
            }
        } else {
            onNextTileUnavailable();
        }
    }

    protected void stopWalking() {
        if (isWalking()) {
            setState(ActionActorState.REACHED);
        }
    }

    @Override
    public void onEditModeStart() {
        setVisible(false);
    }

    @Override
    public void onEditModeEnd() {
        setVisible(true);
        placeAroundBasePrimaryTile();
    }

    /**
     * resume runs before the state is set to WALKING, since resume itself sets RESUMED.
     */
    private void startWalk(TileActor nextTileOnPath, TileActor destinationTile) {
        resume();
        setState(ActionActorState.WALKING);
        newPathPending = false;
        this.nextTileOnPath = nextTileOnPath;
        this.destinationTile = destinationTile;
        walkToNextTileInPath();
    }

    /**
     * Any running hop is reset and dropped before a new route starts. Straight-line mode walks
     * immediately; otherwise the previous finder is freed and the new search runs asynchronously,
     * finished by act once newPathPending is seen.
     */
    protected void resetPath(TileActor sourceTile, TileActor destinationTile) {
        if ((sourceTile != null) && (destinationTile != null)) {
            if (currentWalkAction != null) {
                currentWalkAction.reset();
                currentWalkAction = null;
            }

            if (moveInStraightLine) {
                startWalk(sourceTile, destinationTile);
            } else {
                if (pathFinder != null) {
                    pathFinder.free();
                }
                pathFinder = PathFinder.findPath(sourceTile, destinationTile, this, isStraightLinePath);
                EventLogger.PATH_FINDER.debug("Setting path finder : ", pathFinder);
                newPathPending = true;
            }
        }
    }

    /**
     * Returns false and reports arrival when the actor already stands on the destination tile.
     */
    private boolean walkToDestinationTile() {
        if (!destinationTile.equals(getBasePrimaryTile())) {
            resetPath(getBasePrimaryTile(), destinationTile);
            setState(ActionActorState.WALKING);
            return true;
        }

        onDestinationTileReached();
        return false;
    }

    @Override
    public void onPathFinderFailure(PathFinder pathFinder) {
        // Only a failure from the current finder stops the walk; failures reported by an earlier,
        // replaced finder are ignored.
        synchronized (this) {
            EventLogger.PATH_FINDER.debug("Failed to find path by : ", pathFinder);
            EventLogger.PATH_FINDER.debug("Current path finder : ", this.pathFinder);
            if (this.pathFinder == pathFinder) {
                stopWalking();
            }
        }
    }

    @Override
    public void onPathFinderSuccess(PathFinder pathFinder) {

    }

    protected boolean canWalk() {
        return true;
    }

    public boolean walkToTarget(TileActor tile) {
        return walkToTarget(tile, false);
    }

    /**
     * While walking to the same tile nothing changes. For a new target the base tile is first
     * re-anchored to the tile hit under the actor's horizontal centre and bottom edge, so the new
     * route starts from where the actor really is mid-hop. Returns true only when a walk or
     * re-route was started.
     */
    public boolean walkToTarget(TileActor tile, boolean isStraightLinePath) {
        this.isStraightLinePath = isStraightLinePath;
        if (canWalk() && (tile != null)) {
            if (isWalking()) {
                if (destinationTile.equals(tile)) {
                    return true;
                }
                Vector2 center = getCenter();

                TileActor tileClosestToTileCenter = (TileActor) (KiwiGame.gameStage.baseTileGroup.hit(center.x, getY(), true));
                if (tileClosestToTileCenter != null) {
                    setBasePrimaryTile(tileClosestToTileCenter);
                }
                if (tile.equals(getBasePrimaryTile())) {
                    stopWalking();
                } else {
                    resetPath(getBasePrimaryTile(), tile);
                    return true;
                }
            } else {
                destinationTile = tile;
                return walkToDestinationTile();
            }
        }
        return false;
    }

    @Override
    public BodyDef.BodyType getBodyType() {
        return BodyDef.BodyType.DynamicBody;
    }

    public static void disposeOnFinish() {

    }

    /**
     * Runs once the turn has finished: it recomputes the hop's end point, sets velocity, and
     * appends the move plus the per-hop listener as a new walk action.
     */
    private class AfterRotateAction extends Action {
        private float duration = 0f;

        public void reset(float timeInSeconds) {
            super.reset();
            duration = timeInSeconds;
        }

        @Override
        public boolean act(float delta) {
            if (nextTileOnPath != null) {
                getPosition(nextTileOnPath, nextPosition);
            }

            setVelocity();
            currentWalkAction = Actions.sequence(getWalkAction(duration), perHopWalkListener);
            addAction(currentWalkAction);

            return true;
        }
    }

    public static class FrameRotateTo extends TemporalAction {

        private float endRotation;
        private float startRotation;
        private ActionActor targetActionActor;

        /**
         * Picks the shorter way round and scales time by the arc covered; decreasing angles count
         * as clockwise here. From 350 to 10 the end becomes 370, a 20 degree turn taking 0.5 times
         * 20 over 360, about 0.028 seconds; from 10 to 350 the start becomes 370 and it turns down
         * to 350. Turns under MIN_ROTATION_ANGLE return null. The instance comes from the libGDX
         * action pool.
         */
        public static FrameRotateTo getAction(ActionActor asset, float rotation, float fullRotationTimeInSeconds) {
            boolean clockwise;

            float start = asset.currentRotation;
            float end = rotation;

            /*
             * Optimize direction, Time for full rotation (360) is configurable.
             * Just multiply time taken for full rotation with angle covered.
             */

            if (start > end) {
                clockwise = (start - end) < 180 ? true : false;
            } else {
                clockwise = (end - start) > 180 ? true : false;
            }

            if (!clockwise && (end < start)) {
                end += 360;
            } else if (clockwise && (start < end)) {
                start += 360;
            }

            float delta = Math.abs(end - start);

            // ignore negligible rotations
            if (delta < MIN_ROTATION_ANGLE) {
                return null;
            }

            float duration = (fullRotationTimeInSeconds * delta) / 360f;

            FrameRotateTo myRotateTo = Actions.action(FrameRotateTo.class);
            myRotateTo.setDuration(duration);
            myRotateTo.setRotation(end);
            myRotateTo.targetActionActor = asset;
            myRotateTo.startRotation = start;
            return myRotateTo;
        }

        @Override
        protected void update(float percent) {
            // Linearly interpolates the actor's rotation; act reads this value back and then
            // resets it.
            actor.setRotation(startRotation + (endRotation - startRotation) * percent);
        }

        public float getRotation() {
            return endRotation;
        }

        /**
         * Sets the end rotation in degrees for this action.
         */
        public void setRotation(float rotation) {
            endRotation = rotation;
        }

        @Override
        public boolean act(float delta) {
            boolean val = super.act(delta);

            Actor target = getActor();
            targetActionActor.currentRotation = (target.getRotation() > 360f) ? (int) (target.getRotation() - 360) : (int) target.getRotation();
            targetActionActor.setWalkDirectionAsset(targetActionActor.currentRotation);
            target.setRotation(0f);

            return val;
        }
    }

    public enum ActionActorState {
        TRANSITIONING,
        WALKING,
        PAUSED,
        RESUMED,
        CELEBRATE,
        WAVING,
        IDLE,
        REACHED,
        BUSY
    }

    /**
     * Each constant keeps a mutable lower-cased name; setSuffix and removeSuffix change the name
     * on the shared constant and return that same constant, so the name reflects the most recent
     * call.
     */
    public enum ActionType {
        WALK,
        ACTIVITY,
        ACTIVITY_MISC,
        SHADOW;

        private String name;

        ActionType() {
            name = Utility.toLowerCase(name());
        }

        /**
         * Accepts any object, appends its toString, passed through Utility.toLowerCase, as a
         * suffix to ACTIVITY and returns ACTIVITY.
         */
        public static <ActionActorState> ActionType valueOf(ActionActorState actionActorState) {
            return ActionType.ACTIVITY.setSuffix(Utility.toLowerCase(actionActorState.toString()));
        }

        /**
         * For example WALK.valueOf(150) renames WALK to WALK plus an underscore and 150, passed
         * through Utility.toLowerCase, and returns WALK.
         */
        public ActionType valueOf(int suffix) {
            return setSuffix(suffix + "");
        }

        public String getName() {
            return name;
        }

        public ActionType removeSuffix() {
            name = Utility.toLowerCase(name());
            return this;
        }

        public ActionType setSuffix(String suffix) {
            name = Utility.toLowerCase(name() + "_" + suffix);
            return this;
        }

    }
}
