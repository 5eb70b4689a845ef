/*
 * Draws a horizontal HUD bar from a background, a left end cap, a fill strip clipped to a set
 * width, and a right end cap. It can also show the current value as text. When both label styles
 * are given, three layers are stacked: an unclipped label, the bar, and a clipped label whose
 * width follows the fill, so the text over the filled part takes the second style. updateProgress
 * turns a value into a fill width in pixels and resizes the fill table and the clipped text to
 * match. initialize, updateProgressBy and every constructor go through updateProgress.
 */
package com.draviria.animaltown.ui.common;

import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.esotericsoftware.tablelayout.Cell;
import com.draviria.acore.actors.TextureAssetImage;
import com.draviria.acore.ui.CustomLabel;
import com.draviria.animaltown.assets.UiAsset;

import java.text.NumberFormat;

public class UserHudProgressBar extends Container {

    private int minimumValue = 0;
    private int maximumValue = 100;
    private int totalChunks = 0;
    /**
     * Combined width of both end caps minus shadowLength; updateProgress adds the fill width to
     * this to size the clipped text.
     */
    private int leftRightImageLengthSum = 0;
    private int shadowLength = 10;
    /**
     * Subtracted from the clipped text width: 17 by default (text padding 20 minus bar padding 3).
     * setLeftPadding replaces it, and the new value applies from the next updateProgress.
     */
    private int totalLeftPadding = 0;

    /**
     * Last value passed to updateProgress, stored before any clamping, so updateProgressBy adds to
     * it even when the bar is pinned at an end.
     */
    private float lastValue = 0;
    private int lastProgress = 0;

    Container progressBarContainer;
    Container progressBarTextContainer;
    Container nonProgressBarTextContainer;

    Cell<Label> progressBarTextCell;
    Cell<Label> nonProgressBarTextCell;

    private Image leftCurve;

    private Table progressTable;
    private Cell<Table> progressTableCell;

    private Image midLevel;
    private Cell<TextureAssetImage> midLevelCell;

    private Image rightCurve;
    private Cell<TextureAssetImage> rightCurveCell;

    public UserHudProgressBar(UiAsset backgroundAsset,
                              UiAsset progressBarValueAsset,
                              UiAsset leftCurveAsset,
                              UiAsset rightCurveAsset,
                              Label.LabelStyle progressBarTextLabelStyle,
                              Label.LabelStyle nonProgressBarTextLabelStyle) {

        super(backgroundAsset);
        int textCellLeftPadding = 20;
        int progressBarLeftPadding = 3;
        totalLeftPadding = textCellLeftPadding - progressBarLeftPadding;

        top().left();
        pad(0);

        // initiate ProgressBarContainer Data structures
        progressBarContainer = new Container();
        progressBarContainer.top().left();
        progressBarContainer.padLeft(progressBarLeftPadding);

        if (progressBarTextLabelStyle != null && nonProgressBarTextLabelStyle != null) {
            // The placeholder text is replaced before construction ends, because initialize below
            // calls updateProgress(0).
            Label progressBarTextLabel = new CustomLabel("5000", progressBarTextLabelStyle);
            Label nonProgressBarTextLabel = new CustomLabel("5000", nonProgressBarTextLabelStyle);

            Container progressBarTextOuterContainer = new Container();
            Container nonProgressBarTextOuterContainer = new Container();

            progressBarTextOuterContainer.top().left();
            nonProgressBarTextOuterContainer.top().left();

            progressBarTextContainer = new Container();
            progressBarTextContainer.top().left();
            nonProgressBarTextContainer = new Container();
            nonProgressBarTextContainer.top().left();

            progressBarTextOuterContainer.add(progressBarTextContainer).left().padLeft(textCellLeftPadding).padTop(5);
            nonProgressBarTextOuterContainer.add(nonProgressBarTextContainer).left().padLeft(textCellLeftPadding).padTop(5);

            progressBarTextCell = progressBarTextContainer.add(progressBarTextLabel).padTop(10);
            // Only the top label is clipped; updateProgress sets its cell width so the text is cut
            // near the end of the fill.
            progressBarTextContainer.setClip(true);

            nonProgressBarTextCell = nonProgressBarTextContainer.add(nonProgressBarTextLabel).padTop(10);

            // The stack order puts the unclipped label at the bottom and the clipped label above
            // the bar.
            stack(nonProgressBarTextOuterContainer, progressBarContainer, progressBarTextOuterContainer);
        } else {
            stack(progressBarContainer);
        }


        // initiate leftCurve Data structures
        leftCurve = new TextureAssetImage(leftCurveAsset);

        progressBarContainer.add(leftCurve).top().left().pad(0);


        // initiate progressTable Data structures
        progressTable = new Container();
        progressTable.top().left().left().pad(0);
        // The -1 left pad here and on the right cap pulls each piece one pixel onto its neighbour.
        progressTableCell = progressBarContainer.add(progressTable).top().left().padLeft(-1);

        midLevel = new TextureAssetImage(progressBarValueAsset);

        // One progress step per pixel of the fill asset, so a value at maximumValue shows the
        // whole strip.
        totalChunks = progressBarValueAsset.getWidth(); // max Image length in Pixels
        leftRightImageLengthSum = leftCurveAsset.getWidth() + rightCurveAsset.getWidth() - shadowLength;

        midLevelCell = progressTable.add(midLevel).top().left();
        // clip the fill image to the progress table's width
        progressTable.setClip(true);

        rightCurve = new TextureAssetImage(rightCurveAsset);
        rightCurveCell = progressBarContainer.add(rightCurve).top().left().padLeft(-1);

        // Runs a first update with the range 0..100, which sets every cell width and the label
        // text; the ranged constructors then replace this range.
        initialize(0, 100);
        setTouchable(Touchable.disabled);
    }

    public UserHudProgressBar(UiAsset backgroundAsset,
                              UiAsset progressBarValueAsset,
                              UiAsset leftCurveAsset,
                              UiAsset rightCurveAsset,
                              int min,
                              int max,
                              int startValue) {
        this(backgroundAsset, progressBarValueAsset, leftCurveAsset, rightCurveAsset, (Label.LabelStyle) null, null, min, max, startValue);
    }

    public UserHudProgressBar(UiAsset backgroundAsset,
                              UiAsset progressBarValueAsset,
                              UiAsset leftCurveAsset,
                              UiAsset rightCurveAsset,
                              Label.LabelStyle progressBarTextStyleName,
                              Label.LabelStyle nonProgressBarTextStyleName,
                              int min,
                              int max,
                              int startValue) {
        // The delegated constructor has already run initialize(0, 100); only after that are the
        // real bounds stored and the start value applied.
        this(backgroundAsset, progressBarValueAsset, leftCurveAsset, rightCurveAsset, progressBarTextStyleName, nonProgressBarTextStyleName);
        this.minimumValue = min;
        this.maximumValue = max;
        updateProgress(startValue);
        setTouchable(Touchable.disabled);
    }

    public void setLeftPadding(int leftPadding) {
        totalLeftPadding = leftPadding;
    }

    public float getCurrentProgressValue() {
        return lastValue;
    }

    public void updateProgress(float value) {

        // Maps the value to a fill width using float division. Example: min 0, max 100, a fill
        // asset 200 px wide and value 50 give 50 / 100 * 200 = 100 px; value 150 gives 300, which
        // is clamped to 200.
        int progress = (int) (((value - minimumValue) / (maximumValue - minimumValue)) * totalChunks);

        if (progress > totalChunks) {
            progress = totalChunks;
        }

        // A value at or below the minimum still yields a 1 px fill, which keeps the cell width
        // positive.
        if (progress <= 0) {
            progress = 1;
        }

        // The clipped text width follows the fill. Example: caps 10 px each and shadow 10 give a
        // sum of 10; with padding 17 and a 100 px fill, the text is 10 + 100 - 17 = 93 px wide.
        int width = leftRightImageLengthSum + progress - totalLeftPadding;
        if (width <= 0) {
            width = 1;
        }
        if (progressBarTextCell != null) {
            progressBarTextCell.getWidget().setText(NumberFormat.getInstance().format(value));
            progressBarTextCell.minWidth(width).maxWidth(width);
            // Cell size changes apply only after a new layout pass, hence the invalidation here
            // and on the fill table below.
            progressBarTextContainer.invalidateHierarchy();
        }
        if (nonProgressBarTextCell != null) {
            nonProgressBarTextCell.getWidget().setText(NumberFormat.getInstance().format(value));
        }

        progressTableCell.minWidth(progress);
        progressTableCell.maxWidth(progress);

        // The fill image always keeps the full asset width; the clipping table, narrowed to
        // progress, hides the rest.
        midLevelCell.width(totalChunks);

        // This checks value, not progress: a zero or negative value hides the bar and the clipped
        // text, while the unclipped label still shows the number.
        if (value <= 0) {
            progressBarContainer.setVisible(false);
            if (progressBarTextContainer != null) {
                progressBarTextContainer.setVisible(false);
            }
        } else {
            progressBarContainer.setVisible(true);
            if (progressBarTextContainer != null) {
                progressBarTextContainer.setVisible(true);
            }
        }

        progressTable.invalidateHierarchy();
        lastProgress = progress;
        lastValue = value;
    }

    public void updateProgressBy(float deltaValue) {
        updateProgress(lastValue + deltaValue);
    }

    /**
     * Sets new bounds and redraws the bar at minValue, which also becomes the value
     * updateProgressBy adds to.
     */
    public void initialize(int minValue, int maxValue) {
        this.minimumValue = minValue;
        this.maximumValue = maxValue;
        lastValue = 0;
        updateProgress(minValue);
    }

    public void addTopPad(int top) {
        // Pads the layout that owns the fill cell, not the fill cell itself as addPad does.
        progressTableCell.getLayout().padTop(top);
    }

    public void addPad(int top, int left, int bottom, int right) {
        progressTableCell.pad(top, left, bottom, right);
    }

    public int getMaximumValue() {
        return this.maximumValue;
    }
}
