/*
 * Holds the library's settings as public static fields with defaults, so every part of the library
 * reads the same values; the setters in Utilities overwrite them at start-up and nothing in this
 * class checks them.
 */
package com.draviria.util;

import com.draviria.db.IGame;

/**
 * Run-time configuration of the common library (events, sync, downloads), filled by the game
 * through Utilities (setAndroidMode, initNetworkConfig, initDownloadManagerConfig,
 * initializeKiwiLibrary).
 */
public class Config {
	/**
	 * The store the build is for; its lower-case name is the store part of build keys and game
	 * parameter ids (e.g. "google_game_update_force_min_version").
	 */
	public enum EAPPSTORE_BUILD {
		GOOGLE, AMAZON, SLIDEME;

		/**
		 * The store of an appstore name, case ignored; an unknown or missing name gives GOOGLE.
		 */
		public static EAPPSTORE_BUILD getValue(String appstoreName) {
			// The name is trimmed and compared case-insensitively, so " amazon " gives AMAZON,
			// while null or any other name falls through to GOOGLE.
			if (appstoreName != null) {
				for (EAPPSTORE_BUILD value : values()) {
					if (value.name().equalsIgnoreCase(appstoreName.trim()))
						return value;
				}
			}
			return GOOGLE;
		}
	}

	public static EAPPSTORE_BUILD APPSTORE_BUILDTYPE = EAPPSTORE_BUILD.GOOGLE;

	/* Events (set by Utilities.initializeKiwiLibrary) */

	public static boolean INIT_COMPLETE = false;
	public static String EVENTS_SERVER_URL;
	/**
	 * USER_ID and APP_VERSION are never null after initializeKiwiLibrary, which stores null
	 * arguments as empty strings.
	 */
	public static String USER_ID = "";
	public static String APP_VERSION = "";
	/**
	 * Kept as the string "1" or "0": initializeKiwiLibrary turns anything but "1" into "0", and
	 * setIsPayer sets "1".
	 */
	public static String IS_PAYER = "0";
	/**
	 * Manufacturer, model and API level, e.g. "<maker> <model> SDK 21", built by
	 * initializeKiwiLibrary.
	 */
	public static String DEVICE_DETAILS = "";

	/* Files (set by Utilities.setAndroidMode) */

	public static String LOG_FILE_PATH;
	/**
	 * External storage root, ending with "/".
	 */
	public static String EXTERNAL_STORAGE_PATH = "";

	/**
	 * Preference key of the tamper flag sent to the server.
	 */
	public static final String POTENTIAL_HACKER = "potential_hacker";

	/* Server sync (set by Utilities.initNetworkConfig) */

	public static int MAX_SYNC_RETRIES = 3;
	/**
	 * initNetworkConfig gives this and MAX_SYNC_RETRIES the same count.
	 */
	public static int MAX_SYNC_RETRIES_ON_RETRY = 3;
	/**
	 * Milliseconds between two tries of a request.
	 */
	public static long RETRY_INTERVAL = 2000L;
	/**
	 * Milliseconds a request waits for a connection.
	 */
	public static int CONNECTION_TIMEOUT = 3000;
	/**
	 * Off unless initNetworkConfig turns it on; BATCH_REQUEST_URL is null until then.
	 */
	public static boolean BATCHING_ENABLED = false;
	public static String BATCH_REQUEST_URL;
	/**
	 * Milliseconds the executor waits before sending its first batch.
	 */
	public static long WAIT_TIME_TO_SEND_FIRST_BATCH_REQUEST = 5000L;

	/* Downloads (set by Utilities.initDownloadManagerConfig and setAndroidMode) */

	public static final String DOWNLOAD_TAG = "DOWNLOAD";
	/**
	 * The game's package directory, its assets root, and its download folders by key.
	 */
	public static String DOWNLOAD_PACKAGE_PATH;
	public static String DOWNLOAD_ROOT_PATH;
	/**
	 * setDownloadParams clears this map and copies the game's entries in, so keys from an earlier
	 * call don't survive.
	 */
	public static java.util.Map<String, String> DOWNLOAD_DIRECTORIES = new java.util.HashMap<String, String>();
	public static int DOWNLOAD_TIMEOUT = 3000;
	public static int DOWNLOAD_MAX_TRIES = 3;
	/**
	 * Bytes that must be free before downloading.
	 */
	public static long MIN_SPACE_FOR_DOWNLOADS = 0;
	public static Integer maxConsecutiveFailuresOnPrimaryServer = Integer.valueOf(3);
	/**
	 * Milliseconds downloads stay on the secondary server before the primary is tried again.
	 */
	public static long maxTimeOnSecondaryServer = 10 * 60 * 1000L;
	public static int requestCountToSendCDNBiEvent = 20;

	/**
	 * The game, which keeps the database open for the library's services; null outside Android.
	 */
	public static IGame listener;
}
