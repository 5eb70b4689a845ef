/*
 * ORMLite-mapped row that links an asset category and a named asset state to a notification
 * template. notify fills the template's bracketed placeholder and, when the delay is long enough,
 * schedules a gameplay notification through the shared manager on KiwiGame. cancel removes it by
 * key.
 */
package com.draviria.animaltown.notifications;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.misc.BaseDaoEnabled;
import com.j256.ormlite.table.DatabaseTable;
import com.draviria.animaltown.KiwiGame;
import com.draviria.animaltown.db.AssetCategory;
import com.draviria.animaltown.user.User;

@DatabaseTable(tableName = "category_state_notifications")
public class CategoryStateNotification extends BaseDaoEnabled<CategoryStateNotification, Integer>{
	
	@DatabaseField(id = true, columnName = "category_state_notification_id")
	public int id;
	@DatabaseField(columnName = "asset_category_id", foreign = true)
	public AssetCategory assetCategory;
	@DatabaseField(columnName = "asset_state_name")
	public String assetStateName;

    @DatabaseField(columnName = "notification_string")
    public String notificationString;

	public CategoryStateNotification() {

	}
	
	public CategoryStateNotification(int id, AssetCategory assetCategory, String assetStateName) {
		this.id = id;
		this.assetCategory = assetCategory;
		this.assetStateName = assetStateName;
	}

	public AssetCategory getTarget()
	{
		return assetCategory;
	}

	public String getAction()
	{
		return assetStateName;
	}

	/**
	 * Greedy match, so "[a] and [b] done" with "Hen" gives "Hen done". A null template or
	 * replacement returns the template unchanged.
	 */
	private String createNotificationString(String replacementString) {
		String out = notificationString;
		if((notificationString != null) && (replacementString != null)) {
			out = notificationString.replaceAll("\\[.*\\]", replacementString);
		}
		return out;
	}

	/**
	 * Time divided by 1000 (45000 becomes 45) must reach the user's minimum duration. The payload
	 * is the category name, an underscore and the state name.
	 */
	public void notify(String replacementString, long time, int uniqueKey) {
		time = (int)time/1000;
		if (time >= User.getMinTimeDurationForNotificaton())
		{
			String payLoad = this.assetCategory.name + "_" + assetStateName;
			KiwiGame.atNotificationManager.scheduleGamePlayNotification(createNotificationString(replacementString),
					NotificationEventType.CATEGORY_STATE, payLoad, (int)time, uniqueKey);
		}
	}

	public void cancel(int uniqueKey) {
		KiwiGame.atNotificationManager.cancelNotification(uniqueKey);
	}
}
