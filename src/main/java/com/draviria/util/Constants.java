/*
 * Shared constants of the library; REFERRER_KEY and GAME_ALARM_RECEIVER_CLASS are mutable statics
 * filled at start-up, while LOCALE_CODE and the close modes are fixed.
 */
package com.draviria.util;

/**
 * Constants of the common library.
 */
public class Constants {
	/**
	 * How a session ended.
	 */
	public enum GAME_CLOSE_MODE {
		PAUSE, EXIT, CRASH
	}

	/**
	 * Preference key under which the install referrer is stored; set from the build properties
	 * (referrer_key).
	 */
	public static String REFERRER_KEY = "referrer";

	/**
	 * Query parameter that carries the locale code.
	 */
	public static final String LOCALE_CODE = "locale";

	/**
	 * Class name of the game's alarm receiver; set by Utilities.setAndroidMode.
	 */
	public static String GAME_ALARM_RECEIVER_CLASS;
}
