/*
 * Matches a category target together with a state reached, accepting the state either as an
 * AssetState or as its name.
 */
package com.draviria.animaltown.db.quests;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;
import com.draviria.animaltown.db.AssetCategory;
import com.draviria.animaltown.db.AssetState;
import com.draviria.animaltown.db.support.AssetHelper;

/**
 * Counts any asset of a category reaching a state with a given name (e.g. "last").
 */
@DatabaseTable(tableName = "category_state_tasks")
public class CategoryStateTask extends ActivityTask<CategoryStateTask, Integer> {

	@DatabaseField(columnName = "category_state_task_id", id = true)
	public int id;

	@DatabaseField(columnName = "asset_category_id")
	public String assetCategoryId;

	@DatabaseField(columnName = "asset_state_name")
	public String assetStateName;

	public CategoryStateTask() {
	}

	@Override
	public Object getTarget() {
		return AssetHelper.getAssetCategory(assetCategoryId);
	}

	/**
	 * detail is the state reached or its name.
	 */
	@Override
	protected boolean matches(Object target, Object detail) {
		// Any other detail yields null, which sameId never matches, so such actions are ignored.
		String stateName = (detail instanceof AssetState) ? ((AssetState) detail).name : (detail instanceof String ? (String) detail : null);
		// Names compare ignoring case and surrounding blanks, so "Last" matches "last".
		return target instanceof AssetCategory && sameId(((AssetCategory) target).id, assetCategoryId)
				&& sameId(stateName, assetStateName);
	}
}
