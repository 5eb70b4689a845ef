/*
 * Holds no state or behavior: the private constructor rules out instances, and there are no
 * members for DisposeHandler to call.
 */
package com.draviria.animaltown;

/**
 * Base expansion: clearing the thicket (BorderActor) around the base to grow it. The expansion
 * state lives on the border actors themselves (MyPlaceableActor.isBeingRemovedInExpansion,
 * BorderActor.disableLastSelectedExpansion); DisposeHandler lists this class for its optional
 * dispose hooks, which it has none of.
 */
public final class ExpansionHandler {
	private ExpansionHandler() {
	}
}
