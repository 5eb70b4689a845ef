/*
 * An abstract actor that occupies a footprint of isometric tiles, with health, particle effects,
 * draw order and an optional Box2D sensor body. Damage is applied per frame as dps times delta,
 * and each change is reported to the registered listeners. Every act call recomputes a draw index
 * from the primary base tile and passes changes to a parent ObjectGroup. addToWorld builds the
 * default body from the footprint minus its walkable tiles, and remove destroys that body. Several
 * position getters return shared vectors that are overwritten on each call.
 */
package com.draviria.acore.actors;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.physics.box2d.Body;
import com.badlogic.gdx.physics.box2d.BodyDef;
import com.badlogic.gdx.physics.box2d.Fixture;
import com.badlogic.gdx.physics.box2d.FixtureDef;
import com.badlogic.gdx.physics.box2d.PolygonShape;
import com.badlogic.gdx.physics.box2d.Shape;
import com.badlogic.gdx.physics.box2d.World;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.SnapshotArray;
import com.draviria.acore.PooledParticleEffect;
import com.draviria.acore.assets.TiledAsset;
import com.draviria.acore.config.SharedConfig;
import com.draviria.acore.groups.ObjectGroup;

import java.util.ArrayList;
import java.util.List;

public abstract class PlaceableActor extends BaseActor
{
    public boolean isActorVisitedByDiamondScan = false;
    public boolean isVisitedInDependencyMap = false;
    protected TileActor basePrimaryTile;
    protected boolean lastFlipStatus;
    private Body defaultBody;
    /**
     * Unordered array, so removals may reorder entries; clearBaseTiles unlocks each tile before
     * emptying it.
     */
    private Array<TileActor> allBaseTiles = new Array<TileActor>(false, 4);
    private float health = 0;
    private Array<IDamageListener> damageListeners = new Array<IDamageListener>(false, 5);
    /**
     * A SnapshotArray so that drawEffects can remove finished effects inside its begin/end
     * bracket.
     */
    private SnapshotArray<PooledParticleEffect> activeEffects = new SnapshotArray<PooledParticleEffect>(false, 4);
    public boolean isImmune = false;
    /**
     * A value that getTileBasedZIndex is not expected to return, so the first act call after
     * construction or resetZIndex always registers the actor with its ObjectGroup.
     */
    private int currentZIndex = Integer.MAX_VALUE;

    public PlaceableActor(String texturePath, TiledAsset gameAsset, TiledAsset fallbackAsset, boolean isFlipped)
    {
        super(texturePath, gameAsset, fallbackAsset);
        // Sets both the stored flag and the inherited isFlipped field.
        setFlippedStatus(isFlipped);
    }

    public PooledParticleEffect addEffect(PooledParticleEffect effect)
    {
        // Centers the effect on the actor's bounds.
        return addEffect(effect, getX() + getWidth() / 2, getY() + getHeight() / 2);
    }

    public PooledParticleEffect addEffect(PooledParticleEffect effect, float x, float y)
    {
        // Only the instance returned by PooledParticleEffect.get is started, tracked and
        // positioned, so callers should adjust the returned effect rather than the argument.
        PooledParticleEffect copiedEffect = PooledParticleEffect.get(effect);
        copiedEffect.start();
        activeEffects.add(copiedEffect);
        copiedEffect.setPosition(x, y);
        return copiedEffect;
    }

    protected void drawEffects(SpriteBatch spriteBatch)
    {
        // Effects advance by the frame time from Gdx.graphics, not by an act delta; a finished
        // effect gets onComplete before it is removed.
        activeEffects.begin();
        for (int i = 0; i < activeEffects.size; i++)
        {
            activeEffects.get(i).draw(spriteBatch, Gdx.graphics.getDeltaTime());
            if (activeEffects.get(i).isComplete())
            {
                activeEffects.get(i).onComplete();
                activeEffects.removeIndex(i);
            }
        }
        activeEffects.end();

    }

    public void draw(SpriteBatch spriteBatch, float parentAlpha)
    {
        super.draw(spriteBatch, parentAlpha);
        // Drawn after the actor so effects appear on top of it.
        drawEffects(spriteBatch);
    }

    public void placeOn(TileActor tile)
    {
        tile.place(this);
    }

    public abstract void beforePlace();

    public abstract void afterPlace();

    protected abstract float getFullHealth();

    public void damage(float dps, float delta)
    {
        // Ignored while immune, for non-positive dps, and once health is already zero, so
        // completion is reported once per drop to zero.
        if (isImmune || dps <= 0 || getHealth() <= 0)
            return;
        float deltaDamage = dps * delta;
        // Clamps the damage to the remaining health: with health 5, dps 10 and delta 1, the damage
        // of 10 becomes 5, health ends at 0 and onDamage(5) is called.
        if ((getHealth() - deltaDamage) < 0)
            deltaDamage = getHealth();
        setHealth(getHealth() - deltaDamage);
        onDamage(deltaDamage);
    }

    protected void onCompleteDamage()
    {
        // Bodies are deactivated before listeners run, so they see an actor that no longer
        // collides.
        deactivateBodies();
        for (int i = 0; i < damageListeners.size; i++)
        {
            damageListeners.get(i).onCompleteDamage(this);
        }
    }

    public void addDamageListener(IDamageListener damageListener)
    {
        damageListeners.add(damageListener);
    }

    public void removeDamageListener(IDamageListener damageListener)
    {
        // Matches by identity, not equals.
        damageListeners.removeValue(damageListener, true);
    }

    protected void onDamage(float deltaDamage)
    {
        // The completion callbacks run before the per-hit onDamage notifications.
        if (getHealth() <= 0)
            onCompleteDamage();
        if (deltaDamage > 0)
            for (int i = 0; i < damageListeners.size; i++)
            {
                damageListeners.get(i).onDamage(this, deltaDamage);
            }
    }

    protected void onRepair(float deltaHealth)
    {
        if (deltaHealth > 0)
            for (int i = 0; i < damageListeners.size; i++)
            {
                damageListeners.get(i).onRepair(this, deltaHealth);
            }
    }

    @Override
    public void act(float delta)
    {
        super.act(delta);
        // Draw order is checked every frame, so moving to another primary tile updates layering on
        // the next act.
        setZIndex();
    }

    private void setZIndex()
    {
        int newZIndex = getTileBasedZIndex();
        // currentZIndex changes only after an ObjectGroup accepts the new index; without such a
        // parent the check repeats every frame.
        if (newZIndex != currentZIndex)
        {
            Group objectGroup = getParent();
            if (objectGroup instanceof ObjectGroup)
            {
                ((ObjectGroup) objectGroup).setZIndex(this, newZIndex, currentZIndex);
                currentZIndex = newZIndex;
            }
        }
    }

    public void resetZIndex()
    {
        // Makes the next act call register again, for example after the actor joins a new group.
        currentZIndex = Integer.MAX_VALUE;
    }

    protected int getTileBasedZIndex()
    {
        TileActor tile = getBasePrimaryTile();
        // Tiles further along the iso axes, and larger footprints, get a lower index. For isoX 3,
        // isoY 4 and a 2x1 footprint the result is -(3+4+2-1) = -8. Without a primary tile it is
        // 0.
        return tile != null ? -(tile.isoX + tile.isoY + Math.max(getTilesX(), getTilesY()) - 1) : 0;
    }

    @Override
    public void delete()
    {
        Group objectGroup = getParent();
        if (objectGroup instanceof ObjectGroup)
        {
            ((ObjectGroup) objectGroup).unsetZIndex(this, currentZIndex);
        }
        super.delete();
    }

    protected void resetInWorld()
    {
        // Needs an existing default body, because its world is found through that body.
        resetInWorld(getDefaultBody().getWorld());
    }

    protected void resetInWorld(World world)
    {
        // Destroys and rebuilds the bodies only while the world is enabled; otherwise nothing
        // changes.
        if (SharedConfig.IS_WORLD_ENABLED)
        {
            removeBodies();
            addToWorld(world);
        }
    }

    protected void removeBodies()
    {
        removeBody(getDefaultBody());
    }

    protected void removeBody(Body body)
    {
        if (body != null)
        {
            // Does not clear defaultBody; a following addToWorld assigns a new one through
            // initBodies.
            body.getWorld().destroyBody(body);
        }
    }

    public void deactivateBodies()
    {
        // Does nothing if no body was created, e.g. when the world is disabled or addToWorld was
        // never called.
        if (getDefaultBody() != null)
            getDefaultBody().setActive(false);
    }

    public void activateBodies()
    {
        // Requires the default body to exist.
        getDefaultBody().setActive(true);
    }

    protected void removeDamage()
    {
        // setHealth caps this at full health.
        setHealth(getFullHealth());
        fadeIn();
    }

    public boolean isCompleteHealth()
    {
        return getHealth() >= getFullHealth();
    }

    protected float getRepairHealth()
    {
        // The amount needed to reach full health: full 100 and health 30 give 70.
        return (getFullHealth() - health);
    }

    public boolean isDamaged()
    {
        // True only when health is zero or less, i.e. destroyed, not merely below full.
        return getHealth() <= 0;
    }

    /**
     * @return the lastFlipStatus
     */
    public boolean getFlippedStatus()
    {
        return lastFlipStatus;
    }

    private void setFlippedStatus(boolean status)
    {
        lastFlipStatus = status;
        isFlipped = status;
    }

    public abstract int getTilesX();

    public abstract int getTilesY();

    public int getWalkTilesX()
    {
        return 0;
    }

    public int getWalkTilesY()
    {
        return 0;
    }

    public abstract boolean isPath();

    public boolean isWalkable()
    {
        // Destroyed actors can be walked over, as can paths.
        return isPath() || isDamaged();
    }

    public boolean canPlaceOn(TileActor baseTile)
    {
        return baseTile != null && baseTile.isAvailable(this);
    }

    public Array<TileActor> getAllBaseTiles()
    {
        // Returns the live internal array, not a copy.
        return allBaseTiles;
    }

    public void clearBaseTiles()
    {
        for (int i = 0; i < allBaseTiles.size; i++)
        {
            allBaseTiles.get(i).unlock();
        }
        allBaseTiles.clear();
        setBasePrimaryTile(null);
    }

    public TileActor getBasePrimaryTile()
    {
        return basePrimaryTile;
    }

    public TileActor getNonWalkableBasePrimaryTile()
    {
        // The first tile of the solid part, found by stepping past the walkable tiles from the
        // primary tile. It is null when there is no primary tile.
        return getBasePrimaryTile() != null ? getBasePrimaryTile().getNextTile(getWalkTilesX(), getWalkTilesY()) : getBasePrimaryTile();
    }

    public TileActor setBasePrimaryTile(TileActor basePrimaryTile)
    {
        this.basePrimaryTile = basePrimaryTile;
        // Returns the argument so callers can chain on it.
        return basePrimaryTile;
    }

    public BodyDef.BodyType getBodyType()
    {
        return BodyDef.BodyType.StaticBody;
    }

    public boolean isBody()
    {
        return SharedConfig.IS_WORLD_ENABLED;
    }

    public BodyDef getBodyDef()
    {
        BodyDef bodyDef = new BodyDef();
        bodyDef.type = getBodyType();
        bodyDef.position.set(getDefaultBodyTileBasedPosition());
        return bodyDef;
    }

    /**
     * A shared vector reused on every call. If there is no base tile, it keeps its last value.
     */
    protected Vector2 defaultBodyTileBasedPosition = new Vector2(0, 0);

    protected Vector2 getDefaultBodyTileBasedPosition()
    {
        TileActor nonWalkableBasePrimaryTile = getNonWalkableBasePrimaryTile();
        if (nonWalkableBasePrimaryTile != null)
        {
            // x steps back half a tile width for each solid tile past the first. With 3 tiles
            // wide, none walkable and a 64-pixel tile, that is 2 * 64 / 2 = 64 pixels before
            // conversion to world units.
            defaultBodyTileBasedPosition.set(ObjectGroup.getWorldCoords(nonWalkableBasePrimaryTile.getX() - (getTilesX() - getWalkTilesX() - 1)
                    * TiledAsset.getTileWidth() / 2), ObjectGroup.getWorldCoords(nonWalkableBasePrimaryTile.getY()));
        }
        return defaultBodyTileBasedPosition;
    }

    private Vector2 defaultBodyActorBasedPosition = new Vector2();

    protected Vector2 getDefaultBodyActorBasedPosition()
    {
        // alignment bits: 1 = center, 8 = left, 4 = bottom
        if ((getAlignment() & 1) != 0)
        {
            // Actor center minus half the footprint's pixel size, giving the body's lower-left
            // origin.
            defaultBodyActorBasedPosition.set(ObjectGroup.getWorldCoords(getX() + getWidth() / 2 - getTilesX() * TiledAsset.getTileWidth() / 2),
                    ObjectGroup.getWorldCoords(getY() + getHeight() / 2 - getTilesY() * TiledAsset.getTileHeight() / 2));
        }
        if ((getAlignment() & 8) != 0)
        {
            defaultBodyActorBasedPosition.x = ObjectGroup
                    .getWorldCoords(getX() + getImageWidth() / 2 - getTilesX() * TiledAsset.getTileWidth() / 2);
        }
        if ((getAlignment() & 4) != 0)
        {
            defaultBodyActorBasedPosition.y = ObjectGroup.getWorldCoords(getY() + getImageHeight() / 2 - getTilesY() * TiledAsset.getTileHeight()
                    / 2);
        }
        return defaultBodyActorBasedPosition;
    }

    public void resetTileBasedBodyPosition()
    {
        if (getDefaultBody() != null)
        {
            // Moves the existing body without rebuilding it; the angle is always reset to 0.
            getDefaultBody().setTransform(getDefaultBodyTileBasedPosition(), 0);
        }
    }

    public void resetActorBasedBodyPosition()
    {
        if (getDefaultBody() != null)
        {
            getDefaultBody().setTransform(getDefaultBodyActorBasedPosition(), 0);
        }
    }

    public Vector2 getCenter()
    {
        // add modifies the shared actor-based vector, so after this call it holds the center until
        // it is recomputed.
        return center.set(getDefaultBodyActorBasedPosition().add(getTilesX() * TiledAsset.getTileWidth() / 2,
                getTilesY() * TiledAsset.getTileHeight() / 2));
    }

    private Vector2 tileCenter = new Vector2();

    public Vector2 getTileCenter()
    {
        // Pixel coordinates: with a 2x2 footprint on 64x32 tiles the offset from the actor
        // position is (64, 32).
        return tileCenter.set(getX() + getTilesX() * TiledAsset.getTileWidth() / 2, getY() + getTilesY() * TiledAsset.getTileHeight() / 2);
    }

    /**
     * Hook run after every setX and setY call.
     */
    protected void onMove()
    {

    }

    @Override
    public void setX(float x)
    {
        super.setX(x);
        onMove();
    }

    @Override
    public void setY(float y)
    {
        super.setY(y);
        onMove();
    }

    @Override
    public boolean remove()
    {
        // The body is destroyed whatever super.remove returns.
        boolean removed = super.remove();
        if (getDefaultBody() != null)
        {
            // Destroys the body and clears the defaultBody field, so later calls to
            // getDefaultBody return null.
            getDefaultBody().getWorld().destroyBody(getDefaultBody());
            defaultBody = null;
        }
        return removed;
    }

    protected short getDefaultFilterCategoryBits()
    {
        return ((short) 1);
    }

    protected short getDefaultFilterMaskBits()
    {
        // All mask bits set, so the default fixture collides with every category.
        return -1;
    }

    public boolean shouldCollide()
    {
        return !isDamaged();
    }

    public boolean shouldCollideWith(PlaceableActor pActor)
    {
        return true;
    }

    /** Adds the actor's bodies to the box2d world and disposes the shapes used to build them */
    public void addToWorld(World world)
    {
        // Shapes are disposed only after the bodies exist; Box2D copies a shape into each fixture
        // when the fixture is created.
        List<Shape> shapesToDispose = initBodies(world);
        for (Shape shape : shapesToDispose)
        {
            shape.dispose();
        }
    }

    protected Body createBody(World world, BodyDef.BodyType type, Vector2 position, Shape shape, PlaceableActorBodyData data)
    {
        BodyDef bodyDef = new BodyDef();
        bodyDef.type = type;
        bodyDef.position.set(position);
        Body body = world.createBody(bodyDef);
        FixtureDef fixtureDef = new FixtureDef();
        fixtureDef.shape = shape;
        fixtureDef.friction = 0;
        // The fixture is a sensor, so it reports overlaps without a physical response. The filter
        // comes from the body data before the fixture is created.
        fixtureDef.isSensor = true;
        data.setFilter(fixtureDef.filter);

        Fixture fixture = body.createFixture(fixtureDef);
        fixture.setSensor(true);
        // The body data on the fixture lets contact handling get back to the actor.
        fixture.setUserData(data);

        return body;
    }

    protected List<Shape> initBodies(World world)
    {
        Shape shape = getDefaultBodyShape();
        List<Shape> shapes = new ArrayList<Shape>();
        shapes.add(shape);
        PlaceableActorBodyData defaultBodyData = new PlaceableActorBodyData(this);
        defaultBodyData.setFilter(getDefaultFilterCategoryBits(), getDefaultFilterMaskBits());
        // The only place defaultBody is assigned, at the tile-based position.
        defaultBody = createBody(world, getBodyType(), getDefaultBodyTileBasedPosition(), shape, defaultBodyData);
        return shapes;
    }

    public Body getDefaultBody()
    {
        return defaultBody;
    }

    protected static PolygonShape getTiledShape(int tilesX, int tilesY)
    {
        PolygonShape shape = new PolygonShape();
        // Builds a diamond. For a 1x1 footprint on a 64x32 tile the points, in pixels before
        // getWorldCoords, are (32,0), (0,16), (32,32) and (64,16).
        Vector2 bottomLeft = new Vector2(ObjectGroup.getWorldCoords(TiledAsset.getTileWidth() * tilesX / 2), 0);
        Vector2 topLeft = new Vector2(0, ObjectGroup.getWorldCoords(TiledAsset.getTileHeight() * tilesY / 2));
        Vector2 topRight = new Vector2(topLeft.x + ObjectGroup.getWorldCoords(TiledAsset.getTileWidth() * tilesX / 2),
                topLeft.y + ObjectGroup.getWorldCoords(TiledAsset.getTileHeight() * tilesX / 2));
        Vector2 bottomRight = new Vector2(bottomLeft.x + ObjectGroup.getWorldCoords(TiledAsset.getTileWidth() * tilesX / 2), bottomLeft.y
                + ObjectGroup.getWorldCoords(TiledAsset.getTileHeight() * tilesX / 2));
        float boxHeight = topRight.y;
        // Mirrors each y within the box height; for the 1x1 example the points become (32,32),
        // (0,16), (32,0) and (64,16).
        bottomLeft.y = boxHeight - bottomLeft.y;
        topLeft.y = boxHeight - topLeft.y;
        topRight.y = boxHeight - topRight.y;
        bottomRight.y = boxHeight - bottomRight.y;
        shape.set(new Vector2[] { bottomLeft, topLeft, topRight, bottomRight });
        return shape;
    }

    protected Shape getDefaultBodyShape()
    {
        // Only the solid part of the footprint gets a body shape.
        return getTiledShape(getTilesX() - getWalkTilesX(), getTilesY() - getWalkTilesY());
    }

    public float getHealth()
    {
        return health;
    }

    public void setHealth(float health)
    {
        // Capped above at full health but not clamped below, so 150 with full health 100 becomes
        // 100.
        this.health = health > getFullHealth() ? getFullHealth() : health;
    }

    protected TileActor getClosestTile(PlaceableActor target, int searchRadius)
    {
        // The target must have a primary tile. Each corner is pushed out by searchRadius and falls
        // back to the footprint's own corner when that lookup yields null.
        TileActor bottom = target.getBasePrimaryTile().getNextTile(-searchRadius, -searchRadius);
        if (bottom == null)
        {
            bottom = target.getBasePrimaryTile();
        }
        float bottomDistance = squareDistanceFrom(bottom);

        TileActor top = target.getBasePrimaryTile().getNextTile(target.getTilesX() + searchRadius - 1, target.getTilesY() + searchRadius - 1);
        if (top == null)
            top = target.getBasePrimaryTile().getNextTile(target.getTilesX() - 1, target.getTilesY() - 1);
        float topDistance = squareDistanceFrom(top);

        TileActor firstTile; // either top/bottom
        // Ties go to bottom here and to left below.
        if (topDistance < bottomDistance)
            firstTile = top;
        else
            firstTile = bottom;

        TileActor left = target.getBasePrimaryTile().getNextTile(-searchRadius, target.getTilesY() + searchRadius - 1);
        if (left == null)
            left = target.getBasePrimaryTile().getNextTile(0, target.getTilesY() - 1);
        float leftDistance = squareDistanceFrom(left);

        TileActor right = target.getBasePrimaryTile().getNextTile(target.getTilesX() + searchRadius - 1, -searchRadius);
        if (right == null)
            right = target.getBasePrimaryTile().getNextTile(target.getTilesX() - 1, 0);
        float rightDistance = squareDistanceFrom(right);

        TileActor secondTile; // either left/right
        if (rightDistance < leftDistance)
            secondTile = right;
        else
            secondTile = left;

        if (firstTile == top)
        {
            if (secondTile == left)
            {
                // The three-argument overload receives the chosen pair of corners, with a flag
                // that differs for each pair.
                return getClosestTile(left, top, true);
            }
            else if (secondTile == right)
            {
                return getClosestTile(right, top, false);
            }
        }
        if (firstTile == bottom)
        {
            if (secondTile == left)
            {
                return getClosestTile(bottom, left, false);
            }
            else if (secondTile == right)
            {
                return getClosestTile(bottom, right, true);
            }
        }
        // Reached when none of the pairs matched.
        return target.getBasePrimaryTile();
    }

}
