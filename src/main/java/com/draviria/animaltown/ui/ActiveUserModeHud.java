/*
 * Builds the player's top-of-screen HUD and keeps it in step with the resource counts held by
 * User. The constructor fills one inner row, left to right, with an XP widget (level, medal count,
 * progress bar), steel and fuel bars, and a gold counter. Each is an overlay image stacked over a
 * bar or label, and updateResources fills them once at the end. Later refreshes go through
 * updateResources or the single update methods. Clicks on the overlays and add buttons return
 * through click, which opens the profile popup or the market, or switches location.
 */
package com.draviria.animaltown.ui;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.BitmapFont;
import com.badlogic.gdx.scenes.scene2d.ui.Button;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.Skin;
import com.badlogic.gdx.scenes.scene2d.utils.Align;
import com.badlogic.gdx.scenes.scene2d.utils.BaseDrawable;
import com.esotericsoftware.tablelayout.Cell;
import com.draviria.acore.ui.Alignment;
import com.draviria.acore.ui.IClickListener;
import com.draviria.animaltown.Config;
import com.draviria.animaltown.GameLocation;
import com.draviria.animaltown.KiwiGame;
import com.draviria.animaltown.assets.UiAsset;
import com.draviria.animaltown.db.DbResource.Resource;
import com.draviria.animaltown.ui.common.Container;
import com.draviria.animaltown.ui.common.PopupGroup;
import com.draviria.animaltown.ui.common.UserHudProgressBar;
import com.draviria.animaltown.ui.common.WidgetId;
import com.draviria.animaltown.ui.popups.PlayerProfilePopup;
import com.draviria.animaltown.user.QuestTest;
import com.draviria.animaltown.user.User;

import java.text.NumberFormat;

/**
 * Serves as the click listener for itself and for the inner row, so every widget registered below
 * reports to click.
 */
public class ActiveUserModeHud extends Container implements IClickListener {

    /**
     * Inner row holding every widget; the cell it sits in gets the fixed HUD_BOTTOM_WIDTH.
     */
    Container hudContainer;
    private UserHudProgressBar xpProgressBar;
    private UserHudProgressBar steelProgressBar;
    private UserHudProgressBar fuelProgressBar;
    private Label levelLabel;
    private Label medalLabel;

    private Label goldLabel;

    Button goldButton;
    Button steelButton;
    Button fuelButton;

    public ActiveUserModeHud(int width, int height, Skin skin) {

        // Position comes from Config. The width, height and skin arguments are not read.
        setX(Config.HUD_BASE_X);
        setY(Config.HUD_BASE_Y);
        // Runs before initializeButtons because each add*Widget method hands getListener() to its
        // overlay container.
        setListener(this);

        hudContainer = new Container();
        hudContainer.setListener(this);
        // The call order of the add methods inside sets the left-to-right order of the widgets in
        // hudContainer.
        initializeButtons();
        add(hudContainer).width(Config.HUD_BOTTOM_WIDTH);
        invalidateHierarchy();
        setWidth(Config.HUD_BOTTOM_WIDTH);
        align(Alignment.CENTER_TOP);
    }

    private void initializeButtons() {
        addXpWidget();
        addSteelWidget();
        addFuelWidget();
        addGoldWidget();
        updateResources();
    }

    private void addGoldWidget() {
        Container goldcontainer = new Container(WidgetId.GOLD_OVERLAY);
        goldcontainer.addListener(getListener());
        goldcontainer.setBackground(UiAsset.ICON_GOLD_HUD);
        goldcontainer.pad(null);
        // Each widget builds its own BitmapFont from a .fnt file plus the matching UiAsset texture
        // region.
        BitmapFont font = new BitmapFont(Gdx.files.internal("skin/fontgold.fnt"), UiAsset.FONT_GOLD_HUD.getTextureRegion(), false);
        Label.LabelStyle style = new Label.LabelStyle(font, Color.WHITE);
        // The "1000" text is a placeholder; updateGold replaces it when updateResources runs at
        // the end of initializeButtons.
        com.esotericsoftware.tablelayout.Cell<Label> cell = goldcontainer.addLabel("1000", style);
        goldLabel = cell.getWidget();
        // text aligned left, lines centered vertically
        goldLabel.setAlignment(Align.left, Align.center);
        // Fixes a 50x25 text box offset 56 right and 20 down inside the gold icon, so the number
        // lands on the icon's text area.
        cell.expand().width(50).height(25).left().top().padLeft(56).padTop(20);

        // The negative top padding lifts the gold widget 10 units to line up with the stacked
        // widgets beside it.
        hudContainer.add(goldcontainer).padLeft(8).padTop(-10);

        hudContainer.addButton(UiAsset.BUTTON_ADD_GOLD_HUD, WidgetId.GOLD_BUTTON).padTop(-8).padLeft(-5).padRight(3);

    }

    private void addSteelWidget() {
        Container steelContainer = new Container(WidgetId.STEEL_OVERLAY);
        steelContainer.addListener(getListener());

        steelContainer.setBackground(UiAsset.ICON_STEEL_OVERLAY_HUD);

        // empty background sized like the overlay, so the progress bar sits underneath it in the stack
        Container innercontainer = new Container();
        BaseDrawable backgrounImage = new BaseDrawable();
        backgrounImage.setMinWidth(steelContainer.getPrefWidth());
        backgrounImage.setMinHeight(steelContainer.getPrefHeight());
        innercontainer.setBackground(backgrounImage);
        // Two label styles are built, one per font file, and both go to the bar. font1 is
        // reassigned afterwards, but style1 keeps the first font.
        BitmapFont font1 = new BitmapFont(Gdx.files.internal("skin/fontsteel2.fnt"), UiAsset.FONT_STEEL_PROGRESS_HUD.getTextureRegion(),
                false);
        Label.LabelStyle style1 = new Label.LabelStyle(font1, Color.WHITE);

        font1 = new BitmapFont(Gdx.files.internal("skin/fontsteel1.fnt"), UiAsset.FONT_STEEL_NONPROGRESS_HUD.getTextureRegion(), false);
        Label.LabelStyle style2 = new Label.LabelStyle(font1, Color.WHITE);
        try {
            // The bar spans 0 to the steel maximum and starts at the current count of the
            // location-specific steel resource.
            steelProgressBar = new UserHudProgressBar(UiAsset.STEEL_PROGRESSBAR_HUD_BACKGROUND, UiAsset.STEEL_PROGRESSBAR_HUD_VALUE,
                    UiAsset.STEEL_PROGRESSBAR_HUD_VALUE_CURVED_LEFT, UiAsset.STEEL_PROGRESSBAR_HUD_VALUE_CURVED_RIGHT, style1, style2, 0,
                    Resource.STEEL.getMaxLimit(), User.getResourceCount(Resource.STEEL.getLocationResource()));
        } catch (Exception e) {
            // fall back to a default range when the limit is unavailable
            steelProgressBar = new UserHudProgressBar(UiAsset.STEEL_PROGRESSBAR_HUD_BACKGROUND, UiAsset.STEEL_PROGRESSBAR_HUD_VALUE,
                    UiAsset.STEEL_PROGRESSBAR_HUD_VALUE_CURVED_LEFT, UiAsset.STEEL_PROGRESSBAR_HUD_VALUE_CURVED_RIGHT, style1, style2, 0,
                    1000, User.getResourceCount(Resource.STEEL.getLocationResource()));
        }
        // Left padding of 40 pushes the bar past the icon at the left end of the overlay.
        innercontainer.add(steelProgressBar).padLeft(40).padBottom(5);

        // In the stack, the later child draws on top, so the overlay image covers the edges of the
        // bar.
        hudContainer.stack(innercontainer, steelContainer).padLeft(10);

        // Negative left padding tucks the add button against the right side of the overlay.
        hudContainer.addButton(UiAsset.BUTTON_ADD_STEEL_HUD, WidgetId.STEEL_BUTTON).padTop(-8).padLeft(-5);

    }

    private void addFuelWidget() {
        Container fuelContainer = new Container(WidgetId.FUEL_OVERLAY);
        fuelContainer.addListener(getListener());

        fuelContainer.setBackground(UiAsset.ICON_OIL_OVERLAY_HUD);
        Container innercontainer = new Container();
        BaseDrawable backgrounImage = new BaseDrawable();
        backgrounImage.setMinWidth(fuelContainer.getPrefWidth());
        backgrounImage.setMinHeight(fuelContainer.getPrefHeight());
        innercontainer.setBackground(backgrounImage);
        BitmapFont font1 = new BitmapFont(Gdx.files.internal("skin/fontfuel2.fnt"), UiAsset.FONT_FUEL_PROGRESS_HUD.getTextureRegion(),
                false);
        Label.LabelStyle style1 = new Label.LabelStyle(font1, Color.WHITE);

        font1 = new BitmapFont(Gdx.files.internal("skin/fontfuel1.fnt"), UiAsset.FONT_FUEL_NONPROGRESS_HUD.getTextureRegion(), false);
        Label.LabelStyle style2 = new Label.LabelStyle(font1, Color.WHITE);

        try {
            fuelProgressBar = new UserHudProgressBar(UiAsset.FUEL_PROGRESSBAR_HUD_BACKGROUND, UiAsset.FUEL_PROGRESSBAR_HUD_VALUE,
                    UiAsset.FUEL_PROGRESSBAR_HUD_VALUE_CURVED_LEFT, UiAsset.FUEL_PROGRESSBAR_HUD_VALUE_CURVED_RIGHT, style1, style2, 0,
                    Resource.FUEL.getMaxLimit(), User.getResourceCount(Resource.FUEL.getLocationResource()));
        } catch (Exception e) {
            // Fuel falls back to the same 0 to 1000 range as steel whenever reading the fuel limit
            // throws.
            fuelProgressBar = new UserHudProgressBar(UiAsset.FUEL_PROGRESSBAR_HUD_BACKGROUND, UiAsset.FUEL_PROGRESSBAR_HUD_VALUE,
                    UiAsset.FUEL_PROGRESSBAR_HUD_VALUE_CURVED_LEFT, UiAsset.FUEL_PROGRESSBAR_HUD_VALUE_CURVED_RIGHT, style1, style2, 0,
                    1000, User.getResourceCount(Resource.FUEL.getLocationResource()));
        }
        // The one-unit difference from steel's padding offsets the fuel bar slightly further right
        // inside its overlay.
        innercontainer.add(fuelProgressBar).padLeft(41).padBottom(5);

        hudContainer.stack(innercontainer, fuelContainer).padLeft(10);

        hudContainer.addButton(UiAsset.BUTTON_ADD_FUEL_HUD, WidgetId.FUEL_BUTTON).padTop(-8).padLeft(-5);

    }

    private void addXpWidget() {
        Container xpContainer = new Container(WidgetId.XP_OVERLAY);
        xpContainer.addListener(getListener());

        xpContainer.setBackground(UiAsset.ICON_LEVEL_OVERLAY_HUD);
        BitmapFont levelFont = new BitmapFont(Gdx.files.internal("skin/fontlevel.fnt"), UiAsset.FONT_LEVEL_HUD.getTextureRegion(), false);
        Label.LabelStyle levelStyle = new Label.LabelStyle(levelFont, Color.WHITE);
        // "17" is placeholder text; updateXPProgressBar overwrites it with the real level.
        Cell<Label> cell = xpContainer.addLabel("17", levelStyle);
        levelLabel = cell.getWidget();
        cell.expand().width(60).height(50).left().top().padLeft(-5);
        // centered
        levelLabel.setAlignment(Align.center);

        // The XP bar runs from the current level's minimum XP to the next level's minimum. For
        // example, bounds of 500 and 1200 with 800 XP show the bar a little under half full.
        try {
            xpProgressBar = new UserHudProgressBar(UiAsset.XP_PROGRESSBAR_HUD_BACKGROUND, UiAsset.XP_PROGRESSBAR_HUD_VALUE,
                    UiAsset.XP_PROGRESSBAR_HUD_VALUE_CURVED_LEFT, UiAsset.XP_PROGRESSBAR_HUD_VALUE_CURVED_RIGHT,
                    User.currentLevelMap.get(Resource.XP).minQuantity, User.nextLevelMap.get(Resource.XP).minQuantity,
                    User.getResourceCount(Resource.XP));
        } catch (Exception e) {
            // Any exception while reading the level bounds leaves a fixed 0 to 1000 range instead.
            xpProgressBar = new UserHudProgressBar(UiAsset.XP_PROGRESSBAR_HUD_BACKGROUND, UiAsset.XP_PROGRESSBAR_HUD_VALUE,
                    UiAsset.XP_PROGRESSBAR_HUD_VALUE_CURVED_LEFT, UiAsset.XP_PROGRESSBAR_HUD_VALUE_CURVED_RIGHT, 0, 1000,
                    User.getResourceCount(Resource.XP));
        }
        // Starts a second row, so the medal label sits below the level label in the same overlay.
        xpContainer.row();

        BitmapFont medalFont = new BitmapFont(Gdx.files.internal("skin/fontmedal.fnt"), UiAsset.FONT_MEDAL_HUD.getTextureRegion(), false);
        Label.LabelStyle medalStyle = new Label.LabelStyle(medalFont, Color.WHITE);
        cell = xpContainer.addLabel("17", medalStyle);
        // right aligned
        cell.getWidget().setAlignment(Align.right);
        medalLabel = cell.getWidget();
        // Right-aligned in a 90-wide box, 46 in from the right edge, so longer medal numbers grow
        // leftwards.
        cell.expand().width(90).height(20).right().bottom().padRight(46).padBottom(5);

        Container progressBarContainer = new Container();
        // The negative top padding raises the bar 30 units to sit level with the level badge; the
        // xpContainer stacked after it draws over it.
        progressBarContainer.add(xpProgressBar).padTop(-30).padLeft(38);
        hudContainer.stack(progressBarContainer, xpContainer).padTop(2).padLeft(3);

    }

    /**
     * Uses the default locale's number format, so with an English locale 12345 becomes "12,345".
     */
    public String formatIntgerToString(int amount) {
        return NumberFormat.getInstance().format(amount);
    }

    public void updateResources() {
        updateXPProgressBar();
        updateSteelProgressBar();
        updateFuelProgressBar();
        updateGold();
    }

    private void updateGold() {
        if (goldLabel != null) {
            int goldAmount = User.getResourceCount(Resource.GOLD);
            // Above 9999 the text has at least five digits plus a separator, so it is squeezed to
            // 90% width to fit the fixed 50-wide cell. For example, 10000 gets the narrower scale
            // and 9999 keeps full size.
            if (goldAmount > 9999) {
                goldLabel.setFontScale(0.9f, 1);
            } else {
                goldLabel.setFontScale(1);
            }
            goldLabel.setText(formatIntgerToString(goldAmount));
        }
    }

    public void updateXPProgressBar() {
        // Skipped while an enemy user is active, so the HUD keeps showing the player's own values.
        // updateGold has no such check.
        if (!User.isEnemyUser() && xpProgressBar != null) {
            // Padding is reapplied on every refresh. The bar's range is left alone here;
            // reInitializeXPProgressBar changes it separately.
            xpProgressBar.setLeftPadding(7);
            xpProgressBar.updateProgress(User.getResourceCount(Resource.XP));
            // Level is converted to text by string concatenation, without the grouping used for
            // the medal count.
            levelLabel.setText("" + User.getLevel(Resource.XP));

            medalLabel.setText(formatIntgerToString(User.getResourceCount(Resource.MEDAL)));
        }
    }

    public void updateSteelProgressBar() {
        if (!User.isEnemyUser() && steelProgressBar != null) {
            // The range is reset from the current maximum limit before each update, so a changed
            // limit shows up on the next refresh. If that reset throws, the bar keeps its old
            // range and is still updated below.
            reInitializeSteelProgressBar();
            int steelCount = User.getResourceCount(Resource.STEEL.getLocationResource());
            steelProgressBar.updateProgress(steelCount);
        }
    }

    public void updateFuelProgressBar() {
        if (!User.isEnemyUser() && fuelProgressBar != null) {
            reInitializeFuelProgressBar();
            int fuelCount = User.getResourceCount(Resource.FUEL.getLocationResource());
            fuelProgressBar.updateProgress(fuelCount);
        }
    }

    public void reInitializeXPProgressBar() {
        try {
            // Public and not called within this class; callers use it when the player's level
            // bounds change.
            xpProgressBar.initialize(User.currentLevelMap.get(Resource.XP).minQuantity, User.nextLevelMap.get(Resource.XP).minQuantity);
        } catch (Exception ex) {
            ex.printStackTrace();
            Gdx.app.debug(getClass().getName(), "next level is null");
        }
    }

    public void reInitializeSteelProgressBar() {
        try {
            // Steel and fuel always start at 0; only the upper bound follows the resource's
            // maximum limit.
            steelProgressBar.initialize(0, Resource.STEEL.getMaxLimit());
        } catch (Exception ex) {
            ex.printStackTrace();
            Gdx.app.debug(getClass().getName(), "next level is null");
        }
    }

    public void reInitializeFuelProgressBar() {
        try {
            fuelProgressBar.initialize(0, Resource.FUEL.getMaxLimit());
        } catch (Exception ex) {
            ex.printStackTrace();
            Gdx.app.debug(getClass().getName(), "next level is null");

        }
    }

    @Override
    public void click(final WidgetId widgetId) {
        // The context menu slides down on every click, before the edit-mode check.
        KiwiGame.uiStage.activeContextMenu.slideDown();

        // In edit mode, clicks on the HUD do nothing beyond closing the context menu.
        if (!KiwiGame.gameStage.editMode) {
            if (KiwiGame.uiStage.rallyFlagActor != null)
                KiwiGame.uiStage.rallyFlagActor.setVisible(false);

            switch (widgetId) {
                case HUD_SWITCH_LOCATION_BUTTON:
                    KiwiGame.deviceApp.switchLocation(GameLocation.DEFAULT);
                    break;

                // In simulation mode a quest run is simulated before the profile popup opens.
                case XP_OVERLAY:
                    if (Config.SIMULATION)
                        QuestTest.simulateQuest();
                    PopupGroup.addPopUp(new PlayerProfilePopup());
                    break;
                // All three overlays and all three add buttons fall through to one shared market
                // call.
                case STEEL_OVERLAY:
                case FUEL_OVERLAY:
                case GOLD_OVERLAY:

                case STEEL_BUTTON:
                case FUEL_BUTTON:
                case GOLD_BUTTON:
                    KiwiGame.uiStage.market.openResourceView(Resource.GOLD);
                    break;

            }
        }
    }

    @Override
    public void doubleClick(WidgetId widgetId) {
    }

    @Override
    public void unfocus() {
    }

    @Override
    public void focus() {
    }

    /**
     * Maps a resource to the HUD widget id that represents it, with XP and MEDAL sharing the XP
     * id.
     */
    public static WidgetId getResourceButton(Resource res) {
        WidgetId id = null;
        switch (res) {
            case XP:
            case MEDAL:
                id = WidgetId.XP_BUTTON;
                break;
            case STEEL:
                id = WidgetId.STEEL_BUTTON;
                break;
            case FUEL:
                id = WidgetId.FUEL_BUTTON;
                break;
            case GOLD:
                id = WidgetId.GOLD_BUTTON;
                break;
            case SUPPLY:
                id = WidgetId.SUPPLY_BUTTON;
                break;
            // Returns null for any other resource, so callers must handle a missing id.
            default:
                break;
        }
        return id;
    }

}
