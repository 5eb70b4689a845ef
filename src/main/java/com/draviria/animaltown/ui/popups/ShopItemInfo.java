/*
 * Builds a popup that describes one asset at a given level. It shows the asset's upper-case name,
 * a "LEVEL n" subtitle, an image for that level and a description. Stat rows for health, storage
 * capacity and production rate each compare the current level with the next one and draw a
 * progress bar scaled to the value at the maximum level. The static row, bar and image builders
 * are public, so other code can reuse them. A stat that is missing or not positive leaves an empty
 * row.
 */
package com.draviria.animaltown.ui.popups;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.utils.Align;
import com.draviria.acore.actors.TextureAssetImage;
import com.draviria.acore.assets.GameAssetManager;
import com.draviria.acore.ui.CustomLabel;
import com.draviria.acore.ui.IClickListener;
import com.draviria.animaltown.KiwiGame;
import com.draviria.animaltown.LabelStyleName;
import com.draviria.animaltown.assets.UiAsset;
import com.draviria.animaltown.db.Asset;
import com.draviria.animaltown.db.support.AssetHelper;
import com.draviria.animaltown.ui.CustomSkin;
import com.draviria.animaltown.ui.UIProperties;
import com.draviria.animaltown.ui.common.Container;
import com.draviria.animaltown.ui.common.CustomProgressBar;
import com.draviria.animaltown.ui.common.PopUp;
import com.draviria.animaltown.ui.common.VerticalContainer;
import com.draviria.animaltown.ui.common.WidgetId;
import com.draviria.animaltown.util.Utility;

public class ShopItemInfo extends PopUp implements IClickListener {
    /**
     * Loaded from the asset id in the constructor; initialize dereferences it, so the id must
     * resolve.
     */
    private Asset asset;
    private int currentLevel;

    private static UiAsset getBgAsset() {
        return UiAsset.get("ui/shop_iteminfo/bg.png", 0, 0, 728, 410, false);
    }

    /**
     * This and the three image getters below supply the row background and the bar base and fill
     * images used by getStatsRow and getRowProgressBar.
     */
    public static UiAsset getBgRowAsset() {
        return UiAsset.get("ui/shop_iteminfo/bgshopunitrow.png", 0, 0, 375, 29, false);
    }

    public static UiAsset getBgProgressBarAsset() {
        return UiAsset.get("ui/shop_iteminfo/bgshopunitbarbase.png", 0, 0, 105, 12, false);
    }

    public static UiAsset getProgressBarLowerFillAsset() {
        return UiAsset.get("ui/shop_iteminfo/bgshopunitbarfill.png", 0, 0, 1, 8, false);
    }

    public static UiAsset getProgressBarUpperFillAsset() {
        return UiAsset.get("ui/shop_iteminfo/bgshopunitbarfill2.png", 0, 0, 5, 8, false);
    }

    /** returns the image of an animated defensive unit at the given level **/
    public static GameAssetManager.TextureAsset getAnimatedDefensiveUnitImage(final Asset asset, final int level) {
        // The path is built from category id, asset id and level, e.g. category "defense", id
        // "tower" and level 2 give "defense/tower/tower-l2.png".
        return GameAssetManager.TextureAsset.get(asset.getAssetCategory().id + "/" + asset.id + "/" + asset.id + "-l" + level + ".png", false);
    }

    /** returns an image of the current building **/
    public static GameAssetManager.TextureAsset getTextureAssetBuilding(final Asset asset, final int level) {
        // Animated defensive units use their per-level image. Other assets use the last state's
        // tiled image for the level.
        GameAssetManager.TextureAsset unitImage = null;


        if (asset.isDefense() && asset.hasAnimations()) {
            unitImage = getAnimatedDefensiveUnitImage(asset, level);
        }
        else {
            unitImage = asset.getLastState().getTiledAsset(level);
            // When that tiled file does not exist, the asset's market image is used instead.
            if (!GameAssetManager.TextureAsset.exists(unitImage.getFileName())) {
                unitImage = asset.getMarketTextureAsset();
            }
        }
        return unitImage;
    }

    /**
     * Asset and level must be set before initialize, which reads both to build title, image and
     * stats.
     */
    public ShopItemInfo(final String assetId, final int level) {
        super(getBgAsset(), WidgetId.SHOP_ITEM_INFO);

        this.asset = AssetHelper.getAsset(assetId);
        this.currentLevel = level;
        initialize();
    }

    /** returns the row's progress bar **/
    public static CustomProgressBar getRowProgressBar(final int maximumValue, final int currentLevelValue, final int nextLevelVaue) {
        // The bar spans 0 to maximumValue and gets the current and next values. The lower fill
        // image is passed for two of the fill slots.
        CustomProgressBar customProgressBar = new CustomProgressBar(getBgProgressBarAsset(),
                                                                    getProgressBarLowerFillAsset(),
                                                                    getProgressBarUpperFillAsset(),
                                                                    getProgressBarLowerFillAsset(),
                                                                    0, maximumValue,
                                                                    currentLevelValue,
                                                                    nextLevelVaue,
                                                                    (int) UIProperties.ONE.getValue(), 0);
        return customProgressBar;
    }
    
    /** returns the top row container **/
    public static Container getTopRow() {
        // A header row whose captions sit over the value columns of the stats rows. The empty
        // label and empty container only take up the name and bar columns.
        Container statsRow = new Container();
        statsRow.add(new CustomLabel("", KiwiGame.getSkin().getHybrea14LabelStyle(CustomSkin.FontColor.CUSTOMBLUE))).width(UIProperties.SIXTY.getValue()).left().padLeft(UIProperties.TWENTY.getValue()).top();
        Container progressBarContainer = new Container();
        statsRow.add(progressBarContainer).width(UIProperties.ONE_HUNDRED_AND_FOURTY.getValue()).left().padLeft(UIProperties.TWO.getValue());
        Label.LabelStyle textStyle = KiwiGame.getSkin().getHybrea11LabelStyle(CustomSkin.FontColor.CUSTOMBLUEDARK);
        Label currentLevelText = new CustomLabel("CURRENT", textStyle);
        currentLevelText.setAlignment(Align.right, Align.top);
        statsRow.add(currentLevelText).width(UIProperties.SIXTY_SIX.getValue()).padRight(UIProperties.TWELVE.getValue()).padBottom(UIProperties.FOUR.getValue());
        Label nextLevelText = new CustomLabel("NEXT", textStyle);
        nextLevelText.setAlignment(Align.right);
        statsRow.add(nextLevelText).width(UIProperties.SEVENTY.getValue()).padBottom(UIProperties.FOUR.getValue());
        return statsRow;
    }

    /** returns stats row container **/
    public static Container getStatsRow(UiAsset uiAsset, String name, int value, int nextLevelValue, int maximumLevelValue) {
        Container statsRow;
        // A value of zero or less gives an empty container, so a property read with default -1
        // because it is missing adds no visible row.
        if(value <= 0) {
            statsRow = new Container();
        } else {
            if(uiAsset != null) {
                // A background is optional: the storage row passes one, while health and
                // production pass null.
                statsRow = new Container(uiAsset);
            } else {
                statsRow = new Container();
            }
            Label leftLabel = new CustomLabel(name, KiwiGame.getSkin().getHybrea14LabelStyle(CustomSkin.FontColor.CUSTOMBLUE));
            leftLabel .setAlignment(Align.left);
            leftLabel .setWrap(true);
            statsRow.add(leftLabel).width(UIProperties.ONE_HUNDRED.getValue()).left().padLeft(UIProperties.FOUR.getValue()).top().padTop(UIProperties.TWO.getValue()).padBottom(UIProperties.EIGHT.getValue());
            Container progressBarContainer = new Container();
            // The bar is added only for a positive maximum. Otherwise the bar column stays empty
            // but keeps its width.
            if(maximumLevelValue > 0) {
                progressBarContainer.add(getRowProgressBar(maximumLevelValue, value, nextLevelValue)).expand().left();
            }
            statsRow.add(progressBarContainer).width(UIProperties.ONE_HUNDRED_AND_EIGHT.getValue()).left();
            Label currentLevelText = new CustomLabel(""+value, KiwiGame.getSkin().getHybrea14LabelStyle(CustomSkin.FontColor.CUSTOMBLUELIGHT));
            if(value <= 0) {
                currentLevelText.setText("NA");
            }
            currentLevelText.setAlignment(Align.right);
            statsRow.add(currentLevelText).width(UIProperties.EIGHTY.getValue()).padRight(UIProperties.TEN.getValue());
            Label nextLevelText = new CustomLabel(""+nextLevelValue, KiwiGame.getSkin().getHybrea14LabelStyle(CustomSkin.FontColor.CUSTOMBLUELIGHT));
            // A next-level value of zero or less is shown as "NA" instead of the number.
            if(nextLevelValue <= 0) {
                nextLevelText.setText("NA");
            }
            nextLevelText.setAlignment(Align.right);
            statsRow.add(nextLevelText).width(UIProperties.SIXTY_SIX.getValue()).padRight(UIProperties.FOUR.getValue()).padLeft(UIProperties.SIX.getValue());
        }
        return statsRow;
    }

    @Override
    protected void pushRequiredTextureAssets() {
    }

    private void initialize() {
        // The title is the upper-cased asset name and the subtitle is "LEVEL " plus currentLevel,
        // e.g. "LEVEL 3".
        initTitleSubTitleAndCloseButton(Utility.toUpperCase(asset.name), LabelStyleName.RESEARCH_DETAIL_POPUP_TITLE.getName(), "LEVEL " + currentLevel, LabelStyleName.RESEARCH_DETAIL_POPUP_SUBTITLE.getName());
        titleLabel.drawShadow(Color.WHITE);
        subTitleLabel.drawShadow(Color.WHITE);

        Container bottomContainer = new Container();

            Container imageContainer = new Container();
            GameAssetManager.TextureAsset textureAsset = ShopItemInfo.getTextureAssetBuilding(asset, currentLevel);
            TextureAssetImage unitMarketImage = new TextureAssetImage(textureAsset);
            imageContainer.addImage(unitMarketImage, 0.0f, 0.0f).size(241.0f, 186.0f).left().padLeft(UIProperties.TEN.getValue()).padBottom(UIProperties.TWENTY_SIX.getValue());
            bottomContainer.add(imageContainer).width(UIProperties.TWO_HUNDRED_FOURTY.getValue());

            // The maximum level comes from the asset's last state. The bars scale to the stat at
            // this level.
            int maximumLevel = asset.getLastState().getMaxLevel();
            int nextLevel = currentLevel + 1;

            // The next level is clamped, e.g. at maximum 5 with current level 5, next becomes 5,
            // so "current" and "next" show the same values.
            if(nextLevel > maximumLevel){
                nextLevel = maximumLevel;
            }

            VerticalContainer detailContainer = new VerticalContainer();
            detailContainer.add(getTopRow());

            // Health is read at the current, next and maximum levels to fill one stats row.
            int currentAssetHealth = asset.getHealth(currentLevel);
            int nextAssetHealth = asset.getHealth(nextLevel);
            int maxAssetHealth = asset.getHealth(maximumLevel);
            detailContainer.add(getStatsRow(null, "Health", currentAssetHealth, nextAssetHealth, maxAssetHealth)).top();

            // The default -1 marks a missing capacity, which getStatsRow then renders as an empty
            // row.
            int currentAssetStorageCapacity = asset.getLastState().getIntProperty("capacity", -1, currentLevel);
            int nextAssetStorageCapacity = asset.getLastState().getIntProperty("capacity", -1, nextLevel);
            int maxAssetStorageCapacity = asset.getLastState().getIntProperty("capacity", -1, maximumLevel);
            detailContainer.add(getStatsRow(getBgRowAsset(), "Storage Capacity", currentAssetStorageCapacity, nextAssetStorageCapacity, maxAssetStorageCapacity)).top();

            // The float rate is truncated to an int, e.g. 12.7 per hour is shown as 12.
            int currentAssetProductionRate = (int)asset.getLastState().getFloatProperty("productionrate", -1, currentLevel);
            int nextAssetProductionRate = (int)asset.getLastState().getFloatProperty("productionrate", -1, nextLevel);
            int maxAssetProductionRate = (int)asset.getLastState().getFloatProperty("productionrate", -1, maximumLevel);
            detailContainer.add(getStatsRow(null, "Production Rate (/hr)", currentAssetProductionRate, nextAssetProductionRate, maxAssetProductionRate)).top();

            String descriptionText = asset.description;
            Label descriptionTextLabel = new CustomLabel(descriptionText, KiwiGame.getSkin().getHybrea14LabelStyle(CustomSkin.FontColor.CUSTOMBLUELIGHT));
            descriptionTextLabel.setWrap(true);
            descriptionTextLabel.setTouchable(Touchable.disabled);
            // The description is pinned bottom-left, and the bottom padding keeps it clear of the
            // popup's lower edge. Touch is disabled so the label does not take input.
            descriptionTextLabel.setAlignment(Align.bottom, Align.left);
            detailContainer.add(descriptionTextLabel).expand().fill().top().padBottom(UIProperties.EIGHTY.getValue()).padLeft(UIProperties.TWELVE.getValue()).padRight(UIProperties.TEN.getValue());

        bottomContainer.add(detailContainer).expand().fill().padLeft(UIProperties.THIRTY.getValue());
        add(bottomContainer).expand().fill().padLeft(UIProperties.FOURTY.getValue()).padRight(UIProperties.TWENTY_SIX.getValue()).padTop(UIProperties.SIX.getValue()).padBottom(UIProperties.TWENTY_SIX.getValue());
    }
}
