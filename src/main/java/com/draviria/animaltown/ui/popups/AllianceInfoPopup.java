/*
 * Shows one alliance in a popup: its league emblem and insignia, a member count out of 20, the
 * medal total, the description and a scrollable member list, with buttons chosen by the WidgetId
 * the popup is opened with (join, request to join, leave, edit, or Members/Requests tabs). When
 * the alliance has no cached member list, initialize shows a loading view and asks ServerApi for
 * the details. The async callback caches the result and raises reloadData, and act() then runs
 * initialize again to build the real layout. Each member row is an inner AllianceRequestMenu that
 * flips between a stats face and an action face, sharing flippedRequestMenu with the popup.
 */
package com.draviria.animaltown.ui.popups;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.ScrollPane;
import com.badlogic.gdx.scenes.scene2d.ui.TextButton;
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
import com.draviria.animaltown.backend.ServerConfig;
import com.draviria.animaltown.db.League;
import com.draviria.animaltown.db.UnitRequest;
import com.draviria.animaltown.db.UserAllianceWrapper;
import com.draviria.animaltown.db.support.AssetHelper;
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
import com.draviria.animaltown.util.GameAsyncTaskNotifier;
import com.draviria.animaltown.util.Utility;

import java.text.NumberFormat;

/**
 * Popup for one alliance that receives both its own button clicks (IClickListener) and the server
 * reply for the alliance details (GameAsyncTaskNotifier); its layout mode is fixed by the WidgetId
 * passed at construction.
 */
public class AllianceInfoPopup extends PopUp implements IClickListener,GameAsyncTaskNotifier{
	
	public static UiAsset getBgAsset() {
		return UiAsset.get("ui/allianceinfo/bgallianceinfo.png", 0, 0, 800, 480 , false);
	}
	
	public static UiAsset getAllianceMemberAsset() {
		return UiAsset.get("ui/allianceinfo/iconalliancemember.png", 0, 0, 14 , 16 , false);
	}
	
	/**
	 * The league name is put straight into the file path, so callers pass it already lowercased,
	 * as initilizeAllianceDetailContainer does.
	 */
	public static UiAsset getAllianceLeagueAsset(String leagueName) {
		return UiAsset.get("ui/allianceinfo/leagueemblem"+leagueName+".png", 0, 0, 214 , 178 , false);
	}
	
	public static UiAsset getRequestCountAsset() {
		return UiAsset.get("ui/allianceinfo/bgrequestnumber.png", 0, 0, 27 , 27 , false);
	}

	/**
	 * Starts as the alliance passed in, but initialize may swap it for the cached copy and
	 * onGameAsyncServerResponse for the server copy.
	 */
	private UserAlliance alliance;
	/**
	 * Opener of this popup; deactivated when the user joins and stashed when the tabs are
	 * switched, where it is checked for null first.
	 */
	private PopUp parentPopup;
	/**
	 * Layout mode: picks which buttons, headings and lists are built.
	 */
	private WidgetId widget;
	private Container lowerContainer;
	private Container allianceContainer;
	private VerticalContainer allianceListMenuContainer;
	private VerticalContainer allianceDetailContainer;
	private VerticalContainer allianceMemberDetailContainer;
	private VerticalContainer allianceMemberManageListContainer;
	private VerticalContainer allianceMemberRequestListContainer;
	private VerticalContainer allianceMemberHeadingContainer;
	private GenericCharacterMessagePopup allianceKickPopup;
	/**
	 * Created only when a server fetch starts; together with reloadData it decides whether
	 * lowerContainer shows the loader or the content.
	 */
	private Container allianceLoadingContainer;
	/**
	 * Leave-confirmation dialog, kept so that confirm or close can stash it.
	 */
	private GenericCharacterMessagePopup messagepopup;
	/**
	 * Badge showing the pending request count over the Requests tab; cleared when that tab is
	 * opened.
	 */
	Container requestDetail;
	/**
	 * Set by the server callback and read once in act(), which rebuilds the layout and resets it.
	 */
	private boolean reloadData = false;
	private boolean isbackButtonNeeded = false;
	/**
	 * When true, the cached alliance is skipped and the user is joined once fresh details arrive.
	 */
	private boolean isJoiningClosedAlliance = false;
	/**
	 * The one row currently showing its action face, shared by all rows through the inner class.
	 */
	private AllianceRequestMenu flippedRequestMenu;

	/**
	 * Normal entry point; never joins a closed alliance after loading.
	 */
	public AllianceInfoPopup(PopUp parentPopup,UserAlliance alliance,WidgetId widgit,boolean isBackButtonNeeded){
		this(parentPopup,alliance,widgit,isBackButtonNeeded,false);
	}

	/**
	 * All fields and containers must exist before addTitle, which reads the alliance name, and
	 * initialize, which fills the containers. The request list container is made later, only in
	 * manage and request modes.
	 */
	public AllianceInfoPopup(PopUp parentPopup,UserAlliance alliance,WidgetId widgit,boolean isBackButtonNeeded,boolean isJoiningClosedAlliance){
		super(getBgAsset(),widgit);
		this.alliance = alliance;
		this.parentPopup = parentPopup;
		this.widget = widgit;
		this.isbackButtonNeeded = isBackButtonNeeded;
		this.isJoiningClosedAlliance = isJoiningClosedAlliance;
		// Routes the title bar's close and back buttons to click().
		this.setListener(this);
		lowerContainer = new Container();
		allianceContainer = new Container();
		allianceListMenuContainer = new VerticalContainer();
		allianceDetailContainer = new VerticalContainer();
		allianceMemberDetailContainer = new VerticalContainer();
		allianceMemberManageListContainer = new VerticalContainer();
		allianceMemberHeadingContainer = new VerticalContainer();
		
		addTitle(isBackButtonNeeded);
		initialize();
		// lowerContainer is added once; later calls to initialize only replace what it holds, so
		// the rebuilt layout stays in the same cell.
		add(lowerContainer).expand().fill().top();
	}
	
	/**
	 * Builds or rebuilds the whole body. Every container is cleared first so that a second run
	 * from act() does not stack a new layout on top of the old one.
	 */
	private void initialize() {
		lowerContainer.clear();
		allianceContainer.clear();
		allianceListMenuContainer.clear();
		allianceDetailContainer.clear();
		allianceMemberDetailContainer.clear();
		allianceMemberManageListContainer.clear();
		allianceMemberHeadingContainer.clear();
		
		allianceContainer.add(allianceDetailContainer).expand().fill().width(UIProperties.THREE_HUNDRED_TWENTY.getValue()).height(UIProperties.FOUR_HUNDRED.getValue()).left().padLeft(UIProperties.FOURTEEN.getValue()).padBottom(UIProperties.FIFTEEN.getValue()).top();
		
		
		// The heading is a plain label or the tab buttons, and does not depend on whether member
		// data is loaded yet.
		initilizeAllianceHeadingContainer(allianceMemberHeadingContainer,alliance,widget);
		
		// Uses a previously fetched copy of this alliance if one exists, except when joining a
		// closed alliance, where the passed object is kept so a fetch can still happen.
		if(UserAlliance.allianceDetailsExistMap.get(alliance.getAllianceId()) != null && !isJoiningClosedAlliance) {
			alliance = UserAlliance.allianceDetailsExistMap.get(alliance.getAllianceId());
		}
		
		// A fetch happens only on the first pass with an empty member list. For example, an
		// alliance opened from a search result with 0 members shows the loader; after the reply,
		// reloadData is true and the second pass goes straight to the else branch.
		if((!reloadData) && alliance.getAllianceMembersList().size() == 0){
			allianceLoadingContainer = new Container();
			addLoadingActor(allianceLoadingContainer);
			getAllianceInfoFromServer(alliance.getAllianceId());
		}else{
			initilizeAllianceDetailContainer(allianceDetailContainer,alliance,widget);
			initilizeAllianceMemeberContainer(allianceMemberManageListContainer,alliance,widget);
			allianceMemberDetailContainer.add(allianceMemberManageListContainer).expand().fill();
		}
		// The request list is built up front so that flipAllianceButtons can swap it in when the
		// Requests tab is tapped.
		if(widget.equals(WidgetId.ALLIANCE_MANAGE_POPUP) || widget.equals(WidgetId.ALLIANCE_REQUEST_POPUP)){
			allianceMemberRequestListContainer = new VerticalContainer();
			initilizeAllianceRequestContainer(allianceMemberRequestListContainer,alliance,WidgetId.ALLIANCE_REQUEST_POPUP);
		}
		
		allianceListMenuContainer.add(allianceMemberHeadingContainer).expand();
		allianceListMenuContainer.add(allianceMemberDetailContainer).width(UIProperties.FOUR_HUNDRED_FIFTY.getValue()).height(UIProperties.THREE_HUNDRED_TWENTY_FIVE.getValue()).expand().right().padRight(UIProperties.TWENTY.getValue());
		allianceContainer.add(allianceListMenuContainer).expand().fill().right();
		
		// On the fetching pass the loader is shown. On the rebuild pass reloadData is true, so the
		// content is shown even though allianceLoadingContainer is still set.
		if(!reloadData && allianceLoadingContainer != null){
			lowerContainer.add(allianceLoadingContainer).expand().fill().top();
		}else{
			lowerContainer.add(allianceContainer).expand().fill().top();
		}
	}

	/**
	 * Title text is the alliance name; the back-button variant is used when the popup was opened
	 * from another alliance screen.
	 */
	private void addTitle(boolean isBackButtonNeeded) {
		if(isBackButtonNeeded) {
			initTitleBackAndCloseButton(""+alliance.getName(), titleLabelStyle, this, UiAsset.CLOSE_BUTTON_BLUE, UiAsset.CLOSE_BUTTON_BLUE_H, UiAsset.BACK_BUTTON_BLUE, UiAsset.BACK_BUTTON_BLUE, UIProperties.EIGHTEEN.getValue(), UIProperties.EIGHT.getValue(),UIProperties.EIGHTEEN.getValue(), UIProperties.FOURTEEN.getValue(),UIProperties.TWELVE.getValue());
		}else{
			initTitleAndCloseButton(""+alliance.getName(), titleLabelStyle, this, UiAsset.CLOSE_BUTTON_BLUE, UiAsset.CLOSE_BUTTON_BLUE_H, UIProperties.EIGHTEEN.getValue(), UIProperties.FOURTEEN.getValue(),UIProperties.TWELVE.getValue());
		}
	}

	private void initilizeAllianceDetailContainer(VerticalContainer allianceDetailContainer,UserAlliance alliance,WidgetId widgit) {
		
		String leagueId = alliance.getLeagueId();
		Container allianceLogo;
		// With no league the logo area is an empty container with no emblem background.
		if(leagueId == null || leagueId.isEmpty()){
			allianceLogo = new Container();
		}else{
			// The league id string is parsed as an int, mapped to a league name and lowercased to
			// build the emblem path; a non-numeric id would throw NumberFormatException.
			allianceLogo = new Container(getAllianceLeagueAsset(Utility.toLowerCase(League.getLeagueBasedOnId(Integer.parseInt(leagueId)))));
		}
		
		VerticalContainer leagueDetail = new VerticalContainer();
		Container insigniaImageContainer = new Container();
		// The flag string is parsed as an int insignia index, so it must hold digits.
		Cell<TextureAssetImage> allianceInsigniaImage = insigniaImageContainer.addImage(AllianceSelectInsigniaPopUp.getInsigniaImage(Integer.parseInt(alliance.getFlag()))).padRight(UIProperties.TWO.getValue());
		allianceInsigniaImage.setWidgetX(UIProperties.ONE_HUNDRED_AND_TWENTY_NINE.getValue());
		allianceInsigniaImage.setWidgetY(UIProperties.ONE_HUNDRED_AND_TWENTY_NINE.getValue());
		Container leagueDetailContainer = new Container();
		// The league name label is shown only when a league is set, matching the emblem test
		// above.
		if(leagueId != null && !leagueId.isEmpty()){
			Cell<Label> leagueNameLabel = leagueDetailContainer.addLabel(League.getLeagueBasedOnId(Integer.parseInt(leagueId)),KiwiGame.getSkin().get(LabelStyleName.HYBREA_18.getName(), Label.LabelStyle.class)).padBottom(UIProperties.FOUR.getValue());
			leagueNameLabel.getWidget().setColor(Color.BLACK);
		}
		leagueDetail.add(insigniaImageContainer);
		leagueDetail.add(leagueDetailContainer).height(UIProperties.TWENTY_FIVE.getValue());
		allianceLogo.add(leagueDetail).expand().bottom().padBottom(UIProperties.SEVENTEEN.getValue());
		// The fixed 214 by 178 size matches the emblem asset's dimensions.
		allianceDetailContainer.add(allianceLogo).size(214, 178).padTop(UIProperties.FIVE.getValue()).padRight(UIProperties.TWENTY.getValue());
		
		
		Container detailContainer = new Container();
		
		Container memberDetailContainer = new Container();
		memberDetailContainer.addImage(getAllianceMemberAsset()).padLeft(UIProperties.SEVEN.getValue());
		// Member count is shown against a fixed cap of 20; for example, 7 members gives "7/20".
		Label memberLabel = new CustomLabel(""+alliance.getUserCount()+"/"+20, KiwiGame.getSkin().get(LabelStyleName.HYBREA_18.getName(), Label.LabelStyle.class));
		memberDetailContainer.add(memberLabel).padLeft(UIProperties.FOUR.getValue());
		detailContainer.add(memberDetailContainer).width(UIProperties.NINETY.getValue()).left();
		
		Container medalDetailContainer = new Container();
		medalDetailContainer.addImage(EndAttackVictoryDefeatPopup.getMedalWonIconAsset()).height(UIProperties.TWENTY_FIVE.getValue()).width(UIProperties.TWENTY_FIVE.getValue());
		// Formats with the default locale's grouping; in a US locale 12345 shows as "12,345".
		Label medalCount = new CustomLabel(NumberFormat.getInstance().format(alliance.getMedalCount()), KiwiGame.getSkin().get(LabelStyleName.HYBREA_18.getName(), Label.LabelStyle.class));
		medalCount.setColor(KiwiGame.getSkin().getColor(CustomSkin.FontColor.CUSTOMBLUE));
		medalDetailContainer.add(medalCount).expand().fill();
		detailContainer.add(medalDetailContainer).expand().right().padRight(UIProperties.TWENTY.getValue());
		allianceDetailContainer.add(detailContainer).padTop(-UIProperties.FOUR.getValue()).expandX().fill().left();
		
		Label allianceDescription = new CustomLabel(alliance.getDescription(), KiwiGame.getSkin().getHybrea14LabelStyle(CustomSkin.FontColor.WHITE));
		allianceDescription.setWrap(true);
		allianceDescription.setAlignment(Align.top, Align.left);
		allianceDetailContainer.add(allianceDescription).width(UIProperties.THREE_HUNDRED.getValue()).height(UIProperties.ONE_HUNDRED.getValue()).expand().fill().padLeft(UIProperties.FOUR.getValue()).left().padTop(UIProperties.FIVE.getValue());
		
		// Only open alliances show the minimum medals needed to join.
		if(alliance.getAllianceType() == UserAlliance.AllianceType.OPEN){
			Container newMemberDetail = new Container();
			Label newMemberLabel = new CustomLabel(UiText.NEW_MEMBER_NEED.getText(), KiwiGame.getSkin().getHybrea14LabelStyle(CustomSkin.FontColor.CUSTOMBLUE));
			Label newMemberJoinLabel = new CustomLabel(alliance.getMinMedals() + UiText.TO_JOIN.getText(), KiwiGame.getSkin().getHybrea14LabelStyle(CustomSkin.FontColor.CUSTOMBLUE));
			newMemberDetail.add(newMemberLabel);
			newMemberDetail.addImage(EndAttackVictoryDefeatPopup.getMedalWonIconAsset()).size(UIProperties.EIGHTEEN.getValue(),UIProperties.TWENTY.getValue()).padTop(UIProperties.FOUR.getValue());
			newMemberDetail.add(newMemberJoinLabel);
			allianceDetailContainer.add(newMemberDetail).expandX().padTop(-UIProperties.TEN.getValue());
		}
		
		allianceDetailContainer.setListener(this);
		// In join mode, open alliances get a direct Join button and others a request-to-join
		// button, each handled in click().
		if (widgit.equals(WidgetId.ALLIANCE_JOIN_POPUP)){
			if(alliance.getAllianceType().equals(UserAlliance.AllianceType.OPEN)){
				Container buttonContainer = new Container();
				buttonContainer.setListener(this);
				buttonContainer.addTextButton(UiAsset.BUTTON_BLUE_SHORT, UiAsset.BUTTON_BLUE_SHORT_H, WidgetId.ALLIANCE_JOIN_OPEN_BUTTON, UiText.JOIN.getText(), KiwiGame.getSkin().getStyle(TextButtonStyleName.HYBREA_18));
				allianceDetailContainer.add(buttonContainer).expand().padBottom(UIProperties.TEN.getValue()).padTop(-UIProperties.FOUR.getValue());
			}else{
				Container buttonContainer = new Container();
				buttonContainer.setListener(this);
				buttonContainer.addTextButton(UiAsset.BUTTON_BLUE_MEDIUM, UiAsset.BUTTON_BLUE_MEDIUM_H, WidgetId.ALLIANCE_JOIN_CLOSED_BUTTON, UiText.REQUEST.getText() + UiText.TO_JOIN.getText(), KiwiGame.getSkin().getStyle(TextButtonStyleName.HYBREA_18));
				allianceDetailContainer.add(buttonContainer).expand().padBottom(UIProperties.TEN.getValue());
			}
		}
		// After joining, the popup is reopened in one of these modes, so only Leave is offered.
		if (widgit.equals(WidgetId.ALLIANCE_JOIN_OPEN_POPUP) || widgit.equals(WidgetId.ALLIANCE_JOIN_CLOSED_POPUP)){
			Container buttonContainer =  new Container(this);
			buttonContainer.addTextButton(UiAsset.BUTTON_BLUE_MEDIUM, UiAsset.BUTTON_BLUE_MEDIUM_H, WidgetId.ALLIANCE_LEAVE_BUTTON, UiText.ALLIANCE_LEAVE.getText(), KiwiGame.getSkin().getStyle(TextButtonStyleName.HYBREA_18)).width(UIProperties.ONE_HUNDRED_AND_SEVENTY.getValue());
			allianceDetailContainer.add(buttonContainer).expand().padBottom(UIProperties.EIGHT.getValue()).padLeft(UIProperties.SIX.getValue()).center().padRight(UIProperties.TWENTY.getValue());
		}
		
		// Manage and request modes add Leave and Edit side by side.
		if (widgit.equals(WidgetId.ALLIANCE_MANAGE_POPUP) || widgit.equals(WidgetId.ALLIANCE_REQUEST_POPUP)){
			Container buttonContainer =  new Container(this);
			buttonContainer.addTextButton(UiAsset.BUTTON_BLUE_MEDIUM, UiAsset.BUTTON_BLUE_MEDIUM_H, WidgetId.ALLIANCE_LEAVE_BUTTON, UiText.ALLIANCE_LEAVE.getText(), KiwiGame.getSkin().getStyle(TextButtonStyleName.HYBREA_18)).width(UIProperties.ONE_HUNDRED_AND_SEVENTY.getValue());
			buttonContainer.addTextButton(UiAsset.BUTTON_BLUE_SHORT, UiAsset.BUTTON_BLUE_SHORT_H, WidgetId.ALLIANCE_EDIT_BUTTON, UiText.EDIT.getText(), KiwiGame.getSkin().getStyle(TextButtonStyleName.HYBREA_18)).padLeft(UIProperties.EIGHT.getValue());
			allianceDetailContainer.add(buttonContainer).expand().padBottom(UIProperties.FIFTEEN.getValue()).padLeft(UIProperties.SIX.getValue()).left();
		}
		allianceDetailContainer.center().top().padBottom(-UIProperties.FIVE.getValue());
	}

	
	private void initilizeAllianceHeadingContainer(VerticalContainer allianceMemberContainer, UserAlliance alliance, WidgetId widget){
		// Manage and request modes replace the heading label with the Members/Requests tab
		// buttons.
		if(!widget.equals(WidgetId.ALLIANCE_MANAGE_POPUP) && !widget.equals(WidgetId.ALLIANCE_REQUEST_POPUP)){
			Label nameLabel = new CustomLabel(UiText.ALLINACE_MEMBER.getText(), KiwiGame.getSkin().get(LabelStyleName.HYBREA_24.getName(), Label.LabelStyle.class));
			nameLabel.setColor(Color.BLACK);
			allianceMemberContainer.add(nameLabel);
		}else{
			initilizeAllianceButtons(allianceMemberContainer,widget);
		}
	}

	@SuppressWarnings("rawtypes")
	private void initilizeAllianceMemeberContainer(VerticalContainer allianceMemberContainer, UserAlliance alliance, WidgetId widget) {
		
		VerticalContainer allianceMemberMenu = new VerticalContainer();
		ScrollPane.ScrollPaneStyle scrollStyle = new ScrollPane.ScrollPaneStyle(null, null, null, LeaderboardPopup.getScrollBarBoundary(), LeaderboardPopup.getScrollBarBody());
		ScrollPane scrollPane = new ScrollPane(allianceMemberMenu, scrollStyle);
		scrollPane.setFadeScrollBars(false);
		scrollPane.setScrollingDisabled(true, false);
		
		int requestCount = 1;
		for(UserNeighbour member : this.alliance.getAllianceMembersList()){
			// The row's widget id carries the member's user id as suffix; flipSingleContainer
			// reads it to tell the current user's own row.
			allianceMemberMenu.add(new AllianceRequestMenu(widget.setSuffix(""+member.getUserId()),member.getUserId(),""+requestCount,member.getBaseName(),""+member.getLevel(),""+member.getMedal(),member.getUserId()!=null?member.getUserId().equals(alliance.getLeaderId()):false,this)).padTop(UIProperties.FIVE.getValue()).padRight(UIProperties.TEN.getValue());
			requestCount++;
		}
		// An empty expanding cell after the rows keeps short lists pinned to the top.
		allianceMemberMenu.add(new Container()).expand().top();
		allianceMemberMenu.setListener(this);
		allianceMemberContainer.add(scrollPane).expand().top().padBottom(UIProperties.SIXTEEN.getValue());
	}
	
	@SuppressWarnings("rawtypes")
	private void initilizeAllianceRequestContainer(VerticalContainer allianceMemberContainer, UserAlliance alliance, WidgetId widget) {
		
		VerticalContainer allianceRequestMenu = new VerticalContainer();
		ScrollPane.ScrollPaneStyle scrollStyle = new ScrollPane.ScrollPaneStyle(null, null, null, LeaderboardPopup.getScrollBarBoundary(), LeaderboardPopup.getScrollBarBody());
		ScrollPane scrollPane = new ScrollPane(allianceRequestMenu, scrollStyle);
		scrollPane.setFadeScrollBars(false);
		scrollPane.setScrollingDisabled(true, false);
		
		int requestCount = 0;
		if(User.userAllianceRequestLogs != null){
			for(UserAllianceRequestLog requestlog : User.userAllianceRequestLogs){
				allianceRequestMenu.add(new AllianceRequestMenu(widget.setSuffix(""+requestlog.getUserId()),requestlog.getUserId(),""+requestCount,requestlog.getBaseName(),""+requestlog.getLevel(),""+requestlog.getMedal(),requestlog.getUserId()!=null?requestlog.getUserId().equals(alliance.getLeaderId()):false,this)).padTop(UIProperties.FIVE.getValue()).padRight(UIProperties.TEN.getValue());
				requestCount++;
			}
		}
		allianceRequestMenu.add(new Container()).expand().top();
		allianceRequestMenu.setListener(this);
		allianceMemberContainer.add(scrollPane).expand().top().padBottom(UIProperties.SIXTEEN.getValue());
	}
	
	@SuppressWarnings("static-access")
	private void initilizeAllianceButtons(Container allianceContainer, WidgetId widget){
		// Builds the two-part tab bar. Members is the left half and starts checked; Requests is
		// the right half with the pending-count badge stacked over it.
		Container buttonContainer =  new Container(this);
		buttonContainer.addTextButton(UiAsset.BUTTON_BLUE_LEFT, UiAsset.BUTTON_BLUE_LEFT_H, UiAsset.BUTTON_BLUE_LEFT_D, WidgetId.ALLIANCE_MANAGE_BUTTON, UiText.ALLIANCE_MEMBER.getText(), KiwiGame.getSkin().getStyle(TextButtonStyleName.HYBREA_18)).getWidget().getLabelCell().padLeft(UIProperties.TWENTY.getValue());
		((TextButton)WidgetId.ALLIANCE_MANAGE_BUTTON.getActor()).setChecked(true);
		Container requestButton = new Container();
		requestButton.setListener(this);
		requestButton.addTextButton(UiAsset.BUTTON_BLUE_RIGHT, UiAsset.BUTTON_BLUE_RIGHT_H, UiAsset.BUTTON_BLUE_LEFT_D, WidgetId.ALLIANCE_REQUEST_BUTTON, UiText.ALLIANCE_REQUESTS.getText(), KiwiGame.getSkin().getStyle(TextButtonStyleName.HYBREA_18)).getWidget().getLabelCell().padRight(UIProperties.TWENTY.getValue());
		if(widget.equals(WidgetId.ALLIANCE_MANAGE_BUTTON)){
			((TextButton)WidgetId.ALLIANCE_MANAGE_BUTTON.getActor()).setChecked(true);
		}
		if(widget.equals(WidgetId.ALLIANCE_REQUEST_BUTTON)){
			((TextButton)WidgetId.ALLIANCE_REQUEST_BUTTON.getActor()).setChecked(true);
		}
		requestDetail = new Container();
		// The badge is added only when there are pending requests, showing their count on the
		// badge image.
		if(User.userAllianceRequestLogs.size() != 0){
			Container requestNumberImageContainer = new Container();
			requestNumberImageContainer.addImage(getRequestCountAsset()).padLeft(UIProperties.THREE.getValue());
			Container requestNumberContainer = new Container();
			Label nameLabel = new CustomLabel(""+User.userAllianceRequestLogs.size(), KiwiGame.getSkin().getHybrea14LabelStyle(CustomSkin.FontColor.WHITE));
			requestNumberContainer.add(nameLabel);
			requestDetail.stack(requestNumberImageContainer,requestNumberContainer).expand().right().padBottom(UIProperties.THIRTY.getValue());
		}
		
		// Stacking the badge on the Requests button lets the badge overlap its right edge without
		// taking layout space.
		buttonContainer.stack(requestButton,requestDetail).expand().left();
		allianceContainer.add(buttonContainer).expand().fill().left().padBottom(UIProperties.FIVE.getValue()).padLeft(UIProperties.FIFTEEN.getValue());
		
	}
	
	/**
	 * Switches the shared detail area between the request list and the member list and moves the
	 * checked state. Any id other than ALLIANCE_REQUEST_BUTTON shows the member list, but only
	 * ALLIANCE_MANAGE_BUTTON changes the checked states.
	 */
	public void flipAllianceButtons(WidgetId widget) {
		if(widget.equals(WidgetId.ALLIANCE_REQUEST_BUTTON)){
			allianceMemberDetailContainer.clear();
			allianceMemberDetailContainer.add(allianceMemberRequestListContainer).width(UIProperties.FOUR_HUNDRED_FIFTY.getValue()).height(UIProperties.THREE_HUNDRED_TWENTY_FIVE.getValue()).expand().right();
			((TextButton)WidgetId.ALLIANCE_MANAGE_BUTTON.getActor()).setChecked(false);
			((TextButton)widget.getActor()).setChecked(true);
		}else{
			allianceMemberDetailContainer.clear();
			allianceMemberDetailContainer.add(allianceMemberManageListContainer).width(UIProperties.FOUR_HUNDRED_FIFTY.getValue()).height(UIProperties.THREE_HUNDRED_TWENTY_FIVE.getValue()).expand().right();
			if(widget.equals(WidgetId.ALLIANCE_MANAGE_BUTTON)){
				((TextButton)WidgetId.ALLIANCE_REQUEST_BUTTON.getActor()).setChecked(false);
				((TextButton)widget.getActor()).setChecked(true);
			}
		}
	}

	@Override
	protected void pushRequiredTextureAssets() {
	}

	@Override
	public void click(WidgetId widgetId) {
		// The base PopUp handles the click first, then this switch runs.
		super.click(widgetId);
		switch (widgetId) {
		// Joins only if canJoinAlliance allows it, then hides the opener and this popup and opens
		// a fresh copy in joined mode, which shows the Leave button.
		case ALLIANCE_JOIN_OPEN_BUTTON:
			if(alliance.canJoinAlliance()){
				UserAlliance.joinAlliance(alliance);
				parentPopup.deactivate();
				stash();				
				PopupGroup.addPopUp(new AllianceInfoPopup(this, alliance, WidgetId.ALLIANCE_JOIN_OPEN_POPUP,false));
			}
			break;
		// For a closed alliance, sends a pending request to the server, records the alliance
		// locally as requested and shows the request status popup instead of this one.
		case ALLIANCE_JOIN_CLOSED_BUTTON:
			if (alliance.canJoinAlliance()) {
				parentPopup.deactivate();
				stash();
				ServerApi.updateAllianceRequest("&alliance_id=" + alliance.getAllianceId(),
						UserAllianceRequestLog.RequestStatus.PENDING);
				UserAllianceRequestLog.addAllianceToRequestallianceList(alliance);
				PopupGroup.addPopUp(new AllianceRequestPopup(WidgetId.ALLIANCE_STATUS_POPUP));
			}
			break;
		// The request logs and the alliance wall are cleared as soon as the confirmation opens;
		// the actual leave waits for ALLIANCE_LEAVE_CONFIRM_BUTTON.
		case ALLIANCE_LEAVE_BUTTON:
			messagepopup = new GenericCharacterMessagePopup(UiText.ALLIANCE_LEAVE.getText(), "You are about to leave this alliance\n " +
					"Please confirm", WidgetId.ALLIANCE_LEAVE_CONFIRM_BUTTON , UiText.CONFIRM.getText() , this, true);
			PopupGroup.addPopUp(messagepopup);
			User.userAllianceRequestLogs.clear();
			AllianceWall.disposeOnFinish();
			break;
		case ALLIANCE_LEAVE_CONFIRM_BUTTON:
			// If the user no longer has an alliance after leaving, the alliance menu is brought
			// back, reusing an open one if PopupGroup finds it.
			User.getUserAlliance().leaveAlliance();
			if(User.getUserAlliance() == null){
				PopUp allianceHQ = PopupGroup.findPopUp(WidgetId.ALLIANCE_MENU_POP_UP);
				if(allianceHQ == null){
					AllianceHQMenu alliancemenupopup = new AllianceHQMenu();
					PopupGroup.addPopUp(alliancemenupopup);
				}else{
					allianceHQ.activate();
				}
				
			}
			if(messagepopup!=null){
				messagepopup.stash();
			}
			stash();
			break;
		// Opening Requests removes the count badge, since the list itself is now visible.
		case ALLIANCE_REQUEST_BUTTON:
			requestDetail.clear();
			if(parentPopup != null){
				parentPopup.stash();
			}
			flipAllianceButtons(widgetId);
			break;
		case ALLIANCE_MANAGE_BUTTON:
			if(parentPopup != null){
				parentPopup.stash();
			}
			flipAllianceButtons(widgetId);
			break;
		case ALLIANCE_EDIT_BUTTON:
			PopupGroup.addPopUp(new AllianceCreatePopUp());
			stash();
			break;
		// The suffix is the member's user id set on the row's visit button; the back face forwards
		// its clicks here.
		case VISIT_ENEMY_BUTTON:
			User.navigateToEnemyBase(widgetId.getSuffix(),Config.SwitchMode.ENEMY_VISIT);
			stash();
			break;
		case SEND_TROOPS_BUTTON:
			UnitRequest unitRequest = new  UnitRequest();
			// The sending member's id comes from the send-troops button suffix and must parse as a
			// long.
			unitRequest.fromUserId = Long.parseLong(widgetId.getSuffix());
			PopupGroup.addPopUp(new AllianceSendUnitPopup(unitRequest));
			break;
		case BACK_BUTTON:
			stash();
			break;
		case CLOSE_BUTTON:
			// Hides any on-screen keyboard that is still open before closing this popup and a
			// pending leave confirmation.
			Gdx.input.setOnscreenKeyboardVisible(false);
			if(messagepopup!=null){
				messagepopup.stash();
			}
			stash();
			break;
		default:
			break;
		}
	}

	@Override
	public void onGameAsyncServerResponse(Object obj) {
		
		removeLoadingActor(allianceLoadingContainer);
		UserAllianceWrapper allianceWrapper = (UserAllianceWrapper) obj;
		if((allianceWrapper != null) && (allianceWrapper.userAlliance != null)
				&& (allianceWrapper.userAlliance.getAllianceMembers() != null)
				&& (allianceWrapper.userAlliance.getAllianceMembers().length > 0)) {
			
			alliance = allianceWrapper.userAlliance;
			alliance.setAllianceTypeFromType();
			if(alliance.getAllianceMembers() != null){
				alliance.populateAllianceMembers();
				UserNeighbour.updateRanksAsSameMedalSameRank(alliance.getAllianceMembersList());
			}
			if(isJoiningClosedAlliance && alliance.canJoinAlliance()) {
				UserAlliance.joinAlliance(alliance);
			}
			UserAlliance.allianceDetailsExistMap.put(alliance.getAllianceId(), alliance);
			reloadData = true;
			
		} else {
			GenericCharacterMessagePopup noalliances = new GenericCharacterMessagePopup("Alliance does not exist", "Sorry either this alliance has been removed \n" +
					" or a server error \n Please try again after relaunch", WidgetId.ALLIANCE_NOT_EXIST_BUTTON);
			PopupGroup.addPopUp(noalliances);
		}
	}

	@Override
	public void onGameAsyncRequestFailure() {
		GenericCharacterMessagePopup noalliances = new GenericCharacterMessagePopup("Alliance does not exist", "Sorry either this alliance has been removed \n" +
				" from alliance or a server error \n Please try again after relaunch", WidgetId.ALLIANCE_NOT_EXIST_BUTTON);
		removeLoadingActor(allianceLoadingContainer);
		PopupGroup.addPopUp(noalliances);
		
	}

	@Override
	public void act(float delta) {
		super.act(delta);
		if(reloadData){
			initialize();
			reloadData = false;
		}
	}
	
	/**
	 * Requests details for one alliance with the current user id and a timestamp as query
	 * parameters; the reply goes to onGameAsyncServerResponse or onGameAsyncRequestFailure on this
	 * popup.
	 */
	protected void getAllianceInfoFromServer(int allianceId) {
			ServerApi.executeAsyncServerTask(UserAllianceWrapper.class.getName(), ServerConfig.ServerUrl.ALLIANCE_INFO_URL.getURL() + "user_id="
					+ User.getUserId() + "&alliance_id=" + allianceId + "&timestamp=" + Utility.getCurrentEpochTime(),
					this);
	}
	
	/**
	 * One row of the member or request list. The background holds either the front face (rank,
	 * name, level, medals, or accept/reject buttons) or the back face (kick, visit, send troops).
	 * As an inner class it shares flippedRequestMenu with the popup, so opening one row closes the
	 * other.
	 */
	public class AllianceRequestMenu extends Container implements IClickListener {

		
		boolean flipped = false;
		/**
		 * The outer background uses the plain row image, while the front face carries the inset
		 * image over it.
		 */
		Container background = new Container(getBackBgAsset());
		Container front;
		Container back;

		public AllianceRequestMenu(WidgetId widget, String userId,  String rank,  String name, String level,
				String medalCount, boolean bIsLeader, IClickListener listener) {
			super(widget);
			
			// Front and back share the row's widget id and send their clicks to the popup
			// listener; the row's own taps and its kick, accept and reject buttons come to this
			// class.
			front = new Container(getFrontBgAsset(), widget);
			back = new Container(widget);
			
			front.setListener(listener);
			back.setListener(listener);
			
			
			setListener(this);
			
			// Only the joined and manage modes get an action face; in other modes the back stays
			// an empty container.
			if(widget.equals(WidgetId.ALLIANCE_JOIN_OPEN_POPUP)||widget.equals(WidgetId.ALLIANCE_MANAGE_POPUP)){
				addListener(getListener());
				// The kick button appears only when the current user is the leader of their
				// alliance.
				initializeBackView(back,userId,User.getUserAlliance()!= null?User.getUserId().equals(User.getUserAlliance().getLeaderId()):false);
			}
			
			initializeFrontView(widget, front, true,userId, rank, name, level, medalCount, bIsLeader, listener);
			background.add(front);
			
			add(background);
		}
		
		private UiAsset getFrontBgAsset(){
			return UiAsset.get("ui/allianceinfo/bgallianceinforowinset.png", 0, 0, 421 , 76 , false);
		}
		
		private UiAsset getBackBgAsset(){
			return UiAsset.get("ui/allianceinfo/bgallianceinforow.png", 0, 0, 421 , 76 , false);
		}

		private void initializeFrontView(WidgetId widgit, Container front, boolean bRequestMenu,String userId, String rank, String name, String level,
				String medalCount, boolean bIsLeader, IClickListener listener) {
			
			boolean isRankContainerAdded = false;
			// Request rows drop the rank column, and the name column then gets its own left
			// padding.
			if (!widgit.equals(WidgetId.ALLIANCE_REQUEST_POPUP)) {
				isRankContainerAdded = true;
				Container rankContainer = new Container();
				Label rankLabel = new CustomLabel(rank, KiwiGame.getSkin().getStyle(LabelStyleName.HYBREA_32));
				rankLabel.setAlignment(Align.center);
				rankContainer.add(rankLabel).width(UIProperties.FIFTY.getValue()).center();
				front.add(rankContainer).center().padBottom(UIProperties.TWENTY.getValue())
						.padLeft(UIProperties.TEN.getValue());
			}

			VerticalContainer detailMenu = new VerticalContainer();
			Label nameLabel = new CustomLabel("" + name, KiwiGame.getSkin().getStyle(LabelStyleName.HYBREA_18));
			// For level "12" and a leader this reads the LEVEL text, then "12 - ", then the LEADER
			// text and a space; for other members it stops after the level.
			Label detailLabel = new CustomLabel(UiText.LEVEL.getText() + level
					+ (bIsLeader ? " - " + UiText.LEADER.getText() + " " : ""),
					KiwiGame.getSkin().getHybrea11LabelStyle(CustomSkin.FontColor.WHITE));
			
			detailMenu.add(nameLabel).expand().left().padLeft(UIProperties.TEN.getValue()).padTop(-UIProperties.TEN.getValue());
			detailMenu.add(detailLabel).expand().left().padLeft(UIProperties.TEN.getValue()).padTop(-UIProperties.FOUR.getValue());
			front.add(detailMenu).width(150).expand().left().padBottom(UIProperties.TEN.getValue()).padLeft(isRankContainerAdded ? 0 : UIProperties.TEN.getValue());

			Container medalContainer = new Container();
			medalContainer.addImage(EndAttackVictoryDefeatPopup.getMedalWonIconAsset())
					.size(UIProperties.TWENTY.getValue(), UIProperties.TWENTY_SIX.getValue())
					.padTop(UIProperties.FOUR.getValue());
			// The medal count arrives as a string and is parsed back to an int only to format it
			// with grouping, so it must hold digits.
			Label medalLabel = new CustomLabel(NumberFormat.getInstance().format(Integer.parseInt(medalCount)),
					KiwiGame.getSkin().getStyle(LabelStyleName.HYBREA_18));
			medalLabel.setColor(KiwiGame.getSkin().getColor(CustomSkin.FontColor.CUSTOMBLUE));
			medalLabel.setAlignment(Align.left);
			medalContainer.add(medalLabel);

			front.add(medalContainer).expand().right().padBottom(UIProperties.TWELVE.getValue()).padRight(UIProperties.THIRTY_SIX.getValue());
			// Request rows get reject and accept buttons whose suffix is the applicant's id,
			// handled in this class's click().
			if (widgit.equals(WidgetId.ALLIANCE_REQUEST_POPUP)) {
				Container addRejectButton = new Container(this);
				addRejectButton.addButton(UiAsset.BUTTON_RED_REJECT, UiAsset.BUTTON_RED_REJECT_H,WidgetId.ALLIANCE_REQUEST_REJECT_BUTTON.setSuffix(userId));
				addRejectButton.addButton(UiAsset.BUTTON_GREEN_ACCEPT, UiAsset.BUTTON_GREEN_ACCEPT_H,WidgetId.ALLIANCE_REQUEST_APPROVE_BUTTON.setSuffix(userId));
				front.add(addRejectButton).expand().fill().left().padBottom(UIProperties.TEN.getValue()).padRight(UIProperties.FIFTEEN.getValue());
			}
		}
		
		private void initializeBackView(Container back,String userId, boolean bShowKickButton) {
			if(bShowKickButton)
			{
				Container kickButtonContainer = new Container();
				kickButtonContainer.setListener(this);
				// The kick button reports to this row, not to the popup, so the row can show the
				// kick confirmation.
				kickButtonContainer.getListener().setReceiveParentEvents(false);
				kickButtonContainer.addTextButton(UiAsset.BUTTON_RED_SMALL, UiAsset.BUTTON_RED_SMALL_H, WidgetId.ALLIANCE_KICK_BUTTON.setSuffix(userId), UiText.ALLIANCE_KICK.getText(), KiwiGame.getSkin().getStyle(TextButtonStyleName.HYBREA_18)).padRight(UIProperties.FOURTY_FIVE.getValue()).padBottom(UIProperties.TEN.getValue());
				// With childrenOnly, libGDX hit-tests only the kick button, not the container
				// around it.
				kickButtonContainer.setTouchable(Touchable.childrenOnly);
				back.add(kickButtonContainer);
			}
			back.addTextButton(UiAsset.BUTTON_BLUE_SHORT, UiAsset.BUTTON_BLUE_SHORT_H, WidgetId.VISIT_ENEMY_BUTTON.setSuffix(userId), UiText.ALLIANCE_VISIT_MEMBER.getText(), KiwiGame.getSkin().getStyle(TextButtonStyleName.HYBREA_18)).width(UIProperties.NINETY_FIVE.getValue()).padRight(UIProperties.FIVE.getValue()).padBottom(UIProperties.TEN.getValue());
			back.addTextButton(UiAsset.BUTTON_BLUE_MEDIUM, UiAsset.BUTTON_BLUE_MEDIUM_H, WidgetId.SEND_TROOPS_BUTTON.setSuffix(userId), UiText.ALLIANCE_SEND_TROOPS.getText(), KiwiGame.getSkin().getStyle(TextButtonStyleName.HYBREA_18)).width(UIProperties.ONE_HUNDRED_AND_FIFTY.getValue()).padRight(UIProperties.TEN.getValue()).padBottom(UIProperties.TEN.getValue()).padRight(UIProperties.TWENTY.getValue());
			back.align(Align.right);
		}

		public void flip(){
			// Toggles the face shown in the background; the back is right-aligned so its buttons
			// line up at the row's right edge.
			if(flipped){
				background.clear();
				background.add(front);
			} else {
				background.clear();
				background.add(back).expand().right();
			}
			flipped = !flipped;
		}
		
		// Only one row is shown flipped at a time; the current user's own row never flips.
		private void flipSingleContainer() {
			// Trace: tapping row A with nothing flipped stores A and shows its back. Tapping row B
			// then flips A back, stores B and flips B. Tapping B again clears the stored row and
			// flips B to its front.
			if(back!=null) {
				// The row's widget id suffix holds that member's user id, set when the row was
				// created.
				if(!widgetId.getSuffix().equals(User.getUserId())){
					if (flippedRequestMenu == null) {
						flippedRequestMenu = this;
						flip();
					} else {
						if (flippedRequestMenu != this) {
							flippedRequestMenu.flip();
							flippedRequestMenu = this;
						} else {
							flippedRequestMenu = null;
						}
						flip();
					}
				}
			}
		}

		@Override
		public void click(WidgetId widgetId) {
			switch (widgetId) {
			// Approve and reject both send the decision to the server with the alliance and member
			// ids, drop the log entry locally and empty the row.
			case ALLIANCE_REQUEST_APPROVE_BUTTON:
				ServerApi.updateAllianceRequest("&alliance_id=" + User.getUserAlliance().getAllianceId() + "&member_id=" + widgetId.getSuffix(),
						UserAllianceRequestLog.RequestStatus.APPROVED);
				UserAllianceRequestLog.removeMemberfromAllianceRequestList(User.userAllianceRequestLogs, widgetId.getSuffix());
				this.clear();
				break;
			case ALLIANCE_REQUEST_REJECT_BUTTON:
				ServerApi.updateAllianceRequest("&alliance_id=" + User.getUserAlliance().getAllianceId() + "&member_id=" + widgetId.getSuffix(),
						UserAllianceRequestLog.RequestStatus.REJECTED);
				UserAllianceRequestLog.removeMemberfromAllianceRequestList(User.userAllianceRequestLogs, widgetId.getSuffix());
				this.clear();
				break;
			case CLOSE_BUTTON:
				// Closing the kick dialog only stashes it; the row stays as it is.
				allianceKickPopup.stash();
				break;
			case ALLIANCE_KICK_BUTTON:
				// Stores the target's id on the confirm button so that the
				// ALLIANCE_MEMBER_KICK_CONFIRM_BUTTON case can read it back from the suffix.
				WidgetId.ALLIANCE_MEMBER_KICK_CONFIRM_BUTTON.setSuffix(widgetId.getSuffix());
				// kick duration is in seconds, shown in hours
				allianceKickPopup = new GenericCharacterMessagePopup(UiText.ALLIANCE_KICK_TITLE.getText(),
						UiText.ALLIANCE_KICK_TEXT.getText()
								+ (AssetHelper.getAllianceMemberKickDuration()) / 3600 + UiText.HR_TEXT.getText(),
						WidgetId.ALLIANCE_MEMBER_KICK_CONFIRM_BUTTON, this, true);

				PopupGroup.addPopUp(allianceKickPopup);
				break;
			case ALLIANCE_MEMBER_KICK_CONFIRM_BUTTON:
				// kickAllianceUser returning false means the leader must wait. The wait is the
				// kick duration minus the time since the last kick; for example, a duration of
				// 3600 with the last kick 1000 seconds ago leaves 2600 seconds.
				if (User.allianceHQ.kickAllianceUser(widgetId.getSuffix())) {
					allianceKickPopup.stash();
					this.clear();
				} else {
					allianceKickPopup.stash();
					Long timeLeftBeforeKick = (AssetHelper.getAllianceMemberKickDuration()
							- (Utility.getCurrentEpochTimeOnServer() - User.allianceHQ.userAsset.getLongProperty("memberkicktime")));
					PopupGroup.addPopUp(new GenericCharacterMessagePopup(UiText.ALLIANCE_WAIT_TO_KICK_TITLE.getText(),
							UiText.ALLIANCE_WAIT_TO_KICK_TEXT.getText() + Utility.getTimerString(timeLeftBeforeKick),
							WidgetId.ALLIANCE_WAIT_TO_KICK_BUTTON));
				}
				break;
			
			// Any other click that reaches the row, such as a tap on the row itself, toggles its
			// face.
			default:
				flipSingleContainer();
				break;

			}
		}
		

		/**
		 * Double-click and focus changes need no handling for a row.
		 */
		@Override
		public void doubleClick(WidgetId widgetId) {}

		@Override
		public void unfocus() {}

		@Override
		public void focus() {}
		
	}
	
}
