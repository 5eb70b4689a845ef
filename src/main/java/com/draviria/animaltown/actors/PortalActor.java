/*
 * Adds nothing to AnimationActor: its constructor passes every argument through, so all portal
 * behavior is inherited.
 */
package com.draviria.animaltown.actors;

import com.draviria.animaltown.db.AssetState;

/**
 * The portal building on the map (Asset.isPortal); it acts as an animated building.
 */
public class PortalActor extends AnimationActor {

	public PortalActor(String name, AssetState state, MyTileActor baseTile, boolean isFlipped) {
		super(name, state, baseTile, isFlipped);
	}
}
