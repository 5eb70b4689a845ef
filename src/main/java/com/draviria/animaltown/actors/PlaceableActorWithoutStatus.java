/*
 * The empty override of placeActivityStatus is the whole difference from MyPlaceableActor;
 * everything else is inherited unchanged.
 */
package com.draviria.animaltown.actors;

import com.draviria.animaltown.db.AssetState;

/**
 * A placeable actor that never shows an activity status.
 */
public class PlaceableActorWithoutStatus extends MyPlaceableActor {

	public PlaceableActorWithoutStatus(String name, AssetState state, MyTileActor baseTile, boolean isFlipped) {
		super(name, state, baseTile, isFlipped);
	}

	@Override
	public void placeActivityStatus() {
	}
}
