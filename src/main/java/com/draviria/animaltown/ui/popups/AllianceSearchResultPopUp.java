/*
 * Fetches the alliances whose names match a search keyword and shows them as a scrollable list.
 * The constructor shows a loading actor and starts the server request. The async callbacks only
 * fill alliancesList and raise reloadList, and act() later removes the loader and builds the rows.
 * A failed request also raises the flag, so the popup then shows the no-result heading. The back
 * button reopens the alliance menu for users who have no alliance, then stashes this popup.
 */
package com.draviria.animaltown.ui.popups;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.ScrollPane;
import com.esotericsoftware.tablelayout.Cell;
import com.draviria.acore.ui.IClickListener;
import com.draviria.animaltown.KiwiGame;
import com.draviria.animaltown.LabelStyleName;
import com.draviria.animaltown.assets.UiAsset;
import com.draviria.animaltown.backend.ServerApi;
import com.draviria.animaltown.backend.ServerConfig;
import com.draviria.animaltown.db.UserAllianceWrapper;
import com.draviria.animaltown.ui.UIProperties;
import com.draviria.animaltown.ui.common.Container;
import com.draviria.animaltown.ui.common.PopUp;
import com.draviria.animaltown.ui.common.PopupGroup;
import com.draviria.animaltown.ui.common.UiText;
import com.draviria.animaltown.ui.common.VerticalContainer;
import com.draviria.animaltown.ui.common.WidgetId;
import com.draviria.animaltown.user.User;
import com.draviria.animaltown.user.UserAlliance;
import com.draviria.animaltown.util.GameAsyncTaskNotifier;
import com.draviria.util.Utilities;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class AllianceSearchResultPopUp extends PopUp implements IClickListener,GameAsyncTaskNotifier {

	
	
	List<UserAlliance> alliancesList = new ArrayList<UserAlliance>();
	/**
	 * Set by either async callback and cleared by act() once the view is built, so each reply
	 * triggers one build.
	 */
	boolean reloadList = false;
	/**
	 * Assigned after the request has started; it is read only when act() builds the results
	 * heading.
	 */
	String  keyword;
	
	public AllianceSearchResultPopUp(String keyword) {
		super(LeaderboardPopup.getBgAsset(),WidgetId.ALLIANCE_SEARCH_RESULT_POPUP);
		this.initTitleAndCloseAndBackButton(UiText.ALLIANCE_HEADQUARTERS.getText(), titleLabelStyle, this, 
				UiAsset.CLOSE_BUTTON_BLUE, UiAsset.CLOSE_BUTTON_BLUE_H, UiAsset.BACK_BUTTON_BLUE,UiAsset.BACK_BUTTON_BLUE,
				UIProperties.TEN.getValue(),UIProperties.TWELVE.getValue(),UIProperties.TWELVE.getValue(),
				UIProperties.EIGHT.getValue(),UIProperties.TWENTY_FOUR.getValue());
		addLoadingActor();
		getAlliancesbyName(keyword);
		this.keyword = keyword;
	}

	@Override
	protected void pushRequiredTextureAssets() {		
	}
	/**
	 * This popup is the notifier, so the reply arrives in onGameAsyncServerResponse or
	 * onGameAsyncRequestFailure.
	 */
	protected void getAlliancesbyName(String keyword){
		 // Spaces go as %20, which reads as a space whether or not the server decodes "+" as one.
		 String encodedKeyword = Utilities.encodeForURL(keyword).replace("+", "%20");
		 ServerApi.executeAsyncServerTask(UserAllianceWrapper.class.getName(), ServerConfig.ServerUrl.
				 ALLIANCE_SEARCH_ALLIANCES_URL+"user_id="+User.getUserId()+"&keyword="+encodedKeyword, this);
	}
	
	

	private void initialize(List<UserAlliance> alliancesList) {
		Label.LabelStyle resultsTextStyle = KiwiGame.getSkin().getStyle(LabelStyleName.HYBREA_24);
		// Results replace the no-result text with a count. Three alliances and the keyword "cats"
		// give "3 " plus the found text plus " \"cats\"". An empty list puts the no-result text
		// before the same suffix.
		String numresults = UiText.ALLIANCE_SEARCH_RESULT_NO_RESULT_TEXT.getText();
		if(alliancesList.size() >0 ) 
		numresults = alliancesList.size() + " ";
    	Cell<Label> resultsTextLabelCell = addLabel(numresults+UiText.ALLIANCE_SEARCH_RESULT_FOUND_TEXT.getText()+" \""+keyword+"\"", resultsTextStyle).top().padTop(UIProperties.TEN.getValue());
    	resultsTextLabelCell.getWidget().setColor(Color.BLACK);

		VerticalContainer searchResultListContainer = new VerticalContainer();
		ScrollPane.ScrollPaneStyle scrollStyle = new ScrollPane.ScrollPaneStyle(null, null,null, LeaderboardPopup.getScrollBarBoundary(),LeaderboardPopup.getScrollBarBody());
		ScrollPane scrollPane = new ScrollPane(searchResultListContainer, scrollStyle);
		scrollPane.setFadeScrollBars(false);
		// Horizontal scrolling is off and vertical scrolling stays on, so a long list scrolls up
		// and down only.
		scrollPane.setScrollingDisabled(true, false);
		for (UserAlliance alliance : alliancesList) {
			// Rows are built by AllianceHQMenu.getListRow with this popup as listener, so row
			// clicks reach click().
			Container listRow = AllianceHQMenu.getListRow(alliance,this);
			searchResultListContainer.add(listRow).top().padTop(UIProperties.MINUS_FIVE.getValue());
		}
		//expanding filler below the rows keeps all items adjusted to the top
		Container empty = new Container();
		searchResultListContainer.add(empty).expand().top();
		this.add(scrollPane).expand().fill().top().padTop(UIProperties.TWENTY_EIGHT.getValue()).padBottom(UIProperties.EIGHTEEN.getValue()).padRight(UIProperties.TWENTY_TWO.getValue()).padLeft(UIProperties.SIX.getValue());

	}
	@Override
	public void onGameAsyncServerResponse(Object postResponse) {
		UserAlliance.allianceWrapper = (UserAllianceWrapper)postResponse;
		// The list is replaced only when the reply holds at least one alliance. A null or empty
		// reply leaves it as it was, which is empty on the first reply. Sorting then uses
		// UserAlliance's natural order.
		if(UserAlliance.allianceWrapper!=null && UserAlliance.allianceWrapper.alliancesList.length!=0){
			alliancesList.clear();
			for(int count =0; count< UserAlliance.allianceWrapper.alliancesList.length;count++){
				alliancesList.add(UserAlliance.allianceWrapper.alliancesList[count]);
				// Because the list was cleared first, get(count) is the element just appended, and
				// it is prepared before the next one is added.
				alliancesList.get(count).setAllianceTypeFromType();
				alliancesList.get(count).populateAllianceMembers();
			}
			// The static field serves only to pass the reply along, and it is cleared once its
			// contents are copied.
			UserAlliance.allianceWrapper =null;
		}
		Collections.sort(alliancesList);
	    reloadList  = true;
	}
	@Override
	public void onGameAsyncRequestFailure() {
		reloadList = true;
	}
	
	@Override
	public void act(float delta) {
		super.act(delta);
		// Building here rather than in the callbacks keeps all scene changes inside the stage's
		// act pass.
		if(reloadList){
			removeLoadingActor();
			initialize(alliancesList);
			reloadList=false;
		}
	}
	
	@Override
	public void click(WidgetId widgetId) {
		super.click(widgetId);
		
		switch (widgetId) {
		case BACK_BUTTON :
			// Only a user with no alliance is sent back to the alliance menu. An open one is
			// activated; otherwise a new one is added.
			if(User.getUserAlliance() == null) {
				PopUp allianceHQ = PopupGroup.findPopUp(WidgetId.ALLIANCE_MENU_POP_UP);
				if(allianceHQ ==null  ){
					AllianceHQMenu alliancemenupopup = new AllianceHQMenu();
					PopupGroup.addPopUp(alliancemenupopup);
				}
				else{
					allianceHQ.activate();
				}
			}
			// This popup is stashed on back whether or not the user belongs to an alliance.
			stash();
			break;
		default: break;
		
	}
	
	}

	}
