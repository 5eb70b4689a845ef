/*
 * Maps one row of the user_asset_properties table through ORMLite, holding a single name/value
 * pair for a user asset and its owning user id.
 */
package com.draviria.animaltown.user;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.misc.BaseDaoEnabled;
import com.j256.ormlite.table.DatabaseTable;

@DatabaseTable(tableName = "user_asset_properties")
public class UserAssetProperty extends BaseDaoEnabled<UserAssetProperty,Long> {
	
	/**
	 * The database generates this key on insert, so new rows keep 0 until they are saved.
	 */
	@DatabaseField(generatedId = true, columnName = "user_asset_property_id")
	public long id;

	@DatabaseField(columnName = "user_asset_id")
	public long userAssetId;

	@DatabaseField(columnName = "property_name")
	public String propertyName;

	@DatabaseField(columnName = "property_value")
	public String propertyValue;

	@DatabaseField(columnName = "user_id")
	public String userId;
	
	/**
	 * Column-name constants for building queries; they match the annotated column names.
	 */
	public static final String USER_ASSET_ID_COLUMN = "user_asset_id";
	public static final String PROPERTY_NAME_COLUMN = "property_name";
	public static final String USER_ID_COLUMN = "user_id";
	
	public UserAssetProperty() {
		super();
	}
	
	/**
	 * Leaves id and userId unset; the caller or the persistence layer fills them.
	 */
	public UserAssetProperty(long assetIdIn, String nameIn, String valueIn){
		userAssetId = assetIdIn;
		propertyName = nameIn;
		propertyValue = valueIn;
	}
	
	
	@Override
	public String toString() {
		return propertyName + " : " + propertyValue ;
	}
}
