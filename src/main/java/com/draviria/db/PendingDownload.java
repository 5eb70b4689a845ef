/*
 * Holds the download queue table and the DAO that all its rows save through. initialize must run
 * before rows are built or queued: the constructor copies the static DAO into each instance, and
 * pushDownloadIntoDb does nothing while it is null. Queuing is keyed by url tail, so a file is
 * queued once however often it is asked for.
 */
package com.draviria.db;

import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.misc.BaseDaoEnabled;
import com.j256.ormlite.table.DatabaseTable;

import java.sql.SQLException;
import java.util.List;

/**
 * A file still to be downloaded from the asset server: urlTail is appended to the asset server
 * url, and the file lands as finalFileName (or unzipped, when empty) in subFolderName. Rows stay
 * until the download manager removes them; updateTime is the epoch second of the last try.
 */
@DatabaseTable(tableName = "pending_downloads")
public class PendingDownload extends BaseDaoEnabled<PendingDownload, Integer> {

	/**
	 * Column names used in queries; they must match the columnName values of the fields below.
	 */
	public static String URL_TAIL_COLUMN = "url_tail";
	public static String UPDATE_TIME_COLUMN = "update_time";
	public static String MIN_LEVEL_COLUMN = "min_level";

	private static Dao<PendingDownload, Integer> pendingDownloadDao;

	@DatabaseField(columnName = "pending_download_id", generatedId = true)
	public int id;

	@DatabaseField(columnName = "sub_folder_name")
	public String subFolderName;

	@DatabaseField(columnName = "final_file_name")
	public String finalFileName;

	@DatabaseField(columnName = "url_tail")
	public String urlTail;

	@DatabaseField(columnName = "min_level")
	public int minLevel;

	@DatabaseField(columnName = "update_time")
	public long updateTime;

	/**
	 * Takes whatever DAO is set now; an instance built before initialize has none until update
	 * sets it.
	 */
	public PendingDownload() {
		setDao(pendingDownloadDao);
	}

	public PendingDownload(String subFolderName, String finalFileName, String urlTail, int minLevel) {
		this();
		this.subFolderName = subFolderName;
		this.finalFileName = finalFileName;
		this.urlTail = urlTail;
		this.minLevel = minLevel;
	}

	public static void initialize(Dao<PendingDownload, Integer> dao) {
		pendingDownloadDao = dao;
	}

	/**
	 * Marks a try at the given epoch second.
	 */
	public void update(long time) throws SQLException {
		this.updateTime = time;
		// Needed for instances built while the static DAO was still null; without it update()
		// would have no DAO.
		setDao(pendingDownloadDao);
		update();
	}

	/**
	 * Queues the download unless the same url tail is queued already, and gives it its row id.
	 * Errors are printed and the download is dropped.
	 */
	public static void pushDownloadIntoDb(PendingDownload pendingDownload) {
		if (pendingDownloadDao == null) {
			return;
		}
		try {
			List<PendingDownload> queued = pendingDownloadDao.queryForEq(URL_TAIL_COLUMN, pendingDownload.urlTail);
			if (queued.isEmpty()) {
				// create writes the row and fills in the generated id.
				pendingDownloadDao.create(pendingDownload);
			} else {
				// Example: after the first push of tail "a.zip" got row id 5, a second push only
				// copies 5 into the new object; its other fields are neither saved nor merged.
				pendingDownload.id = queued.get(0).id;
			}
		} catch (SQLException e) {
			e.printStackTrace();
		}
	}
}
