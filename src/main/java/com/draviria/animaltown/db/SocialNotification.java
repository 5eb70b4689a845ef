/*
 * Turns a social push notification into an in-game action. The constructor looks up a stored row
 * with the same id to decide the notification's type and subtype. takeActionByNotificationType
 * then does one of three things: it shows a popup, clears the user's alliance, or starts an async
 * server request. This object is passed as the notifier for those requests, so
 * onGameAsyncServerResponse receives the result. That method writes the result into shared static
 * state on User (the alliance, the alliance request logs and the alliance HQ's current request)
 * and then shows the popup.
 */
package com.draviria.animaltown.db;

import com.badlogic.gdx.Gdx;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.misc.BaseDaoEnabled;
import com.j256.ormlite.table.DatabaseTable;
import com.draviria.acore.EventLogger;
import com.draviria.animaltown.KiwiGame;
import com.draviria.animaltown.backend.ServerApi;
import com.draviria.animaltown.backend.ServerConfig;
import com.draviria.animaltown.db.support.AssetHelper;
import com.draviria.animaltown.ui.common.PopupGroup;
import com.draviria.animaltown.ui.common.WidgetId;
import com.draviria.animaltown.ui.popups.GenericCharacterMessagePopup;
import com.draviria.animaltown.user.User;
import com.draviria.animaltown.user.UserAlliance;
import com.draviria.animaltown.user.UserNeighbour;
import com.draviria.animaltown.util.GameAsyncTaskNotifier;
import com.draviria.animaltown.util.Utility;

@DatabaseTable(tableName = "social_notifications")
public class SocialNotification extends BaseDaoEnabled<SocialNotification,Integer>implements GameAsyncTaskNotifier{
	public enum NotificationType{
		DEFAULT,
		ALLIANCE,
		ALLIANCE_REQUEST,
		USER_UNIT_REQUEST,
		ATTACK
	}
	
	public enum NotificationSubType{
		DEFAULT,
		REMOVE,
		SHARE
	}
	
	@DatabaseField(columnName = "social_notification_id",id=true)
	protected int id;
	
	@DatabaseField(columnName="title")
	protected String title;
	
	@DatabaseField(columnName="message")
	protected String message;
	
	/**
	 * Parsed forms of the stored type and subType strings. They are not columns, and only the
	 * three-argument constructor sets them.
	 */
	protected NotificationType notificationType;
	protected NotificationSubType notificationSubType;
	
	@DatabaseField(columnName="type")
	protected String type;
	
	@DatabaseField(columnName="sub_type")
	protected String subType;
	
	
	/**
	 * No-argument constructor used by ORMLite when it loads rows. It leaves notificationType and
	 * notificationSubType null.
	 */
	public SocialNotification(){
		
	}
	
	public SocialNotification(int id, String title, String message){
		this.id = id;
		this.title = title;
		this.message = message;
		
		// Defaults stay in place when no stored row matches this id or when its strings don't
		// parse.
		notificationType = NotificationType.DEFAULT;
		notificationSubType = NotificationSubType.DEFAULT;
		
		// Only the type strings come from the stored row; title and message keep the values passed
		// in.
		SocialNotification dbNotification = AssetHelper.getSocialNotificationById(id);
		if(dbNotification != null){
			type = dbNotification.type;
			subType = dbNotification.subType;
			
			try {
				// Enum valueOf throws IllegalArgumentException for a name it does not know. The
				// catch keeps DEFAULT, so an unknown stored type such as "foo" still ends up
				// showing a plain popup.
				notificationType = NotificationType.valueOf(Utility.toUpperCase(type));
			} catch (Exception e) {
				e.printStackTrace();
			}
			
			try {
				notificationSubType = NotificationSubType.valueOf(Utility.toUpperCase(subType));
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		
		// The log call only runs while a libGDX application exists.
		if(Gdx.app != null)
		EventLogger.GENERAL.debug("SOCIAL NOTIFICATION", "type. -" + notificationType.toString());
	}
	
	/**
	 * Builds a notification and acts on it while the game UI is up.
	 */
	public static void inGameActionOnNotification(int id, String title, String message){
		// Nothing happens while the UI stage is absent, so notifications that arrive before the UI
		// is built are dropped.
		if(KiwiGame.uiStage != null){
			SocialNotification socialNotif = new SocialNotification(id, title, message);
			socialNotif.takeActionByNotificationType();
		}
	}
	
	/**
	 * Depending on the type the action of a notification can differ.
	 */
	public void takeActionByNotificationType(){
		// DEFAULT goes to the default branch, and ATTACK takes no action and shows no popup.
		switch(notificationType){
		case ALLIANCE:
			switch(notificationSubType){
			case REMOVE:
				// user's alliance has to be nullified.
				if(User.getUserAlliance() != null){
					// Stashes the alliance popups and clears the alliance while holding the
					// alliance object's lock, so other code synchronized on it does not see a
					// half-done removal.
					synchronized (User.getUserAlliance()) {
						if(PopupGroup.findPopUp(WidgetId.ALLIANCE_JOIN_OPEN_POPUP) != null){
							PopupGroup.findPopUp(WidgetId.ALLIANCE_JOIN_OPEN_POPUP).stash();
						}
						if(PopupGroup.findPopUp(WidgetId.ALLIANCE_VIEW_MESSAGE_POPUP) != null){
							PopupGroup.findPopUp(WidgetId.ALLIANCE_VIEW_MESSAGE_POPUP).stash();
						}
						User.setUserAlliance(null);
					}
					// The popup is only shown if the user had an alliance to lose.
					showNotificationPopUp();
				}
				break;
			default:	// refresh the alliance from the server
				// The request URL carries the user id and the current epoch time. The server
				// answers with a UserAllianceWrapper, which is delivered to
				// onGameAsyncServerResponse on this object.
				ServerApi.executeAsyncServerTask(UserAllianceWrapper.class.getName(), 
						ServerConfig.ServerUrl.ALLIANCE_REFRESH_URL + "user_id=" + User.getUserId() + "&timestamp=" + Utility.getCurrentEpochTime(), this);
				break;
			}
			
			break;
			
		case  ALLIANCE_REQUEST:
			ServerApi.executeAsyncServerTask(UserAllianceWrapper.class.getName(), 
					ServerConfig.ServerUrl.ALLIANCE_REQUEST_URL + "user_id=" + User.getUserId() + "&timestamp=" + Utility.getCurrentEpochTime(), this);
			break;
			
		case USER_UNIT_REQUEST:
				switch (notificationSubType) {
				case SHARE:
					// handler for shared unit requests.
					ServerApi.getSharedUnitRequests(this);
					break;
					
				default:
					showNotificationPopUp();
					break;
				}
			break;
			
		case ATTACK:
			
			
			break;
		default:
			showNotificationPopUp();	// meant for DEFAULT type
			break;
		}
	}
	
	/**
	 * Shows the notification as a popup, unless an enemy base is shown or the game is paused.
	 */
	public void showNotificationPopUp(){
		// Suppressed while an enemy user is being viewed or the game is paused, and the
		// notification is not queued for later.
		if(User.isEnemyUser()==false && !KiwiGame.isPaused) {
		PopupGroup.addPopUp(new GenericCharacterMessagePopup(this.title, this.message, WidgetId.SOCIAL_NOTIFICATION_BUTTON, WidgetId.SOCIAL_NOTIFICATION_POP_UP,false));
		}
	}

	@Override
	public void onGameAsyncServerResponse(Object result) {
		// The response is ignored if the UI is gone or an enemy is being viewed. A null result or
		// one without alliance data does nothing.
		if(KiwiGame.uiStage != null && User.isEnemyUser()==false){
			EventLogger.GENERAL.debug("SOCIAL NOTIFICATION", "Response recevied. -" + notificationType.toString());
			UserAllianceWrapper userAllianceWrapper = (UserAllianceWrapper) result;
			if(userAllianceWrapper != null){
				if(userAllianceWrapper.userAlliance != null){
					UserAlliance tempAlliance = userAllianceWrapper.userAlliance;
					if(tempAlliance != null){
						tempAlliance.setAllianceTypeFromType();
						
						
						//Update the member ranks as well.
						if(tempAlliance.getAllianceMembers() != null){
							// Rebuilds the member list from the array received, then assigns ranks
							// so that members with the same medal share a rank.
							tempAlliance.getAllianceMembersList().clear();
							for(int i = 0; i < tempAlliance.getAllianceMembers().length; i++){
								tempAlliance.getAllianceMembersList().add(tempAlliance.getAllianceMembers()[i]);
							}
							
							UserNeighbour.updateRanksAsSameMedalSameRank(tempAlliance.getAllianceMembersList());
						}
					}

					// Replaces the alliance only when the ids match, so a reply about another
					// alliance, or any reply when the user has none, leaves User's alliance
					// unchanged.
					if(User.getUserAlliance() != null && 
							tempAlliance.getAllianceId() == User.getUserAlliance().getAllianceId()){
						
						//	only refresh the alliance the user already belongs to.
						synchronized (User.getUserAlliance()) {
							User.setUserAlliance(tempAlliance);
						}
					}
				}

				if(userAllianceWrapper.userAllianceRequestLogs != null){
					synchronized (User.userAllianceRequestLogs) {
						// The shared log list is cleared first. That way, index i of the list is
						// the element just added from the array, which is why get(i) can convert
						// its status.
						User.userAllianceRequestLogs.clear();

						for(int i = 0; i < userAllianceWrapper.userAllianceRequestLogs.length; i++){

							User.userAllianceRequestLogs.add(userAllianceWrapper.userAllianceRequestLogs[i]);
							User.userAllianceRequestLogs.get(i).setRequestStatusfromStatus();
						}
					}
				}
				
				
				// The first unit request becomes the alliance HQ's current acceptable request.
				if(userAllianceWrapper.unitRequests != null && userAllianceWrapper.unitRequests.length > 0 &&
						User.getUserAlliance() != null && User.allianceHQ != null){
					// Only the first unit request is used. It needs an alliance and an HQ, and the
					// callout is refreshed only if the HQ's menu exists.
					UnitRequest request = userAllianceWrapper.unitRequests[0];
					User.allianceHQ.setCurrentAcceptableRequest(request);
					
					if(User.allianceHQ.calloutMenu != null)
						User.allianceHQ.checkAndActivateCallOut();
				}
				// Runs for every non-null wrapper, but showNotificationPopUp still applies its own
				// enemy and pause checks.
				showNotificationPopUp();
			}
		}
		
	}

	@Override
	public void onGameAsyncRequestFailure() {
	}
	
}
