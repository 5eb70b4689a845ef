/*
 * An ImageButton built from a style that adds nothing beyond having its own type.
 */
package com.draviria.animaltown.ui.common;

import com.badlogic.gdx.scenes.scene2d.ui.ImageButton;

/**
 * Image button of the edit and purchase context menus.
 */
public class DImageButton extends ImageButton {

	public DImageButton(ImageButtonStyle style) {
		super(style);
	}
}
