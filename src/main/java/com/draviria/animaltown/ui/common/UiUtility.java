/*
 * Static helper for widget styles, holding no state of its own.
 */
package com.draviria.animaltown.ui.common;

import com.badlogic.gdx.scenes.scene2d.ui.TextButton.TextButtonStyle;

/**
 * Helpers for building widgets.
 */
public class UiUtility {

	/**
	 * A copy of the style, so a button may change its drawables without touching the shared one.
	 */
	public static TextButtonStyle cloneTextButtonStyle(TextButtonStyle style) {
		// The libGDX copy constructor copies field references, so the drawables and font objects
		// stay shared; only the style object is new.
		return new TextButtonStyle(style);
	}
}
