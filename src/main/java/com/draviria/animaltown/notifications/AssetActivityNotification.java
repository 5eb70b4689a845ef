/*
 * Maps a row of asset_activity_notifications, which ties an asset and an activity to the text
 * shown when that activity finishes. notify converts a delay to seconds and skips it when it is
 * below the user's minimum. Otherwise it hands the text, the event type, an asset-and-action
 * payload and the caller's key to the game's notification manager. cancel removes whatever was
 * scheduled under that key, so callers must use the same key for both calls.
 */
package com.draviria.animaltown.notifications;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.misc.BaseDaoEnabled;
import com.j256.ormlite.table.DatabaseTable;
import com.draviria.animaltown.KiwiGame;
import com.draviria.animaltown.db.Activity;
import com.draviria.animaltown.db.Asset;
import com.draviria.animaltown.user.User;

@DatabaseTable(tableName = "asset_activity_notifications")
public class AssetActivityNotification extends BaseDaoEnabled<AssetActivityNotification, Integer>{
	
	/**
	 * The id is not generated: the constructor or the stored row supplies it.
	 */
	@DatabaseField(id=true, columnName = "asset_activity_notification_id")
	public int id;
	
	/**
	 * foreignAutoRefresh loads the whole asset when the row is read, so notify can read its name.
	 */
	@DatabaseField(columnName = "asset_id", foreign = true, foreignAutoRefresh = true)
	public Asset asset;
	
	/**
	 * Also loaded when the row is read, so notify can read activity.action.
	 */
	@DatabaseField(columnName = "activity_id", foreign = true, foreignAutoRefresh = true)
	public Activity activity;
	
	@DatabaseField(columnName = "notification_string")
	public String notificationString;
	
	public AssetActivityNotification() {
		
	}
	
	public AssetActivityNotification(int id, Asset asset, Activity activity) {
		this.id = id;
		this.asset = asset;
		this.activity = activity;
	}
	
	public Asset getTarget()
	{
		return asset;
	}

	public Activity getAction()
	{
		return activity;
	}
	
	/**
	 * Time comes in milliseconds and is scheduled in seconds. Delays below the user's minimum
	 * duration are dropped. The payload is asset name and activity action joined by an underscore.
	 */
	public void notify(long time, int uniqueKey) {
		// Integer division truncates, so 5999 ms becomes 5 s before it is compared with the
		// minimum.
		time = time / 1000;
		if (time >= User.getMinTimeDurationForNotificaton())
		{
			// For example, asset name "mill" and action "grind" give the payload "mill_grind".
			String payLoad = this.asset.name + "_" + this.activity.action;
			KiwiGame.atNotificationManager.scheduleGamePlayNotification(notificationString,
					NotificationEventType.ASSET_ACTIVITY, payLoad, (int)time, uniqueKey);
		}
	}

	public void cancel(int uniqueKey) {
		KiwiGame.atNotificationManager.cancelNotification(uniqueKey);
	}
}
