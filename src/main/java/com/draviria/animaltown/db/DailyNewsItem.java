/*
 * Maps one row of the daily_news_items table through ORMLite, which fills the public id field when
 * it reads the table.
 */
package com.draviria.animaltown.db;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.misc.BaseDaoEnabled;
import com.j256.ormlite.table.DatabaseTable;

/**
 * Game data the server sends and the client stores; no column besides the id is read.
 */
@DatabaseTable(tableName = "daily_news_items")
public class DailyNewsItem extends BaseDaoEnabled<DailyNewsItem, Integer> {

	@DatabaseField(columnName = "daily_news_item_id", id = true)
	public int id;

	/**
	 * ORMLite needs this no-argument constructor to create rows.
	 */
	public DailyNewsItem() {
	}
}
