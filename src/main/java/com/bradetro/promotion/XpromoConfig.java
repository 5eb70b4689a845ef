/*
 * Holds the fixed endpoints, the storage subfolder and the preferences key for the cross-promotion
 * feature. Each getter that takes isQa chooses between the test and live endpoint.
 */
package com.bradetro.promotion;

public class XpromoConfig {

	private static final String XPROMO_BASE_QA_URL = "http://qa6.xpromo.example/g101/";
	private static final String XPROMO_BASE_PROD_URL = "http://g101-live.xpromo.example/g101/";

	private static final String XPROMO_ASSET_QA_URL = "http://qa5.xpromo.example:8069/assets/";
	private static final String XPROMO_ASSET_PROD_URL = "http://assets.xpromo.example/inxp/assets/";

	/**
	 * Folder under the game storage path where downloaded images are kept; the asset manager uses
	 * it for both lookup and download paths.
	 */
	private static final String XPROMO_SUBFOLDER = "centralxpromo";
	
	private static final String XPROMO_DIFF_SUB_URL = "diff";
	private static final String XPROMO_AFTER_POPUP_SHOWN_SUB_URL = "xpromoservice/trigger_xpromo_impression";
	private static final String XPROMO_JSON_PREFS_KEY = "game_xpromo_info";

	public static String getXpromoBaseUrl(boolean isQa) {
		return isQa?XPROMO_BASE_QA_URL:XPROMO_BASE_PROD_URL;
	}

	public static String getXpromoSubFolder() {
		return XPROMO_SUBFOLDER;
	}

	public static String getXpromoAssetUrl(boolean isQa) {
		return isQa?XPROMO_ASSET_QA_URL:XPROMO_ASSET_PROD_URL;
	}
	
	/**
	 * Joins the base URL chosen by isQa, a slash and relativeUrl. The diff and after-popup getters
	 * both build their URLs here, so changing this join changes both.
	 */
	public static String getXpromoUrl(String relativeUrl, boolean isQa) {
		return getXpromoBaseUrl(isQa)+"/"+relativeUrl;
	}

	public static String getXpromoDiffUrl(boolean isQa) {
		return getXpromoUrl(XPROMO_DIFF_SUB_URL, isQa);
	}
	
	public static String getXpromoPrefsKey() {
		return XPROMO_JSON_PREFS_KEY;
	}
	
	public static String getXpromoAfterPopupShownUrl(boolean isQa) {
		return getXpromoUrl(XPROMO_AFTER_POPUP_SHOWN_SUB_URL, isQa);
	}

}
