/*
 * Builds the alliance tournament standings popup: a league badge over a countdown bar for the
 * tournament, a scrollable list of ranked alliances, the rewards for the top three ranks, a row
 * for the user's own alliance and an attack button. If the user has an alliance but the shared
 * leaderboard list in User is empty, the popup shows a loading actor and asks the server for data.
 * Both server callbacks only store data and raise the dataFetched flag. The next act() call sees
 * the flag and builds the content. Otherwise the content is built at once from the cached list.
 * After that, act() refreshes the countdown text at most once a minute, and click() handles close,
 * attack and member details.
 */
package com.draviria.animaltown.ui.popups;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.ScrollPane;
import com.badlogic.gdx.scenes.scene2d.ui.Stack;
import com.badlogic.gdx.scenes.scene2d.utils.Align;
import com.draviria.acore.actors.TextureAssetImage;
import com.draviria.acore.ui.CustomDisablingTextButton;
import com.draviria.acore.ui.CustomLabel;
import com.draviria.animaltown.Config;
import com.draviria.animaltown.KiwiGame;
import com.draviria.animaltown.LabelStyleName;
import com.draviria.animaltown.TextButtonStyleName;
import com.draviria.animaltown.assets.UiAsset;
import com.draviria.animaltown.backend.ServerApi;
import com.draviria.animaltown.db.League;
import com.draviria.animaltown.db.TournamentReward;
import com.draviria.animaltown.db.UserAllianceWrapper;
import com.draviria.animaltown.db.support.AssetHelper;
import com.draviria.animaltown.ui.CustomSkin.FontColor;
import com.draviria.animaltown.ui.UIProperties;
import com.draviria.animaltown.ui.common.Container;
import com.draviria.animaltown.ui.common.PopUp;
import com.draviria.animaltown.ui.common.PopupGroup;
import com.draviria.animaltown.ui.common.ProgressBar;
import com.draviria.animaltown.ui.common.UiText;
import com.draviria.animaltown.ui.common.VerticalContainer;
import com.draviria.animaltown.ui.common.WidgetId;
import com.draviria.animaltown.user.Tournament;
import com.draviria.animaltown.user.User;
import com.draviria.animaltown.user.UserAlliance;
import com.draviria.animaltown.user.UserNeighbour;
import com.draviria.animaltown.util.GameAsyncTaskNotifier;
import com.draviria.animaltown.util.Utility;

import java.text.NumberFormat;
import java.util.List;

public class TournamentPopUp extends PopUp implements GameAsyncTaskNotifier{

	/**
	 * Set true by both server callbacks, including failure. act() acts on it once: it builds the
	 * content and then resets it.
	 */
	private boolean dataFetched = false;
	/**
	 * Gives the start and end times for the countdown and the id for reward lookup.
	 * addLeagueAndProgressBar reads its times directly, so that step needs a non-null tournament.
	 */
	private Tournament tournament;
	/**
	 * Set in addLeagueAndProgressBar and read by addTournamentDetails for reward lookup, so the
	 * league step has to run first at every call site.
	 */
	private League league;

	/**
	 * Snapshot of the user's alliance, null when the user has none. It is replaced after a
	 * successful server response that carries members.
	 */
	private UserAlliance alliance;

	/**
	 * Created only inside addTournamentDetails, so enableAttackButton and disableAttackButton
	 * guard against it still being null.
	 */
	private CustomDisablingTextButton attackButton; 

	//progress bar
	private ProgressBar tournamentTimerProgressBar;
	/**
	 * Server epoch seconds of the last countdown refresh. It starts at 0, so the first
	 * updateProgressBar call always passes the 60-second check.
	 */
	private int lastUpdateTime;
	private Label remainingTimeLabel;

	private static UiAsset getBg() {
		return UiAsset.get("ui/tournament/bgtournament.png", 0, 0, 800, 480, false); 
	}

	/**
	 * The id is appended to the path, so league id 3 loads leagueicon3.png.
	 */
	private static UiAsset getLeagueIcon(int id) {
		return UiAsset.get("ui/tournament/leagueicon/leagueicon" + id + ".png", 0, 0, 144, 31, false); 
	}
	//progressbar
	public static UiAsset getProgressBarBg(){
		return UiAsset.get("ui/tournament/bgtournamentbarbase.png", 0, 0, 482, 32, false);
	}

	public static UiAsset getProgressBarFill(){
		// The fill and the left cap use the same 15x19 region of one texture; the right cap uses a
		// separate 17x19 texture.
		return UiAsset.get("ui/tournament/bgtournamentbarfill1.png", 0, 0, 15, 19, false);
	}

	public static UiAsset getProgressBarLeft(){
		return UiAsset.get("ui/tournament/bgtournamentbarfill1.png", 0, 0, 15, 19, false);
	}	

	public static UiAsset getProgressBarRight(){
		return UiAsset.get("ui/tournament/bgtournamentbarfill2.png", 0, 0, 17, 19, false);
	}

	private static UiAsset getRowBg() {
		return UiAsset.get("ui/tournament/bgtournamenttile.png", 0, 0, 422, 67, false); 
	}

	private static UiAsset getBlueOctagonBg() {
		return UiAsset.get("ui/tournament/bgblueoctegon.png", 0, 0, 64, 37, false); 
	}

	/**
	 * Called with ranks 1 to 3 from the reward loop, one background texture per rank.
	 */
	private static UiAsset getRankBg(int rank) {
		return UiAsset.get("ui/tournament/bgrank"+rank+".png", 0, 0, 65, 50, false); 
	}

	private static UiAsset getRewardDetailBg() {
		return UiAsset.get("ui/tournament/bgrankright.png", 0, 0, 195, 50, false); 
	}

	private static UiAsset getMyRankBg() {
		return UiAsset.get("ui/tournament/bgrankblue.png", 0, 0, 65, 33, false); 
	}

	public static UiAsset getButtonShadowBg(){
		return UiAsset.get("ui/buttons/redglowbtn.png", 0, 0, 294, 114, false); 
	}

	/**
	 * Builds the layout right away; the data may arrive later through the async callbacks.
	 */
	public TournamentPopUp(Tournament tournament){
		super(getBg(), WidgetId.ALLIANCE_TOURNAMENT_DETAILS_POP_UP);
		this.tournament = tournament;
		alliance = User.getUserAlliance();

		initialize();
	}


	/**
	 * clear() removes existing children first, so the title and close button are added onto an
	 * empty popup.
	 */
	private void initialize() {
		clear();

		initTitleAndCloseButton(UiText.TOURNAMENT_STANDING.getText(), titleLabelStyle, this, UiAsset.CLOSE_BUTTON_BLUE, UiAsset.CLOSE_BUTTON_BLUE_H, 
				UIProperties.EIGHTEEN.getValue(), UIProperties.SIXTEEN.getValue(), UIProperties.TWELVE.getValue());

		// A request is made only for a user in an alliance whose cached leaderboard is empty. A
		// non-empty list is reused, and a user with no alliance gets the "not joined" message with
		// no request.
		if (alliance != null && User.allianceTournamentLeaderBoardList.size() == 0){
			// Stays false until a callback sets it, so act() does not build content while the
			// loading actor is shown.
			dataFetched = false;
			addLoadingActor();
			ServerApi.fetchTournamentLeaderBoard(this);
		}
		else{
			// The league step must come first because it sets the league field that the reward
			// lookup uses.
			addLeagueAndProgressBar();
			addTournamentDetails();
		}
	}

	private void addLeagueAndProgressBar(){
		String leagueId;

		// Falls back to league "1" when there is no alliance or its league id is null.
		if (alliance != null && alliance.getLeagueId() != null){
			leagueId = alliance.getLeagueId();
		}
		else{
			leagueId = "1";
		}

		league = AssetHelper.getLeague(leagueId);
		Container leagueAndProgressBarContainer = new Container();

		// The league id is parsed as an int for the icon path, so an id that is not numeric throws
		// NumberFormatException here.
		Container leagueContainer = new Container(getLeagueIcon(Integer.parseInt(leagueId)));
		CustomLabel leagueText = new CustomLabel("" + Utility.toUpperCase(league.name), KiwiGame.getSkin().getStyle(LabelStyleName.HYBREA_18));
		leagueText.setColor(Color.BLACK);
		leagueText.drawShadow(Color.WHITE);
		leagueText.setAlignment(Align.top);
		leagueContainer.add(leagueText).expand().padBottom(UIProperties.THREE.getValue());
		leagueAndProgressBarContainer.add(leagueContainer).size(140f, 25f).padBottom(UIProperties.THREE.getValue());

		int startTime = tournament.getStartTime();
		int endTime = tournament.getEndTime();
		// Server-corrected epoch time, truncated to int to compare with the tournament's int
		// times.
		int nowTime = (int)Utility.getCurrentEpochTimeOnServer();

		Stack progressStack = new Stack();
		tournamentTimerProgressBar = new ProgressBar(getProgressBarBg(), getProgressBarFill(), getProgressBarLeft(), getProgressBarRight(), startTime, endTime, nowTime, (int)UIProperties.TEN.getValue(), -(int)UIProperties.SIX.getValue());
		Container timeContainer = new Container();
		Label.LabelStyle hybreaRegularDarkOlive16 = KiwiGame.getSkin().getHybrea14LabelStyle(FontColor.WHITE); 
		String durationStr;
		// Three cases. Before the start, e.g. start 1000 and now 400, the text is "Starting in " +
		// getTimerString(600) + "!". After the end it says ended. When now equals endTime, the
		// code takes the remaining branch with a timer of 0.
		if(startTime > nowTime) {
			//tournament not started
			int timer = startTime - nowTime;
			durationStr = Utility.getTimerString(timer);
			remainingTimeLabel = new CustomLabel("Starting in " + durationStr + "!", hybreaRegularDarkOlive16);
		} 
		else if((nowTime>endTime)){
			remainingTimeLabel = new CustomLabel("Tournament Ended!", hybreaRegularDarkOlive16);
		}else {
			int timer = endTime - nowTime;
			durationStr = Utility.getTimerString(timer);
			remainingTimeLabel = new CustomLabel(durationStr + " remaining!", hybreaRegularDarkOlive16);
		}
		remainingTimeLabel.setAlignment(Align.top, Align.center);
		timeContainer.add(remainingTimeLabel).expand().fill().padTop(UIProperties.ONE.getValue());

		// A Stack draws its children in the order they are added, so the time label added next is
		// drawn on top of the bar.
		progressStack.add(tournamentTimerProgressBar);

		progressStack.add(timeContainer);
		leagueAndProgressBarContainer.add(progressStack).expand();
		add(leagueAndProgressBarContainer).top().padTop(UIProperties.FIVE.getValue());
	}

	private void updateProgressBar(){
		int nowTime = (int)Utility.getCurrentEpochTimeOnServer();
		// Throttles updates to run only when more than 60 seconds have passed. With lastUpdateTime
		// 100, a now of 160 is skipped and 161 updates.
		if (nowTime - lastUpdateTime >60){
			int startTime = tournament.getStartTime();
			int endTime = tournament.getEndTime();

			lastUpdateTime = nowTime;

			// The bar moves to the current time before the label text is picked.
			tournamentTimerProgressBar.updateProgress(nowTime);
			String durationStr;
			// Same three-case rule as in addLeagueAndProgressBar; the two copies must agree or the
			// text changes after the first refresh.
			if(startTime > nowTime) {
				//tournament not started
				int timer = startTime - nowTime;
				durationStr = Utility.getTimerString(timer);
				remainingTimeLabel.setText("Starting in " + durationStr + "!");
			} 
			else if((nowTime>endTime)) {
				remainingTimeLabel.setText("Tournament Ended!");
			}else {
				int timer = endTime - nowTime;
				durationStr = Utility.getTimerString(timer);
				remainingTimeLabel.setText(durationStr + " remaining!");
			}
		}
	}



	private void addTournamentDetails() {
		Container leftBottomContainer = new Container();
		VerticalContainer leftContainer = new VerticalContainer();
		VerticalContainer leftUpperContainer = new VerticalContainer();
		VerticalContainer leftLowerContainer = new VerticalContainer();

		// One row per cached alliance, in list order. That order is the server's order, with ranks
		// assigned by UserAlliance.setTournamentRanks in the response handler.
		if ( User.allianceTournamentLeaderBoardList.size() >0){

			for (int i=0; i<User.allianceTournamentLeaderBoardList.size(); i++){
				leftUpperContainer.add(getRowContainer(User.allianceTournamentLeaderBoardList.get(i))).top().left().padLeft(UIProperties.TEN.getValue());
			}
		}else{
			// An empty list means "check later" for a user in an alliance and "not joined" for one
			// without.
			String str = (alliance != null)?UiText.CHECK_FOR_TOURNAMENT_LATER.getText():UiText.ALLIANCE_NOT_JOINED.getText();
			Label NoTournamentDescription = new CustomLabel(str, KiwiGame.getSkin().get(LabelStyleName.HYBREA_18.getName(), Label.LabelStyle.class));
			NoTournamentDescription.setAlignment(Align.center);
			leftUpperContainer.add(NoTournamentDescription).expand().center().padTop(UIProperties.NINETY.getValue());
		}
		// This empty expanding cell takes up the spare height, so short lists stay pinned to the
		// top of the scroll pane.
		leftUpperContainer.add(new Container()).expand().top();
		ScrollPane.ScrollPaneStyle alliancesScrollPaneStyle = new ScrollPane.ScrollPaneStyle(null, null, null, LeaderboardPopup.getScrollBarBoundary(), LeaderboardPopup.getScrollBarBody());
		ScrollPane alliancesScrollPane = new ScrollPane(leftUpperContainer, alliancesScrollPaneStyle); 
		alliancesScrollPane.setFadeScrollBars(false);
		// Horizontal scrolling is turned off and vertical is kept; the scrollbar textures come
		// from LeaderboardPopup and never fade.
		alliancesScrollPane.setScrollingDisabled(true, false);

		leftContainer.add(alliancesScrollPane).width(UIProperties.FOUR_HUNDRED_FOURTY_SIX.getValue()).fill().padTop(UIProperties.TWELVE.getValue()).padBottom(UIProperties.TWENTY.getValue());

		leftBottomContainer.add(leftContainer);

		VerticalContainer rightContainer = new VerticalContainer(this);
		VerticalContainer rankRewardContainer = new VerticalContainer(this);
		ScrollPane rewardRankScrollPane = new ScrollPane(rankRewardContainer, alliancesScrollPaneStyle); 
		rewardRankScrollPane.setFadeScrollBars(false);
		rewardRankScrollPane.setScrollingDisabled(true, false);

		String tournamentId;
		// With no tournament, rewards are looked up under tournament id "1".
		if (tournament == null) {
			tournamentId = "1";
		} else 
			tournamentId = "" + tournament.id;
		// rewards for the top three ranks
		for (int i = 1; i <= 3; i++) {
			// Rewards are looked up by league id, tournament id and rank, all passed as strings.
			List<TournamentReward> rank_rewards = AssetHelper.getTournamentRewards(""+league.id, tournamentId, ""+i);
			Container rowRankContainer = new Container();
			Container rankContainer = new Container(getRankBg(i));
			Label rankDisc = new CustomLabel(getRankString(i), KiwiGame.getSkin().getStyle(LabelStyleName.HYBREA_21));
			rankDisc.setAlignment(Align.center);
			rankDisc.setColor(Color.BLACK);
			rankContainer.add(rankDisc);
			rowRankContainer.add(rankContainer);

			Container simpleGlassBoxBg = new Container(getRewardDetailBg());

			for (int index=0; index<rank_rewards.size(); index++){
				// Rewards with a count of zero or less are skipped. An "asset" reward shows the
				// unit icon for its reward id, and any other type shows the gold icon.
				if (rank_rewards.get(index).rewardCount > 0) {
					Container killedUnitImageContainer = new Container(); 
					Container killedUnitCountContainer = new Container();
					if(rank_rewards.get(index).rewardType.equals("asset")) {
						killedUnitImageContainer.addImage(ResearchBuildingPopUp.getTextureUnitIcon(rank_rewards.get(index).reward.id,1),0.85f,0.85f);
					} else
						killedUnitImageContainer.addImage(new TextureAssetImage(DailyBonusPopup.getGoldImage()),0.8f,0.8f);
					Label killedUnitLabel = new CustomLabel("x"+rank_rewards.get(index).rewardCount, KiwiGame.getSkin().getHybrea14LabelStyle(FontColor.WHITE));
					killedUnitCountContainer.add(killedUnitLabel).padTop(20).padLeft(35);
					// The icon and its "xN" label are stacked on top of each other. The label's
					// top and left padding moves the count toward the icon's lower right.
					simpleGlassBoxBg.stack(killedUnitImageContainer, killedUnitCountContainer).left().padLeft(45).padRight(8);
				}
			}
			simpleGlassBoxBg.add(new Container()).expand().left();
			rowRankContainer.add(simpleGlassBoxBg).expand().left().padLeft(UIProperties.FOUR.getValue());
			rankRewardContainer.add(rowRankContainer).expandX().fillX().top().left().width(UIProperties.TWO_HUNDRED_EIGHTY_FIVE.getValue()).padTop(UIProperties.TEN.getValue()).padRight(UIProperties.SIX.getValue());
		}
		Label currenRankDescLabel = new CustomLabel("Your alliance details:", KiwiGame.getSkin().getHybrea14LabelStyle(FontColor.WHITE)); 
		// Becomes true when the user has no alliance or a zero tournament rank; it is applied to
		// the button once the button exists.
		boolean disableAttackButton = false;
		if (alliance == null){
			Label noalliancelabel = new CustomLabel("You are not part of any alliance", KiwiGame.getSkin().getHybrea14LabelStyle(FontColor.WHITE));
			currenRankDescLabel.setAlignment(Align.left);
			rankRewardContainer.add(noalliancelabel).expandX().fillX().padTop(UIProperties.SIXTEEN.getValue());
			disableAttackButton = true;

		}

		// A rank of 0 is treated as having no tournament data, so the popup asks for a relaunch
		// instead of showing a rank row.
		if (alliance != null && alliance.getTournamentRank() == 0 ){
			Label notournament = new CustomLabel("Please relaunch the game to get your \n tournament details", KiwiGame.getSkin().getHybrea14LabelStyle(FontColor.WHITE));
			currenRankDescLabel.setAlignment(Align.left);
			rankRewardContainer.add(notournament).expandX().fillX().padTop(UIProperties.SIXTEEN.getValue());
			disableAttackButton = true;
		}


		// Only a positive rank gets the summary row. The row's listener is this popup, so its
		// DETAILS button is handled in click().
		if (alliance != null && alliance.getTournamentRank() > 0 ){
			Container rowContainer = new Container(getRowBg());
			rowContainer.setListener(this);

			Label rankingLabel = new CustomLabel("" + alliance.getTournamentRank(), KiwiGame.getSkin().getStyle(LabelStyleName.HYBREA_21));
			rankingLabel.setAlignment(Align.center);
			rankingLabel.setColor(KiwiGame.getSkin().getColor(FontColor.CUSTOMBLUE)); 
			rowContainer.add(rankingLabel).width(40f).expand().left().padLeft(UIProperties.TWELVE.getValue()).padBottom(UIProperties.EIGHT.getValue());

			rowContainer.addImage(EndAttackVictoryDefeatPopup.getMedalWonIconAsset(),0.7f,0.7f).padBottom(UIProperties.SIX.getValue());

			// Uses the default locale's grouping, e.g. 12345 becomes "12,345" under an English
			// locale.
			Label medalCountLabel = new CustomLabel(NumberFormat.getInstance().format(alliance.getTournamentMedalCount()), KiwiGame.getSkin().getStyle(LabelStyleName.HYBREA_18));
			medalCountLabel.setAlignment(Align.left);
			medalCountLabel.setColor(KiwiGame.getSkin().getColor(FontColor.CUSTOMBLUE));
			rowContainer.add(medalCountLabel).expand().left().padBottom(UIProperties.TEN.getValue());

			rowContainer.addTextButton(UiAsset.BUTTON_BLUE_SMALL, UiAsset.BUTTON_BLUE_SMALL_H, WidgetId.ALLIANCE_TOURNAMENT_MEMBER_INFO_BUTTON,"DETAILS", KiwiGame.getSkin().getHybrea14TextButtonStyle(FontColor.WHITE))
					.padRight(UIProperties.TWENTY.getValue()).padBottom(UIProperties.FIVE.getValue());
			rankRewardContainer.add(rowContainer).expand().left().width(UIProperties.TWO_HUNDRED_EIGHTY_FIVE.getValue()).padTop(UIProperties.TEN.getValue());
		}

		rightContainer.add(rewardRankScrollPane).width(UIProperties.THREE_HUNDRED.getValue()).height(UIProperties.TWO_HUNDRED_EIGHTY.getValue());

		Container attackButtonBg = new Container(getButtonShadowBg());
		// The listener is needed so the ATTACK press is sent to click() as ATTACK_ENEMY_BUTTON.
		attackButtonBg.setListener(this);
		attackButton = attackButtonBg.addTextButton(UiAsset.BUTTON_NO_SHADOW_RED, 
				WidgetId.ATTACK_ENEMY_BUTTON, "ATTACK", KiwiGame.getSkin().getStyle(TextButtonStyleName.HYBREA_32)).getWidget();
		int attackButtonWidth = (int) UIProperties.TWO_HUNDRED_FIVE.getValue();
		int attackButtonHeight = (int) UIProperties.FIFTY_SEVEN.getValue();

		// Uses a white image of the button's own 205x57 size as the pressed look.
		attackButton.setPressedImage(attackButton.getWhiteImage(attackButtonWidth, attackButtonHeight), 0, 0);

		if (disableAttackButton)
			disableAttackButton();
		else
			enableAttackButton();

		rightContainer.add(attackButtonBg);

		leftBottomContainer.add(rightContainer).expand().fill().padLeft(UIProperties.EIGHTEEN.getValue());
		add(leftBottomContainer).expand().fill().padLeft(UIProperties.FOURTEEN.getValue()).padRight(UIProperties.SIXTEEN.getValue()).padTop(UIProperties.THREE.getValue());

	}
	/**
	 * Sets the button checked as well as disabled; enableAttackButton reverses both.
	 */
	private void disableAttackButton(){ 
		if (attackButton != null) {
			attackButton.setChecked(true);
			attackButton.setDisabled(true) ;
		}
	}

	private void enableAttackButton() {
		if (attackButton != null) {
			attackButton.setChecked(false);
			attackButton.setDisabled(false) ;
		}
	}

	/**
	 * The suffix comes from the last digit, then 11 to 13 in the last two digits force "th". So 1
	 * gives "1st", 22 gives "22nd", and 112 gives "nd" from 2 but becomes "112th" because 112%100
	 * is 12.
	 */
	private String getRankString(int rank){
		String rankString = "th";
		switch (rank%10) {
		case 1:
			rankString = "st";
			break;
		case 2:
			rankString = "nd";
			break;
		case 3:
			rankString = "rd";
			break;
		default:
			rankString = "th";
			break;

		}

		int tensDigit = rank%100;
		if ((tensDigit == 11) || (tensDigit == 12) || (tensDigit == 13) ) rankString = "th";
		rankString = rank + rankString; 
		return rankString;
	}

	/**
	 * Builds one leaderboard row: rank inside the octagon, the insignia from the alliance flag
	 * parsed as an int (a flag that is not numeric throws), the name in a 150-wide cell, and the
	 * medal count.
	 */
	private Container getRowContainer(UserAlliance tourmentAlliance){

		Container rowContainer = new Container(getRowBg());
		Container oct = new Container(getBlueOctagonBg());
		Label rankingLabel = new CustomLabel("" + tourmentAlliance.getTournamentRank(), KiwiGame.getSkin().getStyle(LabelStyleName.HYBREA_24));
		rankingLabel.setAlignment(Align.top);
		rankingLabel.setColor(KiwiGame.getSkin().getColor(FontColor.CUSTOMBLUE)); 
		oct.add(rankingLabel).expand().fill();

		rowContainer.add(oct).padLeft(UIProperties.TWELVE.getValue()).padBottom(UIProperties.EIGHT.getValue());
		rowContainer.addImage(AllianceSelectInsigniaPopUp.getInsigniaImage(Integer.parseInt(tourmentAlliance.getFlag()))).size(UIProperties.FOURTY_TWO.getValue(), UIProperties.FOURTY_TWO.getValue()).padBottom(UIProperties.FIVE.getValue()).padLeft(UIProperties.SIXTEEN.getValue());

		Label allianceName = new CustomLabel("" + tourmentAlliance.getName(), KiwiGame.getSkin().getStyle(LabelStyleName.HYBREA_18));
		allianceName.setAlignment(Align.left);
		rowContainer.add(allianceName).width(UIProperties.ONE_HUNDRED_AND_FIFTY.getValue()).padBottom(UIProperties.TWELVE.getValue()).padLeft(UIProperties.TWO.getValue());

		rowContainer.addImage(EndAttackVictoryDefeatPopup.getMedalWonIconAsset(),0.7f,0.7f).padBottom(UIProperties.SIX.getValue());

		Label medalCountLabel = new CustomLabel(NumberFormat.getInstance().format(tourmentAlliance.getTournamentMedalCount()), KiwiGame.getSkin().getStyle(LabelStyleName.HYBREA_18));
		medalCountLabel.setAlignment(Align.left);
		medalCountLabel.setColor(KiwiGame.getSkin().getColor(FontColor.CUSTOMBLUE)); 
		rowContainer.add(medalCountLabel).expand().left().padBottom(UIProperties.TEN.getValue());

		return rowContainer;
	}

	@Override
	protected void pushRequiredTextureAssets() {
	}

	@Override
	public void act(float delta) {
		super.act(delta);
		if(dataFetched) {
			removeLoadingActor();
			addLeagueAndProgressBar();
			dataFetched = false;
			addTournamentDetails();
		}
		if (tournamentTimerProgressBar!= null){
			updateProgressBar();
		}
	}

	@Override
	public void click(WidgetId widgetId) {
		switch (widgetId) {
		case CLOSE_BUTTON:
			stash();
			break;
		case ATTACK_ENEMY_BUTTON:
			if ((attackButton.isDisabled() == false)&&(User.isUserExperienceEnough()))
			{
				User.navigateToEnemyBase(Config.RANDOM_ENEMY, Config.SwitchMode.ENEMY_MATCHMAKING);
				stash();

			}
			break;
		case ALLIANCE_TOURNAMENT_MEMBER_INFO_BUTTON:
			AllianceTournamentMemberInfoPopUp membersdetailpopup = new AllianceTournamentMemberInfoPopUp(this, User.getUserAlliance(), WidgetId.ALLIANCE_TOURNAMENT_MEMBER_DETAILS_POP_UP);
			PopupGroup.addPopUp(membersdetailpopup);
			break;
		default:
			break;
		}
	}

	@Override
	public void onGameAsyncServerResponse(Object response){
		UserAllianceWrapper fullUserAlliance = (UserAllianceWrapper)response;
		if (fullUserAlliance != null)
			synchronized (User.allianceTournamentLeaderBoardList) {
				// The user's alliance is replaced only when the response has at least one member.
				// Members are populated and then ranked so that equal medal counts share a rank
				// before the alliance is stored in User and in this popup.
				if ((fullUserAlliance.userAlliance.getAllianceMembers() != null)&&(fullUserAlliance.userAlliance.getAllianceMembers().length > 0 )){			

					fullUserAlliance.userAlliance.setAllianceTypeFromType();
					if ( fullUserAlliance.userAlliance.getAllianceMembers() != null) {
						fullUserAlliance.userAlliance.populateAllianceMembers();
						// Reads members from the alliance just populated.
						UserNeighbour.updateRanksAsSameMedalSameRank(fullUserAlliance.userAlliance.getAllianceMembersList());
					}
					User.setUserAlliance(fullUserAlliance.userAlliance);
					alliance = User.getUserAlliance();
				}

				if (fullUserAlliance.allianceTournamentLeaderBoardList != null){
					// The cached list is cleared and refilled in array order. Each entry is
					// populated as it is added, and ranks are assigned over the whole list after
					// the loop.
					User.allianceTournamentLeaderBoardList.clear();
					for (int index=0; index< fullUserAlliance.allianceTournamentLeaderBoardList.length; index++) {
						User.allianceTournamentLeaderBoardList.add(fullUserAlliance.allianceTournamentLeaderBoardList[index]);
						User.allianceTournamentLeaderBoardList.get(index).populateAllianceMembers();
					}
					UserAlliance.setTournamentRanks(User.allianceTournamentLeaderBoardList);
				}
			}

		// Raised last, so act() builds the layout only after the shared state has been updated.
		dataFetched = true;
	}

	@Override
	public void onGameAsyncRequestFailure(){
		// Besides the message, the flag is still set, so the loading actor is replaced. With an
		// empty list the details show the "check later" text.
		GenericCharacterMessagePopup notournament = new GenericCharacterMessagePopup("No tournament", "Sorry either no tournament exist \n or a server error \n Please try again after relaunch", WidgetId.TOURNAMENT_NOT_ACTIVE_BUTTON);
		PopupGroup.addPopUp(notournament);
		dataFetched = true;
	}

}
