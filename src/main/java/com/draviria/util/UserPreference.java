/*
 * Abstract store the library codes against: typed get and put by string key, removal, and device
 * facts for events. Utilities keeps the instance the game passes in and writes values such as
 * user_id and payer_flag through put.
 */
package com.draviria.util;

/**
 * The player's stored key/value preferences, plus facts about the device the library reports
 * with its events. AndroidUserPreference is the Android one.
 */
public abstract class UserPreference {
	/**
	 * Null when the key is not stored.
	 */
	public abstract String getString(String key);

	/**
	 * Returns defValue when the key is not stored.
	 */
	public abstract String getString(String key, String defValue);

	public abstract boolean getBoolean(String key);

	/**
	 * As with strings, defValue is what a missing key gives.
	 */
	public abstract boolean getBoolean(String key, boolean defValue);

	public abstract void put(String key, String value);

	public abstract void put(String key, boolean value);

	public abstract void remove(String key);

	public abstract String getPrimaryEmail();

	public abstract String getAppVersion();

	public abstract String getPackageName();

	public abstract String getDeviceId();

	public abstract String getDeviceModel();

	public abstract String getDeviceManufacturer();

	public abstract String getAndroidId();

	public abstract int getSdkVersion();

	public abstract String getCarrierName();

	/**
	 * The kind of network in use, e.g. "WIFI".
	 */
	public abstract String getConnectionDetails();

	/**
	 * The player's country code.
	 */
	public abstract String getUserLocation();

	/**
	 * An install referrer detail such as utm_source, or "".
	 */
	public abstract String getReferrerDetails(String key);
}
