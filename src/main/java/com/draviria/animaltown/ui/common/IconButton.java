/*
 * TextButton rebuilt so that an icon sits before the label.
 */
package com.draviria.animaltown.ui.common;

import com.badlogic.gdx.scenes.scene2d.ui.TextButton;
import com.draviria.acore.actors.TextureAssetImage;
import com.draviria.animaltown.assets.UiAsset;

/**
 * Text button with an icon before its label.
 */
public class IconButton extends TextButton {

	private TextureAssetImage icon;

	public IconButton(String text, TextButtonStyle style, String name, UiAsset iconAsset, float iconScaleX, float iconScaleY) {
		super(text, style);
		setName(name);
		icon = new TextureAssetImage(iconAsset);
		// Clears the default cells so the label can be added again after the icon; without this
		// the label would stay first.
		clearChildren();
		// The icon size is the asset size times the scales, so a 40x40 asset at 0.5 gives 20x20.
		add(icon).size(iconAsset.getWidth() * iconScaleX, iconAsset.getHeight() * iconScaleY);
		// The label takes the remaining width.
		add(getLabel()).expand().fill();
	}

	public TextureAssetImage getIcon() {
		return icon;
	}
}
