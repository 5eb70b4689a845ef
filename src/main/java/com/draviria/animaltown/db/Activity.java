/*
 * ORMLite row of the activities table. Rows are found by their string id through AssetHelper, with
 * the id built from a Config.ActivityName. equals and hashCode use only the id, so copies from
 * different queries are treated as one activity. helper_position is kept as text and turned into
 * HelperPosition when read.
 */
package com.draviria.animaltown.db;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.misc.BaseDaoEnabled;
import com.j256.ormlite.table.DatabaseTable;
import com.draviria.animaltown.Config;
import com.draviria.animaltown.db.support.AssetHelper;
import com.draviria.animaltown.util.Utility;

/**
 * An activity a state runs (train, collect, research_unit, ...). The id "NULL" stands for no
 * activity. helperAction names the helper's animation while it works on the activity.
 */
@DatabaseTable(tableName = "activities")
public class Activity extends BaseDaoEnabled<Activity, String> {

	/**
	 * The constants match the stored helper_position text after it is trimmed and upper-cased.
	 */
	public enum HelperPosition {
		NONE, LEFT, RIGHT, TOP, BOTTOM
	}

	@DatabaseField(columnName = "activity_id", id = true)
	public String id;

	@DatabaseField
	public String name;

	/**
	 * Name of the action, as used in notification payloads.
	 */
	@DatabaseField
	public String action;

	@DatabaseField(columnName = "helper_action")
	public String helperAction;

	@DatabaseField(columnName = "helper_position")
	public String helperPosition;

	@DatabaseField(columnName = "is_auto")
	public boolean auto;

	public Activity() {
	}

	/**
	 * Only the id is set; every other field keeps its default.
	 */
	public Activity(String id) {
		this.id = id;
	}

	/**
	 * An auto activity starts by itself when its state is reached; others wait for the player.
	 */
	public boolean isAuto() {
		return auto;
	}

	public HelperPosition getHelperPosition() {
		// A null or blank column means no helper position.
		if (helperPosition == null || helperPosition.trim().length() == 0) {
			return HelperPosition.NONE;
		}
		// " left" becomes LEFT. Text that names no constant makes valueOf throw
		// IllegalArgumentException.
		return HelperPosition.valueOf(Utility.toUpperCase(helperPosition.trim()));
	}

	public static Activity findActivity(Config.ActivityName activityName) {
		// The id is the enum name in lower case, so TRAIN looks up "train".
		return AssetHelper.getActivity(Utility.toLowerCase(activityName.name()));
	}

	@Override
	public int hashCode() {
		return (id == null) ? 0 : id.hashCode();
	}

	@Override
	public boolean equals(Object obj) {
		if (this == obj) {
			return true;
		}
		if (!(obj instanceof Activity)) {
			return false;
		}
		Activity other = (Activity) obj;
		// Two activities with null ids are equal, which matches hashCode giving 0 for both.
		return (id == null) ? other.id == null : id.equals(other.id);
	}
}
