package com.draviria.acore.actors;

import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.utils.Array;
import com.draviria.acore.PooledParticleEffect;
import com.draviria.acore.assets.TiledAsset;
import com.draviria.acore.config.SharedConfig;
import com.draviria.acore.groups.ParticleEffectGroup;
import com.draviria.animaltown.KiwiGame;

import java.util.Random;

/**
 * One isometric tile of the map. It holds the actor placed on it; the tiles of a footprint are
 * locked for that actor and free tiles are kept in freeTiles. The tile at (isoX, isoY) has its box
 * at ((isoX - isoY) * w / 2, (isoX + isoY) * h / 2), and a footprint grows towards +isoX and +isoY
 * from its primary tile.
 */
public abstract class TileActor extends BaseActor {

	public static Array<TileActor> freeTiles = new Array<TileActor>(false, 64);
	public static Random random = new Random();

	public int isoX;
	public int isoY;
	public int absoluteCoord;
	public PlaceableActor placedActor;
	private Vector2 tmpPosition = new Vector2();

	public TileActor(TiledAsset ground, int isoX, int isoY) {
		super(null, ground, null);
		this.isoX = isoX;
		this.isoY = isoY;
		setSize(TiledAsset.getTileWidth(), TiledAsset.getTileHeight());
		if (isAvailable()) {
			freeTiles.add(this);
		}
	}

	/**
	 * The map's corner tiles (mapStartX, mapEndY) and (mapStartX, mapStartY) lie at x = 0 and y = 0, so
	 * the map fills the game area from 0 to Config.getGameWidth/Height, where the camera is kept.
	 */
	public static Vector2 getMapCoordsFromIsoCoords(int isoX, int isoY, Vector2 coords) {
		coords.x = (isoX - SharedConfig.mapStartX + SharedConfig.mapEndY - isoY) * TiledAsset.getTileWidth() / 2 + SharedConfig.tileOffsetX;
		coords.y = (isoX - SharedConfig.mapStartX + isoY - SharedConfig.mapStartY) * TiledAsset.getTileHeight() / 2 + SharedConfig.tileOffsetY;
		return coords;
	}

	/**
	 * The attacking area is the map without its one-tile margin, the tiles that are created.
	 */
	public static boolean isTileInAttackingArea(int isoX, int isoY) {
		return isoX > SharedConfig.mapStartX && isoX < SharedConfig.mapEndX && isoY > SharedConfig.mapStartY && isoY < SharedConfig.mapEndY;
	}

	public static TileActor getRandomFreeTile() {
		return freeTiles.size > 0 ? freeTiles.get(random.nextInt(freeTiles.size)) : null;
	}

	public static TileActor getFirstAvailableTile(int tilesX, int tilesY) {
		for (int i = 0; i < freeTiles.size; i++) {
			if (freeTiles.get(i).isAvailable(null, tilesX, tilesY)) {
				return freeTiles.get(i);
			}
		}
		return null;
	}

	public static TileActor getFirstAvailableTile(PlaceableActor actor) {
		for (int i = 0; i < freeTiles.size; i++) {
			if (freeTiles.get(i).isAvailable(actor)) {
				return freeTiles.get(i);
			}
		}
		return null;
	}

	public int getAbsoluteCoord() {
		return absoluteCoord;
	}

	/**
	 * Null when the tile is off the map.
	 */
	public TileActor getNextTile(int deltaX, int deltaY) {
		return KiwiGame.gameStage.baseTileGroup.getTileAt(isoX + deltaX, isoY + deltaY);
	}

	public TileActor getNextTileActorOnXAxis() {
		return getNextTile(1, 0);
	}

	public TileActor getNextTileActorOnXAxis(int count) {
		return getNextTile(count, 0);
	}

	public TileActor getPrevTileActorOnXAxis() {
		return getNextTile(-1, 0);
	}

	public TileActor getPrevTileActorOnXAxis(int count) {
		return getNextTile(-count, 0);
	}

	public TileActor getNextTileActorOnYAxis() {
		return getNextTile(0, 1);
	}

	public TileActor getNextTileActorOnYAxis(int count) {
		return getNextTile(0, count);
	}

	public TileActor getPrevTileActorOnYAxis() {
		return getNextTile(0, -1);
	}

	public TileActor getPrevTileActorOnYAxis(int count) {
		return getNextTile(0, -count);
	}

	/**
	 * The actor's position when placed with this tile as its primary tile: centred over its
	 * footprint, standing on the footprint's bottom corner, shifted by the actor's offsets.
	 */
	public Vector2 getPosition(PlaceableActor actor, Vector2 position) {
		float footprintCenterX = getX() + getWidth() / 2 + (actor.getTilesX() - actor.getTilesY()) * TiledAsset.getTileWidth() / 4f;
		position.x = footprintCenterX - actor.getWidth() / 2 + actor.getOffsetX();
		position.y = getY() + actor.getOffsetY();
		return position;
	}

	/**
	 * The screen angle from this tile to the other, in degrees (0..360, counter-clockwise from
	 * +x).
	 */
	public float getAngle(TileActor tile) {
		float angle = MathUtils.atan2(tile.getY() - getY(), tile.getX() - getX()) * MathUtils.radiansToDegrees;
		return angle < 0 ? angle + 360 : angle;
	}

	public boolean hasSameCategoryPlaced(TileActor tile) {
		return false;
	}

	public boolean isAvailable() {
		return placedActor == null;
	}

	public boolean isAvailable(int tilesX, int tilesY) {
		return isAvailable(null, tilesX, tilesY);
	}

	public boolean isAvailable(PlaceableActor actor) {
		return isAvailable(actor, actor.getTilesX(), actor.getTilesY());
	}

	/**
	 * Every tile of the tilesX x tilesY footprint must exist and be free, or hold the actor itself.
	 */
	public boolean isAvailable(PlaceableActor actor, int tilesX, int tilesY) {
		for (int x = 0; x < tilesX; x++) {
			for (int y = 0; y < tilesY; y++) {
				TileActor tile = getNextTile(x, y);
				if (tile == null || !(tile.isAvailable() || (actor != null && tile.placedActor == actor))) {
					return false;
				}
			}
		}
		return true;
	}

	public boolean isWalkable() {
		return placedActor == null || placedActor.isWalkable();
	}

	/**
	 * Places the actor with this tile as its primary tile without checking the rules: the tiles it
	 * held are released and its footprint is locked. False when the footprint leaves the map.
	 */
	public boolean place(PlaceableActor actor) {
		Array<TileActor> baseTiles = actor.getAllBaseTiles();
		for (int i = 0; i < baseTiles.size; i++) {
			if (baseTiles.get(i).placedActor == actor) {
				baseTiles.get(i).unlock();
			}
		}
		baseTiles.clear();

		boolean placed = true;
		for (int x = 0; x < actor.getTilesX(); x++) {
			for (int y = 0; y < actor.getTilesY(); y++) {
				TileActor tile = getNextTile(x, y);
				if (tile == null) {
					placed = false;
				} else {
					tile.lock(actor);
					baseTiles.add(tile);
				}
			}
		}
		actor.setBasePrimaryTile(this);
		move(actor);
		return placed;
	}

	public void move(PlaceableActor actor) {
		getPosition(actor, tmpPosition);
		actor.setX(tmpPosition.x);
		actor.setY(tmpPosition.y);
	}

	public void lock(PlaceableActor actor) {
		placedActor = actor;
		freeTiles.removeValue(this, true);
	}

	public void unlock() {
		placedActor = null;
		if (isAvailable() && !freeTiles.contains(this, true)) {
			freeTiles.add(this);
		}
	}

	@Override
	public PooledParticleEffect addEffect(PooledParticleEffect particleEffect) {
		return addEffect(particleEffect, getX() + getWidth() / 2, getY() + getHeight() / 2);
	}

	@Override
	public PooledParticleEffect addEffect(PooledParticleEffect particleEffect, float x, float y) {
		PooledParticleEffect copiedEffect = PooledParticleEffect.get(particleEffect);
		copiedEffect.setPosition(x, y);
		copiedEffect.start();
		ParticleEffectGroup group = getParent() instanceof ParticleEffectGroup ? (ParticleEffectGroup) getParent() : KiwiGame.gameStage.baseTileGroup;
		group.addEffect(copiedEffect);
		return copiedEffect;
	}
}
