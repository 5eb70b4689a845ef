/*
 * A non-interactive placeable shown at the map position of a given tile, with a zero-size
 * footprint and no health. The constructor makes both the actor and its tile untouchable. The
 * placement hooks and tap do nothing.
 */
package com.draviria.acore.actors;

import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.draviria.acore.assets.TiledAsset;
import com.draviria.animaltown.actors.MyTileActor;

public class SpriteCacheActor extends PlaceableActor
{
    public SpriteCacheActor(String texturePath, TiledAsset gameAsset, TiledAsset fallbackAsset, TileActor baseTile, boolean isFlipped)
    {
        super(texturePath, gameAsset, fallbackAsset, isFlipped);
        this.setTouchable(Touchable.disabled);
        this.setBasePrimaryTile(baseTile);
        // The base tile must be non-null, because its iso coordinates are dereferenced.
        Vector2 coords = MyTileActor.getMapCoordsFromIsoCoords(baseTile.isoX, baseTile.isoY, new Vector2());
        setX(coords.x);
        setY(coords.y);
        this.basePrimaryTile.setTouchable(Touchable.disabled);
    }

    @Override
    public void beforePlace()
    {
    }

    @Override
    public void afterPlace()
    {
    }

    @Override
    protected float getFullHealth()
    {
        // Full health of 0 leaves health at 0, so isDamaged is true: the actor counts as walkable
        // and shouldCollide is false.
        return 0;
    }

    @Override
    public int getTilesX()
    {
        return 0;
    }

    @Override
    public int getTilesY()
    {
        return 0;
    }

    @Override
    public boolean isPath()
    {
        return false;
    }

    @Override
    public void tap(float tapX, float tapY, int count)
    {

    };

}
