/*
 * Maps the social_gifts table by its integer id only; this class declares no other column.
 */
package com.draviria.animaltown.db.social;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.misc.BaseDaoEnabled;
import com.j256.ormlite.table.DatabaseTable;

/**
 * A gift players can send each other (legacy); stored from the server data, not read.
 */
@DatabaseTable(tableName = "social_gifts")
public class SocialGift extends BaseDaoEnabled<SocialGift, Integer> {

	@DatabaseField(columnName = "social_gift_id", id = true)
	public int id;

	public SocialGift() {
	}
}
