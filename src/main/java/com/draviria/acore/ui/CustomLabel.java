/*
 * Label that ignores touch and can draw a shadow copy of its text, shifted one unit right and one
 * down, before the normal text.
 */
package com.draviria.acore.ui;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.draviria.animaltown.assets.UiAsset;

public class CustomLabel extends Label {

	private Color shadowColor;
	boolean drawShadow = false;
	/**
	 * Last color passed to setColor, restored after the shadow pass; it stays white until setColor
	 * is called.
	 */
	private Color previousColor = new Color(1, 1, 1, 1);

	public CustomLabel(CharSequence text, Label.LabelStyle style) {
		super(text, style);
		setTouchable(Touchable.disabled);
	}

	public static UiAsset getBgAsset() {
		return UiAsset.get("icons", "headingshadow");
	}

	public static UiAsset getTimerTextBgAsset() {
		return UiAsset.get("icons", "timertextshadow");
	}

	public CustomLabel drawShadow(Color shadowColor) {
		drawShadow = true;
		this.shadowColor = shadowColor;
		return this;
	}

	@Override
	public void setColor(Color color) {
		super.setColor(color);
		previousColor = color;
	}

	@Override
	public String toString() {
		return "CustomLabel : " + getText();
	}

	@Override
	public void draw(SpriteBatch batch, float parentAlpha) {
		final float offsetX = 1, offsetY = -1;
		if (drawShadow) {
			Color prevStyleFontColor = getStyle().fontColor;
			// Cleared so that the style's font color does not tint the shadow, which then uses
			// shadowColor alone.
			getStyle().fontColor = null;
			super.setColor(shadowColor);
			setX(getX() + offsetX);
			setY(getY() + offsetY);
			super.draw(batch, parentAlpha);
			// Restores color, style and position so the real text draws unshifted in its own
			// color; in libGDX's y-up space the -1 offset moved the shadow down.
			super.setColor(previousColor);
			getStyle().fontColor = prevStyleFontColor;
			setX(getX() - offsetX);
			setY(getY() - offsetY);
		}
		super.draw(batch, parentAlpha);
	}
}
