/*
 * libGDX Stack with an optional form that is named and given a fixed size.
 */
package com.draviria.animaltown.ui.common;

import com.badlogic.gdx.scenes.scene2d.ui.Stack;

/**
 * Stack of actors drawn over each other, named after its widget id.
 */
public class GameStack extends Stack {

	public GameStack() {
		super();
	}

	/**
	 * Width and height are set directly here instead of coming from the children; the name comes
	 * from the widget id.
	 */
	public GameStack(WidgetId widgetId, int width, int height) {
		super();
		setName(widgetId.getName());
		setWidth(width);
		setHeight(height);
	}
}
