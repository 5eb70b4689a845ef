/*
 * Edit-mode HUD: a HidingContainer that slides down to hide and holds one done button pinned to
 * the bottom right. Clicking that button stops edit mode on the game stage. Its size is given at
 * construction, and it realigns to the bottom-right corner on show and on every frame in which it
 * is visible and not moving.
 */
package com.draviria.animaltown.ui;

import com.badlogic.gdx.scenes.scene2d.ui.Skin;
import com.draviria.acore.ui.Alignment;
import com.draviria.acore.ui.Direction;
import com.draviria.acore.ui.IClickListener;
import com.draviria.animaltown.KiwiGame;
import com.draviria.animaltown.assets.UiAsset;
import com.draviria.animaltown.ui.common.Container;
import com.draviria.animaltown.ui.common.WidgetId;

/**
 * HUD of edit mode: a done button in the bottom right corner that ends edit mode. It slides down
 * out of view when hidden.
 */
public class EditModeHud extends HidingContainer implements IClickListener {

	public EditModeHud(float width, float height, Skin skin) {
		// Both the HUD and the inner container report to this object's click, so the done button's
		// id reaches the switch below.
		setListener(this);
		// Sets the direction the HUD moves in when it hides.
		setDirection(Direction.DOWN);
		Container doneContainer = new Container(UiAsset.EDIT_DONE_BUTTON_BG);
		doneContainer.setListener(this);
		doneContainer.addImageButton(UiAsset.EDIT_DONE_BUTTON, UiAsset.EDIT_DONE_BUTTON, WidgetId.EDIT_DONE_BUTTON).expand().bottom().right();
		add(doneContainer).expand().bottom().right();
		setWidth(width);
		setHeight(height);
		align(Alignment.RIGHT_BOTTOM);
	}

	/**
	 * The corner position depends on the size, which is known only once the button images have
	 * loaded, so it is taken again on each show (the HUD slides there from where it is) and
	 * whenever the HUD is shown and not sliding.
	 */
	@Override
	public void show(float duration) {
		float x = getX();
		float y = getY();
		align(Alignment.RIGHT_BOTTOM);
		// Puts back the current position after align, so super.show slides from here instead of
		// jumping to the corner first.
		setPosition(x, y);
		super.show(duration);
	}

	@Override
	public void act(float delta) {
		super.act(delta);
		// Realigns only when the HUD is shown and no action is running, so it never interferes
		// with a slide.
		if (!isHidden() && getActions().size == 0) {
			align(Alignment.RIGHT_BOTTOM);
		}
	}

	@Override
	public void click(WidgetId widgetId) {
		switch (widgetId) {
		case EDIT_DONE_BUTTON:
			KiwiGame.gameStage.stopEditMode();
			break;
		// Any other id is ignored.
		default:
			break;
		}
	}
}
