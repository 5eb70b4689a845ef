/*
 * Keeps popup texts in a static map that init fills from AssetHelper. The map starts empty, so
 * lookups made before init find nothing. A second call to init rebuilds the map rather than adding
 * to it.
 */
package com.draviria.animaltown.db;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.misc.BaseDaoEnabled;
import com.j256.ormlite.table.DatabaseTable;
import com.draviria.animaltown.db.support.AssetHelper;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Texts of a GenericCharacterMessagePopup, keyed by the id of the popup's button widget; they
 * replace the texts the code passes.
 */
@DatabaseTable(tableName = "genericpopups")
public class Genericpopup extends BaseDaoEnabled<Genericpopup, String> {

	public static String WIDGET_ID_COLUMN = "widget_id";

	/**
	 * Shared by all callers and keyed by widgetId.
	 */
	public static Map<String, Genericpopup> genericPopupData = new HashMap<String, Genericpopup>();

	@DatabaseField(columnName = "widget_id", id = true)
	public String widgetId;

	@DatabaseField
	public String title;

	@DatabaseField
	public String message;

	@DatabaseField(columnName = "character_name")
	public String characterName;

	public Genericpopup() {
	}

	/**
	 * Loads every row into genericPopupData, replacing what it held.
	 */
	public static void init() {
		genericPopupData.clear();
		List<Genericpopup> popups = AssetHelper.getAllGenericPopups();
		if (popups != null) {
			for (Genericpopup popup : popups) {
				// Rows sharing a widget id overwrite each other, so the last one read wins.
				genericPopupData.put(popup.widgetId, popup);
			}
		}
	}

	public String getTitle() {
		return title;
	}

	public String getMessage() {
		return message;
	}

	public String getCharacterName() {
		return characterName;
	}
}
