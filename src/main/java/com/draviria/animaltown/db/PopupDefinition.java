/*
 * Maps one row of the popup_definitions table through ORMLite, which fills the public id when it
 * reads the table.
 */
package com.draviria.animaltown.db;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.misc.BaseDaoEnabled;
import com.j256.ormlite.table.DatabaseTable;

/**
 * Game data the server sends and the client stores; no column besides the id is read.
 */
@DatabaseTable(tableName = "popup_definitions")
public class PopupDefinition extends BaseDaoEnabled<PopupDefinition, Integer> {

	@DatabaseField(columnName = "popup_definition_id", id = true)
	public int id;

	/**
	 * ORMLite needs this no-argument constructor to build rows.
	 */
	public PopupDefinition() {
	}
}
