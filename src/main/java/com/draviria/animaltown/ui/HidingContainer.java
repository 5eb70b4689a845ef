/*
 * Container that slides off one edge of the viewport and back again. align records the aligned
 * position as home, hide moves toward the edge chosen by setDirection and then turns invisible,
 * and show moves back home.
 */
package com.draviria.animaltown.ui;

import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.draviria.acore.ui.Alignment;
import com.draviria.acore.ui.Direction;
import com.draviria.animaltown.Config;
import com.draviria.animaltown.ui.common.Container;

public class HidingContainer extends Container {

	float locationX;
	float locationY;
	Direction direction;

	@Override 
	public void align(Alignment align) {
		super.align(align);
		// Stored after alignment so that show returns to this spot.
		locationX = getX();
		locationY = getY();
	}
	
	public void hide(float duration) {
		clearActions();
		// setDirection must be called first; a null direction makes this switch throw.
		switch (direction) {
		case DOWN:
			// Moving to minus the preferred height puts the whole container below the bottom edge.
			addAction(Actions.sequence(Actions.moveTo(getX(), -getPrefHeight(), duration), Actions.visible(false)));
			break;
		case UP:
			addAction(Actions.sequence(Actions.moveTo(getX(), Config.UI_VIEWPORT_HEIGHT, duration), Actions.visible(false)));
			break;
		case LEFT:
			addAction(Actions.sequence(Actions.moveTo(-getPrefWidth(), getY(), duration), Actions.visible(false)));
			break;
		case RIGHT:
			addAction(Actions.sequence(Actions.moveTo(Config.UI_VIEWPORT_WIDTH, getY(), duration), Actions.visible(false)));
			break;
		default:
			break;
		}
		hidden = true;
	}
	
	public void setDirection(Direction direction) {
		this.direction = direction;
	}
	
	public void hide() {
		hide(Config.HUD_HIDE_DURATION);
	}

	public void show(float duration) {
		activate();
		// Cancels an unfinished hide, so its trailing visible(false) cannot fire after this show.
		clearActions();
		addAction(Actions.moveTo(locationX, locationY, duration));
		hidden = false;
	}

	public void show() {
		show(Config.HUD_HIDE_DURATION);
	}

	public void hideAndDeactivate() {
		deactivate();
		hide();
	}
	
	public boolean isActivated() {
		// Counts as active only while visible and accepting touches.
		return isVisible() && getTouchable() != Touchable.disabled;
	}
	
}
