/*
 * Combines a scene2d object layer with a Box2D world. A map from z-order to a counter tracks how
 * many children sit at each z-order. setZIndex turns a child's z-order into a child index equal to
 * the number of children at lower z-orders, and it pools counters that fall to zero. One chosen
 * child is pushed to the front on every act, and the world steps during act when SharedConfig
 * enables it.
 */
package com.draviria.acore.groups;

import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.physics.box2d.Box2DDebugRenderer;
import com.badlogic.gdx.physics.box2d.World;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.IntMap;
import com.badlogic.gdx.utils.SnapshotArray;
import com.draviria.acore.actors.PlaceableActor;
import com.draviria.acore.box2d.ObjectGroupBodyContactListener;
import com.draviria.acore.box2d.ObjectGroupContactFilter;
import com.draviria.acore.config.SharedConfig;

import java.util.Comparator;

public class ObjectGroup extends BaseGroup {
	/**
	 * A mutable counter stored as a map value, so counts change in place without putting the entry
	 * back.
	 */
	private class IntWrapper{
		private int value = 0;
	}

	private IntMap<IntWrapper> zIndexMap = new IntMap<IntWrapper>();
	private Array<IntWrapper> freeIntWrappers = new Array<IntWrapper>(false, 10);

	private PlaceableActor frontChild = null;

	public World world ;
	private Box2DDebugRenderer worldRenderer;

	/**
	 * Draws debug shapes only when both the world and debug flags are set. The renderer is made on
	 * first use, and the group must be on a stage for its camera.
	 */
	public void renderWorld(){
		if(SharedConfig.IS_WORLD_ENABLED) {
			if(SharedConfig.debug){
				if(worldRenderer == null) {
					worldRenderer = new Box2DDebugRenderer(true, false, false, false, false, false);
				}
				worldRenderer.render(world, getStage().getCamera().combined);
			}
		}
	}

	public ObjectGroup(String name) {
		super(name);
		setTouchable(Touchable.enabled);
		world = new World(new Vector2(0, 0), true);
		world.setContactListener(new ObjectGroupBodyContactListener());
		world.setContactFilter(new ObjectGroupContactFilter());
	}

	/**
	 * The new z-order is counted before the old one is released, so moving to the same z-order
	 * never drops its count to zero. oldZIndex must already be counted unless it equals
	 * MAX_Z_ORDER. For example, with counts {0:3, 5:2}, moving a child from 5 to 10 gives {0:3,
	 * 5:1, 10:1} and index 3 + 1 = 4.
	 */
	public void setZIndex(PlaceableActor child, int zIndex, int oldZIndex) {
		if(!zIndexMap.containsKey(zIndex)){
			zIndexMap.put(zIndex, freeIntWrappers.size==0?new IntWrapper():freeIntWrappers.pop());
		}
		zIndexMap.get(zIndex).value++;
		unsetZIndex(child, oldZIndex);

		// final index is the count of children in all lower z-orders
		int toSetZIndex = 0;
		IntMap.Keys keys = zIndexMap.keys();
		while(keys.hasNext){
			int zIndexKey = keys.next();
			if(zIndexKey < zIndex){
				toSetZIndex+=zIndexMap.get(zIndexKey).value;
			}
		}
		child.setZIndex(toSetZIndex);
	}

	public void unsetZIndex(PlaceableActor child, int zIndex) {
		if (zIndex == SharedConfig.MAX_Z_ORDER)
			return;

		zIndexMap.get(zIndex).value--;
		if(zIndexMap.get(zIndex).value <= 0){
			// An emptied counter goes back to the pool, and setZIndex reuses it for the next new
			// z-order.
			freeIntWrappers.add(zIndexMap.remove(zIndex));
		}
	}

	public void toFront(PlaceableActor child) {
		frontChild = child;
	}

	public void removeFront() {
		// This assumes toFront was called earlier, because a null frontChild throws here.
		frontChild.resetZIndex();
		frontChild = null;
	}

	@Override
	public void clear () {
		super.clear();
		zIndexMap.clear();
		frontChild = null;
	}

	@Override
	public void act(float delta) {
		super.act(delta);
		// This runs after the children act, so the pinned child ends up on top even if they
		// reordered themselves.
		if (frontChild != null)
			frontChild.toFront();

		if(SharedConfig.IS_WORLD_ENABLED ){
			world.step(delta, SharedConfig.WORLD_VELOCITY_ITERATIONS, SharedConfig.WORLD_POSITION_ITERATIONS);
		}
	}

	/**
	 * For example, with a ratio of 32, 64 group pixels become 2 world units.
	 */
	public static float getWorldCoords(float groupCoords) {
		return groupCoords/ SharedConfig.WORLD_TO_PIXEL_RATIO;
	}

	/**
	 * Assumes the children are already ordered by the comparator. The actor is removed, then put
	 * back after the first neighbour pair it fits between. If no pair fits, it is appended at the
	 * end.
	 */
	public void sortChild (Actor actor, Comparator<Actor> comparator) {
		SnapshotArray<Actor> children = getChildren();
		children.removeValue(actor, true);

		for (int i = 0, n = children.size - 1; i < n; i++) {
			Actor child = children.get(i);
			Actor nextChild = children.get(i + 1);
			if (comparator.compare(child, actor) <= 0 && comparator.compare(actor, nextChild) <= 0) {
				addActorAt(i + 1, actor);
				return;
			}
		}
		children.add(actor);
	}

	/** Transforms stage coordinates to the local coordinates of the given actor.
	 * @see Actor#toLocalCoordinates(Vector2)
	 * @see Actor#parentToLocalCoordinates(Vector2) */
	public void toLocalCoordinates (Actor descendant, Vector2 screenCoords) {
		if (descendant != null) {
			// Recursing to the root first means each ancestor's parentToLocalCoordinates is
			// applied top-down, from the stage to the descendant.
			toLocalCoordinates(descendant.getParent(), screenCoords);
			descendant.parentToLocalCoordinates(screenCoords);
		}
	}

	/** Transforms stage coordinates to the local coordinates of this group.
	 * @see Actor#toLocalCoordinates(Vector2) **/
	public void toLocalCoordinates (Vector2 screenCoords) {
		toLocalCoordinates (this, screenCoords);
	}
}
