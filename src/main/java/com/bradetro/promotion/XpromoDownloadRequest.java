/*
 * Queued by the asset manager, this Runnable records a pending download and then asks the
 * interface object to fetch one image.
 */
package com.bradetro.promotion;

import com.draviria.db.PendingDownload;

import java.io.File;

class XpromoDownloadRequest implements Runnable{	
	String relativePath;
	String gameStoragePath;
	boolean isQa = true;
	XpromoInterface xpromoInterface;

	XpromoDownloadRequest (String gameStoragePath, String relativePath, XpromoInterface xpromoInterface, boolean isQa ) {
		this.relativePath = relativePath;
		this.gameStoragePath = gameStoragePath;
		this.xpromoInterface = xpromoInterface;
		this.isQa = isQa;
	}
	
	@Override
	public void run() {
		// Splits the relative path: "centralxpromo/a.png" gives parent "centralxpromo" and name
		// "a.png", while a bare file name has a null parent.
		File f = new File(relativePath);
		PendingDownload pd = new PendingDownload (f.getParent(), f.getName(), relativePath, Integer.MIN_VALUE);
		// Stored before the download call, whose arguments include pd.id.
		PendingDownload.pushDownloadIntoDb(pd);
		xpromoInterface.downloadXpromoImage(gameStoragePath, pd.id, XpromoConfig.getXpromoAssetUrl(isQa), relativePath, f.getParent(), f.getName());
	}
	
}
