/*
 * Builds a container button with these parts: the upAsset background under mainWidgetId, a
 * right-aligned main label registered under labelWidgetId, and a left-aligned text button under
 * WidgetId.SUB_BUTTON. All of them report to the given listener.
 */
package com.draviria.animaltown.ui.common;

import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.draviria.acore.ui.CustomLabel;
import com.draviria.acore.ui.IClickListener;
import com.draviria.animaltown.KiwiGame;
import com.draviria.animaltown.LabelStyleName;
import com.draviria.animaltown.TextButtonStyleName;
import com.draviria.animaltown.assets.UiAsset;

/**
 * A large button with a main label and a smaller text button inside it (e.g. "UPGRADE" over a cost
 * button); the whole button reports the main widget id, the inner one WidgetId.SUB_BUTTON.
 */
public class CompositeButton extends Container {

	public CompositeButton(UiAsset upAsset, UiAsset downAsset, LabelStyleName mainLabelStyle,
			UiAsset subUpAsset, UiAsset subDownAsset, TextButtonStyleName subButtonStyle,
			WidgetId mainWidgetId, WidgetId labelWidgetId, String subText, String mainText, IClickListener listener) {
		super(upAsset, mainWidgetId);
		// Set before the sub button is added, so that button reports to the same listener.
		setListener(listener);

		Label mainLabel = new CustomLabel(mainText, KiwiGame.getSkin().getStyle(mainLabelStyle));
		mainLabel.setName(labelWidgetId.getName());
		// Registering the label lets other code find it by its widget id later.
		register(labelWidgetId, mainLabel);
		add(mainLabel).expand().right();

		// The sub button's style comes from the game skin by style name.
		addTextButton(subUpAsset, subDownAsset, WidgetId.SUB_BUTTON, subText, KiwiGame.getSkin().getStyle(subButtonStyle)).left();
	}
}
