/*
 * A TextButton whose scene2d actor name is set from the extra constructor argument.
 */
package com.draviria.acore.ui;

import com.badlogic.gdx.scenes.scene2d.ui.TextButton;

/**
 * Text button named at construction, so click listeners can tell it by name.
 */
public class CustomTextButton extends TextButton {

	public CustomTextButton(String text, TextButtonStyle style, String name) {
		super(text, style);
		setName(name);
	}
}
