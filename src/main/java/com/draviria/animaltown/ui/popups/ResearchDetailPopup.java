/*
 * Builds the detail popup for researching one unit at a research center. The constructor reads the
 * unit's current, next and maximum levels from its user asset and sets the canResearch and
 * onGoingResearch flags. Both layout paths read those flags: units get a table of stat rows, and
 * powerups get a current/next description pair. Both paths finish in addLowerContainer, which adds
 * the cost or lock line, the start button or live progress panel, and attaches the whole tree to
 * the popup. While research runs, the popup registers as a state listener on the actor being
 * researched, and act refreshes the timer, bar and speed-up cost every frame. Clicks start
 * research and rebuild the layout after clear(), speed research up, or go back to the research
 * building popup.
 */
package com.draviria.animaltown.ui.popups;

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
import com.draviria.animaltown.actors.IStateTransitionListener;
import com.draviria.animaltown.actors.MyPlaceableActor;
import com.draviria.animaltown.actors.ResearchCenter;
import com.draviria.animaltown.actors.UpgradableActor;
import com.draviria.animaltown.assets.UiAsset;
import com.draviria.animaltown.db.Asset;
import com.draviria.animaltown.db.AssetState;
import com.draviria.animaltown.db.DbResource;
import com.draviria.animaltown.ui.CustomSkin;
import com.draviria.animaltown.ui.UIProperties;
import com.draviria.animaltown.ui.common.Container;
import com.draviria.animaltown.ui.common.CustomProgressBar;
import com.draviria.animaltown.ui.common.PopUp;
import com.draviria.animaltown.ui.common.PopupGroup;
import com.draviria.animaltown.ui.common.ProgressBar;
import com.draviria.animaltown.ui.common.UiText;
import com.draviria.animaltown.ui.common.VerticalContainer;
import com.draviria.animaltown.ui.common.WidgetId;
import com.draviria.animaltown.user.UserAsset;
import com.draviria.animaltown.util.Utility;

import java.text.NumberFormat;
import java.util.HashMap;

/**
 * Popup that both handles its own widget clicks and receives state-transition callbacks from the
 * actor under research, so it can close itself when research finishes.
 */
public class ResearchDetailPopup extends PopUp implements IClickListener, IStateTransitionListener {
    /**
     * Holds either the start button or the ongoing-research panel, chosen in addLowerContainer
     * from the flags set in the constructor or in click.
     */
    private Container buttonContainer;

    /**
     * Created only in getOnGoingResearchContainer; act updates it every frame while
     * onGoingResearch is true.
     */
    private ProgressBar researchProgressBar;

    /**
     * Remaining-time text and gold speed-up cost; like the bar, they exist only after the
     * ongoing-research panel has been built.
     */
    private Label researchProgressBarLabel;
    private Label speedUpLabel;

    /**
     * All three start at -1 and are overwritten in the constructor; nextLevel -1 from the user
     * asset means no further level.
     */
    int currentLevel = -1;
    int maxLevel = -1;
    int nextLevel = -1;
    /**
     * canResearch means a next level exists within the maximum; whether the research center's own
     * level is high enough is checked separately by canResearch(int).
     */
    boolean canResearch = false;
    boolean onGoingResearch = false;
    ResearchCenter researchCenter;
    Asset unit;
    UpgradableActor currentActor;
    UserAsset userAsset;
    /**
     * Actor the research center is currently researching, which may be a different unit; it stays
     * null when nothing is running.
     */
    private MyPlaceableActor underResearchActor;

    /**
     * Resolves the meta actor for the unit first, because the levels, costs and speed-up price all
     * come from that actor's user asset.
     */
    public ResearchDetailPopup(ResearchCenter researchCenter, Asset unit) {
        super(getBgAsset(), WidgetId.RESEARCH_DETAIL_POPUP);
        this.researchCenter = researchCenter;
        this.unit = unit;
        currentActor = ResearchCenter.getMetaActorForResearch(unit);
        userAsset = currentActor.userAsset;
        currentLevel = userAsset.getLevel();
        maxLevel = userAsset.getMaxLevel();
        nextLevel = userAsset.getNextLevel();
        String levelString = "LEVEL ";
        // Collapses the three levels when no upgrade remains. With current 5, max 5 and next -1,
        // all three become 5, so every stat row shows the same value in both columns. With current
        // 3, max 5 and next 4, they stay as they are and canResearch is set.
        if (nextLevel == -1 || nextLevel > maxLevel) {
            levelString += currentLevel;
            nextLevel = maxLevel = currentLevel;

        } else {
            levelString += nextLevel;
            canResearch = true;
        }
        // The research center researches one actor at a time, so this popup is in ongoing mode
        // only if that actor's asset id matches this unit's id.
        underResearchActor = researchCenter.getMetaActorUnderResearch();
        if (underResearchActor != null && underResearchActor.userAsset.getAsset().id == unit.id)
            onGoingResearch = true;
        // The separator is placed at fixed popup coordinates and only for unit layouts; powerups
        // use a different arrangement.
        if (!unit.isPowerup()) {
            TextureAssetImage verticalLine = new TextureAssetImage(getVerticalSepratorAsset());
            verticalLine.setX(680);
            verticalLine.setY(222);
            addActor(verticalLine);
        }
        // Chooses between the powerup layout and the stat table; both call addTitle and
        // addLowerContainer, so the flags must already be set here.
        if(unit.isPowerup())
            initilizeResearchPowerupUnitDetails();
        else
            initilizeResearchUnitDetails();
    }


    private static UiAsset getBgAsset() {
        return UiAsset.get("ui/research_info/bg.png", 0, 0, 800, 480, false);
    }

    private static UiAsset getListBgAsset() {
        return UiAsset.get("ui/research_info/bgresearchlistbg.png", 0, 0, 431, 21, false);
    }

    private static UiAsset getVerticalSepratorAsset() {
        return UiAsset.get("ui/research_info/iconvertsep.png", 0, 0, 2, 151, false);
    }

    public static UiAsset getRowProgressBarBG() {
        return UiAsset.get("ui/research_info/bgresearchmeterbase.png", 0, 0, 133, 12, false);
    }

    private static UiAsset getOnGoingResearchBG() {
        return UiAsset.get("ui/research_info/bgprogress.png", 0, 0, 191, 57, false);
    }

    private static UiAsset getResearchProgressBarBG() {
        return UiAsset.get("ui/research_info/iconprogressbase.png", 0, 0, 168, 16, false);
    }

    private static UiAsset getBlueBoxBG() {
        return UiAsset.get("ui/research_info/bgbluebox.png", 0, 0, 437, 95, false);
    }

    private static UiAsset getResearchProgressBarFill() {
        return UiAsset.get("ui/research_info/iconprogressfill.png", 0, 0, 1, 12, false);
    }

    public static UiAsset getLockImage() {
        return UiAsset.get("ui/research_info/iconlock.png", 0, 0, 26, 35, false);
    }

    /**
     * Builds the per-stat bar from the current, next and maximum values; fill textures are
     * borrowed from ShopItemInfo.
     */
    public static CustomProgressBar getRowProgressBar(int maximumValue, int currentLevelValue, int nextLevelVaue) {
        return new CustomProgressBar(getRowProgressBarBG(), ShopItemInfo.getProgressBarLowerFillAsset(), ShopItemInfo.getProgressBarUpperFillAsset(), ShopItemInfo.getProgressBarLowerFillAsset(), 0, maximumValue, currentLevelValue, nextLevelVaue, 0, 0);
    }

    /**
     * Column header row; the widths 332 and 82 line up CURRENT and NEXT over the value labels
     * added by getStatsRow.
     */
    private Container getTopRow() {
        Container statsRow = new Container();
        Label.LabelStyle textStyle = skin.getHybrea11LabelStyle(CustomSkin.FontColor.CUSTOMBLUEDARK);
        Label currentLevelText = new CustomLabel("CURRENT", textStyle);
        currentLevelText.setAlignment(Align.right, Align.top);
        statsRow.add(currentLevelText).width(332).padRight(7).padTop(0).padBottom(4);

        Label nextLevelText = new CustomLabel("NEXT", textStyle);
        nextLevelText.setAlignment(Align.right);
        statsRow.add(nextLevelText).width(82).padRight(0).padTop(0).padBottom(4);
        return statsRow;
    }

    /**
     * Builds one stat row: a name, a bar scaled to the maximum level's value, then the current and
     * next values. The background asset alternates between rows, and its presence also decides the
     * name's left padding (0 with a background, 9 without).
     */
    public static Container getStatsRow(UiAsset bgUiAsset, String leftText, int currentProgress, int nextLevel, int maxProgress) {
        Container statsRow;
        if (bgUiAsset != null) {
            statsRow = new Container(bgUiAsset);
        } else {
            statsRow = new Container();
        }

        Label leftLabel = new CustomLabel(leftText, KiwiGame.getSkin().get(LabelStyleName.HYBREA_18.getName(), Label.LabelStyle.class));
        leftLabel.setColor(KiwiGame.getSkin().getColor(CustomSkin.FontColor.CUSTOMBLUE));
        if (bgUiAsset != null)
            statsRow.add(leftLabel).width(116).left().padLeft(0).top();
        else
            statsRow.add(leftLabel).width(116).left().padLeft(9).top();

        Container progressBarContainer = new Container();
        // The bar is skipped when maxProgress is 0 or less; the supply row passes -1 for this
        // reason. An empty container still takes the 140-pixel column so the value labels stay
        // aligned.
        if (maxProgress > 0)
            progressBarContainer.add(getRowProgressBar(maxProgress, currentProgress, nextLevel)).expand().left();
        statsRow.add(progressBarContainer).width(140).left().padLeft(2);

        Label currentLevelText = new CustomLabel(currentProgress + "", KiwiGame.getSkin().get(LabelStyleName.HYBREA_18.getName(), Label.LabelStyle.class));
        currentLevelText.setColor(KiwiGame.getSkin().getColor(CustomSkin.FontColor.CUSTOMBLUELIGHT));
        // A value of 0 or below is shown as "NA" rather than a number. For example, a unit whose
        // range at its current level is 0 shows NA under CURRENT.
        if (currentProgress <= 0)
            currentLevelText.setText("NA");
        currentLevelText.setAlignment(Align.right);
        statsRow.add(currentLevelText).width(66).padRight(6);

        Label nextLevelText = new CustomLabel(nextLevel + "", KiwiGame.getSkin().get(LabelStyleName.HYBREA_18.getName(), Label.LabelStyle.class));
        nextLevelText.setColor(KiwiGame.getSkin().getColor(CustomSkin.FontColor.CUSTOMBLUELIGHT));
        if (nextLevel <= 0)
            nextLevelText.setText("NA");
        nextLevelText.setAlignment(Align.right);
        statsRow.add(nextLevelText).width(82);
        return statsRow;
    }

    /**
     * Icon followed by a coloured label; used for the time, steel and fuel cost line.
     */
    public static Container getIconText(UiAsset icon, String text, CustomSkin.FontColor color) {
        Container iconTextContainer = new Container();
        iconTextContainer.addImage(icon);
        Label textLabel = new CustomLabel(text, KiwiGame.getSkin().getStyle(LabelStyleName.HYBREA_21));
        textLabel.setColor(KiwiGame.getSkin().getColor(color));
        iconTextContainer.add(textLabel).padLeft(UIProperties.THREE.getValue()).padBottom(UIProperties.TWO.getValue());
        return iconTextContainer;
    }

    /**
     * While research is running, only the close button is shown. Otherwise a back button also
     * appears, which leads to the research building popup through click.
     */
    private void addTitle() {
        if (onGoingResearch) {
            initTitleAndCloseButton("RESEARCH " + Utility.toUpperCase(unit.name.trim()), titleLabelStyle, this, UiAsset.CLOSE_BUTTON_BLUE, UiAsset.CLOSE_BUTTON_BLUE_H, UIProperties.EIGHTEEN.getValue(), UIProperties.FIFTEEN.getValue(), UIProperties.TWELVE.getValue());
        } else {
            initTitleAndCloseAndBackButton("RESEARCH " + Utility.toUpperCase(unit.name.trim()), titleLabelStyle, this, UiAsset.CLOSE_BUTTON_BLUE, UiAsset.CLOSE_BUTTON_BLUE_H, UiAsset.BACK_BUTTON_BLUE, UiAsset.BACK_BUTTON_BLUE, UIProperties.TWELVE.getValue(), UIProperties.TWELVE.getValue(), UIProperties.TWELVE.getValue(), UIProperties.EIGHT.getValue(), UIProperties.TWENTY.getValue());
        }
    }

    /**
     * Stat-table layout for non-powerup units. Each stat is read at the current, next and maximum
     * levels, and the maximum value sets the bar's range.
     */
    protected void initilizeResearchUnitDetails() {
        addTitle();

        Container detailContainer = new Container();
        detailContainer.setListener(this);

        TextureAssetImage image = UnitTrainingInfo.getUnitTextureIcon(unit.id, currentLevel);
        detailContainer.addImage(image).center().left().padTop(14).padLeft((float) 45).padBottom(80);

        VerticalContainer statsContainer = new VerticalContainer();
        statsContainer.defaults().expandX().left().top();
        statsContainer.add(getTopRow());
        // When no upgrade remains, all three levels are equal after the constructor, so these
        // three calls return the same value.
        int currentLevelHealth = unit.getHealth(currentLevel);
        int nextLevelHealth = unit.getHealth(nextLevel);
        int maxLevelHealth = unit.getHealth(maxLevel);
        Container statsHealthRow = getStatsRow(getListBgAsset(), "Health", currentLevelHealth, nextLevelHealth, maxLevelHealth);
        statsContainer.add(statsHealthRow);
        int currentLevelDPS = unit.getDPS(currentLevel);
        int nextLevelDPS = unit.getDPS(nextLevel);
        int maxLevelDPS = unit.getDPS(maxLevel);
        Container statsDPSRow = getStatsRow(null, "DPS", currentLevelDPS, nextLevelDPS, maxLevelDPS);
        statsContainer.add(statsDPSRow);
        int currentLevelSpeed = unit.getWalkSpeed(currentLevel);
        int nextLevelSpeed = unit.getWalkSpeed(nextLevel);
        int maxLevelSpeed = unit.getWalkSpeed(maxLevel);
        Container statsSpeedRow = getStatsRow(getListBgAsset(), "Speed", currentLevelSpeed, nextLevelSpeed, maxLevelSpeed);
        statsContainer.add(statsSpeedRow);
        int currentLevelRange = unit.getRange(currentLevel);
        int nextLevelRange = unit.getRange(nextLevel);
        int maxLevelRange = unit.getRange(maxLevel);
        Container statsRangeRow = getStatsRow(null, "Range", currentLevelRange, nextLevelRange, maxLevelRange);
        statsContainer.add(statsRangeRow);
        // Supply is level-independent here, so it fills both columns, and -1 as maximum suppresses
        // the bar.
        int supply = unit.getIntProperty("supply");
        Container statsBuildTimeRow = getStatsRow(getListBgAsset(), "Supply", supply, supply, -1);
        statsContainer.add(statsBuildTimeRow);
        addLowerContainer(statsContainer, detailContainer);
    }

    /**
     * Adds the bottom part of the stats column and the button area, then adds the whole detail
     * tree to this popup. The bottom part is a cost line when research is possible, a lock message
     * when the center's level is too low, or an empty filler when the unit is already at its
     * maximum level.
     */
    private void addLowerContainer(VerticalContainer statsContainer,Container detailContainer){
        VerticalContainer rightContainer = new VerticalContainer();
        rightContainer.setListener(this);
        // Both checks are needed: the flag covers the unit having a next level, and
        // canResearch(currentLevel) covers the research center's level.
        if (canResearch && canResearch(currentLevel)) {
            AssetState state;
            // If the asset is already in an upgrade state, its own costs are used; otherwise they
            // come from the actor's upgrade state. Both are read at currentLevel.
            if (userAsset.getState().isUpgradeState()) {
                state = userAsset.getState();
            } else {
                state = currentActor.getUpgradeState();
            }
            // The activity time defaults to 0 when absent and is multiplied by 1000 before
            // formatting, the same scaling act applies to the elapsed-time values.
            long researchTime = state.getLongProperty("activitytime", 0L, currentLevel);
            HashMap<DbResource.Resource, Integer> costMap = state.getAssetStateCost(currentLevel);
            int steelCost = 0;
            // A resource missing from the cost map displays as 0 instead of failing on unboxing a
            // null.
            if (costMap.containsKey(DbResource.Resource.STEEL)) {
                steelCost = costMap.get(DbResource.Resource.STEEL);
            }
            int fuelCost = 0;
            if (costMap.containsKey(DbResource.Resource.FUEL)) {
                fuelCost = costMap.get(DbResource.Resource.FUEL);
            }
            String stringTime = Utility.getTimeTextFromDuration(1000 * researchTime);
            // Add the resource details: time, steel and fuel.
            Container inventoryDetailContainer = new Container();
            // add the time
            inventoryDetailContainer.add(getIconText(UiAsset.POPUP_TIME_ICON, stringTime, CustomSkin.FontColor.TIMERBLUE)).expand().bottom().left();
            //Add the steel
            inventoryDetailContainer.add(getIconText(UiAsset.POPUP_STEEL_ICON, (NumberFormat.getInstance().format(steelCost)), CustomSkin.FontColor.WHITE)).expand().bottom().left();
            // NumberFormat.getInstance uses the default locale's grouping, so for example 12500
            // may appear as 12,500.
            inventoryDetailContainer.add(getIconText(UiAsset.POPUP_FUEL_ICON, (NumberFormat.getInstance().format(fuelCost)), CustomSkin.FontColor.OILORANGE)).expand().bottom().left();
            statsContainer.add(inventoryDetailContainer).expand().fill().bottom().padBottom(UIProperties.TWELVE.getValue()).padLeft(UIProperties.TWENTY_FIVE.getValue());
        } else if(!canResearch(currentLevel)){
            Container lockContainer = new Container();
            lockContainer.addImage(getLockImage());
            lockContainer.addLabel("This requires a level " + currentLevel + " Research Center.", KiwiGame.getSkin().getStyle(LabelStyleName.HYBREA_18)).expand().left().padLeft(14);
            statsContainer.add(lockContainer).expand().left().bottom().padBottom(UIProperties.TWELVE.getValue()).padLeft(UIProperties.FOUR.getValue());
        } else {
            statsContainer.add(new Container()).expand().bottom();
        }
        // The two branches differ only in top padding, which lines up with the different title bar
        // from addTitle.
        if (onGoingResearch) {
            rightContainer.add(statsContainer).height(295).expandX().left().top().padTop(UIProperties.TWENTY_EIGHT.getValue()).padLeft(22);
        } else {
            rightContainer.add(statsContainer).height(295).expandX().left().top().padTop(26).padLeft(22);
        }
        // The button area follows the same flags: the progress panel while researching, an enabled
        // start button when both checks pass, and otherwise a disabled one.
        if (onGoingResearch) {
            buttonContainer = getOnGoingResearchContainer();
        } else {
            if (canResearch && canResearch(currentLevel))
                buttonContainer = getStartButtonContainer(false);
            else
                buttonContainer = getStartButtonContainer(true);
        }
        rightContainer.add(buttonContainer).expand().top().right().padRight(56).padTop(10);
        detailContainer.add(rightContainer).expand().fill().padLeft(6);
        add(detailContainer).expand().fill();
    }

    /**
     * Powerup layout: a single icon and two wrapped descriptions. The icon is always taken at
     * level 1.
     */
    private void initilizeResearchPowerupUnitDetails() {
        addTitle();

        Container detailContainer = new Container();
        detailContainer.setListener(this);

        Container imageContainer = new Container();
        imageContainer.addImage(UnitTrainingInfo.getUnitTextureIcon(unit.id,1)).expand().top().padTop(20);
        detailContainer.add(imageContainer).width(262).center().left().padTop(14).padLeft((float) 45).padBottom(80);

        VerticalContainer textAndCostContainer = new VerticalContainer();

        VerticalContainer currentTextContainer = new VerticalContainer();
        Label currentLabel = new CustomLabel("CURRENT", KiwiGame.getSkin().getStyle(LabelStyleName.HYBREA_18));
        currentLabel.setColor(KiwiGame.getSkin().getColor(CustomSkin.FontColor.CUSTOMBLUEDARK));
        currentTextContainer.add(currentLabel).expandX().left();

        String descriptionCurrentLevelText = UnitTrainingInfo.getUpdatedDescriptionString(unit, currentLevel);
        Label descriptionCurrentLevelTextLabel = new CustomLabel(descriptionCurrentLevelText, KiwiGame.getSkin().get(LabelStyleName.HYBREA_18.getName(), Label.LabelStyle.class));
        descriptionCurrentLevelTextLabel.setColor(KiwiGame.getSkin().getColor(CustomSkin.FontColor.CUSTOMBLUELIGHT));
        descriptionCurrentLevelTextLabel.setWrap(true);
        currentTextContainer.add(descriptionCurrentLevelTextLabel).width(420).expand().top().left().padTop(-4).padLeft(8);

        VerticalContainer nextLevelContainer = new VerticalContainer(getBlueBoxBG());
        // The next description uses currentLevel + 1 directly, not nextLevel, so it is requested
        // even when the powerup is already at its maximum level.
        String descriptionNextLevelText = UnitTrainingInfo.getUpdatedDescriptionString(unit, currentLevel + 1);
        Label nextLabel = new CustomLabel("NEXT", KiwiGame.getSkin().getStyle(LabelStyleName.HYBREA_18));
        nextLabel.setColor(KiwiGame.getSkin().getColor(CustomSkin.FontColor.CUSTOMBLUEDARK));
        nextLevelContainer.add(nextLabel).expandX().left().padLeft(4);

        Label descriptionNextLevelTextLabel = new CustomLabel(descriptionNextLevelText, KiwiGame.getSkin().get(LabelStyleName.HYBREA_18.getName(), Label.LabelStyle.class));
        descriptionNextLevelTextLabel.setColor(KiwiGame.getSkin().getColor(CustomSkin.FontColor.CUSTOMBLUELIGHT));
        descriptionNextLevelTextLabel.setWrap(true);
        nextLevelContainer.add(descriptionNextLevelTextLabel).width(420).expand().top().left().padTop(-4).padLeft(12);

        // Fixed 105-pixel heights keep the current and next blocks the same size regardless of
        // description length.
        textAndCostContainer.add(currentTextContainer).height(105).expand().fill().top().left().padLeft(-6);
        textAndCostContainer.add(nextLevelContainer).height(105).expand().fill().top().left().padLeft(-10);
        addLowerContainer(textAndCostContainer, detailContainer);
    }

    /**
     * A disabled button gets no click listener and is also marked disabled, so START does nothing
     * there.
     */
    private Container getStartButtonContainer(boolean disabled) {
        Container buttonContainer = new Container();
        if (!disabled)
            buttonContainer.setListener(this);
        CustomDisablingTextButton textButton = buttonContainer.addTextButton(UiAsset.BUTTON_BLUE, UiAsset.BUTTON_BLUE_H, WidgetId.BUTTON_START, "START",
                KiwiGame.getSkin().get(TextButtonStyleName.HYBREA_24.getName(), TextButton.TextButtonStyle.class)).getWidget();
        if (disabled)
            textButton.setDisabled(true);
        return buttonContainer;
    }

    /**
     * Registers this popup as a state listener so afterStateTransition runs when research
     * completes. It then builds the remaining-time label, the progress bar and the INSTANT button
     * with its gold cost.
     */
    private Container getOnGoingResearchContainer() {
        underResearchActor.addStateListener(this);
        Container buttonContainer = new Container();

        buttonContainer.setListener(this);
        long elapsedTimeInSec = underResearchActor.getElapsedTime();
        long totalResearchTime = underResearchActor.getCurrentStateTransitionDuration();
        // For example, a total of 600 seconds with 150 elapsed shows 450 seconds remaining, and
        // the bar starts at 150 of 600.
        long timeRemaining = totalResearchTime - elapsedTimeInSec;

        VerticalContainer progressBarContainer = new VerticalContainer(getOnGoingResearchBG());
        researchProgressBarLabel = (Label) progressBarContainer.addLabel(Utility.getTimeTextFromDuration(1000 * timeRemaining), KiwiGame.getSkin().get(LabelStyleName.HYBREA_21.getName(), Label.LabelStyle.class)).expandX().getWidget();
        researchProgressBarLabel.setColor(KiwiGame.getSkin().getColor(CustomSkin.FontColor.TIMERBLUE));

        researchProgressBar = new ProgressBar(getResearchProgressBarBG(), getResearchProgressBarFill(), getResearchProgressBarFill(), getResearchProgressBarFill()
                , 0, (int) totalResearchTime, (int) (elapsedTimeInSec), 1, 0);
        progressBarContainer.add(researchProgressBar).expand().top();
        buttonContainer.add(progressBarContainer).expand().fill().padRight(30);
        Cell<CustomDisablingTextButton> instantButtonCell = buttonContainer.addTextButton(UiAsset.BUTTON_BLUE, UiAsset.BUTTON_BLUE_H, UiAsset.BUTTON_BLUE, WidgetId.BUTTON_INSTANT, "INSTANT",
                KiwiGame.getSkin().get(TextButtonStyleName.HYBREA_18.getName(), TextButton.TextButtonStyle.class));
        // The label is shifted right and left-aligned so the gold cost overlay added below does
        // not cover it.
        instantButtonCell.getWidget().getLabelCell().padLeft(20);
        instantButtonCell.getWidget().getLabel().setAlignment(Align.left);
        Container iconTextContainer = new Container();
        iconTextContainer.setListener(this);
        iconTextContainer.addImage(UiAsset.POPUP_GOLD_ICON);
        // The speed-up price is computed from elapsed time, and act recalculates it each frame so
        // it tracks the countdown.
        int speedUpCost = underResearchActor.userAsset.getSpeedCost(elapsedTimeInSec);
        speedUpLabel = (Label) iconTextContainer.addLabel("" + speedUpCost, KiwiGame.getSkin().getStyle(LabelStyleName.HYBREA_18)).padLeft(1).getWidget();
        // Costs of four or more digits are narrowed to 90 percent width so they fit on the button.
        if (speedUpCost > 999) {
            speedUpLabel.setFontScale(0.9f, 1f);
        }
        speedUpLabel.setColor(KiwiGame.getSkin().getColor(CustomSkin.FontColor.GOLDYELLOW));
        // The icon and cost are added as a child actor of the button, positioned by padding,
        // rather than as a table cell.
        instantButtonCell.getWidget().addActor(iconTextContainer.left().padLeft(98).padBottom(60));
        return buttonContainer;
    }

    @Override
    protected void pushRequiredTextureAssets() {

    }

    /**
     * Reuses an existing research building popup if one is registered; otherwise it creates one
     * for this center's assets.
     */
    private void showResearchCenterPopUp() {
        PopUp prev = PopupGroup.findPopUp(WidgetId.RESEARCH_BUILDING_POPUP);
        if (prev == null) {
            PopupGroup.addPopUp(new ResearchBuildingPopUp(researchCenter, researchCenter.getAssets()));
        } else {
            prev.activate();
        }
    }

    /**
     * The superclass handles clicks first, then the start, instant and back buttons are handled
     * here.
     */
    @Override
    public void click(WidgetId widgetId) {
        super.click(widgetId);
        switch (widgetId) {

            case BUTTON_START:
                // Only one research can run at a time; a second start shows a message instead.
                if (!researchCenter.isUnderResearch()) {
                    if (canResearch(currentLevel)) {
                        researchCenter.startResearch(unit.id);
                        // The layout is rebuilt only if the center now reports an actor under
                        // research. If the start did not take effect, the popup stays as it was.
                        underResearchActor = researchCenter.getMetaActorUnderResearch();
                        if (underResearchActor != null) {
                            onGoingResearch = true;
                            // Clearing first removes the old layout, so rebuilding does not stack
                            // a second copy of the widgets.
                            clear();
                            if (unit.isPowerup())
                                initilizeResearchPowerupUnitDetails();
                            else
                                initilizeResearchUnitDetails();
                        }
                    } else {
                        // Reached when the center's level is below the unit's current level, the
                        // same condition that shows the lock line.
                        PopupGroup.addPopUp(new GenericCharacterMessagePopup(UiText.ABANDON_TASK_TEXT.getText(), "Upgrade research center to next level to unlock this research", WidgetId.UPGRADE_RESEARCH_CENTER_TO_UNLOCK_UNITS_BUTTON));
                    }
                } else {
                    PopupGroup.addPopUp(new GenericCharacterMessagePopup(UiText.ABANDON_TASK_TEXT.getText(), "A research is already in progress", WidgetId.RESEARCH_ALREADY_IN_PROCESS_BUTTON));
                }
                break;

            case BUTTON_INSTANT:
                // If speeding up finishes the research, the center has no actor under research and
                // the popup returns to the building list. Otherwise the INSTANT button is
                // unchecked so it can be pressed again.
                researchCenter.speedUpResearch();
                if (researchCenter.getMetaActorUnderResearch() == null) {
                    stash();
                    showResearchCenterPopUp();
                } else {
                    ((TextButton) widgetId.getActor()).setChecked(false);
                }
                break;
            // Back closes this popup and shows the research building popup, creating it if it is
            // not already registered.
            case BACK_BUTTON:
                stash();
                showResearchCenterPopUp();
                break;
        }
    }

    /**
     * Detaches from the research actor only when the ongoing flag is still set, then performs the
     * normal close.
     */
    @Override
    public void stash() {
        if (onGoingResearch)
            underResearchActor.removeListener(this);
        super.stash();
    }

    /**
     * True when the center's level is at least the given level. For example, center level 3 with
     * level 3 gives true, and with level 4 gives false.
     */
    public boolean canResearch(int actorLevel) {
        return researchCenter.getLevel() >= actorLevel;
    }

    /**
     * Runs every frame. While research is ongoing it recomputes remaining time and speed-up cost
     * from the actor, so the widgets from getOnGoingResearchContainer must exist whenever the flag
     * is true.
     */
    @Override
    public void act(float delta) {
        super.act(delta);
        if (onGoingResearch) {
            long elapsedTimeInSec = underResearchActor.getElapsedTime();
            long totalResearchTime = underResearchActor.getCurrentStateTransitionDuration();
            long timeRemaining = totalResearchTime - elapsedTimeInSec;
            researchProgressBar.updateProgress(elapsedTimeInSec);
            researchProgressBarLabel.setText(Utility.getTimeTextFromDuration(1000 * timeRemaining));
            String speedUpCost = String.valueOf((underResearchActor.userAsset.getSpeedCost(elapsedTimeInSec)));
            speedUpLabel.setText(speedUpCost);
        }
    }

    /**
     * Called when the researched actor changes state. Clearing the flag first stops act from
     * updating widgets, then the popup closes and the research building popup is shown.
     */
    @Override
    public void afterStateTransition(AssetState prevState, MyPlaceableActor actor) {
        onGoingResearch = false;
        stash();
        showResearchCenterPopUp();
    }
}
