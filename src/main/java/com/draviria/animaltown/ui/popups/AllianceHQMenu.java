/*
 * Builds the alliance headquarters popup: a header row with a create-or-update button, a
 * request-status button with an approved-request badge and a search field, then a scrollable list
 * of alliances fetched from the server. The constructor lays out the header, adds a loading actor
 * and starts an async list request. The server callbacks only fill alliancesList and set
 * reloadList; act() then removes the loader and builds the list. click and keyTyped send buttons
 * and Enter to search or to other popups, most of which deactivate this one. getListRow is static
 * and takes its parent popup as an argument.
 */
package com.draviria.animaltown.ui.popups;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.ScrollPane;
import com.badlogic.gdx.scenes.scene2d.ui.TextField;
import com.badlogic.gdx.scenes.scene2d.utils.Align;
import com.esotericsoftware.tablelayout.Cell;
import com.draviria.acore.actors.TextureAssetImage;
import com.draviria.acore.ui.CustomDisablingTextButton;
import com.draviria.acore.ui.CustomLabel;
import com.draviria.acore.ui.CustomTextField;
import com.draviria.acore.ui.IClickListener;
import com.draviria.animaltown.Config;
import com.draviria.animaltown.KiwiGame;
import com.draviria.animaltown.LabelStyleName;
import com.draviria.animaltown.TextButtonStyleName;
import com.draviria.animaltown.assets.UiAsset;
import com.draviria.animaltown.backend.ServerApi;
import com.draviria.animaltown.backend.ServerConfig;
import com.draviria.animaltown.db.UserAllianceWrapper;
import com.draviria.animaltown.db.support.AssetHelper;
import com.draviria.animaltown.ui.BaseClickListener;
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
import com.draviria.animaltown.util.GameAsyncTaskNotifier;
import com.draviria.animaltown.util.Utility;

import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class AllianceHQMenu extends PopUp implements IClickListener, GameAsyncTaskNotifier, TextField.TextFieldListener {


	
	private static UiAsset getSearchBg() {
		return UiAsset.get("ui/alliance/bgsearchbase.png", 0, 0, 221, 47, false);
	}
	
	private static UiAsset getSearchIcon() {
		return UiAsset.get("ui/alliance/iconsearch.png", 0, 0, 24, 23, false);
	}
	
	/**
	 * The path is built from the level, so level 3 loads "ui/alliance/leagueicon/leagueicon3.png";
	 * getListRow only calls this for levels above zero.
	 */
	public static UiAsset getLeagueIcon(int level) {
		return UiAsset.get("ui/alliance/leagueicon/leagueicon"+level+".png", 0, 0, 86, 23, false);
	}
	
	public static UiAsset getIconMemberAsset()  {
		return UiAsset.get("ui/alliance/iconalliancemember.png", 0, 0, 17, 19, false);
	}
	/**
	 * Set in initialize; performSearch reads it and then empties it.
	 */
	CustomTextField searchTextField;
	/**
	 * Assigned only when at least one approved request exists, otherwise it stays null.
	 */
	Label requestCountLabel;
	
	/**
	 * Filled by onGameAsyncServerResponse and drawn by act through displayList.
	 */
	List<UserAlliance> alliancesList = new ArrayList<UserAlliance>();
	/**
	 * Set by both async callbacks; act consumes it once and resets it, so the list is built once
	 * per response.
	 */
	boolean reloadList = false;
	
	public AllianceHQMenu() {
		// The background is borrowed from LeaderboardPopup, and the listener is set before
		// initialize builds the widgets.
		super(LeaderboardPopup.getBgAsset(), WidgetId.ALLIANCE_MENU_POP_UP);
		setListener(this);
		initialize();
	}
	
	private void initialize() {
		String title = UiText.ALLIANCE_HEADQUARTERS.getText();
		
		initTitleAndCloseButton(
				title, 
				titleLabelStyle, 
				this, 
				UiAsset.CLOSE_BUTTON_BLUE, 
				UiAsset.CLOSE_BUTTON_BLUE_H, 
				UIProperties.EIGHTEEN.getValue(), 
				UIProperties.FOURTEEN.getValue(), 
				UIProperties.TWELVE.getValue()
		);
		
		Container buttonContainer = new Container();
		buttonContainer.setListener(this);
		// Members see an update label and others see a create label, but both buttons use
		// ALLIANCE_CREATE_BUTTON, so click handles them the same way.
		if(User.getUserAlliance() != null){
			CustomDisablingTextButton updateInfobutton = buttonContainer.addTextButton(
					UiAsset.BUTTON_BLUE_MEDIUM, 
					UiAsset.BUTTON_BLUE_MEDIUM_H, 
					WidgetId.ALLIANCE_CREATE_BUTTON, 
					UiText.ALLIANCE_UPDATE_TITLE.getText(), 
					KiwiGame.getSkin().getStyle(TextButtonStyleName.HYBREA_18)
			).getWidget();
			updateInfobutton.getLabelCell().padBottom(UIProperties.FOUR.getValue());
		}else{
			CustomDisablingTextButton updateInfoButton = buttonContainer.addTextButton(
					UiAsset.BUTTON_BLUE_MEDIUM, 
					UiAsset.BUTTON_BLUE_MEDIUM_H, 
					WidgetId.ALLIANCE_CREATE_BUTTON, 
					UiText.ALLIANCE_CREATE_TITLE.getText(), 
					KiwiGame.getSkin().getStyle(TextButtonStyleName.HYBREA_18)
			).getWidget();
			updateInfoButton.getLabelCell().padBottom(UIProperties.FOUR.getValue());
		}

		
		Container requestButtonContainer = new Container(this);
		Cell<CustomDisablingTextButton> agreementBtnCell = requestButtonContainer.addTextButton(
				UiAsset.BUTTON_BLUE_MEDIUM, 
				UiAsset.BUTTON_BLUE_MEDIUM_H, 
				WidgetId.ALLIANCE_REQUEST_STATUS_BUTTON, 
				UiText.ALLIANCE_REQUEST_STATUS.getText(), 
				KiwiGame.getSkin().getStyle(TextButtonStyleName.HYBREA_18)
		).padLeft(UIProperties.FIFTEEN.getValue());
		agreementBtnCell.getWidget().getLabelCell().padBottom(UIProperties.FOUR.getValue());
		
		Container requestDetail = new Container();
		// Counted once at construction, so the badge does not change while the popup stays open.
		int requestCount = getApprovedRequestCount();
		
		// The badge appears only for a positive count; with two approved requests the label reads
		// "2".
		if ( User.userAllianceRequestLogs != null && requestCount > 0) {
			Container numberContainer = new Container();
			numberContainer.addImage(AllianceInfoPopup.getRequestCountAsset()).padLeft(UIProperties.THREE.getValue());
			
			Container numberlbl = new Container();
			requestCountLabel = new CustomLabel("" + requestCount, KiwiGame.getSkin().getHybrea14LabelStyle(CustomSkin.FontColor.WHITE));
			numberlbl.add(requestCountLabel).padBottom(UIProperties.FOUR.getValue()).padLeft(UIProperties.ONE.getValue());
			
			// The number label is stacked over the badge image and pushed to the right edge.
			requestDetail.stack(numberContainer, numberlbl).expand().right().padBottom(UIProperties.THIRTY.getValue());
		}
		// Stacking places the badge over the request-status button.
		buttonContainer.stack(requestButtonContainer, requestDetail);
		
		Container searchContainer = new Container(getSearchBg());
		Container searchImgContainer = new Container(WidgetId.ALLIANCE_SEARCH_BUTTON);
		searchImgContainer.setListener(this);
		// The search icon acts as the search button and routes its click to click() as
		// ALLIANCE_SEARCH_BUTTON.
		searchImgContainer.addListener(getListener());
		searchImgContainer.addImage(getSearchIcon());
		searchContainer.add(searchImgContainer).padBottom(UIProperties.FOUR.getValue());
		
		TextField.TextFieldStyle textFieldStyle = KiwiGame.getSkin().get("alliance_search", TextField.TextFieldStyle.class);
		// Starts empty with a "Search Alliances" hint, and input length is capped at
		// Config.TEXTFIELD_TITLE_LENGTH.
		Cell<CustomTextField> searchTextCell = searchContainer.addTextField(
				"", 
				"Search Alliances", 
				textFieldStyle, 
				WidgetId.ALLIANCE_SEARCH_TEXT_FIELD, 
				CustomTextField.FieldType.INCLUDESPECIALCHARACTERS, 
				Config.TEXTFIELD_TITLE_LENGTH
		).padLeft(UIProperties.EIGHT.getValue()).padBottom(UIProperties.EIGHT.getValue());
		
		searchTextField = searchTextCell.getWidget();
		searchTextField.setTextFieldWidth(UIProperties.ONE_HUNDRED_AND_SEVENTY.getValue());
		// keyTyped gets every keystroke, so pressing Enter in the field runs the search.
		searchTextField.setTextFieldListener(this);
		
		buttonContainer.add(searchContainer).expand().right().padRight(UIProperties.TWENTY.getValue());
		
		add(buttonContainer).fillX().top().padTop(UIProperties.EIGHT.getValue()).left().padLeft(UIProperties.THIRTY.getValue());
		
		// The loader stays until act sees reloadList after a server response or failure.
		addLoadingActor();
		
		//send a request to backend to get the list of alliance
		getAvailableAlliances();
	}

	

	/**
	 * Counts only APPROVED entries; a null log list gives 0.
	 */
	private int getApprovedRequestCount() {
		int requestCount = 0; 
		if(User.userAllianceRequestLogs != null){
			for(UserAllianceRequestLog userRequestLog : User.userAllianceRequestLogs){
				if ( userRequestLog.getRequestStatus().equals(UserAllianceRequestLog.RequestStatus.APPROVED))
					requestCount++;
			}
		}
		return requestCount;
	}
	
	@Override
	public void act(float delta) {
		super.act(delta);
		
		if (reloadList) {
			if (loaderImage != null) {
				// The loader's cell is marked ignored so it no longer takes layout space once the
				// actor is removed.
				Cell cell = getCell(loaderImage);
				if (cell != null) {
					cell.ignore();
				}
				removeLoadingActor();
				invalidateHierarchy();
			}
			
			// After an empty response or a failure, the list keeps its earlier contents, which may
			// be none, so an empty scroll pane can be added.
			displayList(alliancesList);
			
			reloadList = false;
		}
	}
	
	//send a request to backend to get the list of alliance
	protected void getAvailableAlliances() {
		
		// The URL is the configured list URL with "user_id=" and the user id appended. The
		// response is read as a UserAllianceWrapper and passed to one of this popup's two async
		// callbacks.
		ServerApi.executeAsyncServerTask(
				UserAllianceWrapper.class.getName(), 
				ServerConfig.ServerUrl.ALLIANCE_LIST_ALLIANCES_URL.getURL() + "user_id=" + User.getUserId(), 
				this);
	}
	
	private void displayList(List<UserAlliance> alliances) {
		
		VerticalContainer container = new VerticalContainer();
		
		// Only the vertical scroll bar parts are styled; the background and the horizontal bar are
		// null.
		ScrollPane.ScrollPaneStyle rewardScrollPaneStyle = new ScrollPane.ScrollPaneStyle(null, null, null, 
				LeaderboardPopup.getScrollBarBoundary(), 
				LeaderboardPopup.getScrollBarBody()
		);
		
		final ScrollPane scrollPane = new ScrollPane(container, rewardScrollPaneStyle);
		scrollPane.setFadeScrollBars(false);
		// Horizontal scrolling is disabled and vertical scrolling stays on.
		scrollPane.setScrollingDisabled(true, false);
		
		for (UserAlliance alliance : alliances) {
			Container row = getListRow(alliance, this);
			// Negative top padding makes each row overlap the one above it by five units.
			container.add(row).top().padTop(UIProperties.MINUS_FIVE.getValue());
		}
		
		// A trailing expanding empty cell keeps the rows at the top when they do not fill the
		// pane.
		container.add(new Container()).expand().top();
		
		// Each call adds a new scroll pane cell to the popup.
		add(scrollPane).expand().fill().top().padTop(UIProperties.TWENTY.getValue()).padBottom(UIProperties.EIGHTEEN.getValue()).padRight(UIProperties.TWENTY_TWO.getValue()).padLeft(UIProperties.SIX.getValue());
		
	}

	@Override
	public void onGameAsyncServerResponse(Object serverResponse) {
		
		// The response passes through a shared static field, which is cleared after its entries
		// are copied.
		UserAlliance.allianceWrapper=(UserAllianceWrapper)serverResponse; 
		// A null wrapper or an empty array leaves alliancesList unchanged and shows a "no
		// alliances" message instead.
		if(UserAlliance.allianceWrapper != null && UserAlliance.allianceWrapper.alliancesList.length != 0) {
			
			alliancesList.clear();	
			// The list was just cleared, so index i refers to the alliance added in the same step.
			// Its type and members are derived before sorting.
			for(int i = 0; i<UserAlliance.allianceWrapper.alliancesList.length; i++) {
				alliancesList.add(UserAlliance.allianceWrapper.alliancesList[i]);
				alliancesList.get(i).setAllianceTypeFromType();
				alliancesList.get(i).populateAllianceMembers();
			}
			UserAlliance.allianceWrapper=null;	
			// Sorts by UserAlliance's natural ordering.
			Collections.sort(alliancesList);
		}
		else{
			GenericCharacterMessagePopup noalliancepopup = new GenericCharacterMessagePopup("NO ALLIANCES","Sorry there are no alliances available", WidgetId.ALLIANCE_NOT_EXIST_BUTTON);
			PopupGroup.addPopUp(noalliancepopup);
		}
		// Set in both branches so act removes the loader either way.
		reloadList = true;
	}

	@Override
	public void onGameAsyncRequestFailure() {
		// A failed request shows the same message as an empty response and also clears the loader.
		reloadList = true;
		GenericCharacterMessagePopup noalliancepopup = new GenericCharacterMessagePopup("NO ALLIANCES","Sorry there are no alliances available", WidgetId.ALLIANCE_NOT_EXIST_BUTTON);
		PopupGroup.addPopUp(noalliancepopup);
	}

	@Override
	protected void pushRequiredTextureAssets() {
	}
	
	/**
	 * Clicking a row opens an AllianceInfoPopup for that alliance with the given parent and hides
	 * the on-screen keyboard.
	 */
	public static Container getListRow(final UserAlliance info, final PopUp parent) {
		UiAsset bgAsset = LeaderboardList.getBgAsset();
				
		// The row id takes the alliance id as its suffix, so alliance 42 gives ALLIANCE_LIST_ROW
		// with suffix "42".
		WidgetId listRow = WidgetId.ALLIANCE_LIST_ROW.setSuffix(""+info.getAllianceId());
		
		Container container = new Container(bgAsset, listRow);
		container.addListener(new BaseClickListener(new IClickListener() {
			
			@Override
			public void unfocus() {}
			
			@Override
			public void focus() {}
			
			@Override
			public void doubleClick(WidgetId actorWidgetId) {
			}

			@Override
			public void click(WidgetId actorWidgetId) {
			      PopupGroup.addPopUp(new AllianceInfoPopup( parent, info, WidgetId.ALLIANCE_JOIN_POPUP, true));
			      Gdx.input.setOnscreenKeyboardVisible(false);
			}
		}));
		
		// The flag string is parsed as an integer to choose the insignia; a non-numeric flag
		// throws NumberFormatException.
		TextureAssetImage flagImage = (TextureAssetImage) container.addImage(AllianceSelectInsigniaPopUp.getInsigniaImage(Integer.parseInt(info.getFlag()))).size(
				UIProperties.FOURTY_EIGHT.getValue(), 
				UIProperties.FOURTY_EIGHT.getValue()
		).padLeft(UIProperties.THIRTY.getValue()).getWidget();
		
		// The flag is drawn at 70% opacity.
		flagImage.getColor().a = 0.7f; 
		
		VerticalContainer levelContainer = new VerticalContainer();
		Label name = new CustomLabel(info.getName(), KiwiGame.getSkin().getStyle(LabelStyleName.HYBREA_18));
		// left aligned
		name.setAlignment(Align.left);
		levelContainer.add(name).expand().fill().padTop(UIProperties.MINUS_TEN.getValue());
		Container levelHandler = new Container();
		
		// -1 means no league: a null or blank league id shows no icon, and "2" shows leagueicon2.
		int level = -1;
		
		if ( info.getLeagueId() != null && !info.getLeagueId().trim().equals("")) {
			level = Integer.valueOf(info.getLeagueId());
		} 
		
		if ( level > 0)
			levelHandler.addImage(getLeagueIcon(level)).padTop(UIProperties.FOUR.getValue());
		
		//status is shown as closed unless the alliance is open
		String allianceStatus = Utility.toUpperCase(UiText.ALLIANCE_STATUS_CLOSE_TEXT.getText());
		// Any type other than OPEN keeps the closed text.
		if(info.getAllianceType() == UserAlliance.AllianceType.OPEN) {
			allianceStatus = Utility.toUpperCase(UiText.ALLIANCE_STATUS_OPEN_TEXT.getText());
		}
		// The label is the status caption, a colon and a space, then the upper-cased open or
		// closed text.
		Label rank = new CustomLabel(UiText.ALLIANCE_STATUS_TEXT.getText()+": "+allianceStatus, KiwiGame.getSkin().getHybrea11LabelStyle(CustomSkin.FontColor.WHITE));
		// left aligned
		rank.setAlignment(Align.left);
		levelHandler.add(rank).expand().fill();
		levelContainer.add(levelHandler).expand().fill().padTop(UIProperties.MINUS_FOUR.getValue());
		container.add(levelContainer).padLeft(UIProperties.MINUS_SIXTEEN.getValue()); 
		
		Container userCntDetails = new Container();
		userCntDetails.addImage(getIconMemberAsset());
		userCntDetails.addLabel(
				info.getUserCount() + "/20", 
				KiwiGame.getSkin().getStyle(LabelStyleName.HYBREA_24)
		).padLeft(UIProperties.TWO.getValue());
		container.add(userCntDetails).expand().right();
		
		Container medalContainer = new Container();
		TextureAssetImage medalImage = new TextureAssetImage(EndAttackVictoryDefeatPopup.getMedalWonIconAsset().getAsset());
		medalContainer.addImage(medalImage).size(UIProperties.TWENTY_FOUR.getValue(), UIProperties.THIRTY_ONE.getValue()).expand().right().padTop(UIProperties.FOUR.getValue());
		int points = info.getMedalCount();
		// Formatted with the default locale's grouping, so 12345 shows as "12,345" in an English
		// locale.
		Label medalCount = new CustomLabel(NumberFormat.getInstance().format(points), KiwiGame.getSkin().getStyle(LabelStyleName.HYBREA_24));
		medalCount.setColor(KiwiGame.getSkin().getColor(CustomSkin.FontColor.CUSTOMBLUE));
		medalContainer.add(medalCount);
		container.add(medalContainer).width(UIProperties.TWO_HUNDRED_FIFTY.getValue()).right().padRight(UIProperties.FOURTY.getValue());
		
		return container;
	}

	
	/**
	 * Hides the keyboard and clears the field either way; a blank or whitespace-only key opens no
	 * results popup and leaves this popup active.
	 */
	private void performSearch() {
		Gdx.input.setOnscreenKeyboardVisible(false);
		String searchKey = searchTextField.getText();
		searchTextField.setText("");
		if (!searchKey.trim().equals("")) {
			PopupGroup.addPopUp(new AllianceSearchResultPopUp(searchKey));
			deactivate();
		}
	}

	@Override
	public void keyTyped(TextField textField, char key) {
		// Both '\n' and '\r' count as Enter.
		if (key == '\n' || key == '\r')
			performSearch();
	}
	
	@Override
	public void click(WidgetId widgetId) {
		switch (widgetId) {
		case ALLIANCE_SEARCH_BUTTON:
			performSearch();
			break;
		case ALLIANCE_CREATE_BUTTON:
			// The minimum-level message appears only when an HQ exists below the required level;
			// with no HQ record, the create popup opens instead.
			if(User.allianceHQ != null && User.allianceHQ.getLevel() < AssetHelper.getMinHQLevelToCreateAlliance()) {
				PopupGroup.addPopUp(new GenericCharacterMessagePopup(UiText.ALLIANCE_UPGRADE.getText(), UiText.ALLIANCE_UPGRADE_TEXT.getText(),	WidgetId.ALLIANCE_HQ_MIN_LEVEL_TO_CREATE_ALLIANCE_BUTTON));
			} else {
				PopupGroup.addPopUp(new AllianceCreatePopUp());
				deactivate();
			}
			// The keyboard is hidden in both branches.
			Gdx.input.setOnscreenKeyboardVisible(false);
			break;
		case ALLIANCE_REQUEST_STATUS_BUTTON:
			PopupGroup.addPopUp(new AllianceRequestPopup( WidgetId.ALLIANCE_STATUS_POPUP));
			Gdx.input.setOnscreenKeyboardVisible(false);
			deactivate();
			break;
		case CLOSE_BUTTON:
			Gdx.input.setOnscreenKeyboardVisible(false);
			// Clears the shared alliance-details map before the popup closes; the missing break
			// only falls through to default, which does nothing.
			UserAlliance.allianceDetailsExistMap.clear();
			deactivate();
		default:
			break;
		}
	}
	
	
}
