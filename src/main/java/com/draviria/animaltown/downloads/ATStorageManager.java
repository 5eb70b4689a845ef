/*
 * Specializes the shared storage service for the game: it creates the asset folder tree, deletes
 * rows from the pending download table by id, and on a flush removes each row whose file already
 * exists in the asset storage. Each of these steps that needs the asset storage returns early when
 * it is not set, and database errors are only logged, never thrown.
 */
package com.draviria.animaltown.downloads;

import com.draviria.Log.Log;
import com.draviria.animaltown.Config;
import com.draviria.animaltown.db.support.AssetHelper;
import com.draviria.db.PendingDownload;
import com.draviria.services.CommonStorageManager;

import java.io.File;
import java.sql.SQLException;
import java.util.List;

/**
 * The game's storage service: downloads land in the asset storage, and a finished download's row
 * leaves the pending download table.
 */
public class ATStorageManager extends CommonStorageManager {

	private static final String TAG = "AT_STORAGE";

	public ATStorageManager() {
		super("ATStorageManager");
	}

	@Override
	public void onCreate() {
		// The helper requested here is released in onDestroy with the same class key, so the two
		// calls stay paired; both are skipped when no listener is set.
		super.onCreate();
		if (com.draviria.util.Config.listener != null) {
			com.draviria.util.Config.listener.getHelper(getClass());
		}
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		if (com.draviria.util.Config.listener != null) {
			com.draviria.util.Config.listener.releaseHelper(getClass());
		}
	}

	@Override
	protected void removeEntry(int id) {
		try {
			// A failure is only logged, so the row stays and is checked again on a later flush.
			AssetHelper.getDownloadDao().deleteById(id);
		} catch (SQLException e) {
			Log.e(TAG, "Unable to remove pending download " + id, e);
		}
	}

	/**
	 * Makes the asset folders the downloads go to.
	 */
	@Override
	protected void initializeAssetsFolder() {
		if (Config.assetStorage == null) {
			return;
		}
		// mkdirs also creates missing parents and does nothing when the folder already exists, so
		// this can run again safely.
		new File(Config.assetStorage.assetsRootPath).mkdirs();
		for (String dir : Config.ASSET_DIRECTORIES.values()) {
			new File(Config.assetStorage.getAbsoluteAssetPath(dir)).mkdirs();
		}
	}

	/**
	 * Drops the pending rows whose file is already in the asset storage.
	 */
	@Override
	protected void flushRemovingDownloadedEntries() {
		if (Config.assetStorage == null) {
			return;
		}
		try {
			List<PendingDownload> downloads = AssetHelper.getDownloadDao().queryForAll();
			for (PendingDownload download : downloads) {
				// Rows without a final file name are kept; otherwise the checked path is the sub
				// folder, a slash and the file name, e.g. "maps" and "a.png" give "maps/a.png"
				// under the asset root.
				if (download.finalFileName != null && download.finalFileName.length() > 0
						&& new File(Config.assetStorage.getAbsoluteAssetPath(download.subFolderName + "/" + download.finalFileName)).exists()) {
					removeEntry(download.id);
				}
			}
		} catch (SQLException e) {
			Log.e(TAG, "Unable to flush pending downloads", e);
		}
	}
}
