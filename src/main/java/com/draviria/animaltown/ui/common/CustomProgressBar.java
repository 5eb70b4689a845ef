/*
 * Builds a horizontal bar from a background, a left curve and two tiled fills laid out left to
 * right in an inner container. Values in a minimum to maximum range become pixel widths. The first
 * fill spans up to the first value, and the second fill covers only the extra span up to the
 * second value. The cells must exist before any value is set, because every constructor ends with
 * an update.
 */
package com.draviria.animaltown.ui.common;

import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.esotericsoftware.tablelayout.Cell;
import com.draviria.acore.actors.TextureAssetImage;
import com.draviria.animaltown.assets.UiAsset;

public class CustomProgressBar extends Container {
	private int minimumValue = 0;
	private int maximumValue = 100;
	/**
	 * Pixel width the fills can take; values are mapped linearly onto 0 to totalChunks.
	 */
	private int totalChunks = 0;
	private Container progressTable = new Container();
	private Cell<Table> progressTableCell;
	private TextureAssetImage leftCurve;
	private TextureAssetImage firstMidLevel;
	private TextureAssetImage secondMidLevel;
	private Cell<TextureAssetImage> firstFillCell;
	private Cell<Image> secondFillCell;

	public CustomProgressBar (UiAsset backgroundAsset, UiAsset progressBarFirstFillAsset, UiAsset progressBarSecondFillAsset,
							  UiAsset progressBarLeftCurveAsset, int leftShadow, int topShadow) {
		super(backgroundAsset);
		progressTableCell = this.add(progressTable);
		progressTableCell.expandX().left().padLeft(leftShadow).padTop(topShadow);
		
		leftCurve = new TextureAssetImage(progressBarLeftCurveAsset);
		firstMidLevel = new TextureAssetImage(progressBarFirstFillAsset) {
			@Override
			public void loadAsset() {
				// Set before super.loadAsset so the flag is already in place when the texture
				// loads.
				setTileable(true);
				super.loadAsset();
			}
		};
		secondMidLevel = new TextureAssetImage(progressBarSecondFillAsset) {
			@Override
			public void loadAsset() {
				setTileable(true);
				super.loadAsset();
			}
		};
		
		// Computed before initialize below, because updateProgress scales by it: a 220-wide
		// background, a 20-wide curve and no shadow give 200.
		totalChunks = backgroundAsset.getWidth() - progressBarLeftCurveAsset.getWidth() - leftShadow;
		
		progressTable.addImage(leftCurve);
		
		firstFillCell = progressTable.addImage(firstMidLevel).fill();
		secondFillCell = progressTable.addImage(secondMidLevel).fill();
		// Starts both fills at zero width, which also hides the inner container because the second
		// value is not above zero.
		initialize(0, 100);
		
		setTouchable(Touchable.disabled);
	}
	
	public CustomProgressBar (UiAsset backgroundAsset, UiAsset progressBarFirstFillAsset, UiAsset progressBarSecondFillAsset,
								UiAsset progressBarLeftCurveAsset) {
		this(backgroundAsset, progressBarFirstFillAsset, progressBarSecondFillAsset, progressBarLeftCurveAsset, 0, 0);
	}
	
	public CustomProgressBar(UiAsset backgroundAsset,
							 UiAsset progressBarFirstFillAsset, UiAsset progressBarSecondFillAsset,
							 UiAsset progressBarLeftCurveAsset,  int minimumValue,
							 int maximumValue, int firstProgress, int secondProgress) {
		this(backgroundAsset, progressBarFirstFillAsset, progressBarSecondFillAsset, progressBarLeftCurveAsset);
		this.minimumValue = minimumValue;
		this.maximumValue = maximumValue;
		// Replaces the 0 to 100 range from the chained constructor before the given values are
		// shown.
		updateProgress(firstProgress, secondProgress);
		setTouchable(Touchable.disabled);
	}


	public CustomProgressBar(UiAsset backgroundAsset,
							 UiAsset progressBarFirstFillAsset, UiAsset progressBarSecondFillAsset,
							 UiAsset progressBarLeftCurveAsset,  int minimumValue,
							 int maximumValue, int firstProgress, int secondProgress, int leftShadowWidth, int topShadowWidth) {

		this(backgroundAsset, progressBarFirstFillAsset, progressBarSecondFillAsset, progressBarLeftCurveAsset, leftShadowWidth, topShadowWidth);
		this.minimumValue = minimumValue;
		this.maximumValue = maximumValue;
		updateProgress(firstProgress, secondProgress);
		setTouchable(Touchable.disabled);
	}

	public void updateProgress(float firstValue, float secondValue) {
		// Truncates to whole pixels and caps only at totalChunks: with a range of 0 to 100 and 200
		// chunks, values 30 and 50 give 60 and 100 pixels, so the second cell gets 40.
		int firstProgress = (int)(((firstValue - minimumValue)/(maximumValue - minimumValue))*totalChunks);
		int secondProgress = (int)(((secondValue - minimumValue)/(maximumValue - minimumValue))*totalChunks);
		
		if(firstProgress > totalChunks) firstProgress = totalChunks;
		if(secondProgress > totalChunks) secondProgress = totalChunks;
		
		// The second width becomes the span beyond the first fill, so the two fills sit side by
		// side instead of overlapping.
		secondProgress = secondProgress - firstProgress;

		firstFillCell.width(firstProgress);
		secondFillCell.width(secondProgress);
		
		if(secondProgress <= 0) {
			// With no extra span left, the second cell holds no widget instead of the second
			// fill.
			secondFillCell.setWidget(null);
		}
		else {
			secondFillCell.setWidget(secondMidLevel);
		}
		
		// Marks the layout dirty so the new cell widths take effect.
		progressTable.invalidateHierarchy();
		
		// Visibility follows the raw second value, not its offset from the minimum.
		if(secondValue <= 0) {
			progressTable.setVisible(false);
		}
		else {
			progressTable.setVisible(true);
		}
		
	}
	
	public void initialize(int minValue, int maxValue) {
		minimumValue = minValue;
		maximumValue = maxValue;
		updateProgress(minValue, minValue);
	}
	
	public void addTopPad(int top) {
		// Cell.padTop sets the value rather than adding to it, so this replaces the top shadow pad
		// given to the constructor.
		progressTableCell.padTop(top);
	}

	public void addPad(int top, int left, int bottom, int right) {
		progressTableCell.pad(top, left, bottom, right);
	}
	
	public int getMaximumValue() {
		return maximumValue;
	}
}
