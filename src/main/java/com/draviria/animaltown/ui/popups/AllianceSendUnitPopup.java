/*
 * Builds the screen where the player picks their own healthy units to send against an alliance
 * member's unit request, capped by the supply still missing from that request. The constructor
 * either uses the given request or, when it has no id, fetches the pending request from the server
 * and defers building the layout to the next act call after the async callback fires. The left
 * panel lists sendable units and the right panel shows the picked units with a supply bar. Card
 * clicks move counts between totalUnitCountMap and shareUnitMap and adjust currentSupplyCount. The
 * card then calls back into this popup, which rebuilds both panels. The send button deletes the
 * chosen units locally and on the server, then reports the shared counts.
 */
package com.draviria.animaltown.ui.popups;

import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.ScrollPane;
import com.badlogic.gdx.scenes.scene2d.ui.Stack;
import com.badlogic.gdx.scenes.scene2d.utils.Align;
import com.draviria.acore.actors.TextureAssetImage;
import com.draviria.acore.ui.CustomLabel;
import com.draviria.acore.ui.IClickListener;
import com.draviria.animaltown.KiwiGame;
import com.draviria.animaltown.LabelStyleName;
import com.draviria.animaltown.TextButtonStyleName;
import com.draviria.animaltown.actors.IStateTransitionListener;
import com.draviria.animaltown.actors.MyPlaceableActor;
import com.draviria.animaltown.assets.UiAsset;
import com.draviria.animaltown.backend.BIEvents;
import com.draviria.animaltown.backend.PendingUnitRequest;
import com.draviria.animaltown.backend.ServerApi;
import com.draviria.animaltown.db.Asset;
import com.draviria.animaltown.db.AssetState;
import com.draviria.animaltown.db.DbResource;
import com.draviria.animaltown.db.UnitRequest;
import com.draviria.animaltown.db.support.AssetHelper;
import com.draviria.animaltown.ui.CustomSkin;
import com.draviria.animaltown.ui.UIProperties;
import com.draviria.animaltown.ui.common.Container;
import com.draviria.animaltown.ui.common.PopUp;
import com.draviria.animaltown.ui.common.PopupGroup;
import com.draviria.animaltown.ui.common.ProgressBar;
import com.draviria.animaltown.ui.common.UiText;
import com.draviria.animaltown.ui.common.VerticalContainer;
import com.draviria.animaltown.ui.common.WidgetId;
import com.draviria.animaltown.user.User;
import com.draviria.animaltown.user.UserAsset;
import com.draviria.animaltown.util.GameAsyncTaskNotifier;
import com.draviria.animaltown.util.Utility;
import com.draviria.backend.GameResponse;
import com.draviria.backend.GameServerNotifier;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;

public class AllianceSendUnitPopup extends PopUp implements IClickListener, IStateTransitionListener,GameServerNotifier,GameAsyncTaskNotifier{
	/**
	 * Supply of the units picked so far; it rises and falls with card clicks and is kept no higher
	 * than totalSupplyShared.
	 */
	private int currentSupplyCount;
	/**
	 * Supply the request still needs, i.e. requested minus already shared. For example 20
	 * requested and 8 shared gives 12.
	 */
	private int totalSupplyShared;
	private Container unitsCanSendContainer;
	private UnitRequest unitsRequest;
	private VerticalContainer userSendUnitsContainer;
	/**
	 * Units the player can still pick, keyed by asset, mapped to how many remain; entries are
	 * removed when their count reaches zero.
	 */
	Map<Asset,Integer> totalUnitCountMap = new HashMap<Asset, Integer>();
	/**
	 * Units picked for sending, keyed by asset, mapped to how many; entries are removed when their
	 * count drops to zero.
	 */
	Map<Asset,Integer> shareUnitMap = new HashMap<Asset, Integer>();
	/**
	 * Set by the async callback and consumed in act, which rebuilds the layout once and clears the
	 * flag.
	 */
	private boolean requestLoaded=false;
	
	private static UiAsset getBgAsset() {
		return UiAsset.get("ui/alliancesendunit/bgalliancesendunit.png", 0, 0, 800, 480, false);
	}

	private static UiAsset getArrowImage() {
		return UiAsset.get("ui/alliancesendunit/btnarrowtrans.png", 0, 0, 25, 49, false);
	}
	
	private static UiAsset getProgressBarBg() {
		return UiAsset.get("ui/alliancesendunit/bgsendunitbarborder.png", 0, 0, 240, 17, false);
	}

	private static UiAsset getBarBg() {
		return UiAsset.get("ui/alliancesendunit/bgsendunitbar.png", 0, 0, 279, 31, false);
	}


	private static UiAsset getBarFill() {
		return UiAsset.get("ui/alliancesendunit/bgtournamentbarfill1.png", 0, 0, 231, 15, false); 
	}
	
	public static UiAsset getBarLeft() {
		return UiAsset.get("ui/alliancesendunit/bgtournamentbarfill0.png", 0, 0, 1, 15, false);
	}

	public static UiAsset getBarRight() {
		return UiAsset.get("ui/alliancesendunit/bgtournamentbarfill2.png", 0, 0, 7, 15, false);
	}

	private VerticalContainer allianceSendUnitContainer;
	public AllianceSendUnitPopup(UnitRequest unitsRequest) {
		super(getBgAsset(), WidgetId.ALLIANCE_SEND_UNIT_POPUP);
		initTitleBackAndCloseButton(UiText.ALLIANCE_SEND_UNITS.getText(), titleLabelStyle, this,
				UiAsset.CLOSE_BUTTON_BLUE, UiAsset.CLOSE_BUTTON_BLUE_H, UiAsset.BACK_BUTTON_BLUE,UiAsset.BACK_BUTTON_BLUE,
				UIProperties.EIGHTEEN.getValue(), UIProperties.EIGHT.getValue(), UIProperties.EIGHTEEN.getValue(),
				UIProperties.FOURTEEN.getValue(), UIProperties.TWELVE.getValue());
		allianceSendUnitContainer = new VerticalContainer(this);
		// A request without an id has to be looked up first, so a loading actor is shown until
		// onGameAsyncServerResponse arrives; otherwise the request is complete and the layout can
		// be built at once.
		if(unitsRequest.id ==null)
		{
			addLoadingActor(allianceSendUnitContainer);
			ServerApi.getPendingUnitRequests(unitsRequest.fromUserId, this);
		}
		else
		{
			updateUnitRequest(unitsRequest);
			initializeLayout();
		}
		add(allianceSendUnitContainer).expand().fill().top();
	}
	

	@Override
	public void act(float delta) {
		super.act(delta);
		// The layout is rebuilt here rather than in the callback. Clearing first drops the loading
		// actor's leftovers and any earlier content. This runs even after a failed lookup, giving
		// an empty panel with a 0/0 supply bar.
		if(requestLoaded)
		{
			removeLoadingActor(allianceSendUnitContainer);
			allianceSendUnitContainer.clear();
			initializeLayout();
			requestLoaded=false;
		}
	}
	
	private void updateUnitRequest(UnitRequest unitsRequest)
	{
		this.unitsRequest = unitsRequest;
		// The field, not a local, is set here; the progress bar and the per-click supply check
		// both read it.
		totalSupplyShared = unitsRequest.requestedSupplyCount - unitsRequest.sharedSupplyCount;
		addUnitsRequested (unitsRequest);
	}

	/**
	 * 
	 * @param unitsRequested: the units requested for help
	 */
	private void addUnitsRequested (UnitRequest unitsRequested)
	{
		// validUnits is a comma-separated list of asset ids; each is trimmed before lookup.
		for (String AssetId:unitsRequested.validUnits.split(","))
		{
			Asset asset = AssetHelper.getAsset(AssetId.trim());
			// Only assets with at least one unit at full health in their last state are offered,
			// so the map never holds a zero count at start.
			if(UserAsset.getCompleteHealthAssetStateCount(asset.getLastState())>0)
				totalUnitCountMap.put(asset,UserAsset.getCompleteHealthAssetStateCount(asset.getLastState()));
		}
	}

	/**
	 * Built in this order: the message row, then the two panels side by side with an arrow
	 * between, then the send button. The left panel must exist first because the card click
	 * handler clears unitsCanSendContainer.
	 */
	private void initializeLayout() {

		Label memberLabel = new CustomLabel(UiText.SEND_TROOP_MESSAGE.getText(), KiwiGame.getSkin()
				.get(LabelStyleName.HYBREA_21.getName(), Label.LabelStyle.class));
		allianceSendUnitContainer.add(memberLabel).height(UIProperties.FOURTY.getValue()).expand().top().padTop(-UIProperties.SIX.getValue());

		Container unitDetailsContainer = new Container();
		unitsCanSendContainer = new Container();
		ScrollPane scrollPane = new ScrollPane(unitsCanSendContainer);
		scrollPane.setFadeScrollBars(false);
		scrollPane.setScrollingDisabled(true, false);
		initializeCanSendUnitContainer(unitsCanSendContainer);
		unitDetailsContainer.add(scrollPane).width(UIProperties.FOUR_HUNDRED_TWENTY_FOUR.getValue()).height(UIProperties.TWO_HUNDRED_SEVENTY.getValue())
				.expand().fill().top().left().padLeft(UIProperties.SEVENTEEN.getValue()).padTop(UIProperties.TWO.getValue());
		unitDetailsContainer.addImage(getArrowImage()).expandY().padLeft(UIProperties.FIVE.getValue());
		userSendUnitsContainer = new VerticalContainer();
		initilizeSendUnitDetailContainer(userSendUnitsContainer);
		unitDetailsContainer.add(userSendUnitsContainer).width(UIProperties.TWO_HUNDRED_NINETY.getValue())
				.height(UIProperties.TWO_HUNDRED_SEVENTY.getValue()).expand().fill().top().left();
		allianceSendUnitContainer.add(unitDetailsContainer).width(UIProperties.SEVEN_HUNDRED_SEVENTY.getValue()).
		height(UIProperties.TWO_HUNDRED_SEVENTY.getValue()).expand();

		allianceSendUnitContainer.addTextButton(UiAsset.BUTTON_BLUE_MEDIUM, UiAsset.BUTTON_BLUE_MEDIUM_H,
				WidgetId.SHARE_UNITS_BUTTON, UiText.SEND.getText(), KiwiGame.getSkin().getStyle(TextButtonStyleName.HYBREA_32))
				.width(UIProperties.TWO_HUNDRED_FIFTY.getValue()).height(UIProperties.SIXTY.getValue()).padBottom(UIProperties.TWENTY.getValue()).expand().right()
				.padRight(UIProperties.FOURTY.getValue());
	}

	/**
	 * Reads currentSupplyCount, totalSupplyShared and shareUnitMap as they are at call time, so it
	 * must be rerun after any of them change.
	 */
	private void initilizeSendUnitDetailContainer(VerticalContainer userSendUnitsContainer) {
		// supply bar showing how much of the requested supply has been selected
		Container allySupplyBar = new Container();
		Container progressBarStack = new Container(getBarBg());
		Container progressBarContainer = new Container();
		// The bar runs from 0 to totalSupplyShared with currentSupplyCount as its value.
		ProgressBar allySupplyProgressBar = new ProgressBar(getProgressBarBg(), getBarFill(), getBarLeft(), getBarRight(), 0,
				totalSupplyShared, currentSupplyCount, 0, 0); 
		Container timerContainer = new Container();
		Label remainingTimeLabel = new CustomLabel("Supply count: "+currentSupplyCount+"/"+totalSupplyShared, KiwiGame.getSkin()
				.getHybrea14LabelStyle(CustomSkin.FontColor.WHITE));
		remainingTimeLabel.setAlignment(Align.top, Align.center);
		timerContainer.add(remainingTimeLabel).expand().fill().padTop(-UIProperties.TWO.getValue());
		
		TextureAssetImage supplyIcon = new TextureAssetImage(UiAsset.POPUP_STORAGE_ICON);
		progressBarStack.addImage(supplyIcon)
		.size(UIProperties.TWENTY_EIGHT.getValue(), UIProperties.TWENTY_FOUR.getValue()).padLeft(UIProperties.FOUR.getValue()).padBottom(UIProperties.FOUR.getValue());
		
		progressBarContainer.add(allySupplyProgressBar);
		progressBarStack.stack(progressBarContainer,timerContainer).expand().left().padBottom(UIProperties.FIVE.getValue()).padLeft(UIProperties.TWO.getValue());
		allySupplyBar.add(progressBarStack).padLeft(-UIProperties.FOUR.getValue());
		
		userSendUnitsContainer.add(allySupplyBar).height(UIProperties.THIRTY.getValue()).expand().top();
		// units selected to send, three per row
		Container unitSendContainer = new Container();
		ScrollPane scrollPane = new ScrollPane(unitSendContainer);
		scrollPane.setFadeScrollBars(false);
		scrollPane.setScrollingDisabled(true, false);
		{
		// Picked cards are laid out three per row, with a growing filler after each third card so
		// the row keeps to the left.
		int countUnits = 0;
			for (Entry<Asset, Integer> sendUnit : shareUnitMap.entrySet()){
				unitSendContainer.add(new ShareUnitMenuContainer(sendUnit.getKey(), sendUnit.getValue(),true,this,false)).top()
				.padLeft(UIProperties.TWELVE.getValue()).padTop(UIProperties.TWELVE.getValue());
				countUnits++;
				if (countUnits % 3 == 0)
				{
					countUnits = 0;
					unitSendContainer.add(new Container()).expand().top().left();
					unitSendContainer.row();
				}
			}
			// countUnits is 0 to 2 here after the resets, so the filler spans 4, 3 or 2 columns.
			// For example, two cards in the last row plus a span-2 filler fill the four-column
			// grid.
			unitSendContainer.add(new Container()).colspan(4 - countUnits).expand().top();
			userSendUnitsContainer.add(scrollPane).expand().fill().top().width(UIProperties.TWO_HUNDRED_SEVENTY_FOUR.getValue())
			.height(UIProperties.ONE_HUNDRED_AND_EIGHTY_TWO.getValue())
			.padLeft(-UIProperties.EIGHT.getValue())
			.padTop(-UIProperties.FOURTY_SEVEN.getValue());
		}
	}

	/**
	 * Cards here pass true for bHandleContainerClick, so clicking one picks a unit; no remove
	 * button is shown.
	 */
	private void initializeCanSendUnitContainer(Container unitsCanSendContainer) {
		int countUnits = 0;
		// countUnits is never reset, so the checks below depend on the total number of unit types,
		// not on the current row.
		for (Entry<Asset, Integer> userUnit : totalUnitCountMap.entrySet()){
			unitsCanSendContainer.add(new ShareUnitMenuContainer(userUnit.getKey(), userUnit.getValue(),false,this,true)).top().padTop(UIProperties.FIVE.getValue());
			countUnits++;
			if (countUnits % 5 == 0)
			{
				unitsCanSendContainer.row();
			}
		}
		// With fewer than five types, for example 3, a filler spanning the 2 free columns keeps
		// the row left-aligned. With five or more, a full-width filler goes on a new row.
		if (countUnits < 5)
		{
			unitsCanSendContainer.add(new Container()).colspan(5 - countUnits).expand().top();
		}
		else
		{
			unitsCanSendContainer.row();
			unitsCanSendContainer.add(new Container()).colspan(5).expand().top();
		}
	}

	@Override
	public void afterStateTransition(AssetState prevState, MyPlaceableActor actor) {
	}

	@Override
	protected void pushRequiredTextureAssets() {
	}

	/**
	 * Receives both the popup's own buttons and the forwarded card clicks. Card clicks arrive only
	 * after the card has already updated the maps and currentSupplyCount.
	 */
	@Override
	public void click(WidgetId widgetId) {
		switch (widgetId) {
		case SHARE_UNITS_BUTTON:
			// Sending with nothing picked only shows a message. After sending, the popup is
			// stashed.
			if(shareUnitMap.size() > 0)
			{
				shareUnits();
				stash();
			}
		
			else
			{
				PopupGroup.addPopUp(new GenericCharacterMessagePopup(UiText.NO_UNIT_TO_SHARE_TITLE.getText(), UiText.NO_UNIT_TO_SHARE_MESSAGE.getText(), WidgetId.ALLIANCE_NO_UNIT_SELECTED_TO_SHARE_BUTTON));
			}
			break;
		// Both panels are rebuilt so the card counts, the picked list and the supply bar show the
		// new maps.
		case TROOP_SELECTION_BUTTON:
			userSendUnitsContainer.clear();
			initilizeSendUnitDetailContainer(userSendUnitsContainer);
			unitsCanSendContainer.clear();
			initializeCanSendUnitContainer(unitsCanSendContainer);
			break;
		// Same rebuild as for a pick, after a card's cancel button has returned a unit.
		case TRAINING_CANCEL_BUTTON:
			userSendUnitsContainer.clear();
			initilizeSendUnitDetailContainer(userSendUnitsContainer);
			unitsCanSendContainer.clear();
			initializeCanSendUnitContainer(unitsCanSendContainer);
			break;
		case BACK_BUTTON:
			stash();
			break;
		}
		// Every id, including those handled above, is passed on to the base popup as well.
		super.click(widgetId);
	}
	
	/**
	 * For each picked asset, takes up to the picked count of non-meta units from the player's
	 * units in that asset's last state. Each is deleted through the server with a negative supply
	 * resource change, which is also applied locally, and counted into the request's
	 * sharedSupplyCount. Their actors are removed from the stage afterwards, then the counts go
	 * out in one shareUnits call.
	 */
	private void shareUnits()
	{
		// This local hides the field of the same name. It sums only the supply sent by this call,
		// which is what shareUnits reports.
		int totalSupplyShared = 0;
		for (Asset asset : shareUnitMap.keySet())
		{
			int supply = asset.getIntProperty("supply");
			List<UserAsset> uAssets = UserAsset.assetStateMap.get(asset.getLastState());
			List<UserAsset> uAssetTobeRemoved = new ArrayList<UserAsset>();
			int maxLimit = shareUnitMap.get(asset);
			int assetLimit = uAssets.size();
			// The loop runs over the units in that state list until maxLimit are chosen. Meta assets
			// are skipped, so fewer than maxLimit units may be sent.
			for (int i = 0; i < assetLimit && uAssetTobeRemoved.size() < maxLimit; i++)
			{
				UserAsset uAsset = uAssets.get(i);
				if (!uAsset.isMetaAsset())
				{
					uAssetTobeRemoved.add(uAsset);
					// Each deletion gets its own resource map holding just this unit's supply as a
					// negative change.
					Map<DbResource.Resource, Integer> resourceMap = User.getNewResourceDifferenceMap();
					resourceMap.put(DbResource.Resource.SUPPLY, -supply);
					ServerApi.deleteAsset(uAsset, this, resourceMap, BIEvents.DeleteSource.ALLIANCE);
					User.updateResourceCount(resourceMap);
					unitsRequest.sharedSupplyCount+=supply;
					totalSupplyShared+=supply;
				}
			}
			// The reported count is the number of units actually sent.
			shareUnitMap.put(asset, uAssetTobeRemoved.size());
			// Actors are removed after the selection loop, not inside it.
			for(UserAsset uAssetRemove : uAssetTobeRemoved)
			{
				KiwiGame.gameStage.removeActor(uAssetRemove.associatedActor);
			}
		}
		// The server call takes counts keyed by asset id, so the asset keys are converted here.
		Map<String,Integer> sharedUnitassetidMap  = new HashMap<String, Integer>();
		for (Asset asset : shareUnitMap.keySet())
		{
			sharedUnitassetidMap.put(asset.id, shareUnitMap.get(asset));
		}
		// Nothing is reported when no unit could be taken, for example when all matching units
		// were meta assets.
		if(totalSupplyShared>0)
			ServerApi.shareUnits(unitsRequest, sharedUnitassetidMap, totalSupplyShared, this);
		// Clearing the picks leaves nothing selected.
		shareUnitMap.clear();
	}
	
	/**
	 * One unit card showing an icon and a count. A click on the card or its cancel button reaches
	 * this class first, then is forwarded to the popup as listner.
	 */
	private class ShareUnitMenuContainer extends Container implements IClickListener {
	
		private Label countLabel;
		private int count = 0;
		private Asset asset;
		private boolean bHandleContainerClick; 
		IClickListener listner;
		/**
		 * isRemoveButtonShow adds the cancel button used on the picked side. bHandleContainerClick
		 * makes a click on the card body pick a unit, and is used on the sendable side.
		 */
		public ShareUnitMenuContainer(Asset asset, int count,boolean isRemoveButtonShow,IClickListener listner, boolean bHandleContainerClick) {
			super(UnitTrainingMenu.getTrainingQueueBgAsset(),WidgetId.TROOP_SELECTION_BUTTON);
			// The card listens to its own clicks, so TROOP_SELECTION_BUTTON reaches this class's
			// click before the popup's.
			setListener(this);
			addListener(getListener());
			this.asset = asset;
			this.bHandleContainerClick = bHandleContainerClick;
			this.count = count;
			this.listner = listner;
			initializeLayout(isRemoveButtonShow);
		}

		private void initializeLayout(boolean isRemoveButtonShow) {
			Stack stack = new Stack();
			Container bgContainer = new Container(this);
			TextureAssetImage unitImage = ResearchBuildingPopUp.getTextureUnitIcon(asset.id, Asset.getAssetCurrentLevel(asset));
			bgContainer.add(unitImage);
			stack.addActor(bgContainer); 
			VerticalContainer contentContainer = new VerticalContainer();
			Container upperContainer = new Container();
			countLabel = new CustomLabel("" + count, KiwiGame.getSkin().getStyle(LabelStyleName.HYBREA_18));
			upperContainer.add(countLabel).expand().top().left().padLeft(UIProperties.FIVE.getValue()).padTop(UIProperties.TWO.getValue());
			// The cancel container reuses the card's listener, so its TRAINING_CANCEL_BUTTON id is
			// handled by this card's click.
			if(isRemoveButtonShow)
			{
				Container moreInfoContainer = new Container(WidgetId.TRAINING_CANCEL_BUTTON);
				moreInfoContainer.addListener(getListener());
	
				moreInfoContainer.addImageButton(UnitTrainingMenu.getCancelButton(), UnitTrainingMenu.getCancelButtonH(), WidgetId.BUTTON_NO).expand()
				.top().right();
				upperContainer.add(moreInfoContainer).width(40).height(40).expand().top().right();
			}
			upperContainer.setListener(this);
			contentContainer.add(upperContainer).expand().fill().top().padTop(-UIProperties.THREE.getValue());
			stack.addActor(contentContainer);
			add(stack).expand().fill();
		}
		
		/**
		 * Moves one unit from the sendable map to the picked map. The sendable entry is dropped
		 * when its last unit is taken.
		 */
		public void addUnitsToSend(Asset asset)
		{
			if(shareUnitMap.containsKey(asset))
			{
				int count = shareUnitMap.get(asset);
				shareUnitMap.put(asset, count+1);
			}
			else
			{
				shareUnitMap.put(asset, 1);
			}
			// Expects the asset to be in totalUnitCountMap, which holds when the click comes from
			// a card built from that map.
			if(totalUnitCountMap.get(asset)>1)
			{
				int count = totalUnitCountMap.get(asset);
				totalUnitCountMap.put(asset, count-1);
			}
			else
			{
				totalUnitCountMap.remove(asset);
			}
		}
		
		/**
		 * The reverse of addUnitsToSend: drops one picked unit and gives it back to the sendable
		 * map. An asset that had left that map comes back with count 1.
		 */
		public void removeUnitsToSend(Asset asset)
		{
			if(shareUnitMap.containsKey(asset))
			{
				int count = shareUnitMap.get(asset);
				if(count==1)
					shareUnitMap.remove(asset);
				else
				{
					shareUnitMap.put(asset, count-1);
				}
			}
			if(totalUnitCountMap.containsKey(asset))
			{
				int count = totalUnitCountMap.get(asset);
				totalUnitCountMap.put(asset, count+1);
			}
			else
			{
				totalUnitCountMap.put(asset,1);
			}
		}
		
		@Override
		public void click(WidgetId widgetId) {
			
			switch(widgetId) {
			case TROOP_SELECTION_BUTTON:
				// Only sendable-side cards act on a body click; picked-side cards ignore it.
				if (bHandleContainerClick)
				{
					// A pick is allowed only if its supply still fits. For example, with 12 needed
					// and 5 per unit, picks at 5 and 10 pass, and a third at 15 shows the limit
					// popup instead.
					if (currentSupplyCount+asset.getIntProperty(Utility.toLowerCase(DbResource.Resource.SUPPLY.toString())) <= totalSupplyShared)
					{
						currentSupplyCount+=asset.getIntProperty(Utility.toLowerCase(DbResource.Resource.SUPPLY.toString()));
						addUnitsToSend(asset);
						if (listner != null)
						{
							listner.click(widgetId);
						}
					}
					else
					{
						PopupGroup.addPopUp(new GenericCharacterMessagePopup(UiText.SHARE_UNIT_LIMIT_REACHED_TITLE.getText(), UiText.SHARE_UNIT_LIMIT_REACHED_MESSAGE.getText(), WidgetId.ALLIANCE_SHARE_SUPPLY_LIMIT_REACHED_BUTTON));
					}
				}
				break;
			// Supply is lowered by the same property used when picking, so currentSupplyCount goes
			// back to its value before the pick.
			case TRAINING_CANCEL_BUTTON:
				removeUnitsToSend(asset);
				currentSupplyCount-=asset.getIntProperty(Utility.toLowerCase(DbResource.Resource.SUPPLY.toString()));
				if (listner != null)
				{
					listner.click(widgetId);
				}
				break;
			}
			
		}
	
		@Override
		public void focus() {
		}

		@Override
		public void doubleClick(WidgetId widgetId) {
		}

		@Override
		public void unfocus() {
		}
	}


	@Override
	public void onGameServerRequestFailure() {
		
	}


	@Override
	public void onGameServerResponse(GameResponse response) {
		
	}


	/**
	 * Returns the url unchanged.
	 */
	@Override
	public String updateUserAssetIdInUrl(String url) {
	    return url;
	}


	/**
	 * Callback for the pending-request lookup started in the constructor.
	 */
	@Override
	public void onGameAsyncServerResponse(Object response) {
		PendingUnitRequest request = (PendingUnitRequest) response;
		// Either way requestLoaded is set, so act removes the loading actor. On failure the user
		// sees the message and an empty layout.
		if (request != null && request.getUnitRequest() != null)
		{
			UnitRequest unitsRequest = request.getUnitRequest();
			updateUnitRequest(unitsRequest);
			requestLoaded=true;
		}
		else
		{
			GenericCharacterMessagePopup requestfail = new GenericCharacterMessagePopup("Cannot send units","Sorry you cannot send any units to this user", WidgetId.ALLIANCE_CANNOT_SEND_UNITS_BUTTON);
			PopupGroup.addPopUp(requestfail);
			requestLoaded=true;
		}
	}


	@Override
	public void onGameAsyncRequestFailure() {
		
	}
	
}
