/*
 * Maps a row of asset_state_notifications: a text to show when an asset reaches a given state.
 * notify turns a millisecond delay into whole seconds and drops it when it is below the user's
 * minimum. Otherwise it schedules the text with an asset-and-state payload under the caller's key.
 * cancel removes whatever that key scheduled.
 */
package com.draviria.animaltown.notifications;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.misc.BaseDaoEnabled;
import com.j256.ormlite.table.DatabaseTable;
import com.draviria.animaltown.KiwiGame;
import com.draviria.animaltown.db.AssetState;
import com.draviria.animaltown.user.User;

@DatabaseTable(tableName = "asset_state_notifications")
public class AssetStateNotification extends BaseDaoEnabled<AssetStateNotification, Integer>{
	
	@DatabaseField(id = true, columnName = "asset_state_notification_id")
	public int id;

	/**
	 * Loaded whole when the row is read, so notify can reach the state's asset and both names.
	 */
	@DatabaseField(columnName = "asset_state_id", foreign = true, foreignAutoRefresh = true)
	public AssetState assetState;

	@DatabaseField(columnName = "notification_string")
	public String notificationString;

	public AssetStateNotification() {

	}
	
	public AssetStateNotification(int id, AssetState assetState) {
		this.id = id;
		this.assetState = assetState;
	}

	public AssetState getTarget()
	{
		return assetState;
	}

	/**
	 * Milliseconds to seconds; delays under the user's minimum are not scheduled. The payload is
	 * asset name plus underscore plus state name.
	 */
	public void notify(long time, int uniqueKey) {
		// Truncates to whole seconds: 5999 ms becomes 5 s. With a minimum of 60, any delay under
		// 60000 ms is skipped.
		time = time / 1000;
		if (time >= User.getMinTimeDurationForNotificaton())
		{
			// For example, asset "hangar" in state "built" gives the payload "hangar_built".
			String payLoad = assetState.getAsset().name + "_" + assetState.name;
			KiwiGame.atNotificationManager.scheduleGamePlayNotification(notificationString,
					NotificationEventType.ASSET_STATE, payLoad, (int)time, uniqueKey);
		}
	}

	public void cancel(int uniqueKey) {
		KiwiGame.atNotificationManager.cancelNotification(uniqueKey);
	}
}
