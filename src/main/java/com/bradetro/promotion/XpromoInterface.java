package com.bradetro.promotion;

/**
 * The platform side of the cross-promotion image downloads: fetches assetBaseUrl + relativePath into
 * gameStoragePath/relativePath (subFolder/fileName) and clears the PendingDownload row
 * pendingDownloadId once the file is there.
 */
public interface XpromoInterface {

	void downloadXpromoImage(String gameStoragePath, int pendingDownloadId, String assetBaseUrl, String relativePath,
			String subFolder, String fileName);
}
