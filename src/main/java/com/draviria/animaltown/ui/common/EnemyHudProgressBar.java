/*
 * Draws a horizontal HUD bar made of a background, a left cap, a clipped middle strip and a right
 * cap, with an optional value label drawn twice in two styles. The constructors build this layout.
 * updateProgress turns a value into a pixel width, resizes the clipped cells and rewrites the
 * labels. Once per threshold it also swaps the full art for the half or empty art registered
 * through the two setter methods. Those setters must run before the value crosses a threshold,
 * because the swap only checks whether the half or empty middle image exists. updateProgressBy and
 * initialize both go through updateProgress, which keeps lastValue current.
 */
package com.draviria.animaltown.ui.common;

import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.esotericsoftware.tablelayout.Cell;
import com.draviria.acore.actors.TextureAssetImage;
import com.draviria.acore.ui.CustomLabel;
import com.draviria.acore.ui.IProgressBar;
import com.draviria.animaltown.assets.UiAsset;
import com.draviria.animaltown.ui.UIProperties;

import java.text.NumberFormat;

public class EnemyHudProgressBar extends Container implements IProgressBar {
	private int minimumValue = 0;
	private int maximumValue = 100;
	/**
	 * Width in pixels of a completely full middle strip, set in the constructor; updateProgress
	 * scales each value into the range 1 to this.
	 */
	private int totalChunks = 0;
	private TextureAssetImage halfLeftCurve;
	private TextureAssetImage halfMidLevel;
	private TextureAssetImage halfRightCurve;
	/**
	 * Set once the half art has replaced the full art, and nothing in this class clears it, so
	 * that swap happens at most once per instance.
	 */
	private boolean halfAssetSet = false;
	private TextureAssetImage emptyLeftCurve;
	private TextureAssetImage emptyMidLevel;
	private TextureAssetImage emptyRightCurve;
	/**
	 * Same once-only rule as halfAssetSet, for the empty art.
	 */
	private boolean emptyAssetSet = false;
	private float scaleFactor = 1;
	/**
	 * Last value passed to updateProgress, before any clamping; updateProgressBy adds its delta to
	 * this.
	 */
	private float lastValue = 0;

	private int lastProgress = 0;

	Container progressBarContainer;
	Container progressBarTextContainer;
	Container nonProgressBarTextContainer;
	Cell<Label> progressBarTextCell;
	Cell<Label> nonProgressBarTextCell;
	private TextureAssetImage fullLeftCurve;
	private Cell<TextureAssetImage> leftImageCell;
	private Container progressTable;
	private Cell<Table> progressTableCell;
	private TextureAssetImage fullMidLevel;
	private float scaleHeight;
	private Cell<TextureAssetImage> midLevelCell;
	private TextureAssetImage fullRightCurve;
	private Cell<TextureAssetImage> rightImageCell;

	public EnemyHudProgressBar(UiAsset backgroundAsset, UiAsset progressBarValueAsset, UiAsset leftCurveAsset, UiAsset rightCurveAsset, Label.LabelStyle progressBarTextLabelStyle, Label.LabelStyle nonProgressBarTextLabelStyle, float scaleFactor) {
		super(backgroundAsset);
		this.scaleFactor = scaleFactor;
		this.top().left();
		progressBarContainer = new Container();
		progressBarContainer.top().left();
		// Labels are built only when both styles are given; otherwise the text cells stay null and
		// updateProgress skips them.
		if (progressBarTextLabelStyle != null && nonProgressBarTextLabelStyle != null) {
			Label progressBarTextLabel = new CustomLabel("0", progressBarTextLabelStyle);
			Label nonProgressBarTextLabel = new CustomLabel("0", nonProgressBarTextLabelStyle);
			Container progressBarTextOuterContainer = new Container();
			Container nonProgressBarTextOuterContainer = new Container();
			progressBarTextOuterContainer.top().left();
			nonProgressBarTextOuterContainer.top().left();
			progressBarTextContainer = new Container();
			progressBarTextContainer.top().left();
			nonProgressBarTextContainer = new Container();
			nonProgressBarTextContainer.top().left();
			progressBarTextOuterContainer.add(progressBarTextContainer).expand().left().top();
			nonProgressBarTextOuterContainer.add(nonProgressBarTextContainer).expand().left().top();
			progressBarTextCell = progressBarTextContainer.add(progressBarTextLabel).expand().left().top();
			// The label cell in this container is later narrowed to the filled width, so clipping
			// shows the progress-styled text only over the filled part of the bar.
			progressBarTextContainer.setClip(true);
			nonProgressBarTextCell = nonProgressBarTextContainer.add(nonProgressBarTextLabel).expand().left().top();
			
			// Stack order runs from back to front: the plain text, then the bar, then the clipped
			// text on top.
			stack(nonProgressBarTextOuterContainer, progressBarContainer, progressBarTextOuterContainer);
		} else {
			stack(progressBarContainer);
		}

		fullLeftCurve = new TextureAssetImage(leftCurveAsset);
		leftImageCell = progressBarContainer.addImage(fullLeftCurve).top().left();
		progressTable = new Container();
		progressTable.top().left().pad(0);
		progressTableCell = progressBarContainer.add(progressTable).top().left().padLeft(-UIProperties.TWO.getValue() * scaleFactor);
		fullMidLevel = new TextureAssetImage(progressBarValueAsset);
		// Fractional pixels are truncated; for example, a 99-pixel asset at scale 1.5 gives 148
		// chunks.
		totalChunks = (int) (progressBarValueAsset.getWidth() * scaleFactor);
		scaleHeight = fullMidLevel.getHeight() * scaleFactor;
		midLevelCell = progressTable.addImage(fullMidLevel).size(fullMidLevel.getWidth() * scaleFactor, scaleHeight).fill().top().left();
		// Clipping keeps the middle image inside whatever width updateProgress gives this table.
		progressTable.setClip(true);
		fullRightCurve = new TextureAssetImage(rightCurveAsset);
		rightImageCell = progressBarContainer.addImage(fullRightCurve).top().left().padLeft(-UIProperties.ONE.getValue() * scaleFactor);
		setTouchable(Touchable.disabled);

	}

	public EnemyHudProgressBar(UiAsset backgroundAsset, UiAsset progressBarValueAsset, UiAsset leftCurveAsset, UiAsset rightCurveAsset, int minimumValue, int maximumValue, int initialValue, float scaleFactor) {
		this(backgroundAsset, progressBarValueAsset, leftCurveAsset, rightCurveAsset, minimumValue, maximumValue, initialValue, null, null, scaleFactor);
	}

	public EnemyHudProgressBar(UiAsset backgroundAsset, UiAsset progressBarValueAsset, UiAsset leftCurveAsset, UiAsset rightCurveAsset, int minimumValue, int maximumValue, int initialValue, Label.LabelStyle progressBarTextLabelStyle, Label.LabelStyle nonProgressBarTextLabelStyle, float scaleFactor) {
		// The delegated constructor must build every cell before updateProgress below dereferences
		// them.
		this(backgroundAsset, progressBarValueAsset, leftCurveAsset, rightCurveAsset, progressBarTextLabelStyle, nonProgressBarTextLabelStyle, scaleFactor);
		this.minimumValue = minimumValue;
		this.maximumValue = maximumValue;
		updateProgress(initialValue);
		setTouchable(Touchable.disabled);
	}

	/**
	 * Only stores the half art; it is shown the first time updateProgress sees a value in the
	 * middle third.
	 */
	public void setHalfProgressBarAsset(UiAsset progressBarValueAsset, UiAsset leftCurveAsset, UiAsset rightCurveAsset, boolean flipLeft, boolean flipRight) {
		halfLeftCurve = new TextureAssetImage(leftCurveAsset);
		if(flipLeft) {
			halfLeftCurve.flip();
		}
		halfRightCurve = new TextureAssetImage(rightCurveAsset);
		if(flipRight) {
			halfRightCurve.flip();
		}
		halfMidLevel = new TextureAssetImage(progressBarValueAsset);
	}

	public void setEmptyProgressBarAsset(UiAsset progressBarValueAsset, UiAsset leftCurveAsset, UiAsset rightCurveAsset, boolean flipLeft, boolean flipRight) {
		emptyLeftCurve = new TextureAssetImage(leftCurveAsset);
		if(flipLeft) {
			emptyLeftCurve.flip();
		}
		emptyRightCurve = new TextureAssetImage(rightCurveAsset);
		if(flipRight) {
			emptyRightCurve.flip();
		}
		emptyMidLevel = new TextureAssetImage(progressBarValueAsset);
	}

	public void flipFullLeft(){
		fullLeftCurve.flip();
	}

	public void flipFullRight(){
		fullRightCurve.flip();
	}

	public void flipFullMid(){
		fullMidLevel.flip();
	}

	public void setLeftPadding(int leftPadding) {
	}

	public float getCurrentProgressValue() {
		return lastValue;
	}

	public void updateProgress(float value) {
		// Scales the value into strip pixels; for example, min 0, max 100, 200 chunks and value 25
		// give 50. Because value is a float, fractions survive until the final cast.
		int progress = (int) ((value - minimumValue) / (maximumValue - minimumValue) * totalChunks);
		
		if(progress > totalChunks) 
			progress= totalChunks;

		// A width of at least 1 is kept even at or below the minimum; a value that is not positive
		// hides the whole bar further down.
		if(progress<=0)
			progress =1; 
		// The thirds use integer division of the maximum. With max 100, the half art applies for
		// 33 ≤ value < 66 and the empty art below 33. A value that drops straight below the first
		// third skips the half art.
		if(!halfAssetSet && value >= maximumValue/3 && value < (maximumValue*2)/3 && halfMidLevel != null){
			leftImageCell.setWidget(halfLeftCurve);
			if(!fullRightCurve.isFlipped()) {
				leftImageCell.padLeft(UIProperties.TWO.getValue() * scaleFactor);
			}
			rightImageCell.setWidget(halfRightCurve);
			midLevelCell.setWidget(halfMidLevel);
			halfAssetSet = true;
		}
		
		if(!emptyAssetSet && value < maximumValue/3 && emptyMidLevel != null){
			leftImageCell.setWidget(emptyLeftCurve);
			if(!fullRightCurve.isFlipped()) {
				leftImageCell.padLeft(UIProperties.TWO.getValue() * scaleFactor);
			}
			rightImageCell.setWidget(emptyRightCurve);
			midLevelCell.setWidget(emptyMidLevel);
			emptyAssetSet = true;
		}
		
		if (progressBarTextCell != null) {
			progressBarTextCell.getWidget().setText(NumberFormat.getInstance().format(value));
			// Pinning the label cell to the fill width makes the clipped container cut the text at
			// the edge of the fill.
			progressBarTextCell.minWidth(progress).maxWidth(progress);
			progressBarTextContainer.invalidateHierarchy();
		}
		
		if (nonProgressBarTextCell != null) {
			nonProgressBarTextCell.getWidget().setText(NumberFormat.getInstance().format(value));
		}
		
		progressTableCell.minWidth(progress);
		progressTableCell.maxWidth(progress);
		midLevelCell.size(progress, scaleHeight);
		// The bar hides at zero or below, while the labels above still show the value.
		if(value <= 0){
			progressBarContainer.setVisible(false);
		} else {
			progressBarContainer.setVisible(true);
		}
		// Forces a relayout so the new cell widths take effect.
		progressTable.invalidateHierarchy();
		lastProgress = progress;
		lastValue = value;
	}

	public void updateProgressBy(float deltaValue) {
		updateProgress(lastValue + deltaValue);
	}

	/**
	 * Resets the range and redraws at the minimum, which becomes the new base for
	 * updateProgressBy; the half and empty flags are not cleared, so art that was already swapped
	 * stays.
	 */
	public void initialize(int minValue, int maxValue) {
		minimumValue = minValue;
		maximumValue = maxValue;
		lastValue = 0;
		updateProgress(minValue);
	}

	public void addTopPad(int top){
		progressTableCell.getLayout().padTop(top);
	}

	public void addPad(int top, int left, int bottom, int right){
		progressTableCell.pad(top, left, bottom, right);
	}

	public int getMaximumValue() {
		return maximumValue;
	}

	/**
	 * Both label copies get the same pad so they stay aligned over each other.
	 */
	public void padLabelTop(float pad) {
		if (progressBarTextCell != null) {
			progressBarTextCell.padTop(pad);
		}
		if (nonProgressBarTextCell != null) {
			nonProgressBarTextCell.padTop(pad);
		}
	}

}
