package com.draviria.acore;

/**
 * What the engine asks of the device it runs on (SharedConfig.device).
 */
public interface BaseDevice {
	/**
	 * True on the first launch, before a user id has been stored.
	 */
	boolean isFirstTimePlay();

	/**
	 * True when the storage that holds the downloaded assets can be written.
	 */
	boolean isStorageAvailable();
}
