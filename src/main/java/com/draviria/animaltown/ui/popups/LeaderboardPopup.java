/*
 * Shows the leaderboard popup. The constructor clears the cached global player list, shows a
 * loading actor and asks the server for leaderboard data, with this popup as the notifier. Either
 * async callback sets dataFetched, and act polls that flag each frame: it removes the loader and,
 * once User.globalLeaderBoardList exists, builds the widgets while holding a lock on that list,
 * the same lock the response callback holds while the data is written. The built view has a player
 * tab and an alliance tab, each a scrolling list of global rows, a divider, then local rows.
 */
package com.draviria.animaltown.ui.popups;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.ScrollPane;
import com.badlogic.gdx.scenes.scene2d.ui.TextButton;
import com.badlogic.gdx.scenes.scene2d.utils.TextureRegionDrawable;
import com.draviria.acore.assets.GameAssetManager;
import com.draviria.acore.ui.IClickListener;
import com.draviria.animaltown.Config;
import com.draviria.animaltown.KiwiGame;
import com.draviria.animaltown.LabelStyleName;
import com.draviria.animaltown.TextButtonStyleName;
import com.draviria.animaltown.assets.UiAsset;
import com.draviria.animaltown.backend.ServerApi;
import com.draviria.animaltown.ui.UIProperties;
import com.draviria.animaltown.ui.common.Container;
import com.draviria.animaltown.ui.common.PopUp;
import com.draviria.animaltown.ui.common.PopupGroup;
import com.draviria.animaltown.ui.common.UiText;
import com.draviria.animaltown.ui.common.VerticalContainer;
import com.draviria.animaltown.ui.common.WidgetId;
import com.draviria.animaltown.user.LeaderBoardData;
import com.draviria.animaltown.user.User;
import com.draviria.animaltown.user.UserAlliance;
import com.draviria.animaltown.user.UserNeighbour;
import com.draviria.animaltown.util.GameAsyncTaskNotifier;

import java.util.ArrayList;

public class LeaderboardPopup extends PopUp implements IClickListener, GameAsyncTaskNotifier {
    /**
     * Tab bodies built by initialize; flipLeaderboard swaps one of them into detailContainer.
     */
    VerticalContainer allianceLeaderboard;
    VerticalContainer playerLeaderboard;
    /**
     * Reassigned by every initializeLayout call, so after initialize it points at the alliance
     * tab's list, the last one built.
     */
    private VerticalContainer leaderboardListContainer;
    /**
     * Set by either server callback and read in act, which hands the result over to the
     * widget-building code.
     */
    private boolean dataFetched = false;
    /**
     * Created once and reused: initialize and flipLeaderboard clear it and put either the
     * empty-leaderboard message or the current tab's body in it.
     */
    Container detailContainer = new Container();

    public LeaderboardPopup() {
        super(getBgAsset(), WidgetId.LEARDER_BOARD_POPUP);
        // Nulling the cached list means act builds nothing until the response callback creates a
        // fresh list, so stale rows from an earlier opening are never shown.
        User.globalLeaderBoardList = null;
        initTitleAndCloseButton("LEADERBOARDS", titleLabelStyle, this, UiAsset.CLOSE_BUTTON_BLUE, UiAsset.CLOSE_BUTTON_BLUE_H, UIProperties.EIGHTEEN.getValue(), UIProperties.SIXTEEN.getValue(), UIProperties.TWELVE.getValue());
        setListener(this);
        addLoadingActor();

        // The request is asynchronous; the result arrives through onGameAsyncServerResponse or
        // onGameAsyncRequestFailure, not as a return value.
        ServerApi.fetchLeaderBoard(this);

    }

    public static UiAsset getBgAsset() {
        return UiAsset.get("ui/leaderboard/bgleaderboard.png", 0, 0, 800, 480, false);
    }

    private static UiAsset getmenuDividerLine() {
        return UiAsset.get("ui/settings/bgsettingsdivider.png", 0, 0, 580, 3, false);
    }

    /**
     * Loads the texture first, then wraps its region; each call returns a new drawable, used as
     * the vertical scroll bar track.
     */
    public static TextureRegionDrawable getScrollBarBoundary() {
        GameAssetManager.TextureAsset asset = GameAssetManager.TextureAsset.get("ui/settings/bgscroll01.png", false);
        asset.load();
        return new TextureRegionDrawable(asset.getTextureRegion());
    }

    /**
     * Same as getScrollBarBoundary but for the scroll bar knob.
     */
    public static TextureRegionDrawable getScrollBarBody() {
        GameAssetManager.TextureAsset asset = GameAssetManager.TextureAsset.get("ui/settings/bgscroll02.png", false);
        asset.load();
        return new TextureRegionDrawable(asset.getTextureRegion());
    }

    /**
     * Runs from act while holding the global list's lock, so the list cannot change while rows are
     * built from it.
     */
    private void initialize() {

        detailContainer.clear();

        // An empty global player list replaces both tabs with a single centred message, and no tab
        // buttons are created.
        if (User.globalLeaderBoardList.size() == 0) {//global leaderboard empty
            detailContainer.addLabel(UiText.LEABDERBOARD_NO_RANK_TEXT.getText(), KiwiGame.getSkin().get(LabelStyleName.HYBREA_24.getName(), Label.LabelStyle.class)).expand().center();
        } else {
            // The tab buttons are added to the popup itself, above detailContainer.
            initilizeLeaderboardButtons(this);
            playerLeaderboard = new VerticalContainer();
            allianceLeaderboard = new VerticalContainer();
            // Both tabs are built up front. The player tab is shown first, so the alliance button
            // is marked checked; checked marks the tab that is not on screen, as flipLeaderboard
            // also assumes.
            initilizeLeaderboardContainer(playerLeaderboard, "Player");
            ((TextButton) WidgetId.ALLIANCE_LEADERBOARD.getActor()).setChecked(true);
            initilizeLeaderboardContainer(allianceLeaderboard, "Alliance");
            detailContainer.add(playerLeaderboard);
        }

        // Adds detailContainer to the popup on every call.
        add(detailContainer).expand().fill();
    }

    private void initilizeLeaderboardContainer(VerticalContainer leaderboardContainer, String leaderboardType) {
        leaderboardContainer.setListener(this);
        initializeLayout(leaderboardContainer, leaderboardType);
    }

    private void initilizeLeaderboardButtons(Container leaderboardContainer) {
        Container buttonContainer = new Container();
        buttonContainer.setListener(this);

        buttonContainer.addTextButton(UiAsset.BUTTON_BLUE_LEFT, UiAsset.BUTTON_BLUE_LEFT_H, UiAsset.BUTTON_BLUE_LEFT_D, WidgetId.PLAYER_LEADERBOARD, "Top Players", KiwiGame.getSkin().getStyle(TextButtonStyleName.HYBREA_18));

        buttonContainer.addTextButton(UiAsset.BUTTON_BLUE_RIGHT, UiAsset.BUTTON_BLUE_RIGHT_H, UiAsset.BUTTON_BLUE_RIGHT_D, WidgetId.ALLIANCE_LEADERBOARD, "Top Alliances", KiwiGame.getSkin().getStyle(TextButtonStyleName.HYBREA_18));
        // The buttons are pinned to the top left of the popup, next to each other.
        leaderboardContainer.add(buttonContainer).top().left().padLeft(UIProperties.THIRTY.getValue()).padTop(UIProperties.SIX.getValue());
    }

    /**
     * Wraps a new vertical list in a scroll pane and fills it with either player or alliance rows.
     * Any type other than "Player" yields alliance rows.
     */
    private void initializeLayout(VerticalContainer leaderboard, String leaderboardType) {
        leaderboardListContainer = new VerticalContainer();

        // ScrollPaneStyle takes background, horizontal track and knob, then vertical track and
        // knob; only the vertical pair is set, so there is no background and no horizontal bar
        // art.
        final ScrollPane.ScrollPaneStyle scrollStyle = new ScrollPane.ScrollPaneStyle(null, null, null, getScrollBarBoundary(), getScrollBarBody());
        final ScrollPane scrollPane = new ScrollPane(leaderboardListContainer, scrollStyle);
        // Keeps the scroll bars visible instead of fading them out when idle, and allows only
        // vertical scrolling.
        scrollPane.setFadeScrollBars(false);
        scrollPane.setScrollingDisabled(true, false);
        if (leaderboardType.equals("Player")) {
            initilizePlayerLeaderboard(leaderboardListContainer);
        } else {
            initilizeAllianceLeaderboard(leaderboardListContainer);
        }
        leaderboardListContainer.setListener(this);
        leaderboardListContainer.padRight(UIProperties.FIFTEEN.getValue());
        // The pane gets a fixed height, so longer lists scroll instead of stretching the popup.
        leaderboard.add(scrollPane).top().height(UIProperties.THREE_HUNDRED_TEN.getValue()).padBottom(UIProperties.SIX.getValue());
    }

    /**
     * Global ranks come first, then a divider, then the local ranks.
     */
    private void initilizePlayerLeaderboard(VerticalContainer detailContainer) {
        initilizeGlobalPlayerLeaderboard(detailContainer);
        addDividerLine(detailContainer);
        initilizeLocalPlayerLeaderboard(detailContainer);

    }

    /**
     * Every global row gets a VISIT button whose widget id carries the player's user id as its
     * suffix, which click reads back.
     */
    private void initilizeGlobalPlayerLeaderboard(VerticalContainer detailContainer) {
        final Label.LabelStyle labelStyle = skin.get(LabelStyleName.HYBREA_18.getName(), Label.LabelStyle.class);
        // Only the global list is null-checked here; the local list is iterated without a check.
        if (User.globalLeaderBoardList != null) {
            for (UserNeighbour user : User.globalLeaderBoardList) {
                // The subtitle is "Level N", plus " - name" only when the alliance name is
                // non-null and not blank; level 12 with alliance "Wolves" gives "Level 12 -
                // Wolves". The last argument is true only for the current user's own row.
                detailContainer.add(new LeaderboardList(WidgetId.VISIT_ENEMY_BUTTON.setSuffix(user.getUserId()), user.getRank(), "" + user.getBaseName(), "Level " + user.getLevel() + ((user.getAllianceName() == null || user.getAllianceName().trim().equals("") == true) ? "" : (" - " + user.getAllianceName())), user.getMedal(), user.getAllianceFlag(), labelStyle,"VISIT", LeaderboardList.LeaderboardType.USER, this, user.getUserId().equals(User.getUserId())));
            }
        }

    }

    /**
     * Local rows default to an ATTACK button; members of the user's own alliance get VISIT
     * instead.
     */
    private void initilizeLocalPlayerLeaderboard(VerticalContainer detailContainer) {
        final Label.LabelStyle labelStyle = skin.get(LabelStyleName.HYBREA_18.getName(), Label.LabelStyle.class);
        for (UserNeighbour user : User.localLeaderBoardList) {
            WidgetId widgetId = WidgetId.ATTACK_ENEMY_BUTTON;
            String text = "ATTACK";
            UserAlliance alliance = User.getUserAlliance();
           // A player whose id is found in the user's alliance member list cannot be attacked from
           // this list, only visited.
           if(alliance!=null && alliance.findMember(user.getUserId())!=null){
               widgetId  = WidgetId.VISIT_ENEMY_BUTTON;
               text = "VISIT";
           }

            detailContainer.add(new LeaderboardList(widgetId.setSuffix(user.getUserId()), user.getRank(), "" + user.getBaseName(), "Level " + user.getLevel() + ((user.getAllianceName() == null || user.getAllianceName().trim().equals("") == true) ? "" : (" - " + user.getAllianceName())), user.getMedal(), user.getAllianceFlag(), labelStyle, text, LeaderboardList.LeaderboardType.USER, this, user.getUserId().equals(User.getUserId())));
        }

    }

    /**
     * Same layout as the player tab: global alliances, divider, local alliances.
     */
    private void initilizeAllianceLeaderboard(VerticalContainer detailContainer) {
        initilizeGlobalAllianceLeaderboard(detailContainer);
        addDividerLine(detailContainer);
        initilizeLocalAllianceLeaderboard(detailContainer);
    }

    private void initilizeGlobalAllianceLeaderboard(VerticalContainer detailContainer) {
        final Label.LabelStyle labelStyle = skin.get(LabelStyleName.HYBREA_18.getName(), Label.LabelStyle.class);

        // Each row's button id carries the alliance id as its suffix, which click parses back as
        // an int. The subtitle is empty and the medal column shows the alliance's medal count.
        for (int allianceIndex = 0; allianceIndex < User.allianceGlobalLeaderBoardList.size(); allianceIndex++) {
            // The row is highlighted only when the user has an alliance and its id equals this
            // row's id.
            detailContainer.add(new LeaderboardList(WidgetId.ALLIANCE_GLOBAL_DETAILS_BUTTON.setSuffix("" + User.allianceGlobalLeaderBoardList.get(allianceIndex).getAllianceId()), User.allianceGlobalLeaderBoardList.get(allianceIndex).getRank(), "" + User.allianceGlobalLeaderBoardList.get(allianceIndex).getName(), "", User.allianceGlobalLeaderBoardList.get(allianceIndex).getMedalCount(), User.allianceGlobalLeaderBoardList.get(allianceIndex).getFlag(), labelStyle, "VIEW", LeaderboardList.LeaderboardType.ALLIANCE, this, ((User.getUserAlliance() != null) ? User.getUserAlliance().getAllianceId().equals(User.allianceGlobalLeaderBoardList.get(allianceIndex).getAllianceId()) : false)));
        }

    }

    private void initilizeLocalAllianceLeaderboard(VerticalContainer detailContainer) {
        final Label.LabelStyle labelStyle = skin.get(LabelStyleName.HYBREA_18.getName(), Label.LabelStyle.class);

        // Same rows as the global alliance list but with a distinct button id, so click looks the
        // alliance up in the local list.
        for (int allianceIndex = 0; allianceIndex < User.allianceLocalLeaderBoardList.size(); allianceIndex++) {
            detailContainer.add(new LeaderboardList(WidgetId.ALLIANCE_LOCAL_DETAILS_BUTTON.setSuffix("" + User.allianceLocalLeaderBoardList.get(allianceIndex).getAllianceId()), User.allianceLocalLeaderBoardList.get(allianceIndex).getRank(), "" + User.allianceLocalLeaderBoardList.get(allianceIndex).getName(), "", User.allianceLocalLeaderBoardList.get(allianceIndex).getMedalCount(), User.allianceLocalLeaderBoardList.get(allianceIndex).getFlag(), labelStyle, "VIEW", LeaderboardList.LeaderboardType.ALLIANCE, this, ((User.getUserAlliance() != null) ? User.getUserAlliance().getAllianceId().equals(User.allianceLocalLeaderBoardList.get(allianceIndex).getAllianceId()) : false)));
        }
    }

    /**
     * The divider is padded above and below to separate the global section from the local one.
     */
    private void addDividerLine(VerticalContainer container) {
        final Container dividerMenu = new Container(getmenuDividerLine());
        container.add(dividerMenu).padTop(UIProperties.THIRTEEN.getValue()).padBottom(UIProperties.SEVENTEEN.getValue());
    }

    /**
     * Declares no textures for the base class to preload; the getters above load their textures
     * when called.
     */
    @Override
    protected void pushRequiredTextureAssets() {
    }

    /**
     * The tapped tab button is unchecked and the other one checked, so checked always marks the
     * hidden tab. Any widget other than PLAYER_LEADERBOARD shows the alliance tab.
     */
    public void flipLeaderboard(WidgetId widget) {
        if (widget.equals(WidgetId.PLAYER_LEADERBOARD)) {
            detailContainer.clear();
            detailContainer.add(playerLeaderboard);
            // The casts run only after a null check on a tab button's actor.
            if (WidgetId.PLAYER_LEADERBOARD.getActor() != null) {
                ((TextButton) widget.getActor()).setChecked(false);
            }
            if (widget.getActor() != null) {
                ((TextButton) WidgetId.ALLIANCE_LEADERBOARD.getActor()).setChecked(true);
            }
        } else {
            detailContainer.clear();
            detailContainer.add(allianceLeaderboard);
            if (WidgetId.ALLIANCE_LEADERBOARD.getActor() != null) {
                ((TextButton) widget.getActor()).setChecked(false);
            }

            if (widget.getActor() != null) {
                ((TextButton) WidgetId.PLAYER_LEADERBOARD.getActor()).setChecked(true);
            }
        }
    }

    @Override
    public void click(WidgetId widgetId) {
        // The base class handles the click first, then the popup's own cases run.
        super.click(widgetId);
        switch (widgetId) {
            case PLAYER_LEADERBOARD:
                flipLeaderboard(widgetId);
                break;
            case ALLIANCE_LEADERBOARD:
                flipLeaderboard(widgetId);
                break;
            // Closing hides the on-screen keyboard and empties the shared alliance-details map
            // before stashing the popup.
            case CLOSE_BUTTON:
                Gdx.input.setOnscreenKeyboardVisible(false);
                UserAlliance.allianceDetailsExistMap.clear();
                stash();
                break;
            case ALLIANCE_LOCAL_DETAILS_BUTTON:
                // The suffix must be a numeric alliance id, or parseInt throws. The found alliance
                // is dereferenced without a null check.
                final UserAlliance alliance = UserAlliance.findAlliance(Integer.parseInt(widgetId.getSuffix()), User.allianceLocalLeaderBoardList);
                WidgetId widget = WidgetId.ALLIANCE_JOIN_POPUP;
               // A non-member sees the plain join popup. For the user's own alliance, the popup
               // variant depends on whether the alliance type is OPEN.
               if(User.getUserAlliance()!=null && alliance.getAllianceId().equals(User.getUserAlliance().getAllianceId())){
                   if(alliance.getAllianceType().equals(UserAlliance.AllianceType.OPEN)){
                       widget = WidgetId.ALLIANCE_JOIN_OPEN_POPUP;
                   }else{
                       widget = WidgetId.ALLIANCE_JOIN_CLOSED_POPUP;
                   }
               }
                PopupGroup.addPopUp(new AllianceInfoPopup(this, alliance, widget,true));
                break;
            case ALLIANCE_GLOBAL_DETAILS_BUTTON:
                final UserAlliance ualliance = UserAlliance.findAlliance(Integer.parseInt(widgetId.getSuffix()), User.allianceGlobalLeaderBoardList);
                WidgetId widget1 = WidgetId.ALLIANCE_JOIN_POPUP;
                if(User.getUserAlliance()!=null && ualliance.getAllianceId().equals(User.getUserAlliance().getAllianceId())){
                    // With the constant on the left, a null alliance type falls through to the
                    // closed variant instead of throwing.
                    if(UserAlliance.AllianceType.OPEN.equals(ualliance.getAllianceType())){
                        widget1 = WidgetId.ALLIANCE_JOIN_OPEN_POPUP;
                    }else{
                        widget1 = WidgetId.ALLIANCE_JOIN_CLOSED_POPUP;
                    }
                }
                PopupGroup.addPopUp(new AllianceInfoPopup(this,ualliance,widget1,true ));
                break;
            case ATTACK_ENEMY_BUTTON:
                // Too little experience does nothing: the popup stays open and no navigation
                // happens.
                if (User.isUserExperienceEnough()) {
                    User.navigateToEnemyBase(widgetId.getSuffix(), Config.SwitchMode.ENEMY_KNOWN);
                    stash();
                }
                break;
            case VISIT_ENEMY_BUTTON:
                // Visiting is never gated, unlike attacking; the popup is stashed once navigation
                // starts.
                User.navigateToEnemyBase(widgetId.getSuffix(), Config.SwitchMode.ENEMY_VISIT);
                stash();
                break;
        }

    }

    @Override
    public void onGameAsyncServerResponse(Object obj) {
        // A null result counts as "no leaders"; the global list is then left null, so act removes
        // the loader but builds no rows.
        LeaderBoardData data = (LeaderBoardData) obj;
        if (data != null) {
            // Creating the list when missing gives act a non-null list to test and lock on, and
            // both sides synchronize on this same object.
            if (User.globalLeaderBoardList == null)
                User.globalLeaderBoardList = new ArrayList<UserNeighbour>();
            synchronized (User.globalLeaderBoardList) {
                // Writes the leaderboard data into the User lists while the lock keeps act from
                // reading them halfway through.
                data.updateUserData();
            }
        } else {
            GenericCharacterMessagePopup noleaderpopup = new GenericCharacterMessagePopup("No Leaders", "Sorry either no leader exist \n or a server error \n Please try again after relaunch", WidgetId.ALLIANCE_NO_LEADER_EXIST_BUTTON);
            PopupGroup.addPopUp(noleaderpopup);
        }
        // Set in both branches so act always stops showing the loader.
        dataFetched = true;
    }

    @Override
    public void act(float delta) {
        super.act(delta);
        // The loader is removed as soon as either callback has run, whether it succeeded or not.
        if(dataFetched){
            removeLoadingActor();
            // While the global list is still null, as after a failure, the flag stays set and only
            // the loader removal repeats each frame.
            if(User.globalLeaderBoardList!=null){
                synchronized (User.globalLeaderBoardList){
                    initialize();
                }
                // Clearing the flag after building makes initialize run once per response.
                dataFetched = false;
            }
        }

    }

    @Override
    public void onGameAsyncRequestFailure() {
        // A failed request leaves the global list null, so the message popup is the only feedback
        // and no rows are built.
        GenericCharacterMessagePopup noleaderpopup = new GenericCharacterMessagePopup("No Leaders", "Sorry either no leader exist \n or a server error \n Please try again after relaunch", WidgetId.ALLIANCE_NO_LEADER_EXIST_BUTTON);
        PopupGroup.addPopUp(noleaderpopup);
        dataFetched = true;
    }
}
