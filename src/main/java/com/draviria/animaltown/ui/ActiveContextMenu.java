/*
 * Shows a bottom-anchored menu of action buttons for the tapped building or unit, and turns those
 * buttons into popups and game actions. Every possible button is created once in
 * initializeButtons. Each time the menu is shown, all button cells are ignored and deactivated,
 * then only the ids the actor lists are restored. setActiveContextMenuActiveActor is the entry
 * point: it swaps the tinted, focused selection, then either slides the menu in (showContextMenu)
 * or rebuilds it with a down-and-up bounce (hideShowContextMenu). click dispatches on the button
 * id, and most branches end in slideDown, which clears the selection.
 */
package com.draviria.animaltown.ui;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.NinePatch;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.scenes.scene2d.ui.Button;
import com.badlogic.gdx.scenes.scene2d.ui.Skin;
import com.badlogic.gdx.scenes.scene2d.ui.TextButton;
import com.esotericsoftware.tablelayout.Cell;
import com.draviria.acore.EventLogger;
import com.draviria.acore.actors.TextureAssetImage;
import com.draviria.acore.ui.Alignment;
import com.draviria.acore.ui.CustomDisablingTextButton;
import com.draviria.acore.ui.CustomLabel;
import com.draviria.acore.ui.Direction;
import com.draviria.acore.ui.IClickListener;
import com.draviria.animaltown.Config;
import com.draviria.animaltown.KiwiGame;
import com.draviria.animaltown.LabelStyleName;
import com.draviria.animaltown.actors.AllianceHQ;
import com.draviria.animaltown.actors.DebrisActor;
import com.draviria.animaltown.actors.DraggableActor;
import com.draviria.animaltown.actors.HelperActor;
import com.draviria.animaltown.actors.MyPlaceableActor;
import com.draviria.animaltown.actors.ResearchCenter;
import com.draviria.animaltown.actors.ResourceGeneratingActor;
import com.draviria.animaltown.actors.UnitGenerator;
import com.draviria.animaltown.actors.UpgradableActor;
import com.draviria.animaltown.assets.UiAsset;
import com.draviria.animaltown.combat.actors.AttackingCombatActor;
import com.draviria.animaltown.combat.actors.DefensiveStaticCombatActor;
import com.draviria.animaltown.sound.SoundList;
import com.draviria.animaltown.ui.common.Container;
import com.draviria.animaltown.ui.common.PopUp;
import com.draviria.animaltown.ui.common.PopupGroup;
import com.draviria.animaltown.ui.common.UiText;
import com.draviria.animaltown.ui.common.WidgetId;
import com.draviria.animaltown.ui.popups.AllianceHQMenu;
import com.draviria.animaltown.ui.popups.AllianceInfoPopup;
import com.draviria.animaltown.ui.popups.AllianceWall;
import com.draviria.animaltown.ui.popups.AttackedLogPopUp;
import com.draviria.animaltown.ui.popups.RequestUnitPopup;
import com.draviria.animaltown.ui.popups.ResearchBuildingPopUp;
import com.draviria.animaltown.ui.popups.ResearchDetailPopup;
import com.draviria.animaltown.ui.popups.SellUnitPopup;
import com.draviria.animaltown.ui.popups.ShopItemInfo;
import com.draviria.animaltown.ui.popups.SpeedupUpgradePopup;
import com.draviria.animaltown.ui.popups.UnitTrainingInfo;
import com.draviria.animaltown.ui.popups.UnitTrainingMenu;
import com.draviria.animaltown.ui.popups.UpgradePopUp;
import com.draviria.animaltown.user.User;
import com.draviria.animaltown.user.UserAlliance;

import java.util.ArrayList;
import java.util.List;

public class ActiveContextMenu extends HidingContainer implements IClickListener {
    /**
     * Tint for the selected actor, with channels scaled from 0–255 to 0–1 (47/255 ≈ 0.18, 180/255
     * ≈ 0.71, 255/255 = 1) and alpha 0.65. selectNewActor applies it and deselectPreviousActor
     * resets it to white.
     */
    private static final Color SELECTION_COLOR = new Color(47f / 255f, 180f / 255f, 255f / 255f, 0.65f);

    /**
     * The actor whose buttons are shown; it is set only by selectNewActor and cleared to null by
     * deselectPreviousActor, so after slideDown it is null.
     */
    public MyPlaceableActor currentActor;
    /**
     * The button ids last returned by the selected actor, that is, the subset that getContextMenu
     * restores.
     */
    List<WidgetId> contextMenuButtons;
    /**
     * Every id registered in initializeButtons; ignoreAllButtons walks this list, so each id here
     * must have a Button cell in buttonContainer.
     */
    List<WidgetId> allContextMenuButtons;
    Skin skin;
    Container buttonContainer;
    CustomLabel buildingNameLabel;
    /**
     * Kept so its text can be rewritten with the current speed-up cost by getContextMenu and draw.
     */
    private TextButton speedUpButton;
    /**
     * Badge on the chat button, shown when a chat message is pending and hidden again when chat is
     * opened.
     */
    private TextureAssetImage chatStatusImage;
    
    /**
     * initializeButtons ends by deactivating and hiding the menu, so the menu starts out hidden
     * even though hidden is first set to false here.
     */
    public ActiveContextMenu(int width, int height, Skin skin) {
        hidden = false;
        setDirection(Direction.DOWN);
        locationX = 0;
        locationY = 0;
        this.skin = skin;
        setListener(this);
        initializeButtons(width);
        align(Alignment.CENTER_BOTTOM);
    }
    
    /**
     * Visibility and touchability are always changed together, so a shown button can be pressed
     * and a hidden one cannot.
     */
    public void activate(Button button) {
        button.setVisible(true);
        button.setTouchable(Touchable.enabled);
    }
    
    public void deactivate(Button button) {
        button.setVisible(false);
        button.setTouchable(Touchable.disabled);
    }

    /**
     * Builds the two-row layout: the building name in a shadowed container on top, the button row
     * below. Each button is created once here; afterwards only the ignore flag of its cell and its
     * visibility change.
     */
    private void initializeButtons(int width) {
        allContextMenuButtons = new ArrayList<WidgetId>();

        buildingNameLabel = new CustomLabel("", KiwiGame.getSkin().getStyle(LabelStyleName.HYBREA_21));
        UiAsset shadowAsset = UiAsset.get("ui/submenu_name_shadow.png", false);
        // The same FOURTEEN value is used for all four borders, so the corners keep their size
        // while the middle stretches around the label.
        final NinePatch patch = shadowAsset.getNinePatch((int) UIProperties.FOURTEEN.getValue(),
                (int) UIProperties.FOURTEEN.getValue(), (int) UIProperties.FOURTEEN.getValue(), (int) UIProperties.FOURTEEN.getValue());
        final Container lableContainer = new Container();
        lableContainer.setBackground(patch);
        lableContainer.add(buildingNameLabel).expand().top().padLeft(UIProperties.TWENTY.getValue()).padRight(UIProperties.TWENTY.getValue());
        
        // The negative bottom padding pulls the button row up under the name plate by THIRTY_TWO,
        // and the negative left padding shifts the plate slightly left.
        add(lableContainer).expand().fill().padBottom(-UIProperties.THIRTY_TWO.getValue()).padLeft(-UIProperties.SIX.getValue());
        row();
        
        buttonContainer = new Container();
        buttonContainer.setListener(this);

        // These defaults are set after the label cell, so they apply to cells added to this table
        // later, namely the button container.
        defaults().padLeft(UIProperties.FOUR.getValue()).padRight(UIProperties.FOUR.getValue()).padBottom(UIProperties.FIVE.getValue()).center();

        TextButton.TextButtonStyle textButtonStyle = KiwiGame.getSkin().getHybrea11TextButtonStyle(CustomSkin.FontColor.CUSTOMBLUE);
        TextButton.TextButtonStyle oilButtonStyle = KiwiGame.getSkin().getHybrea11TextButtonStyle(CustomSkin.FontColor.OILORANGE);
        TextButton.TextButtonStyle steelButtonStyle = KiwiGame.getSkin().getHybrea11TextButtonStyle(CustomSkin.FontColor.WHITE);
        TextButton.TextButtonStyle goldTextButtonStyle = KiwiGame.getSkin().getHybrea11TextButtonStyle(CustomSkin.FontColor.GOLDYELLOW);
        
        allContextMenuButtons.add(WidgetId.INFO_BUTTON);
        // Each id is added to allContextMenuButtons right beside its button. A new button needs
        // both lines, or ignoreAllButtons will either miss it or find no cell for it.
        buttonContainer.addContextMenuTextButton(UiAsset.ICON_INFO, WidgetId.INFO_BUTTON, "INFO", textButtonStyle, 37, 10);
        allContextMenuButtons.add(WidgetId.CONTEXT_EDIT_BUTTON);
        buttonContainer.addContextMenuTextButton(UiAsset.ICON_EDIT, WidgetId.CONTEXT_EDIT_BUTTON, "EDIT", textButtonStyle, 37, 10);
        allContextMenuButtons.add(WidgetId.CONTEXT_UPGRADE_BUTTON);
        buttonContainer.addContextMenuTextButton(UiAsset.ICON_UPGRADE, WidgetId.CONTEXT_UPGRADE_BUTTON, "UPGRADE", textButtonStyle, 37, 10);
        allContextMenuButtons.add(WidgetId.COLLECT_STEEL_BUTTON);
        buttonContainer.addContextMenuTextButton(UiAsset.ICON_COLLECT_STEEL, WidgetId.COLLECT_STEEL_BUTTON, "COLLECT", steelButtonStyle, 37, 10);
        allContextMenuButtons.add(WidgetId.COLLECT_FUEL_BUTTON);
        buttonContainer.addContextMenuTextButton(UiAsset.ICON_COLLECT_FUEL, WidgetId.COLLECT_FUEL_BUTTON, "COLLECT", oilButtonStyle, 37, 10);

        allContextMenuButtons.add(WidgetId.CONTEXT_SPEED_UP_BUTTON);
        @SuppressWarnings("unchecked")
        Cell<CustomDisablingTextButton> c = buttonContainer.addContextMenuTextButton(UiAsset.ICON_SPEEDUP, WidgetId.CONTEXT_SPEED_UP_BUTTON,
                "99" + "\n\n\n" + "SPEEDUP", goldTextButtonStyle, -12, 10);
        speedUpButton = c.getWidget();
        allContextMenuButtons.add(WidgetId.TRAIN_BARRACK_BUTTON);
        buttonContainer.addContextMenuTextButton(UiAsset.ICON_TRAIN_BARRACK, WidgetId.TRAIN_BARRACK_BUTTON, "TRAIN", textButtonStyle, 37, 10);
        allContextMenuButtons.add(WidgetId.TRAIN_FACTORY_BUTTON);
        buttonContainer.addContextMenuTextButton(UiAsset.ICON_TRAIN_FACTORY, WidgetId.TRAIN_FACTORY_BUTTON, "TRAIN", textButtonStyle, 37, 10);
        allContextMenuButtons.add(WidgetId.TRAIN_AIRFIELD_BUTTON);
        buttonContainer.addContextMenuTextButton(UiAsset.ICON_TRAIN_AIRFIELD, WidgetId.TRAIN_AIRFIELD_BUTTON, "TRAIN", textButtonStyle, 37, 10);
        allContextMenuButtons.add(WidgetId.TRAIN_POWERUP_BUTTON);
        buttonContainer.addContextMenuTextButton(UiAsset.ICON_TRAIN_POWERUP, WidgetId.TRAIN_POWERUP_BUTTON, "TRAIN", textButtonStyle, 37, 10);
        allContextMenuButtons.add(WidgetId.RESEARCH_BUTTON);
        buttonContainer.addContextMenuTextButton(UiAsset.ICON_RESEARCH, WidgetId.RESEARCH_BUTTON, "RESEARCH", textButtonStyle, 37, 10);
        allContextMenuButtons.add(WidgetId.REMOVE_BUTTON);
        buttonContainer.addContextMenuTextButton(UiAsset.ICON_REMOVE, WidgetId.REMOVE_BUTTON, "REMOVE", textButtonStyle, 37, 10);
        allContextMenuButtons.add(WidgetId.SELL_BUTTON);
        buttonContainer.addContextMenuTextButton(UiAsset.ICON_SELL, WidgetId.SELL_BUTTON, "SELL", textButtonStyle, 37, 10);
        allContextMenuButtons.add(WidgetId.CONTEXT_REQUEST_UNITS_BUTTON);
        // Uses the info icon and the "INFO" label, but click routes it by its own id to the
        // request-units branch, not to INFO_BUTTON.
        buttonContainer.addContextMenuTextButton(UiAsset.ICON_INFO, WidgetId.CONTEXT_REQUEST_UNITS_BUTTON, "INFO", textButtonStyle, 37, 10);
        allContextMenuButtons.add(WidgetId.ALLIANCE_MENU_BUTTON);
        buttonContainer.addContextMenuTextButton(UiAsset.ICON_ALLIANCE, WidgetId.ALLIANCE_MENU_BUTTON, "ALLIANCE", textButtonStyle, 37, 10);
        
        allContextMenuButtons.add(WidgetId.ATTACK_LOGS_BUTTON);
        buttonContainer.addContextMenuTextButton(UiAsset.ICON_ATTACKLOGS, WidgetId.ATTACK_LOGS_BUTTON, "LOGS", textButtonStyle, 37, 10);
        // Checked only once at construction: if there are no attack logs at that moment, the logs
        // button starts disabled.
        if(User.userAttackLogs.size() <= 0){
        	((Button)WidgetId.ATTACK_LOGS_BUTTON.getActor()).setDisabled(true);
        }
        
        allContextMenuButtons.add(WidgetId.ALLIANCE_CHAT_BUTTON);
        // The chat button is kept so the status badge can be attached as its child, at (44, 55) in
        // the button's own coordinates.
        Button chatButton = (Button) buttonContainer.addContextMenuTextButton(UiAsset.ICON_CHAT, WidgetId.ALLIANCE_CHAT_BUTTON, "CHAT", textButtonStyle,
                37, 10).getWidget();
        chatStatusImage = new TextureAssetImage(UiAsset.ICON_CHAT_STATUS);
        chatStatusImage.setX(44);
        chatStatusImage.setY(55);
        chatButton.addActor(chatStatusImage);
        chatStatusImage.setVisible(false);

        // After the row is added, every cell is ignored so no button takes up space, and the menu
        // is centred at half the given width, deactivated and hidden.
        add(buttonContainer).expand();
        ignoreAllButtons();
        setX(width / 2);
        bottom().center();
        deactivate();
        setHidden(true);
    }
    
    /**
     * An ignored cell takes no room in the table layout, and deactivate also hides the button and
     * blocks touches. Together they reset the row to empty before a new actor's buttons are
     * restored.
     */
    private void ignoreAllButtons(){
        for (WidgetId id : allContextMenuButtons) {
            Button button = (Button)id.getActor();
            EventLogger.GENERAL.debug("DEBUG", "Checking for crash at " + id);
            buttonContainer.getCell(button).ignore(true);
            deactivate(button);
        }
    }
    
    /**
     * Repair is checked on currentActor, not on the argument; if currentActor is under repair,
     * every button stays ignored. After the buttons are restored, Y is saved around align so the
     * realignment cannot undo the current slide position.
     */
    private void getCurrentContextMenu(MyPlaceableActor actor) {
        ignoreAllButtons();
        // If the actor is under repair then we don't want to show any option
        if (currentActor == null || !currentActor.isUnderRepair()) {
            getContextMenu(actor);
            float y = getY();
            align(Alignment.CENTER_BOTTOM);
            setY(y);
        }
    }
    
    /**
     * Does nothing in enemy view, in edit mode or for an actor under repair. It only acts when the
     * menu is hidden: the menu is placed one preferred height below the bottom (prefHeight 120
     * gives y = -120) and then shown, so it slides in from off-screen.
     */
    public void showContextMenu(MyPlaceableActor actor) {
        if (User.isEnemyUser() || KiwiGame.gameStage.editMode || actor.isUnderRepair()) {
            return;
        }
        
        if (isHidden() && (currentActor.userAsset.isUnitForCombat() || !currentActor.isUnderRepair())) {
            getCurrentContextMenu(actor);
            setY(-getPrefHeight());
            SoundList.EventSoundList.CONTEXTMENU_ACTIVATE.play();
            show();
        }
    }
    
    /**
     * Used when the menu is already visible and another actor is chosen. Under repair it just
     * closes. Otherwise the buttons are swapped immediately, any running animation is cleared, and
     * the menu drops to -height in 0.25 s and returns to 0 in 0.25 s, half a second in all.
     */
    public void hideShowContextMenu(MyPlaceableActor actor) {
        if (actor.isUnderRepair()) {
            slideDown();
        } else {
            getCurrentContextMenu(actor);
            SoundList.EventSoundList.CONTEXTMENU_DEACTIVATE.play();
            SoundList.EventSoundList.CONTEXTMENU_ACTIVATE.play();
            this.clearActions();
            addAction(Actions.sequence(Actions.moveTo(getX(), -getHeight(), .25f), Actions.moveTo(getX(), 0, .25f)));
        }
    }

    /**
     * Debris shows only its asset name; everything else shows the name and level, for example
     * level 3 gives "Barracks - Level 3". A null or empty list returns after the label is set,
     * leaving every button ignored.
     */
    private void getContextMenu(MyPlaceableActor actor) {
        String nameText;
        if (actor instanceof DebrisActor) {
            nameText = actor.userAsset.getAsset().name;
        } else {
            nameText = actor.userAsset.getAsset().name + " - Level " + actor.getLevel();
        }
        buildingNameLabel.setText(nameText);
        contextMenuButtons = actor.getContextMenuButtonList();
        if (contextMenuButtons == null || contextMenuButtons.isEmpty()) {
            return;
        }
        for (WidgetId id : contextMenuButtons) {
            @SuppressWarnings("unchecked")
            Cell<Button> cell = (Cell<Button>) buttonContainer.getCell(id.getActor()).ignore(false);
            Button button = cell.getWidget();
            activate(button);
            // The badge is only ever switched on here, for an AllianceHQ with a pending message;
            // it is switched off in the chat branch of click.
            if (id.equals(WidgetId.ALLIANCE_CHAT_BUTTON) && currentActor instanceof AllianceHQ) {
                if (AllianceWall.getIsMessagePendingInChat()) {
                    chatStatusImage.setVisible(true);
                }
            }
            // The cost is computed from the actor's elapsed time at this moment; draw keeps it
            // current afterwards.
            if (id.equals(WidgetId.CONTEXT_SPEED_UP_BUTTON)) {
                speedUpButton.setText(String.valueOf(currentActor.userAsset.getSpeedCost(currentActor.getElapsedTime())) + "\n\n\n"
                        + "SPEEDUP");
            }
        }
    }
    
    /**
     * When the menu is visible, it plays the close sound and clears the selection (white tint,
     * unfocus, currentActor set to null). The hide call runs either way.
     */
    public void slideDown() {
        if (!isHidden()) {
            SoundList.EventSoundList.CONTEXTMENU_DEACTIVATE.play();
            deselectPreviousActor();
        }
        super.hide();
    }
    
    @Override
    public void click(WidgetId widgetId) {
        switch (widgetId) {
        case CONTEXT_EDIT_BUTTON:
            // The menu slides down (and unfocuses its actor) before the actor is focused for editing.
            MyPlaceableActor editedActor = currentActor;
            slideDown();
            KiwiGame.gameStage.startEditMode();
            if (editedActor != null) {
                KiwiGame.gameStage.setContextActor((DraggableActor) editedActor);
            }
            break;
        case CONTEXT_UPGRADE_BUTTON:
            if (currentActor != null) {
                // The upgrade popup opens only when the actor's state is its last state; otherwise
                // the menu simply closes.
                if (currentActor.userAsset.getState().isLastState()) {
                    PopUp popup = new UpgradePopUp((UpgradableActor) currentActor);
                    PopupGroup.addPopUp(popup);
                }
                slideDown();
            }
            break;
        case COLLECT_STEEL_BUTTON:
        case COLLECT_FUEL_BUTTON:
            // Collecting leaves the menu open, unlike most other branches.
            if (currentActor != null && (UpgradableActor) currentActor instanceof ResourceGeneratingActor) {
                ((ResourceGeneratingActor) currentActor).collectResource();
            }
            break;
        case TRAIN_BARRACK_BUTTON:
        case TRAIN_FACTORY_BUTTON:
        case TRAIN_AIRFIELD_BUTTON:
        case TRAIN_POWERUP_BUTTON:
            if (currentActor != null) {
                // The actor is cast to UnitGenerator, so only UnitGenerator actors may list the
                // four train ids.
                PopupGroup.addPopUp(new UnitTrainingMenu((UnitGenerator) currentActor, ((UnitGenerator) currentActor).getAssets()));
                slideDown();
            }
            break;
        case RESEARCH_BUTTON:
            if (currentActor != null && currentActor instanceof ResearchCenter) {
                ResearchCenter researchCenter = (ResearchCenter) currentActor;
                UpgradableActor currentActor = researchCenter.getMetaActorUnderResearch();
                // If the centre has an actor under research, that actor's detail popup is shown;
                // otherwise an open research building popup is reactivated rather than a second
                // one being added.
                if (currentActor != null) {
                    PopupGroup.addPopUp(new ResearchDetailPopup(researchCenter, currentActor.userAsset.getAsset()));
                } else {
                    PopUp researchBuildingPopup = PopupGroup.findPopUp(WidgetId.RESEARCH_BUILDING_POPUP);
                    if (researchBuildingPopup == null) {
                        PopupGroup.addPopUp(new ResearchBuildingPopUp(researchCenter, researchCenter.getAssets()));
                    } else {
                        researchBuildingPopup.activate();
                    }
                }
                slideDown();
            }
            break;
        case CONTEXT_SPEED_UP_BUTTON:
            if (currentActor != null) {
                // Debris can be sped up only while it is in transition; other actors only while
                // they are not in their last state. Both also need speed-up allowed, a positive
                // state duration and a positive cost, so a cost of 0 skips the speed-up. The menu
                // closes in every case.
                if (currentActor instanceof DebrisActor) {
                    if (currentActor.isUnderTransition() && currentActor.canSpeedUpTransitions() && currentActor.userAsset.getStateActivityDuration() > 0
                            && currentActor.userAsset.getSpeedCost(currentActor.getElapsedTime()) > 0) {
                        // debris can only be sped up while it is in transition
                        SpeedupUpgradePopup.performSpeedUp(currentActor);
                    }
                } else if (!currentActor.userAsset.getState().isLastState() && currentActor.canSpeedUpTransitions()
                        && currentActor.userAsset.getStateActivityDuration() > 0 && currentActor.userAsset.getSpeedCost(currentActor.getElapsedTime()) > 0) {
                    SpeedupUpgradePopup.performSpeedUp(currentActor);
                }
                slideDown();
            }
            break;
        case REMOVE_BUTTON:
            if (currentActor != null) {
                // With a free helper the sell popup opens. Otherwise the speed-up popup is shown
                // for the actor that HelperActor reports as having the lowest upgrade cost, if
                // there is one.
                if (HelperActor.isHelperActorFree()) {
                    PopupGroup.addPopUp(new SellUnitPopup(currentActor));
                    slideDown();
                } else {
                    MyPlaceableActor actorWithMinSpeedupCost = HelperActor.getActorWithLowestUpgradeCost();
                    if (actorWithMinSpeedupCost != null) {
                        actorWithMinSpeedupCost.showSpeedUpPopup();
                    }
                }
                slideDown();
            }
            break;
        case CONTEXT_REQUEST_UNITS_BUTTON:
            if (currentActor != null && currentActor instanceof AllianceHQ) {
                AllianceHQ hq = (AllianceHQ) currentActor;
                new RequestUnitPopup(hq);
                slideDown();
            }
            break;
        case INFO_BUTTON:
            if (currentActor != null) {
                // Combat units get the training info popup; everything else gets shop info looked
                // up by asset id and current level.
                if (currentActor instanceof AttackingCombatActor || currentActor instanceof DefensiveStaticCombatActor) {
                    PopupGroup.addPopUp(new UnitTrainingInfo(currentActor));
                } else {
                    PopupGroup.addPopUp(new ShopItemInfo(currentActor.userAsset.getAsset().id, currentActor.getLevel()));
                }
                slideDown();
            }
            break;
        case SELL_BUTTON:
            PopupGroup.addPopUp(new SellUnitPopup(currentActor));
            slideDown();
            break;
        case ALLIANCE_MENU_BUTTON:
            if (currentActor != null) {
                // Without an alliance, the alliance menu is reactivated if it is already open, or
                // created if not.
                if (User.getUserAlliance() == null) {
                    PopUp allianceHQ = PopupGroup.findPopUp(WidgetId.ALLIANCE_MENU_POP_UP);
                    if (allianceHQ == null) {
                        PopupGroup.addPopUp(new AllianceHQMenu());
                    } else {
                        allianceHQ.activate();
                    }
                } else {
                    // The alliance and its request logs stay locked while the popup is built from
                    // them. A null leader id falls into the non-leader branch.
                    synchronized (User.getUserAlliance()){
                    	synchronized (User.userAllianceRequestLogs) {
                            if (User.getUserAlliance().getLeaderId() != null && User.getUserAlliance().getLeaderId().equals(User.getUserId())) {
                                PopupGroup.addPopUp(new AllianceInfoPopup(null, User.getUserAlliance(), WidgetId.ALLIANCE_MANAGE_POPUP, false));
                            } else {
                                PopupGroup.addPopUp(new AllianceInfoPopup(null, User.getUserAlliance(), 
                                		User.getUserAlliance().getAllianceType().equals(UserAlliance.AllianceType.OPEN) ? WidgetId.ALLIANCE_JOIN_OPEN_POPUP : WidgetId.ALLIANCE_JOIN_CLOSED_POPUP, 
                                				false));
                            }
                        }
                    }
                }
                slideDown();
            }

            break;

        case ALLIANCE_CHAT_BUTTON:
            if (currentActor != null) {
                // Show Alliance Chat Window
                if (User.getUserAlliance() != null) {
                    // Opening chat clears the pending badge. Without an alliance nothing opens,
                    // but the menu still closes.
                    PopupGroup.addPopUp(new AllianceWall(widgetId));
                    chatStatusImage.setVisible(false);
                }
                slideDown();
            }
            break;
        case ATTACK_LOGS_BUTTON:
            // The popup receives the user's attack log list along with the localised title.
            PopupGroup.addPopUp(new AttackedLogPopUp(User.userAttackLogs, UiText.ATTACK_LOGS.getText(), WidgetId.ATTACK_LOG_POPUP));
            slideDown();
            break;
        }
    }
    
    /**
     * Focus events have no effect on the menu itself.
     */
    @Override
    public void unfocus() {
    }
    
    @Override
    public void focus() {
    }
    
    /**
     * Double clicks are ignored; all button handling happens in click.
     */
    @Override
    public void doubleClick(WidgetId widgetId) {
    }
    
    /**
     * After normal drawing, the speed-up text is refreshed every frame while the actor is in
     * transition, so the shown cost follows the elapsed time. Outside a transition the text keeps
     * its last value.
     */
    @Override
    public void draw(SpriteBatch batch, float parentAlpha) {
        super.draw(batch, parentAlpha);
        if (currentActor != null && speedUpButton.isVisible()) {
            if (currentActor.isUnderTransition()) {
                speedUpButton.setText(String.valueOf(currentActor.userAsset.getSpeedCost(currentActor.getElapsedTime())) + "\n\n\n" + "SPEEDUP");
            }
        }
    }
    
    /**
     * Returns null when no actor is selected, for example after slideDown.
     */
    public MyPlaceableActor getActiveContextMenuActiveActor() {
        return currentActor;
    }
    
    /**
     * Expects a non-null actor; it is focused and then tinted with SELECTION_COLOR.
     */
    private void selectNewActor(MyPlaceableActor actor) {
        // mark new actor as selected
        currentActor = actor;
        currentActor.focus();
        currentActor.getColor().set(SELECTION_COLOR);
    }
    
    /**
     * Safe to call with no selection; it restores full white tint, unfocuses the actor and clears
     * the reference.
     */
    private void deselectPreviousActor() {
        if (currentActor != null) {
            // de-select old target
            currentActor.getColor().set(Color.WHITE);
            currentActor.unfocus();
            currentActor = null;
        }
    }
    
    /**
     * Entry point when an actor is tapped. Enemy mode, edit mode and an actor under repair are
     * refused before the selection changes, so the previous actor stays selected in those cases.
     */
    public void setActiveContextMenuActiveActor(MyPlaceableActor actor) {

        if (Config.isEnemyMode()) {
            return;
        }

        if (KiwiGame.gameStage.editMode) {
            return;
        }

        if (actor.isUnderRepair()) {
            return;
        }

        // The old actor is released before the new one is stored, so its tint and focus are reset
        // while currentActor still refers to it.
        deselectPreviousActor();
        selectNewActor(actor);

        // Both layouts are invalidated so the new button subset and name length are measured again
        // before the menu slides in or bounces.
        invalidate();
        buttonContainer.invalidate();
        if (isHidden()) {
            showContextMenu(actor);
        } else {
            hideShowContextMenu(actor);
        }
    }
}
