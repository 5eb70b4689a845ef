/*
 * A static field holds the one selected border: a tap on an unselected border restores the
 * previous one with fadeIn, records itself and fades, and disableLastSelectedExpansion clears the
 * selection from outside.
 */
package com.draviria.animaltown.actors;

import com.draviria.animaltown.KiwiGame;
import com.draviria.animaltown.db.AssetState;

/**
 * The thicket around the base that an expansion clears. A tap selects the border (it shows
 * faded); only one border is selected at a time.
 */
public class BorderActor extends MyPlaceableActor {
	private static BorderActor lastSelectedExpansion = null;

	public BorderActor(String name, AssetState state, MyTileActor baseTile, boolean isFlipped) {
		super(name, state, baseTile, isFlipped);
	}

	public static void disableLastSelectedExpansion() {
		if (lastSelectedExpansion != null) {
			lastSelectedExpansion.fadeIn();
			lastSelectedExpansion = null;
		}
	}

	/**
	 * The border actor on the map closest to the given actor, or null when there is none.
	 */
	public static BorderActor findNearestBorderActor(MyPlaceableActor actor) {
		BorderActor nearest = null;
		float nearestDistance = Float.MAX_VALUE;
		// Scans every placeable actor on the world stage; squared distance keeps the order without
		// a square root, and the strict < keeps the earliest of equal candidates.
		for (int i = 0; i < KiwiGame.gameStage.placeableActorsList.size; i++) {
			MyPlaceableActor placeableActor = KiwiGame.gameStage.placeableActorsList.get(i);
			if (placeableActor instanceof BorderActor && placeableActor != actor) {
				float distance = placeableActor.squareDistanceFrom(actor);
				if (distance < nearestDistance) {
					nearestDistance = distance;
					nearest = (BorderActor) placeableActor;
				}
			}
		}
		return nearest;
	}

	@Override
	public void tap(float x, float y, int count) {
		// Taps do nothing in edit mode or while this border is being removed.
		if (KiwiGame.gameStage.editMode || isBeingRemovedInExpansion) {
			return;
		}
		// Tapping the already selected border again leaves it selected and faded.
		if (lastSelectedExpansion != this) {
			disableLastSelectedExpansion();
			lastSelectedExpansion = this;
			fade();
		}
	}
}
