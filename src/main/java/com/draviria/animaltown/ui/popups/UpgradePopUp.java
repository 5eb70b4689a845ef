/*
 * Shows an upgrade dialog for one upgradable actor: a stats table comparing its current level with
 * the next, the time and steel/fuel cost of the upgrade, and a START button. The constructor
 * snapshots the actor's level and asset and then calls initialize, which builds the whole layout
 * once. getStatsRow builds each stat row, and getStartButtonContainer builds the button from the
 * same upgrade state and cost map. When START is clicked, click either starts the upgrade through
 * the actor or sends the player to a speed-up popup for the busy helper.
 */
package com.draviria.animaltown.ui.popups;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.TextButton;
import com.badlogic.gdx.scenes.scene2d.utils.Align;
import com.esotericsoftware.tablelayout.Cell;
import com.draviria.acore.actors.TextureAssetImage;
import com.draviria.acore.ui.CustomDisablingTextButton;
import com.draviria.acore.ui.CustomLabel;
import com.draviria.acore.ui.IClickListener;
import com.draviria.animaltown.KiwiGame;
import com.draviria.animaltown.LabelStyleName;
import com.draviria.animaltown.TextButtonStyleName;
import com.draviria.animaltown.actors.HelperActor;
import com.draviria.animaltown.actors.MyPlaceableActor;
import com.draviria.animaltown.actors.UpgradableActor;
import com.draviria.animaltown.assets.UiAsset;
import com.draviria.animaltown.db.Asset;
import com.draviria.animaltown.db.AssetState;
import com.draviria.animaltown.db.DbResource;
import com.draviria.animaltown.ui.CustomSkin;
import com.draviria.animaltown.ui.common.Container;
import com.draviria.animaltown.ui.common.PopUp;
import com.draviria.animaltown.ui.common.VerticalContainer;
import com.draviria.animaltown.ui.common.WidgetId;
import com.draviria.animaltown.util.Utility;

import java.text.NumberFormat;
import java.util.HashMap;

public class UpgradePopUp extends PopUp implements IClickListener {

    // Toggled per stats row so that every other row gets a background
    private static boolean bSetRowBackground = false;
    /**
     * Starts true and is cleared in initialize when the next level would pass the max level, when
     * dependencies are unmet, or in the fallback branch; its final value decides whether START is
     * disabled.
     */
    private boolean canUpgrade = true;
    /**
     * Read once in the constructor; the popup's content does not follow later level changes of the
     * actor.
     */
    private int currentLevel;
    private Asset asset;
    private UpgradableActor actor;

    private static UiAsset getBgAsset() {
        return UiAsset.get("ui/upgrade/bg.png", 0, 0, 731, 410, false);
    }

    public UpgradePopUp(UpgradableActor actor) {
        super(getBgAsset(), WidgetId.UPGRADE_POPUP);
        currentLevel = actor.getLevel();
        asset = actor.userAsset.getAsset();
        // Resetting the shared static flag before initialize makes the first stats row of every
        // popup get a background, whatever parity an earlier popup left behind.
        bSetRowBackground = true;
        this.actor = actor;
        initialize();
    }

    /**
     * Builds one row of four fixed-width cells (label 70, bar 140, current 76, next 60), so rows
     * from different stats line up as columns; each call flips bSetRowBackground.
     */
    private static Container getStatsRow(UiAsset bgUiAsset, String leftText, int currentProgress, int nextLevel, int maxProgress) {
        Container statsRow;
        if(bSetRowBackground) {
            statsRow = new Container(bgUiAsset);
            bSetRowBackground = false;
        } else {
            statsRow = new Container();
            bSetRowBackground = true;
        }

        Label leftLabel = new CustomLabel(leftText, KiwiGame.getSkin().getHybrea14LabelStyle(CustomSkin.FontColor.CUSTOMBLUE));
        leftLabel.setAlignment(Align.left);
        leftLabel.setWrap(true);
        statsRow.add(leftLabel).width(70).left().padLeft(0).top().padTop(2).padBottom(4);

        Container progressBarContainer = new Container();
        // Capacity rows pass -1 here, so the container stays empty, but its 140-wide cell still
        // reserves the space and keeps the value columns aligned.
        if(maxProgress > 0) {
            progressBarContainer.add(ResearchDetailPopup.getRowProgressBar(maxProgress, currentProgress, nextLevel)).expand().left();
        }
        statsRow.add(progressBarContainer).width(140).left().padLeft(2);

        Label currentLevelText = new CustomLabel(currentProgress + "", KiwiGame.getSkin().getHybrea14LabelStyle(CustomSkin.FontColor.CUSTOMBLUELIGHT));
        // Zero or negative values, such as the -1 defaults of missing properties, are shown as NA
        // rather than as a number.
        if(currentProgress <= 0) {
            currentLevelText.setText("NA");
        }
        currentLevelText.setAlignment(Align.right);
        statsRow.add(currentLevelText).width(76).padRight(10);

        Label nextLevelText = new CustomLabel(nextLevel + "", KiwiGame.getSkin().getHybrea14LabelStyle(CustomSkin.FontColor.CUSTOMBLUELIGHT));
        if(nextLevel <= 0) {
            nextLevelText.setText("NA");
        }
        nextLevelText.setAlignment(Align.right);
        statsRow.add(nextLevelText).width(60).padLeft(10);
        return statsRow;
    }

    private void initialize() {
        clear();
        setListener(this);

        int maxLevel = asset.getLastState().getMaxLevel();
        // Example: maxLevel 5 and currentLevel 5 give nextLevel 6, clamped to 5 with canUpgrade
        // false, so every row shows the same value in both columns and no cost row is built.
        int nextLevel = currentLevel + 1;
        if(nextLevel > maxLevel) {
            nextLevel = maxLevel;
            canUpgrade = false;
        }

        String title = Utility.toUpperCase(asset.name);
        String subTitle = "LEVEL " + currentLevel;

        initTitleSubTitleAndCloseButton(title, LabelStyleName.RESEARCH_DETAIL_POPUP_TITLE.getName(), subTitle,
                LabelStyleName.RESEARCH_DETAIL_POPUP_SUBTITLE.getName(), UiAsset.CLOSE_BUTTON_BLUE, UiAsset.CLOSE_BUTTON_BLUE_H, 6, 13, 30);
        titleLabel.drawShadow(Color.WHITE);
        subTitleLabel.drawShadow(Color.WHITE);

        Container bottomContainer = new Container();
        // The preview image is the building at nextLevel, which is the current level itself once
        // max level is reached.
        TextureAssetImage unitMarketImage = new TextureAssetImage(ShopItemInfo.getTextureAssetBuilding(asset, nextLevel));
        Container imageContainer  = new Container();
        imageContainer.addImage(unitMarketImage, 0, 0).size(240, 186).left().padBottom(15);
        bottomContainer.add(imageContainer).size(240, 186);

        VerticalContainer detailContainer = new VerticalContainer();
        VerticalContainer itemStatusContainer = new VerticalContainer();

        itemStatusContainer.add(ShopItemInfo.getTopRow());

        int currentHealth = asset.getHealth(currentLevel);
        int nextHealth = asset.getHealth(nextLevel);
        int maxLevelHealth = asset.getHealth(maxLevel);
        // A stat row is added only when the value at max level is positive, so stats the asset
        // does not use are left out; the same rule holds for DPS, speed, range and production rate
        // below.
        if(maxLevelHealth > 0 ) {
            itemStatusContainer.add(getStatsRow(ShopItemInfo.getBgRowAsset(), "Health", currentHealth, nextHealth, maxLevelHealth)).height(23).top();
        }
        int currentDPS = asset.getDPS(currentLevel);
        int nextDPS = asset.getDPS(nextLevel);
        int maxDPS = asset.getDPS(maxLevel);
        if(maxDPS > 0 ) {
            itemStatusContainer.add(getStatsRow(ShopItemInfo.getBgRowAsset(), "DPS", currentDPS, nextDPS, maxDPS)).height(23).top();
        }

        int currentSpeed = asset.getWalkSpeed(currentLevel);
        int nextSpeed = asset.getWalkSpeed(nextLevel);
        int maxSpeed = asset.getWalkSpeed(maxLevel);
        if(maxSpeed > 0 ) {
            itemStatusContainer.add(getStatsRow(ShopItemInfo.getBgRowAsset(), "Speed", currentSpeed, nextSpeed, maxSpeed)).height(23).top();
        }

        int currentRange = asset.getRange(currentLevel);
        int nextRange = asset.getRange(nextLevel);
        int maxRange = asset.getRange(maxLevel);
        if(maxRange > 0) {
            itemStatusContainer.add(getStatsRow(ShopItemInfo.getBgRowAsset(), "Range", currentRange, nextRange, maxRange)).height(23).top();
        }

        // Capacity has no max-level lookup; its row appears when the next-level value is positive
        // and is drawn without a progress bar.
        int currentSupply = asset.getLastState().getIntProperty("capacity", -1, currentLevel);
        int nextSupply = asset.getLastState().getIntProperty("capacity", -1, nextLevel);
        if(nextSupply > 0) {
            // Because && binds tighter than ||, this reads as (storage building whose id is not
            // "supplies") or resource-generating; those get the label "Capacity", all others
            // "Supply".
            if(asset.isStorageBuilding() && !asset.id.equalsIgnoreCase("supplies") || asset.isResourceGenerating())
                itemStatusContainer.add(getStatsRow(ShopItemInfo.getBgRowAsset(), "Capacity", currentSupply, nextSupply, -1)).height(23).top();
            else
                itemStatusContainer.add(getStatsRow(ShopItemInfo.getBgRowAsset(), "Supply", currentSupply, nextSupply, -1)).height(23).top();
        }

        // The cast truncates, so a rate of 12.7 shows as 12; a missing property yields -1, which
        // hides the row.
        int currentProductionRate = (int)asset.getLastState().getFloatProperty("productionrate", -1f, currentLevel);
        int nextProductionRate = (int)asset.getLastState().getFloatProperty("productionrate", -1f, nextLevel);
        int maxProductionRate = (int)asset.getLastState().getFloatProperty("productionrate", -1f, maxLevel);
        if(maxProductionRate > 0) {
            // Unlike the other rows this one has no fixed height, so its height follows the
            // wrapped two-line label.
            itemStatusContainer.add(getStatsRow(ShopItemInfo.getBgRowAsset(), "Production Rate (/hr)", currentProductionRate, nextProductionRate, maxProductionRate)).top();
        }

        // An empty expanding filler takes the spare height, keeping the stat rows packed at the
        // top of the 170-high area.
        itemStatusContainer.add(new Container()).expand().top();
        detailContainer.add(itemStatusContainer).height(170);

        // Three outcomes: costs and time when upgradable with dependencies met, a lock with
        // dependency text when dependencies are unmet, otherwise an empty placeholder.
        if(canUpgrade && canUpgrade(currentLevel)) {
            AssetState state = actor.getUpgradeState();
            long researchTime = state.getLongProperty("activitytime", 0L, currentLevel);
            HashMap<DbResource.Resource, Integer> costMap = state.getAssetStateCost(currentLevel);
            int steelCost = 0;
            // A resource missing from the cost map counts as a cost of 0.
            if(costMap.containsKey(DbResource.Resource.STEEL)) steelCost = costMap.get(DbResource.Resource.STEEL);
            int fuelCost = 0;
            if(costMap.containsKey(DbResource.Resource.FUEL)) fuelCost = costMap.get(DbResource.Resource.FUEL);
            // The stored activity time is multiplied by 1000 before being turned into display
            // text.
            String stringTime = Utility.getTimeTextFromDuration(researchTime * 1000L);

            Container inventoryDetailContainer = new Container();
            inventoryDetailContainer.add(ResearchDetailPopup.getIconText(UiAsset.POPUP_TIME_ICON, stringTime,CustomSkin.FontColor.TIMERBLUE)).expand().left().padLeft(6);
            inventoryDetailContainer.add(ResearchDetailPopup.getIconText(UiAsset.POPUP_STEEL_ICON, NumberFormat.getInstance().format(steelCost), CustomSkin.FontColor.WHITE)).expand().left();
            inventoryDetailContainer.add(ResearchDetailPopup.getIconText(UiAsset.POPUP_FUEL_ICON, NumberFormat.getInstance().format(fuelCost), CustomSkin.FontColor.OILORANGE)).expand().left();

            detailContainer.add(inventoryDetailContainer).fillX().height(46).top().padTop(15).padLeft(15);
        } else if(!canUpgrade(currentLevel)){
            canUpgrade = false;
            Container lockContainer = new Container();
            lockContainer.addImage(ResearchDetailPopup.getLockImage());
            Cell<Label> lockTextCell = lockContainer.addLabel(Utility.toUpperCase(actor.getUpgradeState().getDependenciesText(currentLevel)), KiwiGame.getSkin().getStyle(LabelStyleName.HYBREA_18)).expand().fill().left().padLeft(10);
            lockTextCell.getWidget().setWrap(true);
            lockTextCell.getWidget().setAlignment(Align.left);
            detailContainer.add(lockContainer).padBottom(0).padLeft(14).height(46).expand().fill().top().padTop(15);
        }  else {
            canUpgrade = false;
            detailContainer.add(new Container()).height(46).top().padTop(15);
        }

        detailContainer.add(getStartButtonContainer(!canUpgrade)).expand().top().right().padRight(0).padTop(14);

        bottomContainer.add(detailContainer).expand().fill().padLeft(22);
        add(bottomContainer).expand().fill().padLeft(40).padRight(26).padTop(6).padBottom(26);
    }

    /**
     * Looks up the cost map again from the upgrade state at the current level, independent of the
     * cost row built in initialize.
     */
    private Container getStartButtonContainer(boolean disabled) {
        Container buttonContainer = new Container();
        AssetState state = actor.getUpgradeState();
        HashMap<DbResource.Resource, Integer> costMap = state.getAssetStateCost(currentLevel);
        int steelCost = 0;
        if(costMap.containsKey(DbResource.Resource.STEEL)) steelCost = costMap.get(DbResource.Resource.STEEL);
        int fuelCost = 0;
        if(costMap.containsKey(DbResource.Resource.FUEL)) fuelCost = costMap.get(DbResource.Resource.FUEL);

        // The container only gets this popup as its listener when the button is meant to be
        // enabled.
        if(!disabled) {
            buttonContainer.setListener(this);
        }

        // If either cost exceeds its resource's max limit, the long "UPGRADE RESOURCE STORAGE"
        // button is used instead and is always disabled, whatever the argument says.
        if (steelCost <= DbResource.Resource.STEEL.getMaxLimit() && fuelCost <= DbResource.Resource.FUEL.getMaxLimit()){
            CustomDisablingTextButton textButton = buttonContainer.addTextButton(UiAsset.BUTTON_BLUE, UiAsset.BUTTON_BLUE_H, WidgetId.BUTTON_START, "START", KiwiGame.getSkin().get(TextButtonStyleName.HYBREA_24.getName(), TextButton.TextButtonStyle.class)).getWidget();
            textButton.setDisabled(disabled);
        } else {
            CustomDisablingTextButton textButton = buttonContainer.addTextButton(UiAsset.BUTTON_BLUE_LONG, UiAsset.BUTTON_BLUE_LONG_H, WidgetId.BUTTON_START, "UPGRADE RESOURCE STORAGE", KiwiGame.getSkin().get(TextButtonStyleName.HYBREA_24.getName(), TextButton.TextButtonStyle.class)).getWidget();
            textButton.setDisabled(true);
        }
        return buttonContainer;
    }

    @Override
    public void click(WidgetId widgetId) {
        // The superclass handles the click before the START case runs.
        super.click(widgetId);
        switch (widgetId) {
            case BUTTON_START: {
                // With a free helper the upgrade is attempted and the popup is stashed only when
                // upgrade returns true; otherwise it stays open. With no free helper, the speed-up
                // popup of the actor with the lowest upgrade cost opens instead, and nothing
                // happens if there is none.
                if(HelperActor.isHelperActorFree()) {
                    if(actor.upgrade()) {
                        stash();
                    }
                } else {
                    MyPlaceableActor actorWithMinSpeedupCost = HelperActor.getActorWithLowestUpgradeCost();
                    if(actorWithMinSpeedupCost != null) {
                        actorWithMinSpeedupCost.showSpeedUpPopup();
                    }
                }
            }
            break;
        }
    }

    /**
     * Checks whether the upgrade state's dependencies for the given level are met; initialize
     * always passes the current level.
     */
    private boolean canUpgrade(int level) {
        return actor.getUpgradeState().dependenciesMet(level);
    }

    /**
     * Empty: the popup pushes no textures beyond those its widgets load.
     */
    @Override
    protected void pushRequiredTextureAssets() {
    }
}
