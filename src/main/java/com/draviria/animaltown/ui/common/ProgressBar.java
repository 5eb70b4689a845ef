/*
 * Draws a horizontal bar on a background image: a fixed left cap, a tiled middle strip whose width
 * tracks the value, and a right cap, all scaled by scaleFactor and offset by shadow padding. The
 * value is mapped linearly from the min–max range onto a pixel width computed once in the main
 * constructor. The other constructors chain into that constructor and then set their own range and
 * starting value. Touch input is disabled.
 */
package com.draviria.animaltown.ui.common;

import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.esotericsoftware.tablelayout.Cell;
import com.draviria.acore.actors.TextureAssetImage;
import com.draviria.animaltown.assets.UiAsset;

public class ProgressBar extends Container {

	
	private int minimumValue = 0;
	private int maximumValue = 100;
	/**
	 * Pixel width the middle strip spans at full value.
	 */
	private int totalChunks = 0;
	private int midLevelAssetWidth = 1;
	private float scaleFactor = 1f;
	/**
	 * Last value passed to updateProgress; updateProgressBy adds its delta to this value.
	 */
	private float lastValue = 0;
	private int lastProgress = 0;

	private Table progressTable;
	private Cell<Table> progressTableCell;
	private Image leftCurve;
	private Image rightCurve;
	private Image midLevel;
	private float scaleHeight;
	private Cell<TextureAssetImage> midLevelCell;

	public ProgressBar(UiAsset backgroundAsset, UiAsset progressBarValueAsset, UiAsset progressBarLeftCurveAsset, UiAsset progressBarRightCurveAsset, float leftShadow, float topShadow, float scaleFactor) {
		super(backgroundAsset);
		this.scaleFactor = scaleFactor;
		progressTable = new Container();
		progressTableCell = add(progressTable);
		progressTableCell.expandX().left().padLeft(leftShadow * scaleFactor).padTop(topShadow * scaleFactor);

		leftCurve = new TextureAssetImage(progressBarLeftCurveAsset);
		rightCurve = new TextureAssetImage(progressBarRightCurveAsset);
		midLevel = new TextureAssetImage(progressBarValueAsset) {
			@Override
			public void loadAsset() {
				// Tiling makes the widened middle strip repeat its texture instead of stretching
				// it.
				setTileable(true);
				super.loadAsset();
			};
		};

		midLevelAssetWidth = progressBarValueAsset.getWidth();
		// Background width minus both caps and one shadow per side, then scaled: 200 − 10 − 10 −
		// 2×5 at scale 1 gives 170.
		totalChunks = (int)((backgroundAsset.getWidth() - progressBarLeftCurveAsset.getWidth() - progressBarRightCurveAsset.getWidth() - 2 * leftShadow) * scaleFactor);

		progressTable.add(leftCurve).size(leftCurve.getWidth() * scaleFactor, leftCurve.getHeight() * scaleFactor);
		scaleHeight = midLevel.getHeight() * scaleFactor;

		midLevelCell = progressTable.add(midLevel).size(midLevel.getWidth() * scaleFactor,scaleHeight).fill();
		progressTable.add(rightCurve).size(rightCurve.getWidth() * scaleFactor, rightCurve.getHeight() * scaleFactor);
		// Sets a 0–100 range and an empty bar; the chaining constructors overwrite the range
		// afterwards.
		initialize(0, 100);
		setTouchable(Touchable.disabled);
	}

	public ProgressBar(UiAsset backgroundAsset, UiAsset progressBarValueAsset, UiAsset progressBarLeftCurveAsset, UiAsset progressBarRightCurveAsset) {
		this(backgroundAsset, progressBarValueAsset, progressBarLeftCurveAsset, progressBarRightCurveAsset, 0f, 0f, 1f);
	}

	public ProgressBar(UiAsset backgroundAsset, UiAsset progressBarValueAsset, UiAsset progressBarLeftCurveAsset,
			UiAsset progressBarRightCurveAsset, int minimumValue, int maximumValue, int initialValue) {
		this(backgroundAsset, progressBarValueAsset, progressBarLeftCurveAsset, progressBarRightCurveAsset);
		this.minimumValue = minimumValue;
		this.maximumValue = maximumValue;
		updateProgress(initialValue);
		setTouchable(Touchable.disabled);
	}

	public ProgressBar(UiAsset backgroundAsset, UiAsset progressBarValueAsset, UiAsset progressBarLeftCurveAsset,
			UiAsset progressBarRightCurveAsset, int minimumValue, int maximumValue, int initialValue, float leftShadowWidth, float topShadowWidth) {
		this(backgroundAsset, progressBarValueAsset, progressBarLeftCurveAsset, progressBarRightCurveAsset, minimumValue, maximumValue, initialValue, leftShadowWidth, topShadowWidth, 1);
	}

	public ProgressBar(UiAsset backgroundAsset, UiAsset progressBarValueAsset, UiAsset progressBarLeftCurveAsset,
					   UiAsset progressBarRightCurveAsset, int minimumValue, int maximumValue, int initialValue, float leftShadowWidth, float topShadowWidth, float scaleFactor) {
		this(backgroundAsset, progressBarValueAsset, progressBarLeftCurveAsset, progressBarRightCurveAsset, leftShadowWidth, topShadowWidth, scaleFactor);
		this.minimumValue = minimumValue;
		this.maximumValue = maximumValue;
		updateProgress(initialValue);
		setTouchable(Touchable.disabled);
	}
	
	public float getCurrentProgressValue(){
		return lastValue;
	}

	public void updateProgress(float value) {
		int progress;	
		// Linear map truncated to int: with a 0–100 range and 170 chunks, a value of 50 gives 85.
		// Values above the maximum are capped at totalChunks.
		progress = (int)(((value - minimumValue) / ((float)(maximumValue - minimumValue))) * ((float) totalChunks));
		if(progress > totalChunks) {
			progress = totalChunks;
		}
		midLevelCell.size(progress, scaleHeight);
		// Forces the table to lay out again with the new cell width.
		progressTable.invalidateHierarchy();
		// At or below the minimum, the whole fill, caps included, is hidden.
		if((value - minimumValue) <= 0)
			progressTable.setVisible(false);
		else
			progressTable.setVisible(true);
		
		lastProgress = progress;
		lastValue = value; 
	}
	
	public void updateProgressBy(float deltaValue) {
		updateProgress(lastValue + deltaValue);
	}

	public void initialize(int minValue, int maxValue) {
		minimumValue = minValue;
		maximumValue = maxValue;
		// lastValue is reset here, and updateProgress then sets it to minValue.
		lastValue = 0;
		updateProgress(minValue);
	}

	public void addTopPad(int top){
		progressTableCell.padTop(top);
	}
	
	public void addPad(int top, int left, int bottom, int right){
		progressTableCell.pad(top, left, bottom, right);
	}
	
	public int getMaximumValue(){
		return maximumValue;
	}
}
