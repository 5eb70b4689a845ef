/*
 * Label named at construction whose taps go to a single listener wrapped in a BaseClickListener.
 */
package com.draviria.animaltown.ui.common;

import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.draviria.acore.ui.CustomLabel;
import com.draviria.acore.ui.IClickListener;
import com.draviria.animaltown.ui.BaseClickListener;

/**
 * Label that reports taps to a click listener under its name.
 */
public class ClickLabel extends CustomLabel {

	private BaseClickListener clickListener;

	public ClickLabel(String text, Label.LabelStyle style, String name) {
		super(text, style);
		setName(name);
	}

	public void setListener(IClickListener listener) {
		// Removes the earlier wrapper first, so calling setListener again replaces the listener
		// instead of adding a second one that would fire too.
		if (clickListener != null) {
			removeListener(clickListener);
		}
		clickListener = new BaseClickListener(listener);
		addListener(clickListener);
	}
}
