/*
 * Checks whether cross-promotion images are already on local storage and queues a background
 * download for each one that is missing. Downloads run on a shared pool of three threads. Both
 * public methods return true only when every checked file exists. A false result means downloads
 * were started, so callers can check again later. Each download is handed to an
 * XpromoDownloadRequest along with the caller's interface object.
 */
package com.bradetro.promotion;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.files.FileHandle;
import com.draviria.util.CrossPromoGame;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class XpromoAssetManager {
	
	/**
	 * Shared by every call. At most three downloads run at once, and further requests wait in the
	 * pool's queue.
	 */
	private static ExecutorService xpromoAssetExecutor = Executors.newFixedThreadPool(3);
	
	/**
	 * Looks for fileName directly under gameStoragePath. xpromoInterface must be an
	 * XpromoInterface, or the cast throws ClassCastException when the file is missing.
	 */
	public static boolean resolveImage(String gameStoragePath, String fileName, Object xpromoInterface, boolean isQa) {
		String filePath = gameStoragePath + "/" + fileName;
		FileHandle fh = Gdx.files.absolute(filePath);
		if (!fh.exists()) {		
			downloadMissingImage(gameStoragePath, fileName, (XpromoInterface) xpromoInterface, isQa);
			return false;
		}		
		return true;
	}
	
	
	
	public static boolean resolveImages(String gameStoragePath, 
			CrossPromoGame game, Object xpromoInterface, boolean isQa) {
		// Images are looked up under the promotion subfolder, while the download request gets the
		// path relative to storage: storage "/data/g" and image "x.png" give
		// "/data/g/centralxpromo/x.png" and "centralxpromo/x.png". Each call that finds a file
		// missing queues a new request.
		String xpromoPathPrefix = gameStoragePath + "/" +
				XpromoConfig.getXpromoSubFolder() + "/";
		String gameImagePath = xpromoPathPrefix + game.gameNameImage;
		String announcerImagePath = xpromoPathPrefix + game.announcerImage;		
		boolean returnVal = true;
		
		FileHandle fh = Gdx.files.absolute(gameImagePath);
		if (!fh.exists()) {			
			downloadMissingImage(gameStoragePath, 
					XpromoConfig.getXpromoSubFolder() + "/" + game.gameNameImage, (XpromoInterface)xpromoInterface, isQa);
			returnVal = false;
		}
		fh = Gdx.files.absolute(announcerImagePath);
		if (!fh.exists()) {
			downloadMissingImage(gameStoragePath, 
					XpromoConfig.getXpromoSubFolder() + "/" + game.announcerImage, (XpromoInterface)xpromoInterface, isQa);
			returnVal = false;
		}
		
		// The resource image is optional: a null or blank name is skipped and cannot make the
		// result false.
		if (game.resourceImage!=null &&
				!("".equalsIgnoreCase(game.resourceImage.trim()))) {
			String resourceImagePath = xpromoPathPrefix + game.resourceImage;
			fh = Gdx.files.absolute(resourceImagePath);
			if (!fh.exists()) {
				downloadMissingImage(gameStoragePath, 
						XpromoConfig.getXpromoSubFolder() + "/" + game.resourceImage, (XpromoInterface)xpromoInterface, isQa);
				returnVal = false;
			}
		}
		return returnVal;
	}
	
	private static void downloadMissingImage (String gameStoragePath, String fileName, XpromoInterface xpromoInterface, boolean isQa) {
		xpromoAssetExecutor.execute(new XpromoDownloadRequest(gameStoragePath, fileName, xpromoInterface, isQa ));
	}			 
}
