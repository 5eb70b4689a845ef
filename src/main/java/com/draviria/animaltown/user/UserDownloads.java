/*
 * Queues asset, citizen, collectable, quest image and misc downloads as PendingDownload rows, and
 * a background thread later hands queued rows to KiwiGame.downloadGameAssets. The
 * checkAndGetNewImages overloads compare each server record with its local database copy by image
 * MD5, while misc downloads use dummyVersion. A row is queued when the values differ, when there
 * is no local copy, or when compareLocal is false; quest images are the exception and have no
 * compareLocal flag. populatePendingDownloadsDB rebuilds the queue: it clears the table and
 * re-queues assets and misc downloads without comparing. initPendingDownloads then starts a thread
 * that reads up to limit rows and starts each one.
 */
package com.draviria.animaltown.user;

import com.badlogic.gdx.Gdx;
import com.draviria.animaltown.Config;
import com.draviria.animaltown.KiwiGame;
import com.draviria.animaltown.db.Asset;
import com.draviria.animaltown.db.AssetCategory;
import com.draviria.animaltown.db.Citizen;
import com.draviria.animaltown.db.Collectable;
import com.draviria.animaltown.db.Level;
import com.draviria.animaltown.db.QuestImage;
import com.draviria.animaltown.db.support.AssetHelper;
import com.draviria.animaltown.db.support.GenericDbHelper;
import com.draviria.animaltown.util.Utility;
import com.draviria.db.MiscDownload;
import com.draviria.db.PendingDownload;

import java.util.List;

public class UserDownloads {

	private final static String USER_DOWNLOAD_TAG = UserDownloads.class.getName();
	/**
	 * Replaced on each initPendingDownloads call; the earlier thread is neither stopped nor
	 * joined.
	 */
	private static Thread pendingDownloadThread = null;

	public static void initPendingDownloads(final long limit) {

		Runnable initAllPendingDownloads = new Runnable() {
			@Override
			public void run() {
				// Checked inside the thread, so with DISABLE_DM set a thread still starts but
				// returns at once.
				if (Config.DISABLE_DM) return;

				try {
					// Rows are chosen by AssetHelper from the current epoch time and limit.
					final List<PendingDownload> pDownloads = AssetHelper.getAllPendingDownloads(Utility.getCurrentEpochTime(), limit);
					if (pDownloads != null) {
						for (PendingDownload pDownload : pDownloads) {
							// An updateTime above zero means this row was already started once;
							// here it only changes the log text.
							String s = pDownload.updateTime > 0 ? "Reinitiating failed download" : "Initiating first time download";
							Gdx.app.debug("UserDownloads", s + " for :" + pDownload.finalFileName + " from url-tail " + pDownload.urlTail);
							KiwiGame.downloadGameAssets(pDownload.subFolderName, pDownload.finalFileName, pDownload.urlTail, 0, pDownload.id);
							// Stamps the row after the download is started, so a later pass logs
							// it as a retry.
							pDownload.update(Utility.getCurrentEpochTime());
						}
					}
				} catch (Exception ex) {
					// Any exception ends the whole loop, and the rows not yet reached wait for a
					// later run.
					Gdx.app.error(UserDownloads.class.getSimpleName(), "Unable to init pending downloads", ex);
				}
			}
		};

		pendingDownloadThread = new Thread(initAllPendingDownloads, "Pending-Downloads-Thread");
		pendingDownloadThread.start();
	}

	public static void checkAndGetNewImages(Asset[] assets, boolean compareLocal) {
		if(assets != null) {
			for(Asset asset : assets) {
				AssetCategory category = AssetHelper.getAssetCategory(asset.getAssetCategory().id);
				Asset localAsset = AssetHelper.getAsset(asset.id);
				// With compareLocal false a matching MD5 still queues the asset;
				// populatePendingDownloadsDB uses this after emptying the table.
				if(localAsset == null || !localAsset.getImageMd5().equals(asset.imageZipMd5) || !compareLocal) {
					// Combat and helper assets each get their own folder: category c with asset a
					// gives "c/a/a.zip", while other categories give "c/a.zip".
					if (category.id.equals(Utility.toLowerCase(Config.AssetCategoryName.COMBAT.toString())) || category.id.equals(Utility.toLowerCase(Config.AssetCategoryName.HELPER.toString()))) {
						pushIntoPendingDownloadTable(category.id, "", category.id + "/" + asset.id + "/" + asset.id + ".zip", asset.minLevel);
					} else {
						pushIntoPendingDownloadTable(category.id, "", category.id + "/" + asset.id + ".zip", asset.minLevel);
					}
				}
			}
		}
	}

	public static void checkAndGetNewImages(Citizen[] citizens, boolean compareLocal) {

		if(citizens != null) {
			String dir = Config.ASSET_DIRECTORIES.get("CITIZENS_DIR");
			for(Citizen citizen : citizens) {
				if(citizen != null) {
					Citizen localCitizen = AssetHelper.getCitizen(citizen.id);
					if(localCitizen == null || !localCitizen.getImageMd5().equals(citizen.imageZipMd5) || !compareLocal) {
						// Min level is 0 without a producer asset, the producer's minLevel when it
						// is found locally, and 1 when a producer is set but has no local row.
						int minLevel = 0;
						if (citizen != null && citizen.getProducerAsset() != null) {
							Asset prevAsset = AssetHelper.getAsset(citizen.getProducerAsset().id);
							if(prevAsset != null) {
								minLevel = prevAsset.minLevel;
							} else {
								minLevel = 1;
							}
						}
						// Each changed citizen queues two rows, the zip and its market PNG.
						pushIntoPendingDownloadTable(dir, "", dir + "/" + citizen.id + ".zip", minLevel);
						pushIntoPendingDownloadTable(dir, citizen.id + "_market.png", dir + "/" + citizen.id + "_market.png", minLevel);
					}
				}
			}
		}
	}

	public static void checkAndGetNewImages(Collectable[] collectables, boolean compareLocal) {

		if(collectables != null) {
			String dir = Config.ASSET_DIRECTORIES.get("COLLECTABLES");
			for(Collectable collectable : collectables) {
				Collectable c = AssetHelper.getCollectableById(collectable.id);
				if(c == null || !c.getImageMd5().equals(collectable.imageZipMd5) || !compareLocal) {
					// Every collectable uses the market visibility level as its minimum level.
					pushIntoPendingDownloadTable(dir, "", dir + "/" + collectable.id + ".zip", Config.MARKET_ASSET_VISIBILITY_LEVEL);
				}
			}
		}
	}

	public static void populatePendingDownloadsDB() {
		// Cleared first so the rebuild starts from an empty queue.
		GenericDbHelper.clearTable(PendingDownload.class);
		List<Asset> assetsList = AssetHelper.getAssetsAboveLevel(Config.MARKET_ASSET_VISIBILITY_LEVEL);
		if(assetsList != null && !assetsList.isEmpty()) {
			checkAndGetNewImages(assetsList.toArray(new Asset[0]), false);
		}
		List<MiscDownload> miscDownloads = AssetHelper.getMiscDownload();
		if(miscDownloads != null && !miscDownloads.isEmpty()) {
			checkAndInitMiscDownloads(miscDownloads.toArray(new MiscDownload[0]), false);
		}
		// Misc download rows are removed once they have been copied into the pending queue.
		GenericDbHelper.clearTable(MiscDownload.class);
	}

	/**
	 * Looks up the player's level in the Level table and returns 1 when user data, its level, or
	 * the matching Level row is missing.
	 */
	private static int getCurrentXpLevel() {
		if (User.userDataWrapper != null && User.userDataWrapper.userLevel != null) {
			int xplevel = User.userDataWrapper.userLevel;
			Level level = AssetHelper.getLevel(xplevel);
			if(level != null)		return level.level;
		} 
		return 1;
	}

	public static void checkAndGetNewImages(QuestImage[] questImages) {
		if(questImages != null) {
			for(QuestImage questImage : questImages) {
				Gdx.app.debug(USER_DOWNLOAD_TAG, "Trying to Download New Quest Image");
				QuestImage local = AssetHelper.getInstance(QuestImage.class, questImage.id);
				// A server image without an MD5 is never queued, and a local copy without an MD5
				// counts as changed.
				if(questImage.imageZipMd5 != null && (local == null || local.imageZipMd5 == null || !local.imageZipMd5.equals(questImage.imageZipMd5))) {
					downloadQuestImages(questImage);
				}
			}
		}
	}

	public static void checkAndInitMiscDownloads(MiscDownload[] miscDownloads, boolean compareLocal) {
		if(miscDownloads != null) {
			for (MiscDownload miscDownload : miscDownloads) {
				MiscDownload local = AssetHelper.getInstance(MiscDownload.class, miscDownload.id);
				if (local == null || local.dummyVersion != miscDownload.dummyVersion || !compareLocal) {
					pushIntoPendingDownloadTable(miscDownload.subFolderName, miscDownload.finalFileName, miscDownload.urlTail, miscDownload.minLevel);
				}
			}
		}
	}

	private static void downloadQuestImages(QuestImage questImage) {
		// The zip is named after the quest image category, so images in one category queue the
		// same file; it is queued with min level 0 through the three-argument overload.
		String fileName = questImage.questImageCategory + ".zip";
		Gdx.app.debug(USER_DOWNLOAD_TAG, "Download urlTail : quests/" + fileName);
		pushIntoPendingDownloadTable("ui/quests", fileName, "quests/" + fileName);
	}

	private static void pushIntoPendingDownloadTable(String subFolderName, String actualFileName, String urlTail){
		pushIntoPendingDownloadTable(subFolderName, actualFileName, urlTail, 0);
	}

	/** Used for all downloads **/
	private static void pushIntoPendingDownloadTable(String subFolderName, String actualFileName, String urlTail, int minLevel){
		Gdx.app.debug(USER_DOWNLOAD_TAG , " pushing into pending download - " + urlTail);
		PendingDownload.pushDownloadIntoDb(new PendingDownload(subFolderName, actualFileName, urlTail, minLevel));
	}
}
