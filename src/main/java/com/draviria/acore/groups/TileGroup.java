/*
 * Holds isometric base tiles in a nested map keyed by iso coordinates. Each tile is named
 * "basetile-x:y" so that findActor can parse the name back. Two extreme tiles are kept as anchors
 * for hit testing. Drawing and acting depend on static SharedConfig switches, so activate affects
 * every TileGroup. hit estimates the tile from the anchors, tests its 3x3 neighbourhood, and
 * otherwise falls back to the normal search.
 */
package com.draviria.acore.groups;

import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.utils.IntMap;
import com.badlogic.gdx.utils.SnapshotArray;
import com.draviria.acore.actors.TileActor;
import com.draviria.acore.assets.TiledAsset;
import com.draviria.acore.assets.TiledAssetType;
import com.draviria.acore.config.SharedConfig;
import com.draviria.animaltown.actors.MyTileActor;

import java.util.Comparator;

public class TileGroup extends ParticleEffectGroup {
	/**
	 * Adding a second tile at the same coordinates replaces the map entry, but both stay children.
	 */
	private IntMap<IntMap<TileActor>> tileMap = new IntMap<IntMap<TileActor>>();	//isoX, isoY, Tile
	private TileActor leftMostTile, bottomMostTile;
	private Vector2 point = new Vector2();
	private TileComparator comparator = new TileComparator();

	public TileGroup(String name) {
		super(name);
	}

	@Override
	protected void drawChildren (SpriteBatch batch, float parentAlpha) {
		if(SharedConfig.shouldDrawBaseTiles)
			super.drawChildren(batch, parentAlpha);
	}

	@Override
	public void act (float delta) {
		if(SharedConfig.shouldActBaseTiles)
			super.act(delta);
	}

	public void activate(boolean shouldDraw, boolean shouldAct) {
		SharedConfig.shouldDrawBaseTiles = shouldDraw;
		SharedConfig.shouldActBaseTiles = shouldAct;
	}

	@Override
	public Actor hit (float x, float y, boolean touchable) {
		if(leftMostTile != null && bottomMostTile != null) {
            // The point's offset from the anchor is counted in half-tile steps using integer
            // division. For example, with a tile width of 64, a point 100 pixels right of
            // leftMostTile gives 100 / 32 = 3.
            int tempX = (int)(x - leftMostTile.getX()) / (TiledAsset.getTileWidth() / 2);
            int tempY = (int)(y - bottomMostTile.getY()) / (TiledAsset.getTileHeight() / 2);

            int s1 = bottomMostTile.isoX + bottomMostTile.isoY + tempY;
            int s2 = leftMostTile.isoX - leftMostTile.isoY + tempX;

            // The sum and difference are turned back into iso coordinates, so s1 = 5 and s2 = 1
            // give tile (3, 2). Rounding can miss by one, which is why the neighbours are also
            // checked.
            int centTileX = (s1 + s2) / 2;
            int centTileY = (s1 - s2) / 2;

            TileActor tile;

            // check the estimated tile and its neighbours
            for (int i = centTileX - 1; i <= centTileX + 1; i++) {
                for (int j = centTileY - 1; j <= centTileY + 1; j++) {
                    tile = getTileAt(i, j);
                    if(tile != null && tile.isVisible()){
                        // Actor.hit expects the point in the tile's local coordinates, so the
                        // point is converted first into the reused vector.
                        tile.parentToLocalCoordinates(point.set(x, y));
                        Actor hit = tile.hit(point.x, point.y, touchable);
                        if(hit != null){
                            return hit;
                        }
                    }
                }
            }
        }

		// Reached when there are no anchors yet or when no nearby tile took the hit.
		return super.hit(x, y, touchable);
	};

	@Override
	public Actor findActor (String name) {
		// Only base-tile names resolve, so any other name returns null without searching the
		// children. For example, "basetile-4:7" returns the tile at (4, 7).
		if(name.startsWith("basetile")){
			String iso = name.split("-")[1];
			String[] isoCoords = iso.split(":");
			if(isoCoords.length > 1){
				try {
					int isoX = Integer.parseInt(isoCoords[0]);
					int isoY = Integer.parseInt(isoCoords[1]);
					return getTileAt(isoX, isoY);
				}catch(NumberFormatException e){
					//do nothing
				}
			}
		}

		return null;
	}

	@Override
	public void addActor (Actor actor) {
		super.addActor(actor);
		// Every child must be a TileActor, because any other type fails this cast.
		TileActor tileActor = (TileActor) actor;

		tileActor.setName("basetile-"+tileActor.isoX+":"+tileActor.isoY);

		if (! tileMap.containsKey(tileActor.isoX))
			tileMap.put(tileActor.isoX, new IntMap<TileActor>());
		tileMap.get(tileActor.isoX).put(tileActor.isoY, tileActor);

		if (leftMostTile == null)
			leftMostTile = bottomMostTile = tileActor;
		else {
			// A tile with equal or smaller isoX and equal or larger isoY becomes the left anchor.
			// A tile with both coordinates equal or smaller becomes the bottom anchor.
			if ((tileActor.isoX <= leftMostTile.isoX) && (tileActor.isoY >= leftMostTile.isoY))
				leftMostTile = tileActor;
			if ((tileActor.isoX <= bottomMostTile.isoX) && (tileActor.isoY <= bottomMostTile.isoY))
				bottomMostTile = tileActor;
		}
	}

	/**
	 * Returns null when either coordinate has no entry.
	 */
	public TileActor getTileAt (int isoX, int isoY) {
		if (tileMap.containsKey(isoX)) {
			IntMap<TileActor> otherMap = tileMap.get(isoX);
			if (otherMap!=null) {
				return otherMap.get(isoY);
			}
		}
		return null;
	}

	public void sort () {
		SnapshotArray<Actor> children = getChildren();
		children.sort(comparator);
	}

	/**
	 * Makes a missing tile with the base asset, or with the attack-area asset inside the attacking
	 * area. The sort flag lets callers creating many tiles sort only once.
	 */
	public TileActor getTileAt(int isoX, int isoY, boolean shouldCreate, boolean sort){
		TileActor tile = getTileAt(isoX, isoY);
		if (tile == null && shouldCreate) {
			TiledAsset tiledAsset = TiledAsset.getCached(TiledAssetType.BASE, 1, 1);
			if (TileActor.isTileInAttackingArea(isoX, isoY)) {
				tiledAsset = TiledAsset.getCached(TiledAssetType.ATTACK_AREA, 1, 1);
			}
			tile = new MyTileActor(tiledAsset, isoX, isoY);
			addActor(tile);
			if (sort) {
				sort();
			}
		}
		return tile;
	}

	private class TileComparator implements Comparator<Actor> {
		/**
		 * Orders tiles by higher isoY first and breaks ties with higher isoX, so (2, 5) comes
		 * before (7, 3).
		 */
		public int compare (Actor e1, Actor e2) {
			if(((TileActor)e2).isoY != ((TileActor)e1).isoY){
				return ((TileActor)e2).isoY - ((TileActor)e1).isoY;
			}else{
				return ((TileActor)e2).isoX - ((TileActor)e1).isoX;
			}
		}
	}
}
