/*
 * Maps one row of misc_downloads through ORMLite; its columns mirror PendingDownload's, keyed by
 * an id supplied with the data.
 */
package com.draviria.db;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.misc.BaseDaoEnabled;
import com.j256.ormlite.table.DatabaseTable;

/**
 * A file the server asks the client to download; a new dummyVersion queues it again.
 */
@DatabaseTable(tableName = "misc_downloads")
public class MiscDownload extends BaseDaoEnabled<MiscDownload, Integer> {

	/**
	 * id = true makes this a primary key taken from the data rather than generated, unlike
	 * PendingDownload's id.
	 */
	@DatabaseField(columnName = "misc_download_id", id = true)
	public int id;

	@DatabaseField(columnName = "sub_folder_name")
	public String subFolderName;

	@DatabaseField(columnName = "final_file_name")
	public String finalFileName;

	@DatabaseField(columnName = "url_tail")
	public String urlTail;

	@DatabaseField(columnName = "min_level")
	public int minLevel;

	@DatabaseField
	public int dummyVersion;

	@DatabaseField
	public String imageZipMd5;

	/**
	 * ORMLite needs a no-argument constructor to build objects for rows read from the table.
	 */
	public MiscDownload() {
	}
}
