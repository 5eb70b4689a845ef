/*
 * Lets the player ask their alliance for units up to the alliance HQ's capacity, and later deploy
 * the units that were sent. The content is built once, from the user's stored unit requests. With
 * no request it offers a request button; otherwise it shows the first request's status and, if
 * more supply has been shared than accepted, a deploy button. Clicks come back through
 * click(WidgetId). acceptUnits is static, so the deploy flow can also be run without this popup.
 */
package com.draviria.animaltown.ui.popups;

import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.scenes.scene2d.ui.TextButton;
import com.badlogic.gdx.scenes.scene2d.ui.TextField;
import com.draviria.acore.ui.IClickListener;
import com.draviria.animaltown.KiwiGame;
import com.draviria.animaltown.actors.AllianceHQ;
import com.draviria.animaltown.actors.DraggableActor;
import com.draviria.animaltown.actors.UnitGenerator;
import com.draviria.animaltown.assets.UiAsset;
import com.draviria.animaltown.backend.BIEvents;
import com.draviria.animaltown.backend.ServerApi;
import com.draviria.animaltown.db.Asset;
import com.draviria.animaltown.db.DbResource;
import com.draviria.animaltown.db.UnitRequest;
import com.draviria.animaltown.ui.common.PopUp;
import com.draviria.animaltown.ui.common.PopupGroup;
import com.draviria.animaltown.ui.common.WidgetId;
import com.draviria.animaltown.user.User;
import com.draviria.backend.GameResponse;
import com.draviria.backend.GameServerNotifier;

import java.util.HashMap;

public class RequestUnitPopup extends PopUp implements IClickListener,GameServerNotifier {

	public AllianceHQ allianceHQ;
	public Table unitTable = null;
	public TextField textField;
	public HashMap<Asset, Integer> unitCountMap = new HashMap<Asset, Integer>();
	
	public RequestUnitPopup(AllianceHQ allianceHq) {
		super(WidgetId.REQUEST_UNIT_POPUP);
		setListener(this);
		setBackground(UiAsset.BACKGROUND_MEDIUM);
		this.allianceHQ = allianceHq;
		initializeItems();
		debug();
		
	}
	
	private void initializeItems(){
		
		this.top();
		
		initTitleAndCloseButton("Request Unit");
		
		// Only one request is handled at a time: a request button appears only while the user's
		// request list is empty, and elsewhere only index 0 is read.
		if(User.getUnitRequests().isEmpty()){
			 this.addTextButton(WidgetId.REQUEST_UNITS_BUTTON, KiwiGame.getSkin().get("editbuttonstyle", TextButton.TextButtonStyle.class), "Request Units");
		}else {
			UnitRequest request = User.getUnitRequests().get(0);
			this.addLabel("Request Status : " + request.toString(), KiwiGame.getSkin().get("default", Label.LabelStyle.class));
			// The deploy button appears only when more supply has been shared than accepted, for
			// example shared 10 and accepted 6.
			if(request.sharedSupplyCount > request.acceptedSupplyCount){
			 this.addTextButton(WidgetId.DEPLOY_UNITS_BUTTON, KiwiGame.getSkin().get("editbuttonstyle", TextButton.TextButtonStyle.class), "Deploy Units");
			}
			
		}
	}
	
	/**
	 * Returns false and only shows a message if the request's supply would overflow the SUPPLY
	 * limit. For example, 40 held plus 10 requested against a limit of 50 passes, because the test
	 * is less than or equal. On success it creates and places each unit, drops the request
	 * locally, tells the server and returns true.
	 */
	public static boolean acceptUnits(UnitRequest request){
		if(User.getResourceCount(DbResource.Resource.SUPPLY) + request.getSupplyCount() <= DbResource.Resource.SUPPLY.getMaxLimit()){
			// The reward source is ALLIANCE only while the actors are created, then reset to NONE,
			// so the completed purchases in the loop are tagged as alliance rewards.
			BIEvents.setCurrentRewardSource(BIEvents.RewardSource.ALLIANCE);
			
			for(Asset asset : request.getRequestDetails().keySet()){
				 int requiredUnits = request.getRequestDetails().get(asset);
				// One actor is created per requested unit, put straight into the asset's last
				// state and completed as a rewarded purchase, so no build time applies.
				for(int i = 0;i<requiredUnits;i++){
					 DraggableActor actor = asset.getActor();
					 actor.userAsset.setState(asset.getLastState());
					 actor.setRewarded(true);
					 asset.completePurchase(actor, actor.userAsset.getStateActivityDuration());
					// Supply grows by each unit's own "supply" property as it is added, not by the
					// request total used in the check above.
					User.updateResourceCount(DbResource.Resource.SUPPLY, asset.getIntProperty("supply"));
					actor.placeOn(UnitGenerator.findClosestUnitGenerationTileOnScreen(UnitGenerator.getAnyUnitGenerator()));
					ServerApi.saveActorPosition(actor);
				}
				
			}
			
			BIEvents.setCurrentRewardSource(BIEvents.RewardSource.NONE);
			// The request is removed locally before the server is told; deployUnits is given a
			// null notifier, so no response is handled here.
			User.getUnitRequests().remove(request);
			ServerApi.deployUnits(request,null);
			GenericCharacterMessagePopup popup = new GenericCharacterMessagePopup("Units Deployed", "You have succesfully received the units", WidgetId.ALLIANCE_UNIT_DEPLOYED_BUTTON);
			PopupGroup.addPopUp(popup);
			return true;
		}else {
			GenericCharacterMessagePopup popup = new GenericCharacterMessagePopup("Upgrade Supplies", " Cannot deploy units since supply is already full", WidgetId.ALLIANCE_UNIT_RECEIVED_SUPPLY_NEEDED_BUTTON);
			PopupGroup.addPopUp(popup);
			return false;
		}
	}
	
	@Override
	public void click(WidgetId widgetId) {
		switch (widgetId) {
		case DEPLOY_UNITS_BUTTON:
						// Deploys the same first request whose status this popup showed.
						UnitRequest request = User.getUnitRequests().get(0);
						acceptUnits(request);
						stash();
			break;
		case CLOSE_BUTTON:
			stash();
			break;
		case REQUEST_UNITS_BUTTON:
			 if(User.getUserAlliance() != null){
				 // getValidUnits yields an empty string when the user has no unlocked units, so a
				 // request is not sent in that case.
				 if(this.getValidUnits().trim().equals("")){
					 GenericCharacterMessagePopup popup = new GenericCharacterMessagePopup("No units unlocked", "Please unlock units before requesting units", WidgetId.ALLIANCE_UNLOCK_UNITS_TO_SHARE_BUTTON);
					 PopupGroup.addPopUp(popup);
				 }else {
					 UnitRequest ureq = new UnitRequest();
					 // The new request is added to the local list before the server call, so the
					 // next time this popup is built it shows a status instead of the request
					 // button.
					 ureq.requestedSupplyCount = this.allianceHQ.getCapacity();
					 User.getUnitRequests().add(ureq);
					 ServerApi.requestUnits(this.allianceHQ.getCapacity(), this.getValidUnits(), this);
					 GenericCharacterMessagePopup popup = new GenericCharacterMessagePopup("Units requested", this.getValidUnits(), WidgetId.ALLIANCE_UNIT_RECEIVED_BUTTON);
					 PopupGroup.addPopUp(popup);
					 
					
				 }
			 }else{
				 GenericCharacterMessagePopup popup = new GenericCharacterMessagePopup("Join Alliance", "Please Join an alliance before Requesting units", WidgetId.ALLIANCE_JOIN_UNIT_RECEIVE_BUTTON);
				 PopupGroup.addPopUp(popup);
			 }
			// The popup closes after every request outcome, including the alliance and unlock
			// error messages.
			stash();
			break;
		default:
			break;
		}
	}
	
/**
 * Builds a comma-separated list of unlocked unit ids. It starts with two spaces and cuts the last
 * two characters, which removes the trailing ", ". Units a and b give "  a, b", and no units gives
 * "".
 */
private String getValidUnits() {
		
		String validUnits = "  ";
		for(Asset asset :User.getUnLockedUnits()){
			validUnits += asset.id + ", ";
		}
		return validUnits.substring(0,validUnits.length()-2);
	}

	@Override
	protected void pushRequiredTextureAssets() {
		
	}

	@Override
	public void onGameServerResponse(GameResponse response) {
		
	}

	@Override
	public void onGameServerRequestFailure() {
		
	}

	@Override
	public String updateUserAssetIdInUrl(String url) {
		// Leaves request URLs unchanged for this popup's server calls.
		return  url;
	}

}
