/*
 * Lists, for one game object, the asset files it needs and the downloads that fetch them.
 */
package com.draviria.db;

import java.util.List;

/**
 * Game data whose images must be on the device before it is shown.
 */
public interface IDownloadable {

	List<String> requiredAssetPaths();

	List<PendingDownload> requiredDownloads();
}
