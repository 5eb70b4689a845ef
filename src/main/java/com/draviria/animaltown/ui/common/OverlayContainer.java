/*
 * Container that can also hold actors at fixed positions, outside its table cells.
 */
package com.draviria.animaltown.ui.common;

import com.badlogic.gdx.scenes.scene2d.Actor;

/**
 * Container whose children may also be laid over each other at fixed positions.
 */
public class OverlayContainer extends Container {

	public OverlayContainer() {
		super();
	}

	/**
	 * Places the actor at (x, y) inside this container, outside the table layout.
	 */
	public void add(Actor actor, float x, float y) {
		// addActor puts the actor outside the table's cells, so table layout leaves the position
		// set here unchanged.
		actor.setX(x);
		actor.setY(y);
		addActor(actor);
	}
}
