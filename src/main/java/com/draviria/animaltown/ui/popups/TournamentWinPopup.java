/*
 * Builds the popup shown after a tournament ends. It displays the alliance's name, insignia,
 * league and rank, the gold and unit rewards the alliance won, and a scrollable ranked list of
 * each member's gold reward with the current user's row highlighted. The constructor sets the
 * title and close button, stores the reward details, and then calls initialize to lay everything
 * out. Each frame, act waits until the member list has been laid out, then scrolls it once to the
 * user's row through a one-shot ScrollAction. Any click stashes the popup and then grants the
 * user's rewards.
 */
package com.draviria.animaltown.ui.popups;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.scenes.scene2d.Action;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.ScrollPane;
import com.badlogic.gdx.scenes.scene2d.ui.Stack;
import com.badlogic.gdx.scenes.scene2d.utils.Align;
import com.badlogic.gdx.utils.ObjectIntMap;
import com.esotericsoftware.tablelayout.Cell;
import com.draviria.acore.actors.TextureAssetImage;
import com.draviria.acore.ui.CustomLabel;
import com.draviria.animaltown.KiwiGame;
import com.draviria.animaltown.LabelStyleName;
import com.draviria.animaltown.TextButtonStyleName;
import com.draviria.animaltown.assets.UiAsset;
import com.draviria.animaltown.db.Asset;
import com.draviria.animaltown.db.DbResource;
import com.draviria.animaltown.db.GenericReward;
import com.draviria.animaltown.db.League;
import com.draviria.animaltown.db.TournamentReward;
import com.draviria.animaltown.db.support.AssetHelper;
import com.draviria.animaltown.ui.CustomSkin;
import com.draviria.animaltown.ui.UIProperties;
import com.draviria.animaltown.ui.common.Container;
import com.draviria.animaltown.ui.common.PopUp;
import com.draviria.animaltown.ui.common.UiText;
import com.draviria.animaltown.ui.common.VerticalContainer;
import com.draviria.animaltown.ui.common.WidgetId;
import com.draviria.animaltown.ui.tournament.TournamentRewardDetails;
import com.draviria.animaltown.user.User;
import com.draviria.animaltown.user.UserAlliance;
import com.draviria.animaltown.user.UserTournamentReward;
import com.draviria.animaltown.util.Utility;

import java.text.NumberFormat;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

public class TournamentWinPopup extends PopUp {

    /**
     * Wraps allianceMemberMenu; act and ScrollAction both read it after initialize has created it.
     */
    private ScrollPane scrollPane;
    private VerticalContainer allianceMemberMenu;
    private TournamentRewardDetails tournamentRewardDetails;
    /**
     * The current user's row in the member list, set in initialize only when a member's user id
     * matches User.getUserId(); otherwise it stays null.
     */
    private Container myDetailContainer;
    /**
     * Starts false and becomes true once the scroll to the user's row has been queued, so act
     * queues it only once.
     */
    private boolean notScrolledYet = false;

    /**
     * Background texture for the whole popup, passed to the PopUp constructor.
     */
    private static UiAsset getBgAsset() {
        return UiAsset.get("ui/tournament_win/bgtournamentwin.png",
                0, 0, 708, 408, false);
    }

    /**
     * Row background for members other than the current user.
     */
    private static UiAsset getBlueBox() {
        return UiAsset.get("ui/tournament_win/bluebox.png",
                0, 0, 247, 37, false);
    }

    /**
     * Backing image for the alliance's rank number.
     */
    private static UiAsset getRankBox() {
        return UiAsset.get("ui/tournament_win/rankbox.png",
                0, 0, 47, 28, false);
    }

    /**
     * Divider drawn under the alliance info block, above the alliance rewards heading.
     */
    private static UiAsset getWinLine() {
        return UiAsset.get("ui/tournament_win/tournamentwinline.png",
                0, 0, 364, 2, false);
    }

    /**
     * Row background for the current user, in place of the blue box.
     */
    private static UiAsset getYellowBox() {
        return UiAsset.get("ui/tournament_win/yellowbox.png",
                0, 0, 247, 37, false);
    }

    /**
     * The title and close button are set up before the details field is assigned, and the field
     * must be assigned before initialize runs, because initialize reads it for the reward lookup
     * and the member list.
     */
    public TournamentWinPopup(TournamentRewardDetails tournamentRewardDetails) {
        super(getBgAsset(), WidgetId.TOURNAMENT_WIN_POPUP);
        initTitleAndCloseButton(UiText.TOURNAMENT_REWARD_TITLE.getText(),
                KiwiGame.getSkin().getStyle(LabelStyleName.HYBREA_32), this,
                UiAsset.CLOSE_BUTTON_BLUE, UiAsset.CLOSE_BUTTON_BLUE_H,
                UIProperties.SEVENTEEN.getValue(), UIProperties.EIGHT.getValue(),
                UIProperties.SEVENTEEN.getValue());
        this.tournamentRewardDetails = tournamentRewardDetails;
        initialize(this.tournamentRewardDetails.getTournamentAlliance());
        setListener(this);
    }

    /**
     * Lays out a two-column table. The left column has a fixed width and holds alliance info and
     * alliance rewards; the right column holds the scrolling member list. A second row holds the
     * collect button spanning both columns.
     */
    private void initialize(UserAlliance alliance) {
        Container detailContainer = new Container();
        detailContainer.setListener(this);
        VerticalContainer leftContainer = new VerticalContainer();
        Container allianceInfoContainer = new Container();
        VerticalContainer allianceNameDetail = new VerticalContainer();
        Cell<CustomLabel> allianceNameCell = allianceNameDetail.addLabel(Utility.toUpperCase(alliance.getName()),
                KiwiGame.getSkin().getStyle(LabelStyleName.HYBREA_24)).expandX();
        leftContainer.debug();
        // centered
        allianceNameCell.getWidget().setAlignment(Align.center);
        leftContainer.add(allianceNameDetail).expand().fill().padTop(UIProperties.TEN.getValue());
        // logo and league icon
        VerticalContainer allianceLogo;
        // A null or empty league id means the logo gets no league background and no league name
        // label. Any other value is parsed as an int, so a non-numeric id throws
        // NumberFormatException.
        String leagueId = alliance.getLeagueId();
        if (leagueId == null || leagueId.equals("")) {
            allianceLogo = new VerticalContainer();
        } else {
            allianceLogo = new VerticalContainer(AllianceInfoPopup.getAllianceLeagueAsset(Utility.toLowerCase(League.getLeagueBasedOnId(Integer.parseInt(leagueId)))));
        }
        // The alliance flag string is parsed as an int to choose the insignia. The negative bottom
        // padding lets the 80x80 image overlap the space below its cell.
        allianceLogo.addImage(AllianceSelectInsigniaPopUp.getInsigniaImage(Integer.parseInt(alliance.getFlag())), 0f, 0f).size
                (UIProperties.EIGHTY.getValue(), UIProperties.EIGHTY.getValue()).expand().bottom().padBottom(-UIProperties.TEN.getValue());
        // Same test as above, so the league name appears only when a league background was chosen.
        if (!(leagueId == null || leagueId.equals(""))) {
            Cell<Label> leagueNameLabel = allianceLogo.addLabel(League.getLeagueBasedOnId(Integer.parseInt(leagueId)), KiwiGame.getSkin().get(LabelStyleName.HYBREA_14.getName(), Label.LabelStyle.class)).
                    padBottom(UIProperties.TEN.getValue()).padLeft(-UIProperties.FOUR.getValue());
            leagueNameLabel.getWidget().setColor(Color.BLACK);
        }
        allianceInfoContainer.add(allianceLogo).size(UIProperties.ONE_HUNDRED_AND_SIXTY.getValue(),
                UIProperties.ONE_HUNDRED_AND_TWENTY.getValue()).padLeft(UIProperties.SIX.getValue()).padTop(-UIProperties.TWENTY.getValue());

        // Rank Container
        Container allianceRankContainer = new Container();
        allianceRankContainer.addLabel(UiText.RANK.getText(), KiwiGame.getSkin().getStyle(LabelStyleName.HYBREA_18)).padTop(-UIProperties.FOUR.getValue());

        // The rank number sits on the rank box image; the empty-string concatenation turns the int
        // rank into label text.
        Container rankContainer = new Container(getRankBox());
        ((CustomLabel) rankContainer.addLabel("" + alliance.getTournamentRank(),
                KiwiGame.getSkin().getStyle(LabelStyleName.HYBREA_18)).expand().padTop
                (-UIProperties.FOUR.getValue()).padLeft(-UIProperties.FOUR
                .getValue()).getWidget()).setColor(KiwiGame.getSkin().getColor(CustomSkin.FontColor.CUSTOMBLUE));
        allianceRankContainer.add(rankContainer).expand().left().padLeft(UIProperties.TEN.getValue());

        allianceInfoContainer.add(allianceRankContainer).expand().fill().left().padLeft(UIProperties.TWENTY.getValue());
        leftContainer.add(allianceInfoContainer).expandX().fillX();
        leftContainer.addImage(getWinLine()).padTop(-UIProperties.EIGHT.getValue()).padRight(UIProperties.FIVE.getValue());
        ((CustomLabel) leftContainer.addLabel(UiText.ALLIANCE_REWARDS.getText(), KiwiGame.getSkin().getStyle
                (LabelStyleName.HYBREA_18)).padTop(-UIProperties.EIGHTEEN.getValue()).padRight
                (UIProperties.FIVE.getValue()).getWidget()).setColor(KiwiGame.getSkin().getColor(CustomSkin.FontColor.CUSTOMBLUE));

        Container rewardsDetailContainer = new Container();
        rewardsDetailContainer.addImage(UiAsset.POPUP_GOLD_GLOW_ICON).padLeft(-UIProperties.FOUR.getValue());

        // Alliance rewards are looked up by league id, tournament id and rank, each passed as a
        // String.
        List<TournamentReward> tournamentRewards = AssetHelper.getTournamentRewards("" + tournamentRewardDetails.getTournamentAlliance().
                getLeagueId(), "" + tournamentRewardDetails.getTournamentId(), "" + tournamentRewardDetails.getTournamentAlliance().
                getTournamentRank());
        // Stays 0 when no reward is gold. If several gold entries exist, the last one in the list
        // is shown: gold 500 then gold 200 displays 200.
        int goldWon = 0;
        for (TournamentReward reward : tournamentRewards) {
            if (reward.reward.id.equalsIgnoreCase(DbResource.Resource.GOLD.getAbsoluteName())) {
                goldWon = reward.rewardCount;
            }
        }
        ((Label) rewardsDetailContainer.addLabel
                (NumberFormat.getInstance().format(goldWon), KiwiGame.getSkin().getStyle
                        (LabelStyleName.HYBREA_21)).padLeft(UIProperties.SIXTEEN.getValue()).getWidget())
                .setColor(KiwiGame.getSkin().getColor(CustomSkin.FontColor.GOLDYELLOW));

        Container specialRewards = new Container();
        // Keyed by Asset, so two entries for the same asset keep only the later count.
        ObjectIntMap<Asset> levelUpAssetRewards = new ObjectIntMap<Asset>();
        for (TournamentReward reward : tournamentRewards) {
            if (reward.rewardType.equals(GenericReward.RewardType.ASSET.toString())) {
                // The reward id is resolved to an Asset, which the tile loop below uses for its id
                // and current level.
                Asset assetType = AssetHelper.getAsset(reward.reward.id);
                levelUpAssetRewards.put(assetType, reward.rewardCount);
            }
        }
        Container bgContainer;
        Stack stack;
        // One tile per asset with a positive count, in the map's iteration order rather than
        // reward order. A count badge is added only when the count is above 1, so a single unit
        // shows just its icon.
        for (ObjectIntMap.Entry<Asset> award : levelUpAssetRewards.entries()) {
            if (award.value > 0) {
                // Each tile takes its size from the training-queue background; the icon and the
                // optional count badge are stacked over it.
                Container unitDetail = new Container(UnitTrainingMenu.getTrainingQueueBgAsset());
                stack = new Stack();
                bgContainer = new Container();
                TextureAssetImage unitImage = ResearchBuildingPopUp.getTextureUnitIcon(award.key.id, Asset.getAssetCurrentLevel(award.key));
                bgContainer.addImage(unitImage, 0.9f, 0.9f);
                stack.addActor(bgContainer);
                if (award.value > 1) {
                    VerticalContainer contentContainer = new VerticalContainer();
                    Label countLabel = new CustomLabel("" + award.value, KiwiGame.getSkin().getStyle(LabelStyleName.HYBREA_14));
                    contentContainer.add(countLabel).expand().top().left().padLeft(UIProperties.FIVE.getValue());
                    stack.addActor(contentContainer);
                }
                unitDetail.add(stack).expand().fill();
                // The tile cell is 90 percent of the background's size, truncated to an int: a
                // width of 75 gives 67.
                specialRewards.add(unitDetail).size((int) (unitDetail.getWidth() * 0.9), (int) (unitDetail.getHeight() * 0.9)).padLeft(UIProperties.SIX.getValue());
            }
        }

        rewardsDetailContainer.add(specialRewards).padLeft(UIProperties.TWENTY.getValue()).expand().right();
        leftContainer.add(rewardsDetailContainer).height(UIProperties.SEVENTY.getValue()).padTop(UIProperties.TWO.getValue());
        // An empty expanding cell takes the leftover height, keeping the rows above it at the top.
        leftContainer.add(new Container()).expand().top();

        // The left column's width is fixed while it stretches vertically; the right column takes
        // whatever width remains.
        detailContainer.add(leftContainer).width(UIProperties.THREE_HUNDRED_EIGHTY.getValue()).expandY().fill();

        VerticalContainer rightContainer = new VerticalContainer();
        rightContainer.addLabel(UiText.MEMBER_REWARDS.getText(), KiwiGame.getSkin().getStyle(LabelStyleName.HYBREA_14)).padTop(UIProperties.TWO.getValue());
        allianceMemberMenu = new VerticalContainer();
        // In the ScrollPaneStyle argument order, this leaves out the background and the horizontal
        // bar, and sets only the vertical scroll track and knob.
        ScrollPane.ScrollPaneStyle scrollStyle = new ScrollPane.ScrollPaneStyle(null, null, null, LeaderboardPopup.getScrollBarBoundary(), LeaderboardPopup.getScrollBarBody());
        scrollPane = new ScrollPane(allianceMemberMenu, scrollStyle);
        // The vertical bar stays visible, and horizontal scrolling is turned off so only vertical
        // scrolling remains.
        scrollPane.setFadeScrollBars(false);
        scrollPane.setScrollingDisabled(true, false);
        Container memberDetailContainer;
        Container goldWonContainer;
        // Counts only the rows actually displayed, starting at 1, so skipped asset rewards do not
        // use up rank numbers.
        int rank = 1;
        boolean myContainer;
        Cell<Label> memberRankCell;
        Cell<Label> playerNameCell;
        // Arrays.asList is a view of the array, so the sort also reorders the array held by the
        // reward details. Ranks come from UserTournamentReward's natural ordering.
        List<UserTournamentReward> membersRewards = Arrays.asList(tournamentRewardDetails.getTournamentMembersRewards());
        Collections.sort(membersRewards);
        for (UserTournamentReward member : membersRewards) {
            // Asset rewards are left out of the member list; each row shows only a count beside
            // the gold icon.
            if (member.getRewardType() != GenericReward.RewardType.ASSET) {
                myContainer = false;
                // The row matching the current user gets the yellow box and gold text, and is
                // saved for the scroll in act. Every row's widget id carries that member's user id
                // as a suffix.
                if (member.getUserId().equals(User.getUserId())) {
                    memberDetailContainer = new Container(getYellowBox(), WidgetId.ALLIANCE_LIST_ROW.setSuffix(member.getUserId()));
                    myDetailContainer = memberDetailContainer;
                    myContainer = true;
                } else {
                    memberDetailContainer = new Container(getBlueBox(), WidgetId.ALLIANCE_LIST_ROW.setSuffix(member.getUserId()));
                }
                // The rank label has a fixed width of 46 units so the names after it line up
                // across rows.
                memberRankCell = memberDetailContainer.addLabel("" + rank, KiwiGame.getSkin().getStyle(LabelStyleName.HYBREA_24)).
                        padBottom(UIProperties.FOUR.getValue()).width(UIProperties.FOURTY_SIX.getValue());
                if (myContainer) {
                    memberRankCell.getWidget().setColor(KiwiGame.getSkin().getColor(CustomSkin.FontColor.GOLDYELLOW));
                } else {
                    memberRankCell.getWidget().setColor(KiwiGame.getSkin().getColor(CustomSkin.FontColor.CUSTOMBLUE));
                }

                // The name cell has a fixed width and is aligned to the top of the row, while the
                // gold amount below sits at the row's bottom.
                playerNameCell = memberDetailContainer.addLabel(member.getUserTournamentDetails().getBaseName(),
                        KiwiGame.getSkin().getStyle(LabelStyleName.HYBREA_18)).
                        expandY().top().padLeft(UIProperties.TEN.getValue()).padTop(-UIProperties.THREE.getValue()).
                        width(UIProperties.ONE_HUNDRED_AND_THIRTY_TWO.getValue());
                // left aligned
                playerNameCell.getWidget().setAlignment(Align.left);
                if (myContainer) {
                    playerNameCell.getWidget().setColor(KiwiGame.getSkin().getColor(CustomSkin.FontColor.GOLDYELLOW));
                } else {
                    playerNameCell.getWidget().setColor(KiwiGame.getSkin().getColor(CustomSkin.FontColor.CUSTOMBLUE));
                }

                goldWonContainer = new Container();
                goldWonContainer.addImage(UiAsset.POPUP_GOLD_GLOW_SMALL_ICON);
                // Formatted with the default locale's NumberFormat, so 12345 shows with grouping,
                // for example 12,345 in English locales.
                int memberGoldWon = member.getRewardCount();
                goldWonContainer.addLabel(NumberFormat.getInstance().format(memberGoldWon),
                        KiwiGame.getSkin().getHybrea14LabelStyle(CustomSkin.FontColor.GOLDYELLOW));
                memberDetailContainer.add(goldWonContainer).
                        expand().left().bottom().padRight(UIProperties.EIGHT.getValue());

                // Each row becomes its own entry in the vertical menu, left-aligned with a 10-unit
                // gap above it.
                allianceMemberMenu.add(memberDetailContainer).expandX().left().padLeft(UIProperties.TEN.getValue()).padTop(UIProperties.TEN.getValue());
                rank++;
            }
        }

        // A filler cell pushes the rows to the top when there are too few to fill the pane.
        allianceMemberMenu.add(new Container()).expand().top();
        allianceMemberMenu.setListener(this);
        // The scroll pane fills the right column below the member rewards heading.
        rightContainer.add(scrollPane).expand().fill().top().padBottom(UIProperties.SIXTEEN.getValue()).padRight(UIProperties.SIX.getValue());
        detailContainer.add(rightContainer).expand().fill().left();

        // Starts the second table row, so the collect button appears under both columns.
        detailContainer.row();
        // The colspan of 2 centres the collect button across both columns.
        detailContainer.addTextButton(UiAsset.BUTTON_BLUE, UiAsset.BUTTON_BLUE_H,
                WidgetId.COLLECT_ITEM, UiText.COLLECT.getText(), KiwiGame.getSkin().getStyle(TextButtonStyleName.HYBREA_24)).colspan(2).padTop(UIProperties.TEN.getValue())
                .padBottom(UIProperties.TWENTY_SIX.getValue());

        // The assembled table is added to the popup itself, below the title set in the
        // constructor.
        add(detailContainer).expand().fill().top().padTop(UIProperties.EIGHT.getValue()).padLeft(UIProperties.FOURTEEN.getValue())
                .padRight(UIProperties.TWENTY.getValue());
    }

    /**
     * Marks the layout for recomputation, then queues a ScrollAction that runs on the popup's next
     * act, using the row's position inside the member menu.
     */
    public void scrollTo(Container container) {
        invalidateHierarchy();
        this.addAction(new ScrollAction(container));
    }

    @Override
    public void click(WidgetId widgetId) {
        // Every widget id, COLLECT_ITEM included, stashes the popup. Rewards are granted after
        // that from the first entry of User.tournamentRewardDetails, not from this popup's field.
        super.click(widgetId);
        switch (widgetId) {
            case COLLECT_ITEM:
                stash();
                break;
            default:
                stash();
        }
        UserTournamentReward.giveRewards(User.tournamentRewardDetails[0].getUserRewards());
    }

    /**
     * Declares no textures for preloading; the assets used here are requested directly while the
     * layout is built.
     */
    @Override
    protected void pushRequiredTextureAssets() {

    }

    @Override
    public void act(float delta) {
        // The superclass act runs first, so queued actions such as ScrollAction are processed
        // before the scroll check below.
        super.act(delta);
        // Runs the scroll once only: the flag is set after the first call. It waits until the pane
        // reports a positive max Y, which only happens after layout has sized the pane, so
        // scrolling earlier would use zero positions.
        if (!notScrolledYet && scrollPane.getMaxY() > 0) {
            scrollTo(myDetailContainer);
            notScrolledYet = true;
        }
    }

    /**
     * Scrolls the pane so the given row is visible. Its act returns true, so the action finishes
     * after one frame. The row's x and y are relative to its parent, the member menu that the pane
     * scrolls.
     */
    private class ScrollAction extends Action {
        private Container container;

        public ScrollAction(Container container) {
            this.container = container;
        }

        @Override
        public boolean act(float delta) {
            // Asks the pane to bring the row's rectangle into view; the pane clamps the scroll to
            // its limits.
            scrollPane.scrollTo(container.getX(), container.getY(), container.getWidth(), container.getHeight());
            return true;
        }
    }
}
