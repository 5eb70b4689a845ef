/*
 * Base for touchable stage actors drawn from texture assets. Drawing is skipped when the actor
 * lies fully outside the shared stage viewport. The gesture listener routes touch callbacks into
 * the inherited onTouchDown, onTouchUp, onTap and onTouchDragged hooks, and onTap reaches the
 * subclass tap only outside purchase mode. It also provides center, distance and screen-coordinate
 * helpers, and subclasses supply tap and addEffect.
 */
package com.draviria.acore.actors;

import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.math.Rectangle;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.EventListener;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.utils.ActorGestureListener;
import com.badlogic.gdx.utils.Scaling;
import com.draviria.acore.PooledParticleEffect;
import com.draviria.acore.RelativePosition;
import com.draviria.acore.assets.TiledAsset;
import com.draviria.acore.config.SharedConfig;
import com.draviria.animaltown.KiwiGame;
import com.draviria.animaltown.util.Utility;

/**
 * Base Actor class for Actors part of game.
 */
public abstract class BaseActor extends TextureAssetImage {

	public BaseActor(String assetFileName, TiledAsset fallBackAsset, TiledAsset animSheet) {
		super(fallBackAsset, animSheet, true, Scaling.none, assetFileName);
		// Touch is enabled so the default gesture listener receives events.
		setTouchable(Touchable.enabled);
	}

	/**
	 * getCenter overwrites and returns this same vector on every call, so callers must copy it if
	 * they keep the value.
	 */
	protected Vector2 center 				= new Vector2();
	/**
	 * Scratch rectangle reused by each visibility test to avoid allocating one per frame.
	 */
	private Rectangle boundingRectangle 	= new Rectangle();
	public boolean checkViewport 			= true;

	public Vector2 getCenter() {
		return center.set(getX() + getWidth() / 2, getY() + getHeight() / 2);
	}

	public boolean isViewportVisible() {
		boolean result = true;
		// An actor with no positive size, or one not yet on a stage, counts as visible and is
		// drawn.
		if (getWidth() <= 0 || getHeight() <= 0 || getStage() == null) {
			return result;
		}

		boundingRectangle.set(getX(), getY(), getWidth(), getHeight());
		float stageMinX = SharedConfig.stageViewport.x;
		float stageMaxX = stageMinX + SharedConfig.stageViewport.width;
		float stageMinY = SharedConfig.stageViewport.y;
		float stageMaxY = stageMinY + SharedConfig.stageViewport.height;
		// Axis-aligned overlap test where touching edges count as visible. For example, x = -50
		// with width 60 gives a right edge of 10, which is at least minX = 0, so the actor is
		// visible.
		result = boundingRectangle.x <= stageMaxX && boundingRectangle.y <= stageMaxY
				&& boundingRectangle.x + boundingRectangle.width >= stageMinX
				&& boundingRectangle.y + boundingRectangle.height >= stageMinY;
		return result;
	}

	@Override
	public void draw(SpriteBatch sp, float a) {
	    if (checkViewport == false || isViewportVisible()) {
	        super.draw(sp, a);
	    }
	}

	@Override
	public Actor hit(float x, float y, boolean touchable) {
		// The y coordinate is shifted by the asset's bottom displacement before testing. For
		// example, a displacement of 10 and y = 5 is tested at 15.
		return super.hit(x, getAsset().getBottomDisplacement() + y, touchable);
	}

	abstract public void tap(float x, float y, int count);

	abstract public PooledParticleEffect addEffect(PooledParticleEffect particleEffect);

	abstract public PooledParticleEffect addEffect(PooledParticleEffect particleEffect, float deltaX, float deltaY);

	public void show() {
		fadeIn();
		setVisible(true);
	}

	public void hide() {
		setVisible(false);
	}

	/**
	 * Converts in place and returns the same vector. It needs the actor to be on a stage and uses
	 * the stage batch's transform matrix.
	 */
	public Vector2 toScreenCoordinates(Vector2 coordinates) {
		Utility.ActorUtils.localToStageCoordinates(this, coordinates);
		getStage().toScreenCoordinates(coordinates, getStage().getSpriteBatch().getTransformMatrix());
		return coordinates;
	}

	/**
	 * CENTER, and any value without its own case, uses bottom-center (width/2, 0). Then the image
	 * offset is added, so a 40x20 image at (100, 50) with TOP gives (120, 70) before screen
	 * conversion.
	 */
	public Vector2 toScreenCoordinates(RelativePosition rp, Vector2 tmp) {
		switch (rp) {
		case CENTER:
		default:
			tmp.set(getImageWidth() / 2, 0);
			break;
		case RIGHT:
			tmp.set(getImageWidth(), getImageHeight() / 2);
			break;
		case LEFT:
			tmp.set(0, getImageHeight() / 2);
			break;
		case TOP:
			tmp.set(getImageWidth() / 2, getImageHeight());
			break;
		}
		tmp.add(getImageX(), getImageY());
		return toScreenCoordinates(tmp);
	}

	public float distanceFrom(TileActor villageTile) {
		return (float) Math.sqrt(squareDistanceFrom(villageTile));
	}

	public float squareDistanceFrom(BaseActor actor) {
		return squareDistanceFrom(actor.getX() + actor.getWidth() / 2, actor.getY() + actor.getHeight() / 2);
	}

	/**
	 * Squared distance between centers, which avoids a square root when comparing. For example, a
	 * center at (0,0) and a point at (3,4) give 25.
	 */
	public float squareDistanceFrom(float fromX, float fromY) {
		float deltaX = fromX - (getX() + getWidth() / 2);
		float deltaY = fromY - (getY() + getHeight() / 2);
		return deltaX * deltaX + deltaY * deltaY;
	}

	/**
	 * The inherited handling always runs, and the subclass tap is skipped while the game stage is
	 * in purchase mode.
	 */
	@Override
	public void onTap(InputEvent event, float x, float y, int count) {
	    super.onTap(event, x, y, count);
		if (!KiwiGame.gameStage.purchaseMode) {
			tap(x, y, count);
		}
	}

	@Override
	public EventListener getDefaultEventListener() {
		// Arguments are half tap square size 40, tap count interval 0.4 s, long press 1.1 s and
		// max fling delay 0.15 s.
		return new ActorGestureListener(40f, 0.4f, 1.1f, 0.15f){
			@Override
			public void touchDown(InputEvent event, float x, float y, int pointer, int button) {
				onTouchDown(event, x, y, pointer);
				super.touchDown(event, x, y, pointer, button);
			}

				@Override
				public void touchUp (InputEvent event, float x, float y, int pointer, int button) {
					super.touchUp(event, x, y, pointer, button);
					// Passes -1 in place of the pointer index, as the pan forwarding does as well.
					onTouchUp(event, x, y, -1, button);
				}

				@Override
				public void tap(InputEvent event, float x, float y, int count, int button) {
					super.tap(event, x, y, count, button);
					onTap(event, x, y, count);
				}

				@Override
				public void pan(InputEvent event, float x, float y, float deltaX, float deltaY) {
					super.pan(event, x, y, deltaX, deltaY);
					onTouchDragged(event, x, y, -1);
				}
		};
	}

	/**
	 * Starts with emanateY as the best tile and checks getNextTile offsets 1 to difference-1 along
	 * iso X when vertical, or along iso Y otherwise. Strict < keeps the earliest tile on ties. For
	 * example, a difference of 3 checks offsets 1 and 2, and a difference of 1 or less returns
	 * emanateY.
	 */
	protected TileActor getClosestTile(TileActor emanateY, TileActor emanateX, boolean vertical) {
	    TileActor closestTile = emanateY;
	    float closestDistance = squareDistanceFrom(emanateY);
	    
	    if (vertical) {
    	    for (int i = 1; i < emanateX.isoX - emanateY.isoX; i++) {
    	        TileActor tile = emanateY.getNextTile(i, 0);
                float distance = squareDistanceFrom(tile);
                if (distance < closestDistance) {
                    closestDistance = distance;
                    closestTile = tile;
                }
            }
	    } else {
    	    for (int i = 1; i < emanateX.isoY - emanateY.isoY; i++) {
    	        TileActor tile = emanateY.getNextTile(0, i);
                float distance = squareDistanceFrom(tile);
                if (distance < closestDistance) {
                    closestDistance = distance;
                    closestTile = tile;
                }
            }
	    }
	    return closestTile;
	}

	
}
