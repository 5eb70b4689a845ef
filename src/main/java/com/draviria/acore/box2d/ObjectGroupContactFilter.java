/*
 * Decides, per fixture pair, whether Box2D reports a contact. It first applies the standard
 * category/mask test, then, only when both fixtures carry body data, lets the actors veto the
 * contact.
 */
package com.draviria.acore.box2d;

import com.badlogic.gdx.physics.box2d.ContactFilter;
import com.badlogic.gdx.physics.box2d.Filter;
import com.badlogic.gdx.physics.box2d.Fixture;
import com.draviria.acore.actors.PlaceableActorBodyData;

/**
 * Two fixtures touch when their category and mask bits match both ways, both actors can collide
 * and the first actor accepts the second.
 */
public class ObjectGroupContactFilter implements ContactFilter {

	@Override
	public boolean shouldCollide(Fixture fixtureA, Fixture fixtureB) {
		Filter filterA = fixtureA.getFilterData();
		Filter filterB = fixtureB.getFilterData();
		// Both directions must match. For example, if A's mask has 0x2 and B's category is 0x2,
		// the test passes one way, but the pair is still dropped if B's mask lacks A's category.
		boolean collide = (filterA.maskBits & filterB.categoryBits) != 0 && (filterB.maskBits & filterA.categoryBits) != 0;
		if (collide) {
			PlaceableActorBodyData dataA = ObjectGroupBodyContactListener.getData(fixtureA);
			PlaceableActorBodyData dataB = ObjectGroupBodyContactListener.getData(fixtureB);
			// Fixtures without body data keep the result of the bit test alone.
			if (dataA != null && dataB != null) {
				// Only A is asked whether it accepts B; shouldCollideWith is never asked the other
				// way round.
				collide = dataA.getActor().shouldCollide() && dataB.getActor().shouldCollide() && dataA.getActor().shouldCollideWith(dataB.getActor());
			}
		}
		return collide;
	}
}
