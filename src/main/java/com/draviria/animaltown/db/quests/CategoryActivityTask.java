/*
 * Keyed by asset category rather than by asset. The target must be an AssetCategory and the detail
 * an Activity, and both ids must match the row's, compared without regard to case or surrounding
 * blanks.
 */
package com.draviria.animaltown.db.quests;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;
import com.draviria.animaltown.db.Activity;
import com.draviria.animaltown.db.AssetCategory;
import com.draviria.animaltown.db.support.AssetHelper;

/**
 * Counts an activity done on any asset of a category.
 */
@DatabaseTable(tableName = "category_activity_tasks")
public class CategoryActivityTask extends ActivityTask<CategoryActivityTask, Integer> {

	@DatabaseField(columnName = "category_activity_task_id", id = true)
	public int id;

	@DatabaseField(columnName = "asset_category_id")
	public String assetCategoryId;

	@DatabaseField(columnName = "activity_id")
	public String activityId;

	public CategoryActivityTask() {
	}

	@Override
	public Object getTarget() {
		// The category named by the row, from AssetHelper.
		return AssetHelper.getAssetCategory(assetCategoryId);
	}

	@Override
	protected boolean matches(Object target, Object detail) {
		return target instanceof AssetCategory && sameId(((AssetCategory) target).id, assetCategoryId)
				&& detail instanceof Activity && sameId(((Activity) detail).id, activityId);
	}
}
