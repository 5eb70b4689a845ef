/*
 * Static, process-wide settings shared by the cross-promotion code; the private constructor blocks
 * instances.
 */
package com.jalvedex.cross.internal;

/**
 * Settings of the cross-promotion library. HOST is the ad server, an outside service: it points at
 * this machine (127.0.0.1) and may be set before CrossPromotion starts. The URLs and the token
 * start empty and are filled by the get_token answer (AdManager.requestToken).
 */
public final class Config2 {

	/**
	 * Paths such as /images/xpromt/images/closeBanner.png are appended to this, so it carries no
	 * trailing slash.
	 */
	public static String HOST = "http://127.0.0.1:8090";

	/** The app key, and appKey the secret key, as CrossPromotion was given them. */
	public static String APP_ID = "";
	public static String appKey = "";

	public static String bannerUrl = "";
	public static String panelUrl = "";
	public static String token = "";
	public static String jsonPanelUrl = "";
	public static String queryCreditUrl = "";
	public static String updateCreditUrl = "";
	public static String showCallbackUrl = "";
	public static int timeout = 0;

	/** Period in ms at which a banner shows its next ad. */
	public static long refreshInterval = 30000;

	/** Text of the button under the promotion panel. */
	public static String buttonText = "Back to Game";

	private Config2() {
	}
}
