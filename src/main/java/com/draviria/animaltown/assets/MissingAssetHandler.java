/*
 * Starts a background download for each asset file reported missing. Requests are deduplicated by
 * file name in a static set and run one at a time on a single worker thread. That thread starts
 * the download and records it as pending in the database.
 */
package com.draviria.animaltown.assets;

import com.draviria.acore.EventLogger;
import com.draviria.acore.assets.IMissingAssetHandler;
import com.draviria.animaltown.KiwiGame;
import com.draviria.db.PendingDownload;

import java.io.File;
import java.util.HashSet;
import java.util.Set;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class MissingAssetHandler implements IMissingAssetHandler{

	/**
	 * Holds the requested name, not the rewritten .cim name; entries stay until onExit, so a
	 * failed download is not requested again before then.
	 */
	public static Set<String> pendingDownloadCache = new HashSet<String>(); 
	
	private static class DownloadRequest implements Runnable {
		private String fileName;

		public DownloadRequest(String fileName) {
			// Missing .png assets are fetched as their .cim counterpart
			if (fileName.endsWith( ".png")) {
				// Only the last extension is replaced, so ui/a.b.png becomes ui/a.b.cim.
				this.fileName = fileName.substring(0, fileName.lastIndexOf(".")) + ".cim";
			} else {
				this.fileName = fileName;
			}
		}

		@Override
		public void run()  {
			File f = new File(fileName);
			String destDir = f.getParent();
			String finalFileName = f.getName();
			// The parent directory becomes the sub-folder and the bare name the final file name; a
			// name with no directory has a null parent.
			PendingDownload pd = new PendingDownload(destDir, finalFileName, fileName, -100);
			try {
				EventLogger.DOWNLOADS.debug("Immediate download request for " + pd.urlTail);
				KiwiGame.downloadGameAssets(pd.subFolderName, pd.finalFileName, pd.urlTail, 1, pd.id);
				PendingDownload.pushDownloadIntoDb(pd);
			} catch (Exception npex) {
				EventLogger.DOWNLOADS.error("Could not push/start immediate pending download for " + fileName, npex);
			}
		}

	}

	/**
	 * One worker thread keeps downloads sequential in request order.
	 */
	private static ExecutorService threadexecutor = Executors.newSingleThreadExecutor();

	
	@Override
	public void onMissingAsset(String fileName) {
		if (!pendingDownloadCache.contains(fileName)) {
			threadexecutor.execute(new DownloadRequest(fileName));
			pendingDownloadCache.add(fileName);
		}
	}

	public static void onExit() {
		pendingDownloadCache.clear();
	}

}
