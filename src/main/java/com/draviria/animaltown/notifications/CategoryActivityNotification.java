/*
 * ORMLite-mapped row that links an asset category and an activity to a notification template.
 * notify fills the template's bracketed placeholder and, when the delay is long enough, schedules
 * a gameplay notification through the shared manager on KiwiGame. cancel removes it by key.
 */
package com.draviria.animaltown.notifications;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.misc.BaseDaoEnabled;
import com.j256.ormlite.table.DatabaseTable;
import com.draviria.animaltown.KiwiGame;
import com.draviria.animaltown.db.Activity;
import com.draviria.animaltown.db.AssetCategory;
import com.draviria.animaltown.user.User;

@DatabaseTable(tableName = "category_activity_notifications")
public class CategoryActivityNotification extends BaseDaoEnabled<CategoryActivityNotification, Integer>{
	
	@DatabaseField(id=true, columnName = "category_activity_notification_id")
	public int id;
	
	@DatabaseField(columnName = "asset_category_id", foreign = true)
	public AssetCategory assetCategory;
	
	@DatabaseField(columnName = "activity_id", foreign = true)
	public Activity activity;
	
	@DatabaseField(columnName = "notification_string")
	public String notificationString;
	
	public CategoryActivityNotification() {
		
	}
	
	public CategoryActivityNotification(int id, AssetCategory assetCategory, Activity activity) {
		this.id = id;
		this.assetCategory = assetCategory;
		this.activity = activity;
	}
	
	public AssetCategory getTarget()
	{
		return assetCategory;
	}

	public Activity getAction()
	{
		return activity;
	}
	
	/**
	 * The greedy pattern replaces everything from the first '[' to the last ']' at once, so "Your
	 * [x] is [y] ready" with "Barn" becomes "Your Barn ready". A null template or replacement
	 * returns the template unchanged.
	 */
	private String createNotificationString(String replacementString) {
		String out = notificationString;
		if((notificationString != null) && (replacementString != null)) {
			out = notificationString.replaceAll("\\[.*\\]", replacementString);
		}
		return out;
	}
	
	/**
	 * Divides time by 1000, so 90000 becomes 90, and schedules only if that reaches the user's
	 * minimum duration. The payload joins the category name and the activity action with an
	 * underscore.
	 */
	public void notify(String replacementString, long time, int uniqueKey) {
		time = (int)time/1000;

		if (time >= User.getMinTimeDurationForNotificaton())
		{
			String payLoad = this.assetCategory.name + "_" + this.activity.action;
			KiwiGame.atNotificationManager.scheduleGamePlayNotification(createNotificationString(replacementString),
					NotificationEventType.CATEGORY_ACTIVITY, payLoad, (int)time, uniqueKey);
		}
	}

	public void cancel(int uniqueKey) {
		KiwiGame.atNotificationManager.cancelNotification(uniqueKey);
	}
}
