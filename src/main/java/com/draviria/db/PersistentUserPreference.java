/*
 * One string key-value pair stored through ORMLite in persistent_user_preferences.
 */
package com.draviria.db;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.misc.BaseDaoEnabled;
import com.j256.ormlite.table.DatabaseTable;

/**
 * A user preference kept in the game database, carried over when a new game database replaces
 * the old one.
 */
@DatabaseTable(tableName = "persistent_user_preferences")
public class PersistentUserPreference extends BaseDaoEnabled<PersistentUserPreference, String> {

	/**
	 * The key is the primary key, so there is at most one row per preference.
	 */
	@DatabaseField(columnName = "pref_key", id = true)
	public String key;

	@DatabaseField
	public String value;

	public PersistentUserPreference() {
	}
}
