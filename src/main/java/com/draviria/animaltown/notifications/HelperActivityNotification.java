/*
 * ORMLite-mapped row tying an asset, an activity and a helper to a notification template with its
 * own minimum delay. notify fills the template and schedules a gameplay notification through the
 * shared manager on KiwiGame, always with key 0.
 */
package com.draviria.animaltown.notifications;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.misc.BaseDaoEnabled;
import com.j256.ormlite.table.DatabaseTable;
import com.draviria.animaltown.KiwiGame;
import com.draviria.animaltown.actors.HelperActor;
import com.draviria.animaltown.db.Activity;
import com.draviria.animaltown.db.Asset;

@DatabaseTable(tableName = "asset_activity_notifications")
public class HelperActivityNotification extends BaseDaoEnabled<HelperActivityNotification, Integer>{
	
	@DatabaseField(id=true, columnName = "asset_activity_task_id")
	public int id;
	
	@DatabaseField(columnName = "asset_id", foreign = true)
	public Asset asset;
	
	@DatabaseField(columnName = "activity_id", foreign = true)
	public Activity activity;
	
	@DatabaseField(columnName = "notification_string")
	public String notificationString;
	
	@DatabaseField(columnName = "min_notification_delay")
	public int minNotificationDelay;
	
	@DatabaseField(columnName = "helper_id", foreign = true)
	public HelperActor helper;
	
	public HelperActivityNotification() {
		
	}
	
	public HelperActivityNotification(int id, Asset asset, Activity activity) {
		this.id = id;
		this.asset = asset;
		this.activity = activity;
	}
	
	/**
	 * Only the first replacement element is used in the call. The method returns the stored
	 * template string with its bracketed placeholder replaced.
	 */
	private String createNotificationString(String[] replacementString) {
		String out = notificationString;
		if((notificationString != null) && (replacementString != null)) {
			// The lazy pattern replaces each bracketed group separately, and quoteReplacement
			// makes '$' and '\' literal, so "Feed [a] at [b]" with "Cow" gives "Feed Cow at Cow".
			// An empty array throws.
			out = notificationString.replaceAll("\\[(.*?)\\]", java.util.regex.Matcher.quoteReplacement(replacementString[0]));
		}
		return out;
	}
	
	/**
	 * Schedules only when time is strictly greater than this row's minimum delay, so a time equal
	 * to it is skipped. The time is passed on unchanged as the seconds remaining.
	 */
	public void notify(String[] replacementString, int time) {
		if(time > minNotificationDelay) {
			String payLoad = this.asset.name + "_" + this.activity.action;
			KiwiGame.atNotificationManager.scheduleGamePlayNotification(createNotificationString(replacementString),
					NotificationEventType.HELPER_ACTIVITY, payLoad, time, 0);
		}
	}
}
