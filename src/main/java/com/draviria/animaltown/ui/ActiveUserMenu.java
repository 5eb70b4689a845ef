/*
 * Builds the heads-up menu shown over the game for the current user. It is a full-viewport table
 * of icon buttons: quest, settings, chat, leaderboard, tournament, shop and multiplayer. Each
 * button reports its WidgetId to click on this same object, which opens the matching popup or
 * screen. The tournament button sits in its own Group so that a long, repeating bob-and-tilt
 * action can run on it. That animation is reset either when it ends on its own or when the button
 * is clicked.
 */
package com.draviria.animaltown.ui;

import com.badlogic.gdx.scenes.scene2d.Action;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.scenes.scene2d.ui.TextButton;
import com.draviria.acore.ui.IClickListener;
import com.draviria.animaltown.Config;
import com.draviria.animaltown.KiwiGame;
import com.draviria.animaltown.assets.UiAsset;
import com.draviria.animaltown.ui.common.Container;
import com.draviria.animaltown.ui.common.PopupGroup;
import com.draviria.animaltown.ui.common.UiText;
import com.draviria.animaltown.ui.common.WidgetId;
import com.draviria.animaltown.ui.popups.GenericCharacterMessagePopup;
import com.draviria.animaltown.ui.popups.LeaderboardPopup;
import com.draviria.animaltown.ui.popups.MissionPopUp;
import com.draviria.animaltown.ui.popups.PopUpCallOuts;
import com.draviria.animaltown.ui.popups.TournamentPopUp;
import com.draviria.animaltown.user.User;

public class ActiveUserMenu extends Container implements IClickListener {

    Container activeUserMenuContainer;
    Container questSettingsContainer;
    /**
     * Length of each of the four animation steps, so one bob cycle takes 4 × 0.35 = 1.4 s, and the
     * 40 repeats run for about 56 s.
     */
    private float MOVE_ANIMATION_TIME = 0.35f;
    private Actor questIcon;
    private Action moveAction;
    /**
     * Created once by getCompletionListener and reused each time the animation is restarted.
     */
    private Action completionListener;
    /**
     * Wraps the tournament button so that actions can move and rotate it as a unit.
     */
    private Group tournamentButtonGroup;
    /**
     * Kept so that other code can reach the multiplayer button through getAttackButton.
     */
    private Actor attackButton;

    public ActiveUserMenu(Actor questIcon) {
        super(WidgetId.ACTIVE_USER_MENU, Config.UI_VIEWPORT_WIDTH, Config.UI_VIEWPORT_HEIGHT);
        // Registers this menu as the listener, so clicks on the buttons added below arrive in
        // click with their WidgetId.
        setListener(this);
        this.questIcon = questIcon;
        // questIcon must be assigned before this call, because initializeButtons places it in the
        // table.
        initializeButtons();
    }

    private void initializeButtons() {
        TextButton.TextButtonStyle textButtonStyle;
        UiAsset uiAsset;
        textButtonStyle = KiwiGame.getSkin().getHybrea14TextButtonStyle(CustomSkin.FontColor.CUSTOMBLUE);
        uiAsset = UiAsset.ICON_SETTINGS;

        // Two empty cells, each half the viewport wide, fix the two-column grid that every later
        // row aligns to with left() and right().
        add().width(Config.UI_VIEWPORT_WIDTH / 2);
        add().width(Config.UI_VIEWPORT_WIDTH / 2);
        row();
        // The top padding equal to the quest icon's height pushes this first content row down from
        // the top edge.
        add(questIcon).left().padLeft(UIProperties.FIVE.getValue()).padLeft(-UIProperties.FIVE.getValue()).padBottom(-UIProperties.TEN .getValue()).padTop(UiAsset.ICON_QUEST.getHeight());
        addContextMenuTextButton(uiAsset, WidgetId.SETTING_BUTTON, "", textButtonStyle , 0,0).right().top().padBottom(UIProperties.FIVE.getValue() * 2);
        row();
        add();
        addButton(UiAsset.ICON_CHAT_HUD, WidgetId.CHAT_BUTTON).right();

        row();
        tournamentButtonGroup = new Group();
        addButton(UiAsset.ICON_LEADERBOARD, WidgetId.LEADERBOARD_BUTTON).left().padLeft(UIProperties.FIVE.getValue());
        // The inner container is built with this menu, so that a tournament button click is
        // handled by click below.
        Container tournamentButtonContainer = new Container(this);
        tournamentButtonContainer.addButton(UiAsset.ICON_TOURNAMENT, WidgetId.ALLIANCE_TOURNAMENT_MENU_BUTTON).right();
        tournamentButtonGroup.addActor(tournamentButtonContainer);
        // A plain Group reports no size to the table, so the padding by the icon's width and
        // height is what reserves room for the button.
        add(tournamentButtonGroup).right().padRight(UiAsset.ICON_TOURNAMENT.getWidth()).padTop(UiAsset.ICON_TOURNAMENT.getHeight());

        row();
        addContextMenuLargeTextButton(UiAsset.ICON_SHOP, WidgetId.HUD_MARKET_BUTTON, "SHOP", textButtonStyle, 40,10).left().padLeft(UIProperties.FIVE.getValue());
        // The cell's widget is cast to Actor and stored for getAttackButton.
        attackButton = (Actor) addContextMenuLargeTextButton(UiAsset.ICON_ATTACK, WidgetId.HUD_ATTACK_ENEMY_BUTTON, "MULTIPLAYER", KiwiGame.getSkin().getHybrea11TextButtonStyle(CustomSkin.FontColor.CUSTOMBLUE), 46,10).right().padRight(-UIProperties.FIVE.getValue()).getWidget();
    }

    public void startTournamentButtonAnimation() {
        // Clearing first keeps a second call from stacking another move sequence on top of a
        // running one, which would drift the button.
        tournamentButtonGroup.clearActions();
        // Bob and tilt the tournament button, then reset its rotation when done
        moveAction = Actions.repeat(40,
                Actions.sequence(
                        Actions.parallel(Actions.moveBy(0, -UIProperties.TWO.getValue(), MOVE_ANIMATION_TIME), Actions.rotateTo(4, MOVE_ANIMATION_TIME)),
                        Actions.parallel(Actions.moveBy(0, UIProperties.TWO.getValue(), MOVE_ANIMATION_TIME), Actions.rotateTo(-4, MOVE_ANIMATION_TIME)),
                        Actions.parallel(Actions.moveBy(0, UIProperties.TWO.getValue(), MOVE_ANIMATION_TIME), Actions.rotateTo(-4, MOVE_ANIMATION_TIME)),
                        Actions.parallel(Actions.moveBy(0, -UIProperties.TWO.getValue(), MOVE_ANIMATION_TIME), Actions.rotateTo(4, MOVE_ANIMATION_TIME))));
        // The four vertical moves cancel out (down, up, up, down), so each cycle ends where it
        // started. The completion action runs only after all 40 repeats.
        tournamentButtonGroup.addAction(Actions.sequence(moveAction, getCompletionListener()));
    }

    private Action getCompletionListener() {
        if (completionListener == null) {
            completionListener = new Action() {

                @Override
                public boolean act(float delta) {
                    // Nothing needs clearing here, because the sequence is finishing. Only the
                    // leftover tilt of ±4 degrees is undone.
                    stopAnimation(false);
                    return true;
                }
            };
        }
        return completionListener;
    }

    /**
     * Pass true when interrupting a running animation. Rotation is reset in both cases, because
     * rotateTo leaves the button tilted.
     */
    private void stopAnimation(boolean clearActions) {
        if (clearActions) {
            tournamentButtonGroup.clearActions();
        }
        tournamentButtonGroup.setRotation(0);
    }

    @Override
    public void focus() {}

    @Override
    public void unfocus() {}

    @Override
    public void click(WidgetId widgetId) {
        switch (widgetId) {
        case HUD_ATTACK_ENEMY_BUTTON: {
            // The attack button does nothing in edit mode or while the user lacks enough
            // experience.
            if (!KiwiGame.gameStage.isEditModeActive() && User.isUserExperienceEnough()) {
                User.navigateToEnemyBase(Config.RANDOM_ENEMY, Config.SwitchMode.ENEMY_MATCHMAKING );
            }
            break;
        }
        case HUD_MARKET_BUTTON: {
            KiwiGame.uiStage.market.activate();
            break;
        }
        case SETTING_BUTTON : {
            PopUpCallOuts.showSettings();
            break;
        }
        case LEADERBOARD_BUTTON: {
            LeaderboardPopup leaderboard = new LeaderboardPopup();
            PopupGroup.addPopUp(leaderboard);
            break;
        }

        case ALLIANCE_TOURNAMENT_MENU_BUTTON: {
            // Clicking stops the animation with clearActions set, so the button does not keep
            // bobbing behind the popup.
            stopAnimation(true);
            // With no tournament, a message popup is shown instead of the details popup.
            if (User.getTournament() != null) {
                TournamentPopUp allianceraiddetailspopup = new TournamentPopUp(User.getTournament());
                PopupGroup.addPopUp(allianceraiddetailspopup);
            } else {
                PopupGroup.addPopUp(new GenericCharacterMessagePopup(UiText.NO_ACTIVE_TOURNAMENT.getText(), UiText.CHECK_FOR_TOURNAMENT_LATER.getText(), WidgetId.NO_ACTIVE_TOURNAMENT_BUTTON));
            }
            break;
        }
        case QUEST_TASK_MAIN_BUTTON: {
            MissionPopUp missionPopup = new MissionPopUp();
            PopupGroup.addPopUp(missionPopup);
            break;
        }
        case CHAT_BUTTON: {
            // Blocked users get no response from the chat button.
            if (!User.isUserBlocked()) {
                ChatBox chatBoxPopup = ChatBox.getChatBoxInstance();
                PopupGroup.addPopUp(chatBoxPopup);
            }
            break;
        }

        }

    }

    @Override
    public void doubleClick(WidgetId widgetId) {}

    public Actor getAttackButton(){
        return attackButton;
    }
}
