/*
 * Draws a progress bar as a base image with a fill image centred on it. The fill's horizontal
 * scale is set to the fraction of the range reached, and its texture switches between full, half
 * and empty assets by that fraction. Position and scale calls go to both images so they stay
 * aligned. Call initialize before updating, because the range starts at zero.
 */
package com.draviria.animaltown.ui.common;

import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.draviria.acore.actors.TextureAssetImage;
import com.draviria.acore.assets.GameAssetManager.TextureAsset;
import com.draviria.acore.ui.IProgressBar;

public class ClippingProgressBar extends Actor implements IProgressBar {
	private float currentProgress = 0f;
	private float minValue = 0f;
	/**
	 * Stays zero until initialize runs, and updateProgress divides by maxValue minus minValue.
	 */
	private float maxValue = 0f;

	private TextureAssetImage baseImage;
	private TextureAssetImage progressImage;
	private TextureAsset progressAsset;
	private TextureAsset halfProgressAsset;
	private TextureAsset emptyProgressAsset;
	
	public ClippingProgressBar(TextureAsset baseAsset, TextureAsset progressAsset, TextureAsset halfProgressAsset, TextureAsset emptyProgressAsset) {
		baseImage = new TextureAssetImage(baseAsset);
		baseImage.setTouchable(Touchable.disabled);
		progressImage = new TextureAssetImage(progressAsset);
		progressImage.setTouchable(Touchable.disabled);
		this.progressAsset = progressAsset;
		this.halfProgressAsset = halfProgressAsset;
		this.emptyProgressAsset = emptyProgressAsset;
	}

	@Override
	public void setX(float x) {
		super.setX(x);
		baseImage.setX(x);
		// Centres the fill horizontally on the base: with base width 100, fill width 80 and base
		// scale 1 at x 10, the fill is placed at 20.
		progressImage.setX(((baseImage.getWidth() - progressImage.getWidth()) * baseImage.getScaleX()) / 2f + x);
	}

	@Override
	public void setY(float y) {
		super.setY(y);
		baseImage.setY(y);
		// Lines up the vertical middles of the scaled base and the scaled fill.
		progressImage.setY(baseImage.getHeight() * baseImage.getScaleY() / 2f + y - progressImage.getHeight() * progressImage.getScaleY() / 2f);
	}
		
	@Override
	public float getWidth() {
		return baseImage.getWidth() * baseImage.getScaleX();
	}
		
	@Override
	public void setScaleX(float scaleX) {
		super.setScaleX(scaleX);
		baseImage.setScaleX(scaleX);
		progressImage.setScaleX(scaleX);
	}

	@Override
	public void setScaleY(float scaleY) {
		super.setScaleY(scaleY);
		baseImage.setScaleY(scaleY);
		progressImage.setScaleY(scaleY);
	}

	@Override
	public void setScale(float scale) {
		super.setScale(scale);
	}

	@Override
	public void draw(SpriteBatch batch, float parentAlpha) {
		baseImage.draw(batch, parentAlpha);
		progressImage.draw(batch, parentAlpha);
	}

	/**
	 * Left empty, so Actions added to the bar are never advanced.
	 */
	@Override
	public void act(float delta) {
		
	}

	@Override
	public void updateProgress(float value) {
		currentProgress = value > maxValue ? maxValue : value;
		// The fraction is not offset by minValue: with a range of 0 to 100, 50 gives 0.5 and the
		// half asset, 20 gives 0.2 and the empty asset, and 150 is capped to 100, giving 1.0 and
		// the full asset.
		float scaleValue =  currentProgress / (maxValue - minValue);
		if(scaleValue < 0.66 && scaleValue >= 0.33) {
			progressImage.setAsset(halfProgressAsset);
		}
		else if(scaleValue < 0.33) { 
			progressImage.setAsset(emptyProgressAsset);
		}
		else {
			progressImage.setAsset(progressAsset);
		}
		// Scales relative to the base, so a base scale of 2 at fraction 0.5 gives a fill scale of
		// 1.
		progressImage.setScaleX(baseImage.getScaleX() * scaleValue);
	}

	@Override
	public float getCurrentProgressValue() {
		return currentProgress;
	}

	@Override
	public void updateProgressBy(float deltaValue) {
		updateProgress(currentProgress + deltaValue);
	}

	@Override
	public void initialize(int minValue, int maxValue) {
		this.minValue = minValue;
		this.maxValue = maxValue;
		// Resets progress to the lower bound, which also picks the asset for that fraction.
		updateProgress(this.minValue);
	}
}
