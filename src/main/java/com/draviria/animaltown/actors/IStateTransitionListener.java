/*
 * Only the previous state is passed; the new one has to be read from the actor.
 */
package com.draviria.animaltown.actors;

import com.draviria.animaltown.db.AssetState;

/**
 * Told when a placeable actor has moved from one asset state to the next.
 */
public interface IStateTransitionListener {
	public void afterStateTransition(AssetState prevState, MyPlaceableActor actor);
}
