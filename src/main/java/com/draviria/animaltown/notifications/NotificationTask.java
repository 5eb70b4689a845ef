/*
 * Static entry points that find the notification row for an asset event and schedule or cancel it.
 * For each event type an asset-specific row is tried first, and a category-wide row is the
 * fallback, with the asset's name filling the category template. Only ASSET_ACTIVITY and
 * ASSET_STATE are handled; other types leave the switch with no effect.
 */
package com.draviria.animaltown.notifications;

import com.draviria.Log.Log;
import com.draviria.animaltown.KiwiGame;
import com.draviria.animaltown.db.Activity;
import com.draviria.animaltown.db.AssetState;
import com.draviria.animaltown.db.support.AssetHelper;

public class NotificationTask {
	
	/**
	 * An activity event needs a non-null activity and is looked up by asset id and activity id. A
	 * state event notifies about the state that follows the given one, keyed by that next state's
	 * id or name.
	 */
	public static void notifyAction(NotificationEventType notificationEventType, AssetState assetState, Activity activity, long time, int uniqueKey) {
		Log.d("NOTIFICATION", "Entering notifyAction with " + notificationEventType);
		switch(notificationEventType){
			case ASSET_ACTIVITY:
				if(activity != null){
					AssetActivityNotification notificationEvent = AssetHelper.getAssetActivityNotification(assetState.getAsset().id, activity.id);
					if(notificationEvent != null){
						Log.d("Notification", "setting notification with time: " + time + "and key:" + uniqueKey + " for " + notificationEventType);
						notificationEvent.notify(time, uniqueKey);
					}
					else{
						CategoryActivityNotification event = AssetHelper.getCategoryActivityNotification(assetState.getAsset().getAssetCategory().id, activity.id);
						if(event != null){
							Log.d("Notification", "setting notification with time: " + time + "and key:" + uniqueKey + " for " + NotificationEventType.CATEGORY_ACTIVITY);
							event.notify(assetState.getAsset().name, time, uniqueKey);
						}
					

					}
				}
				break;
				
			case ASSET_STATE:
				// A state with no next state schedules nothing. assetState itself must be non-null
				// here, as it is dereferenced without a check.
				AssetState nextState = assetState.getNextAssetState();
				if(nextState != null){
					AssetStateNotification notificationEvent = AssetHelper.getAssetStateNotification(nextState.id);
					if(notificationEvent != null){
						Log.d("Notification", "setting notification with time: " + time + "and key:" + uniqueKey + "for " + notificationEventType);
						notificationEvent.notify(time, uniqueKey);
					}
					else {
						CategoryStateNotification event = AssetHelper.getCategoryStateNotification(assetState.getAsset().getAssetCategory().id, nextState.name);
						if(event != null){
							Log.d("Notification", "setting notification with time: " + time + "and key:" + uniqueKey + " for " + NotificationEventType.CATEGORY_STATE);
							event.notify(assetState.getAsset().name, time, uniqueKey);
						}
					}
				}
				break;
		}
	}
	
	/**
	 * Unlike notifyAction, the state case looks up the given state itself, not its successor. To
	 * cancel a state notification, callers pass the state that followed the one given when it was
	 * scheduled.
	 */
	public static void cancel(NotificationEventType notificationEventType, AssetState curState, Activity activity, int uniqueKey) {
		switch(notificationEventType){
			case ASSET_ACTIVITY:
				// The activity case checks only the activity and dereferences curState directly,
				// while the state case below checks curState for null.
				if(activity != null){
					AssetActivityNotification notificationEvent = AssetHelper.getAssetActivityNotification(curState.getAsset().id, activity.id);
					if(notificationEvent != null){
						notificationEvent.cancel(uniqueKey);
						Log.d("Notification", "cancel notification with key: " + uniqueKey + " for " + notificationEventType);
					}
					else{
						CategoryActivityNotification event = AssetHelper.getCategoryActivityNotification(curState.getAsset().getAssetCategory().id, activity.id);
						if(event != null){
							event.cancel(uniqueKey);
							Log.d("Notification", "cancel notification with key: " + uniqueKey + " for " + NotificationEventType.CATEGORY_ACTIVITY);
						}	
					}
				}
				break;
				
			case ASSET_STATE:
				if(curState != null){
					AssetStateNotification notificationEvent = AssetHelper.getAssetStateNotification(curState.id);
					if(notificationEvent != null){
						notificationEvent.cancel(uniqueKey);
						Log.d("Notification", "cancel notification with key: " + uniqueKey + " for " + notificationEventType);
					}
					else{
						CategoryStateNotification event = AssetHelper.getCategoryStateNotification(curState.getAsset().getAssetCategory().id, curState.name);
						if(event != null){
							event.cancel(uniqueKey);
							Log.d("Notification", "cancel notification with key: " + uniqueKey + " for " + NotificationEventType.CATEGORY_STATE);
						}
					}
				}
				break;
		}
	}

	/**
	 * Cancels by key alone, with no row lookup, and needs KiwiGame.atNotificationManager to be
	 * set.
	 */
	public static void cancel(int uniqueKey) {
		KiwiGame.atNotificationManager.cancelNotification(uniqueKey);
	}
}
