/*
 * Builds an alliance info popup: the left column shows the league emblem, the insignia, the member
 * count, the medal total, the description, the medals needed to join and a leave button. The right
 * column shows a scrolling member list ranked by tournament contribution. Each member row is an
 * inner AllianceRequestMenu that flips between a front view (rank, name, level, medals) and a back
 * view of action buttons. The outer flippedRequestMenu field lets only one row show its back at a
 * time. Every button reports to one of the two click methods, which read the member's user id back
 * out of the widget id suffix.
 */
package com.draviria.animaltown.ui.popups;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.ScrollPane;
import com.badlogic.gdx.scenes.scene2d.utils.Align;
import com.esotericsoftware.tablelayout.Cell;
import com.draviria.acore.actors.TextureAssetImage;
import com.draviria.acore.ui.CustomLabel;
import com.draviria.acore.ui.IClickListener;
import com.draviria.animaltown.Config;
import com.draviria.animaltown.KiwiGame;
import com.draviria.animaltown.LabelStyleName;
import com.draviria.animaltown.TextButtonStyleName;
import com.draviria.animaltown.assets.UiAsset;
import com.draviria.animaltown.backend.ServerApi;
import com.draviria.animaltown.db.League;
import com.draviria.animaltown.db.UnitRequest;
import com.draviria.animaltown.ui.CustomSkin;
import com.draviria.animaltown.ui.UIProperties;
import com.draviria.animaltown.ui.common.Container;
import com.draviria.animaltown.ui.common.PopUp;
import com.draviria.animaltown.ui.common.PopupGroup;
import com.draviria.animaltown.ui.common.UiText;
import com.draviria.animaltown.ui.common.VerticalContainer;
import com.draviria.animaltown.ui.common.WidgetId;
import com.draviria.animaltown.user.User;
import com.draviria.animaltown.user.UserAlliance;
import com.draviria.animaltown.user.UserAllianceRequestLog;
import com.draviria.animaltown.user.UserNeighbour;
import com.draviria.animaltown.util.Utility;

import java.text.NumberFormat;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

/**
 * The popup is its own click listener, so the title buttons, the leave button and the member-row
 * buttons routed to it all end up in click below.
 */
public class AllianceTournamentMemberInfoPopUp extends PopUp implements IClickListener
{

    /**
     * Outer column that holds the league and alliance details on the left and the member list on
     * the right.
     */
    Container                         requestDetail;
    /**
     * Confirmation dialog created by the leave button; it stays null until then, which is why
     * confirm and close check it before stashing.
     */
    private GenericCharacterMessagePopup       messagepopup;
    /**
     * Popup that opened this one; confirming the leave and visiting a member stash it together
     * with this popup, while back and close leave it open.
     */
    private PopUp                     parentPopup;
    private Container                 allianceContainer;
    private VerticalContainer         allianceListMenuContainer;
    private VerticalContainer         allianceDetailContainer;
    private VerticalContainer         allianceMemberDetailContainer;
    private VerticalContainer         allianceMemberManageListContainer;
    private VerticalContainer         allianceMemberHeadingContainer;
    /**
     * Alliance whose details and member rankings are shown; the member list reads this field
     * rather than the method parameter of the same name.
     */
    private UserAlliance              alliance;
    private VerticalContainer         allianceMemberRequestListContainer;
    /**
     * Row currently showing its back view, or null when every row shows its front; rows are inner
     * instances, so they all read and write this one field.
     */
    private AllianceRequestMenu       flippedRequestMenu;

    /**
     * Full-size background region handed to the PopUp constructor.
     */
    public static UiAsset getBgAsset ()
    {
        UiAsset bgUiAsset = UiAsset.get("ui/allianceinfo/bgallianceinfo.png", 0, 0, 800, 480, false);
        return bgUiAsset;
    }

    /**
     * Small member icon drawn before the "N/20" member count.
     */
    public static UiAsset getAllianceMemberAsset ()
    {
        UiAsset allianceMemberAsset = UiAsset.get("ui/allianceinfo/iconalliancemember.png", 0, 0, 14, 16, false);
        return allianceMemberAsset;
    }

    public static UiAsset getAllianceLeagueAsset ()
    {
        UiAsset allianceLeagueAsset = UiAsset.get("ui/allianceinfo/bgleagueemblumbase.png", 0, 0, 214, 178, false);
        return allianceLeagueAsset;
    }

    public static UiAsset getRequestCountAsset ()
    {
        UiAsset allianceRequestAsset = UiAsset.get("ui/allianceinfo/bgrequestnumber.png", 0, 0, 27, 27, false);
        return allianceRequestAsset;
    }

    /**
     * Every container is created first because the init methods below fill them, and they are
     * nested only afterwards. The detail column is added to allianceContainer at 320 wide by 400
     * high on the left. The heading and a 450 by 325 member area are stacked in
     * allianceListMenuContainer, which is added after it on the right.
     */
    public AllianceTournamentMemberInfoPopUp(PopUp parentPopup, UserAlliance alliance, WidgetId widgit)
    {
        super(getBgAsset(), widgit);
        this.alliance = alliance;
        this.parentPopup = parentPopup;
        setListener(this);

        allianceContainer = new Container();
        allianceListMenuContainer = new VerticalContainer();
        allianceDetailContainer = new VerticalContainer();
        allianceMemberDetailContainer = new VerticalContainer();
        allianceMemberManageListContainer = new VerticalContainer();
        allianceMemberManageListContainer.setListener(this);
        allianceMemberHeadingContainer = new VerticalContainer();
        // Title shows the alliance name; the back button uses the same blue asset for its normal
        // and pressed states.
        initTitleBackAndCloseButton(alliance.getName() + "" + "", titleLabelStyle, this, UiAsset.CLOSE_BUTTON_BLUE, UiAsset.CLOSE_BUTTON_BLUE_H,
                UiAsset.BACK_BUTTON_BLUE, UiAsset.BACK_BUTTON_BLUE, (int) UIProperties.EIGHTEEN.getValue(), (int) UIProperties.TEN.getValue(),
                (int) UIProperties.TWENTY.getValue(), (int) UIProperties.FIFTEEN.getValue(), (int) UIProperties.TWELVE.getValue());
        allianceContainer.add(allianceDetailContainer).expand().fill().width(UIProperties.THREE_HUNDRED_TWENTY.getValue())
                .height(UIProperties.FOUR_HUNDRED.getValue()).left().padLeft(UIProperties.FOURTEEN.getValue()).padBottom(UIProperties.FIFTEEN.getValue())
                .top();
        // Heading, details and member rows must be built before the containers that hold them are
        // added below.
        initilizeAllianceHeadingContainer(allianceMemberHeadingContainer);
        initilizeAllianceDetailContainer(allianceDetailContainer, alliance, widgit);
        initilizeAllianceMemeberContainer(allianceMemberManageListContainer, alliance, widgit);
        allianceMemberDetailContainer.add(allianceMemberManageListContainer).expand().fill();
        allianceListMenuContainer.add(allianceMemberHeadingContainer).expand().fill();
        allianceListMenuContainer.add(allianceMemberDetailContainer).width(UIProperties.FOUR_HUNDRED_FIFTY.getValue())
                .height(UIProperties.THREE_HUNDRED_TWENTY_FIVE.getValue()).expand().right().padRight(UIProperties.TWENTY.getValue());
        allianceContainer.add(allianceListMenuContainer).expand().fill().right();
        add(allianceContainer).expand().fill().top();
    }

    /**
     * Fills the left column from top to bottom: emblem with insignia and league name, member and
     * medal counts, wrapped description, join requirement, then the leave button. The parameters
     * shadow the fields of the same names.
     */
    private void initilizeAllianceDetailContainer (VerticalContainer allianceDetailContainer, UserAlliance alliance, WidgetId widgit)
    {
        // A missing league id falls back to "1" so parseInt never sees null; a non-numeric id
        // would still make Integer.parseInt throw NumberFormatException.
        String leagueId = alliance.getLeagueId();
        if (leagueId == null)
            leagueId = "1";
        // The emblem background is chosen by the lower-cased league name that League returns for
        // the numeric id.
        Container allianceLogo = new Container(AllianceInfoPopup.getAllianceLeagueAsset(Utility.toLowerCase(League.getLeagueBasedOnId(Integer
                .parseInt(leagueId)))));
        VerticalContainer leagueDetail = new VerticalContainer();
        Container insigniaImageContainer = new Container();
        // The insignia image is picked by the alliance flag parsed as an int, under the same parse
        // rule as the league id.
        Cell<TextureAssetImage> allianceInsigniaImage = insigniaImageContainer.addImage(AllianceSelectInsigniaPopUp.getInsigniaImage(Integer
                .parseInt(alliance.getFlag())));
        allianceInsigniaImage.setWidgetX(UIProperties.ONE_HUNDRED_AND_TWENTY_NINE.getValue());
        allianceInsigniaImage.setWidgetY(UIProperties.ONE_HUNDRED_AND_TWENTY_NINE.getValue());
        allianceInsigniaImage.padLeft(UIProperties.FIVE.getValue());

        Container leagueDetailContainer = new Container();
        Cell<Label> leagueNameLabel = leagueDetailContainer.addLabel(League.getLeagueBasedOnId(Integer.parseInt(leagueId)),
                KiwiGame.getSkin().get(LabelStyleName.HYBREA_18.getName(), Label.LabelStyle.class)).padBottom(UIProperties.TWELVE.getValue());
        leagueNameLabel.getWidget().setColor(Color.BLACK);
        leagueDetail.add(insigniaImageContainer);
        leagueDetail.add(leagueDetailContainer).height(UIProperties.TWENTY_FIVE.getValue());
        allianceLogo.add(leagueDetail).expand().bottom().padBottom(UIProperties.TWELVE.getValue());

        allianceDetailContainer.add(allianceLogo).padTop(UIProperties.FIVE.getValue()).padRight(UIProperties.TWENTY.getValue());
        Container detailContainer = new Container();
        Container memberDetailContainer = new Container();
        memberDetailContainer.addImage(getAllianceMemberAsset()).padLeft(UIProperties.SEVEN.getValue());
        // The capacity of 20 is fixed in the text, so an alliance with 12 members shows "12/20".
        Label memberLabel = new CustomLabel(alliance.getUserCount() + "/20", KiwiGame.getSkin().get(LabelStyleName.HYBREA_18.getName(), Label.LabelStyle.class));
        memberDetailContainer.add(memberLabel).padLeft(UIProperties.FOUR.getValue());
        detailContainer.add(memberDetailContainer).width(UIProperties.NINETY.getValue()).left();

        Container medalDetailContainer = new Container();
        medalDetailContainer.addImage(EndAttackVictoryDefeatPopup.getMedalWonIconAsset()).height(UIProperties.TWENTY_FIVE.getValue())
                .width(UIProperties.TWENTY_FIVE.getValue());
        // NumberFormat uses the default locale's grouping, so 12345 medals shows as "12,345" under
        // US English.
        Label medalCount = new CustomLabel(NumberFormat.getInstance().format(alliance.getMedalCount()), KiwiGame.getSkin().get(
                LabelStyleName.HYBREA_18.getName(), Label.LabelStyle.class));
        medalCount.setColor(KiwiGame.getSkin().getColor(CustomSkin.FontColor.CUSTOMBLUE));
        medalDetailContainer.add(medalCount).expand().fill();
        detailContainer.add(medalDetailContainer).expand().right().padRight(UIProperties.TWENTY.getValue());
        // Negative top padding pulls the counts row up under the emblem.
        allianceDetailContainer.add(detailContainer).padTop(-UIProperties.TEN.getValue()).expandX().fill().left();

        Label allianceDescription = new CustomLabel(alliance.getDescription(), KiwiGame.getSkin().getHybrea14LabelStyle(CustomSkin.FontColor.WHITE));
        allianceDescription.setWrap(true);
        allianceDescription.setAlignment(Align.top, Align.left);
        allianceDetailContainer.add(allianceDescription).width(UIProperties.THREE_HUNDRED.getValue()).height(UIProperties.ONE_HUNDRED_AND_EIGHT.getValue())
                .expand().fill().left().padLeft(UIProperties.FOUR.getValue()).padTop(UIProperties.FOUR.getValue());

        Container newMemberDetail = new Container();
        Label newMemberLabel = new CustomLabel(UiText.NEW_MEMBER_NEED.getText(), KiwiGame.getSkin().getHybrea14LabelStyle(CustomSkin.FontColor.CUSTOMBLUE));
        // The minimum medal count is printed right before the TO_JOIN text, with a medal icon
        // between the two labels.
        Label newMemberJoinLabel = new CustomLabel(alliance.getMinMedals() + UiText.TO_JOIN.getText(), KiwiGame.getSkin().getHybrea14LabelStyle(
                CustomSkin.FontColor.CUSTOMBLUE));
        newMemberDetail.add(newMemberLabel);
        newMemberDetail.addImage(EndAttackVictoryDefeatPopup.getMedalWonIconAsset()).size(UIProperties.EIGHTEEN.getValue(), UIProperties.TWENTY.getValue())
                .padTop(UIProperties.FOUR.getValue());
        newMemberDetail.add(newMemberJoinLabel);
        allianceDetailContainer.add(newMemberDetail).expandX().padTop(-UIProperties.TEN.getValue());

        allianceDetailContainer.setListener(this);
        // Passing this as the container listener routes the leave button click to this popup's
        // click method.
        Container buttonContainer = new Container(this);
        buttonContainer.addTextButton(UiAsset.BUTTON_BLUE_MEDIUM, UiAsset.BUTTON_BLUE_MEDIUM_H, WidgetId.ALLIANCE_LEAVE_BUTTON,
                UiText.ALLIANCE_LEAVE.getText(), KiwiGame.getSkin().getStyle(TextButtonStyleName.HYBREA_18)).width(150);
        allianceDetailContainer.add(buttonContainer).expand().padBottom(UIProperties.EIGHT.getValue()).padLeft(UIProperties.SIX.getValue()).center()
                .padRight(UIProperties.TWENTY.getValue());
        allianceDetailContainer.center().top();
    }

    /**
     * Two-line headings sit over the two columns of the member rows: names on the left, tournament
     * medals on the right.
     */
    private void initilizeAllianceHeadingContainer (VerticalContainer allianceMemberContainer)
    {

        Container textContainer = new Container();
        Label nameLabel = new CustomLabel("Member\nList", KiwiGame.getSkin().getStyle(LabelStyleName.HYBREA_18));
        nameLabel.setColor(Color.BLACK);
        nameLabel.setAlignment(Align.left);
        textContainer.add(nameLabel).expand().left();

        Label contributionLabel = new CustomLabel("Tournament\nContribution", KiwiGame.getSkin().getStyle(LabelStyleName.HYBREA_18));
        contributionLabel.setColor(Color.BLACK);
        contributionLabel.setAlignment(Align.right);
        textContainer.add(contributionLabel).expand().right();

        allianceMemberContainer.add(textContainer).expand().fill().padTop(-UIProperties.SIX.getValue()).padLeft(UIProperties.TEN.getValue())
                .padRight(UIProperties.SIXTY.getValue());
    }

    /**
     * Builds one row per member who has tournament details, in sorted order, inside a vertically
     * scrolling pane.
     */
    private void initilizeAllianceMemeberContainer (VerticalContainer allianceMemberContainer, UserAlliance alliance, WidgetId widget)
    {

        VerticalContainer allianceMemberMenu = new VerticalContainer();
        // The libgdx ScrollPaneStyle slots for the background and the horizontal bar are left
        // null; only the vertical bar and its knob use the leaderboard images.
        ScrollPane.ScrollPaneStyle scrollStyle = new ScrollPane.ScrollPaneStyle(null, null, null, LeaderboardPopup.getScrollBarBoundary(),
                LeaderboardPopup.getScrollBarBody());
        ScrollPane scrollPane = new ScrollPane(allianceMemberMenu, scrollStyle);
        // Keeps the scroll bar visible and allows only vertical scrolling.
        scrollPane.setFadeScrollBars(false);
        scrollPane.setScrollingDisabled(true, false);
        // Rank counter; it grows only when a detail matches a member, so ranks stay consecutive
        // (1, 2, 3…) even when some details have no matching member.
        int requestCount = 1;
        // With no tournament details the list holds only the filler container added below.
        if(this.alliance.getUserTournamentDetails() != null){
            // Arrays.asList is backed by the array, so the sort reorders the alliance's own detail
            // array in place, using the natural ordering UserTournamentDetails defines.
            List<UserAlliance.UserTournamentDetails> userdetails = Arrays.asList(this.alliance.getUserTournamentDetails());
            Collections.sort(userdetails);
            for (UserAlliance.UserTournamentDetails userdetail : userdetails)
            {
                // Each sorted detail is matched against every member by user id, so rows follow
                // the sorted detail order; a detail with no matching member adds no row.
                for (UserNeighbour member : this.alliance.getAllianceMembersList())
                {
                    
                    if (member.getUserId().equals(userdetail.getUserId()))
                    {
                     
                        // Each row gets the widget id with the member's user id as suffix, the
                        // current rank, base name, level and tournament medal count (not the
                        // alliance total). The leader flag is true only when the member id equals
                        // the alliance leader id.
                        allianceMemberMenu.add(new AllianceRequestMenu(widget.setSuffix("" + member.getUserId()), member.getUserId(), "" + requestCount,
                                member.getBaseName(), "" + member.getLevel(), "" + userdetail.getTournamentMedalCount(),
                                       member.getUserId() != null ? member.getUserId().equals(this.alliance.getLeaderId()) : false, this)).padTop(
                                UIProperties.FIVE.getValue()).padRight(UIProperties.TEN.getValue());
                        requestCount++;
                    }
                }
            }  
        }
        
        // Expanding empty filler keeps the rows pressed to the top when they are fewer than the
        // visible height.
        allianceMemberMenu.add(new Container()).expand().top();
        allianceMemberMenu.setListener(this);

        allianceMemberContainer.add(scrollPane).expand().top().padBottom(UIProperties.SIXTEEN.getValue());

    }

    /**
     * No textures are pushed for this popup.
     */
    @Override
    protected void pushRequiredTextureAssets ()
    {
    }

    /**
     * The base popup handles the click first, then the switch acts on the buttons this popup and
     * its rows create.
     */
    @Override
    public void click (WidgetId widgetId)
    {
        super.click(widgetId);
        switch (widgetId)
        {

            // Leaving is two steps: this button only opens the confirmation dialog. It also clears
            // the cached alliance request logs and tells AllianceWall to dispose, before the user
            // has confirmed.
            case ALLIANCE_LEAVE_BUTTON:
            {
                messagepopup = new GenericCharacterMessagePopup(UiText.ALLIANCE_LEAVE.getText(), "You are about to leave this alliance\n Please confirm", WidgetId.ALLIANCE_LEAVE_CONFIRM_BUTTON,
                        UiText.CONFIRM.getText(), this, true);
                PopupGroup.addPopUp(messagepopup);
                User.userAllianceRequestLogs.clear();
                AllianceWall.disposeOnFinish();
                break;
            }
            // After leaveAlliance, a null alliance means the user has left; an open alliance HQ
            // menu is reactivated, and a new one is created if none is found. The dialog, the
            // parent and this popup are stashed in every case.
            case ALLIANCE_LEAVE_CONFIRM_BUTTON:
            {

                User.getUserAlliance().leaveAlliance();
                if (User.getUserAlliance() == null)
                {
                    PopUp allianceHQ = PopupGroup.findPopUp(WidgetId.ALLIANCE_MENU_POP_UP);
                    if (allianceHQ == null)
                    {
                        AllianceHQMenu alliancemenupopup = new AllianceHQMenu();
                        PopupGroup.addPopUp(alliancemenupopup);
                    }
                    else
                        allianceHQ.activate();
                }
                if (messagepopup != null)
                    messagepopup.stash();
                parentPopup.stash();
                stash();
                break;
            }

            // The suffix holds the member's user id, set on the visit button in
            // initializeBackView.
            case VISIT_ENEMY_BUTTON:
            {
                User.navigateToEnemyBase(widgetId.getSuffix(), Config.SwitchMode.ENEMY_VISIT);
                parentPopup.stash();
                stash();
                break;
            }
            

            // The send-troops suffix must be a numeric user id, since Long.parseLong throws
            // NumberFormatException otherwise.
            case SEND_TROOPS_BUTTON:
            {
                UnitRequest unitRequest = new UnitRequest();
                unitRequest.fromUserId = Long.parseLong(widgetId.getSuffix());

                PopupGroup.addPopUp(new AllianceSendUnitPopup(unitRequest));
                break;
            }

            // Back closes only this popup, so the parent popup shows again.
            case BACK_BUTTON:
            {
                stash();
                break;
            }
            // Close hides any on-screen keyboard and removes this popup and its dialog, but leaves
            // parentPopup open.
            case CLOSE_BUTTON:
            {
                Gdx.input.setOnscreenKeyboardVisible(false);
                if (messagepopup != null)
                    messagepopup.stash();
                stash();
                break;
            }
            default:
                break;
        }

    }

    /**
     * One member row: background holds either the front view or the back view, and flip swaps
     * which one is its child.
     */
    public class AllianceRequestMenu extends Container implements IClickListener
    {

        Container  background;
        Container  front;
        Container  back;
        /**
         * False while the front view is shown.
         */
        boolean    flipped = false;

        /**
         * The front and back views share the row's widget id and report to the outer listener. The
         * row listens to its own clicks, and click's default branch uses them to flip the row.
         */
        public AllianceRequestMenu(WidgetId widget, String userId, String rank, String name, String level, String medalCount, boolean bIsLeader,
                IClickListener listener)
        {
            super(widget);
            background = new Container(getBackBgAsset());
            front = new Container(getFrontBgAsset(), widget);
            back = new Container(widget);
            front.setListener(listener);
            back.setListener(listener);
            setListener(this);
            this.addListener(this.getListener());
            // only the alliance leader gets the kick button
            initializeBackView(this.back, userId, User.getUserAlliance().getLeaderId().equals(User.getUserId()));
            initializeFrontView(widget, front, true, userId, rank, name, level, medalCount, bIsLeader, listener);
            // Only the front is attached at first; the back is built now but added only when the
            // row flips.
            background.add(front);
            this.add(background);
        }

        private UiAsset getFrontBgAsset ()
        {
            UiAsset frontAsset = UiAsset.get("ui/allianceinfo/bgallianceinforowinset.png", 0, 0, 421, 76, false);
            return frontAsset;
        }

        private UiAsset getBackBgAsset ()
        {
            UiAsset backAsset = UiAsset.get("ui/allianceinfo/bgallianceinforow.png", 0, 0, 421, 76, false);
            return backAsset;
        }

        /**
         * When the widget is ALLIANCE_REQUEST_POPUP the rank column is left out and reject/accept
         * buttons are added; otherwise the rank column leads the row.
         */
        private void initializeFrontView (WidgetId widgit, Container front, boolean bRequestMenu, String userId, String rank, String name, String level,
                String medalCount, boolean bIsLeader, IClickListener listener)
        {

            boolean isRankContainerAdded = false;
            if (!widgit.equals(WidgetId.ALLIANCE_REQUEST_POPUP))
            {
                isRankContainerAdded = true;
                Container rankContainer = new Container();
                Label rankLabel = new CustomLabel(rank, KiwiGame.getSkin().getStyle(LabelStyleName.HYBREA_32));
                rankLabel.setAlignment(Align.center);
                rankContainer.add(rankLabel).width(UIProperties.FIFTY.getValue()).center();
                front.add(rankContainer).center().padBottom(UIProperties.TWENTY.getValue()).padLeft(UIProperties.TEN.getValue());
            }
            VerticalContainer detailMenu = new VerticalContainer();
            Label nameLabel = new CustomLabel("" + name, KiwiGame.getSkin().getStyle(LabelStyleName.HYBREA_18));
            // For level "7" and a leader this reads the LEVEL text + "7 - " + the LEADER text + "
            // "; non-leaders get only the LEVEL text and the level.
            Label detailLabel = new CustomLabel(UiText.LEVEL.getText() + level + (bIsLeader ? " - "+UiText.LEADER.getText() + " " : ""),
                    KiwiGame.getSkin().getHybrea11LabelStyle(CustomSkin.FontColor.WHITE));
            detailMenu.add(nameLabel).expand().left().padLeft(UIProperties.TEN.getValue()).padTop(-UIProperties.TEN.getValue());
            detailMenu.add(detailLabel).expand().left().padLeft(UIProperties.TEN.getValue()).padTop(-UIProperties.FOUR.getValue());
            // Left padding drops to 0 when the rank column is present, because that column already
            // carries its own left padding.
            front.add(detailMenu).width(150).expand().left()
                    .padBottom(UIProperties.TEN.getValue()).padLeft(isRankContainerAdded ? 0 : UIProperties.TEN.getValue());

            Container medalContainer = new Container();
            medalContainer.addImage(EndAttackVictoryDefeatPopup.getMedalWonIconAsset()).size(UIProperties.TWENTY.getValue(), UIProperties.TWENTY_SIX.getValue())
                    .padTop(UIProperties.FOUR.getValue());
            // The medal string is parsed back to an int so it can be grouped by locale; a
            // non-numeric string would throw NumberFormatException.
            Label medalLabel = new CustomLabel(NumberFormat.getInstance().format(Integer.parseInt(medalCount)), KiwiGame.getSkin().getStyle(LabelStyleName.HYBREA_18));
            medalLabel.setColor(KiwiGame.getSkin().getColor(CustomSkin.FontColor.CUSTOMBLUE));
            medalLabel.setAlignment(Align.left);
            medalContainer.add(medalLabel);
            front.add(medalContainer).expand().right().padBottom(UIProperties.TWELVE.getValue()).padRight(UIProperties.THIRTY_SIX.getValue());
            if (widgit.equals(WidgetId.ALLIANCE_REQUEST_POPUP))
            {
                // Listener this sends reject and accept clicks to this row's click, not the
                // popup's.
                Container addRejectButton = new Container(this);
                addRejectButton.addButton(UiAsset.BUTTON_RED_REJECT, UiAsset.BUTTON_RED_REJECT_H, WidgetId.ALLIANCE_REQUEST_REJECT_BUTTON.setSuffix(userId));
                addRejectButton.addButton(UiAsset.BUTTON_GREEN_ACCEPT, UiAsset.BUTTON_GREEN_ACCEPT_H, WidgetId.ALLIANCE_REQUEST_APPROVE_BUTTON.setSuffix(userId));

                front.add(addRejectButton).expand().fill().left().padBottom(UIProperties.TEN.getValue()).padRight(UIProperties.FIFTEEN.getValue());
            }

        }

        /**
         * Builds the back view; every button carries the member's user id as suffix so the click
         * handlers can tell which member was acted on. The views are aligned to the right.
         */
        private void initializeBackView (Container back, String userId, boolean bShowKickButton)
        {
            if (bShowKickButton)
            {
                Container kickButtonContainer = new Container();
                // The kick button reports to this row, so it is handled by the row's
                // ALLIANCE_KICK_BUTTON case.
                kickButtonContainer.setListener(this);
                kickButtonContainer.getListener().setReceiveParentEvents(false);
                kickButtonContainer.addTextButton(UiAsset.BUTTON_RED_SMALL, UiAsset.BUTTON_RED_SMALL_H, WidgetId.ALLIANCE_KICK_BUTTON.setSuffix(userId),
                        UiText.ALLIANCE_KICK.getText(), KiwiGame.getSkin().getStyle(TextButtonStyleName.HYBREA_18)).padRight(UIProperties.FOURTY_FIVE.getValue())
                        .padBottom(UIProperties.TEN.getValue());
                // With Touchable.childrenOnly the kick container itself ignores touches and only
                // its button receives them.
                kickButtonContainer.setTouchable(Touchable.childrenOnly);
                back.add(kickButtonContainer);
            }
            back.addTextButton(UiAsset.BUTTON_BLUE_SHORT, UiAsset.BUTTON_BLUE_SHORT_H, WidgetId.VISIT_ENEMY_BUTTON.setSuffix(userId),
                    UiText.ALLIANCE_VISIT_MEMBER.getText(), KiwiGame.getSkin().getStyle(TextButtonStyleName.HYBREA_18)).width(UIProperties.NINETY_FIVE.getValue())
                    .padRight(UIProperties.FIVE.getValue()).padBottom(UIProperties.TEN.getValue());
            back.addTextButton(UiAsset.BUTTON_BLUE_MEDIUM, UiAsset.BUTTON_BLUE_MEDIUM_H, WidgetId.SEND_TROOPS_BUTTON.setSuffix(userId),
                    UiText.ALLIANCE_SEND_TROOPS.getText(), KiwiGame.getSkin().getStyle(TextButtonStyleName.HYBREA_18))
                    .width(UIProperties.ONE_HUNDRED_AND_FIFTY.getValue()).padRight(UIProperties.TEN.getValue()).padBottom(UIProperties.TEN.getValue())
                    .padRight(UIProperties.TWENTY.getValue());
            back.align(Align.right);

        }

        /**
         * Clearing first ensures background holds exactly one view; the back view is pushed right
         * to line up with its right-aligned buttons.
         */
        public void flip ()
        {

            if (flipped)
            {
                background.clear();
                background.add(front);
            }
            else
            {
                background.clear();
                background.add(back).expand().right();
            }
            flipped = !flipped;

        }

        /**
         * Keeps at most one row flipped, and the row whose suffix equals the current user's id
         * never flips. Trace: nothing flipped, tap A, A flips. Tap B, A flips back and B flips.
         * Tap B again, the field is reset to null and B flips back to its front.
         */
        private void flipSingleContainer ()
        {
            if (back != null && !this.widgetId.getSuffix().equals(User.getUserId()))
            {
                if (flippedRequestMenu == null)
                {
                    flippedRequestMenu = this;
                    flip();
                }
                else
                {
                    if (flippedRequestMenu != this)
                    {
                        flippedRequestMenu.flip();
                        flippedRequestMenu = this;
                    }
                    else
                        flippedRequestMenu = null;
                    flip();
                }
            }
        }

        @Override
        public void unfocus ()
        {
        }

        @Override
        public void focus ()
        {
        }

        /**
         * Approve and reject send the decision to the server, drop the member from the cached
         * request log and empty this row. Kick removes the member on the server, from the local
         * alliance and from the log, then empties the row. Any other click flips the row.
         */
        @Override
        public void click (WidgetId widgetId)
        {
            switch (widgetId)
            {
                case ALLIANCE_REQUEST_APPROVE_BUTTON:
                {
                    // Query string built from the ids, e.g. alliance 5 and member 42 give
                    // "&alliance_id=5&member_id=42".
                    ServerApi.updateAllianceRequest("&alliance_id=" + User.getUserAlliance().getAllianceId() + "&member_id=" + widgetId.getSuffix(),
                            UserAllianceRequestLog.RequestStatus.APPROVED);
                    UserAllianceRequestLog.removeMemberfromAllianceRequestList(User.userAllianceRequestLogs, widgetId.getSuffix());
                    // clear empties this row's children but leaves the row itself in the list.
                    clear();
                    break;
                }
                case ALLIANCE_REQUEST_REJECT_BUTTON:
                {
                    ServerApi.updateAllianceRequest("&alliance_id=" + User.getUserAlliance().getAllianceId() + "&member_id=" + widgetId.getSuffix(),
                            UserAllianceRequestLog.RequestStatus.REJECTED);
                    UserAllianceRequestLog.removeMemberfromAllianceRequestList(User.userAllianceRequestLogs, widgetId.getSuffix());
                    clear();
                    break;
                }
                case ALLIANCE_KICK_BUTTON:
                {
                    UserAlliance.removeMemberFromAllianceOnServer(widgetId.getSuffix());
                    User.getUserAlliance().removeMemberInAlliance(widgetId.getSuffix());
                    UserAllianceRequestLog.removeMemberfromAllianceRequestList(User.userAllianceRequestLogs, widgetId.getSuffix());
                    clear();
                    break;
                }

                default:
                    // Clicks with no matching case, such as the row's own click, fall through to
                    // the single-row flip logic.
                    flipSingleContainer();
            }

        }

        /**
         * Double clicks do nothing in member rows.
         */
        @Override
        public void doubleClick (WidgetId widgetId)
        {
        }

    }

}
