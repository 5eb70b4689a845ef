package com.draviria.acore.actors;

import com.badlogic.gdx.physics.box2d.Filter;
import com.badlogic.gdx.utils.ObjectMap;

/**
 * The user data of each Box2D fixture: the actor that owns the body, the body's filter bits and,
 * for range and sight bodies, the map that the contact listener fills with the actors in range.
 */
public class PlaceableActorBodyData {
	private PlaceableActor actor;
	private ObjectMap<PlaceableActor, PlaceableActorBodyData> rangeMap;
	public short categoryBits = 1;
	public short maskBits = -1;

	public PlaceableActorBodyData(PlaceableActor actor) {
		this(actor, null);
	}

	public PlaceableActorBodyData(PlaceableActor actor, ObjectMap<PlaceableActor, PlaceableActorBodyData> rangeMap) {
		this.actor = actor;
		this.rangeMap = rangeMap;
	}

	public PlaceableActor getActor() {
		return actor;
	}

	/**
	 * Null for bodies that do not track what touches them.
	 */
	public ObjectMap<PlaceableActor, PlaceableActorBodyData> getRangeMap() {
		return rangeMap;
	}

	/**
	 * True when this body, as a target, ranks below the other actor: bodies of a higher category
	 * (combat bodies) are preferred over lower ones (plain buildings).
	 */
	public boolean isLowerTo(PlaceableActor other) {
		return categoryBits < other.getDefaultFilterCategoryBits();
	}

	public void setFilter(Filter filter) {
		filter.categoryBits = categoryBits;
		filter.maskBits = maskBits;
	}

	/**
	 * The masks are ORed together.
	 */
	public void setFilter(short category, short... masks) {
		categoryBits = category;
		short mask = 0;
		for (short m : masks) {
			mask |= m;
		}
		maskBits = mask;
	}
}
