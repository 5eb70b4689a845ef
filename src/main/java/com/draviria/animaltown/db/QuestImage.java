/*
 * Maps a row of the quest_images table. ORMLite fills the id, the zip's md5 checksum and the image
 * category.
 */
package com.draviria.animaltown.db;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.misc.BaseDaoEnabled;
import com.j256.ormlite.table.DatabaseTable;

/**
 * A zip of quest images for one category, downloaded into ui/quests when its md5 changes.
 */
@DatabaseTable(tableName = "quest_images")
public class QuestImage extends BaseDaoEnabled<QuestImage, String> {

	@DatabaseField(columnName = "quest_image_id", id = true)
	public String id;

	@DatabaseField
	public String imageZipMd5;

	@DatabaseField
	public String questImageCategory;

	@DatabaseField
	public int dummyVersion;

	/**
	 * ORMLite needs this no-argument constructor to build rows.
	 */
	public QuestImage() {
	}
}
