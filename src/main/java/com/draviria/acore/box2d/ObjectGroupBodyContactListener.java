/*
 * Links Box2D contact callbacks to the actors' range maps. beginContact and endContact each read
 * the body data from the fixtures' user data, then add or remove the other side's actor in
 * whichever range maps exist. The two callbacks mirror each other, so a map entry lasts from a
 * begin to the matching end. The static getData is shared with ObjectGroupContactFilter.
 */
package com.draviria.acore.box2d;

import com.badlogic.gdx.physics.box2d.Contact;
import com.badlogic.gdx.physics.box2d.ContactImpulse;
import com.badlogic.gdx.physics.box2d.ContactListener;
import com.badlogic.gdx.physics.box2d.Fixture;
import com.badlogic.gdx.physics.box2d.Manifold;
import com.draviria.acore.actors.PlaceableActorBodyData;

/**
 * Keeps the range maps: when two bodies start touching, each side that tracks a range map gets the
 * other side's actor (with its body data); when they stop touching the entry is removed. Every
 * fixture is a sensor, so there is nothing to solve.
 */
public class ObjectGroupBodyContactListener implements ContactListener {

	@Override
	public void beginContact(Contact contact) {
		PlaceableActorBodyData dataA = getData(contact.getFixtureA());
		PlaceableActorBodyData dataB = getData(contact.getFixtureB());
		// A contact in which either fixture carries no body data changes neither map.
		if (dataA != null && dataB != null) {
			if (dataA.getRangeMap() != null) {
				// The map is keyed by actor, so a second begin with the same actor replaces the
				// entry rather than adding one, and the first endContact removes it.
				dataA.getRangeMap().put(dataB.getActor(), dataB);
			}
			if (dataB.getRangeMap() != null) {
				dataB.getRangeMap().put(dataA.getActor(), dataA);
			}
		}
	}

	@Override
	public void endContact(Contact contact) {
		PlaceableActorBodyData dataA = getData(contact.getFixtureA());
		PlaceableActorBodyData dataB = getData(contact.getFixtureB());
		// Same guards as beginContact, so each removal matches an earlier put; removing an absent
		// actor leaves the map unchanged.
		if (dataA != null && dataB != null) {
			if (dataA.getRangeMap() != null) {
				dataA.getRangeMap().remove(dataB.getActor());
			}
			if (dataB.getRangeMap() != null) {
				dataB.getRangeMap().remove(dataA.getActor());
			}
		}
	}

	@Override
	public void preSolve(Contact contact, Manifold oldManifold) {
	}

	@Override
	public void postSolve(Contact contact, ContactImpulse impulse) {
	}

	static PlaceableActorBodyData getData(Fixture fixture) {
		// A null fixture, missing user data or user data of another type all give null, which
		// callers treat as "not an actor".
		Object data = fixture != null ? fixture.getUserData() : null;
		return data instanceof PlaceableActorBodyData ? (PlaceableActorBodyData) data : null;
	}
}
