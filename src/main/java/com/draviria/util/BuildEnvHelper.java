package com.draviria.util;

import android.content.Context;

import com.draviria.Log.Log;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.util.Properties;

public class BuildEnvHelper {
	protected static final String BUILD_ENV_PRIMARY_KEYS_PREFIX = "build";
	protected String TAG = BuildEnvHelper.class.toString();
	
	private String buildPropsFileName;
	
	//Properties loaded from the build env asset file
	protected Properties buildEnvProps;
	private static final String PRODUCTION = "prod";
	
	protected static final String BUILD_ENV_APPSTORE_KEY = "appstore";
	protected static final String BUILD_ENV_ENV_KEY = "env";
	public static final String BUILD_ENV_CUSTOM_R_CLASSNAME_KEY = "custom_r_classname";
	private static final String BUILD_ENV_TAPJOY_APP_ID_KEY = "tapjoy_app_id";
	private static final String BUILD_ENV_TAPJOY_APP_SECRET_KEY_KEY = "tapjoy_app_secret_key";
	private static final String BUILD_ENV_TAPJOY_RESOURCE_ID_PREFIX = "tapjoy_id_";
	private static final String BUILD_ENV_GOOGLE_ANALYTICS_CODE_KEY = "google_analytics_code";
	private static final String BUILD_ENV_SERVER_BASE_URL_KEY = "server_base_url";
	public static final String PROMOTION_MODE_KEY = "promotion_mode";
	public static final String BUILD_ENV_REFERRER_KEY = "referrer_key";
	public static final String BUILD_ENV_NEWS_FEED_URL_KEY = "newsfeed_link_url";
	public static final String BUILD_ENV_FACEBOOK_APP_KEY = "facebook_app_key";
	public static final String BUILD_ENV_MARKET_BROWSER_PREFIX_KEY = "market_browser_prefix";
	public static final String BUILD_ENV_SEND_APPS_DATA = "kiwi_send_apps_data";
	private static final String BUILD_ENV_CRITTERCISM_KEY = "crittercism_key";
	public static final String BUILD_ENV_FLURRY_API_KEY = "flurry_api_key";
	public static final String BUILD_ENV_APPFLOOD_APP_KEY = "appflood_app_key";
	public static final String BUILD_ENV_APPFLOOD_SECRET_KEY = "appflood_secret_key";
	private static final String BUILD_ENV_MARKET_INTENT_PREFIX_KEY = "market_intent_prefix";
	public static final String BUILD_ENV_SEND_ACTIVE_APPS_DATA = "kiwi_send_active_apps_data";
	public static final String BUILD_ENV_INMOBI_APP_ID = "inmobi_app_id";
	public static final String BUILD_ENV_SHOW_ADS = "kiwi_show_ads";
	
	 public static final String IS_INTL = "is_intl";
	 
	 //support for  interntinalisation
	 public static final String LOCALE = "locale";
	
	private static final String BUILD_ENV_APPSTORE_PLACEHOLDER = "%%APPSTORE%%";
	private static final String BUILD_ENV_ENV_PLACEHOLDER = "%%ENV%%";
	
	
	
	/**
	 * Constructor.
	 * 
	 * @param propsAssetFileName the name of the file as an asset to read build env properties values from 
	 * @param context the android context of the game project
	 */
	public BuildEnvHelper(final String propsAssetFileName, final Context context){
		this.buildPropsFileName = propsAssetFileName;
		this.buildEnvProps = new Properties();
		
		// If the asset cannot be opened or read, the error is only logged and buildEnvProps stays
		// empty (or partly loaded), so later lookups see missing keys. A failure inside load()
		// leaves the stream unclosed.
		InputStream is;
		try { 
			is = context.getAssets().open(buildPropsFileName);
			this.buildEnvProps.load(is);
			is.close();
		} catch (FileNotFoundException e) {
			// this error means the project doesn't have its basic build properties defined.
			Log.e(TAG, "The build env properties file" + buildPropsFileName
					+ "is NOT found.");
			e.printStackTrace();
		} catch (IOException ie) {
			ie.printStackTrace();
		}
	}
	
	/**
	 * This method returns the appstore that this game is built for.
	 * For example, amazon, slideme, android, etc..
	 * 
	 * @return the appstore name
	 */
	public String getAppstoreName() {
		// Lookup order: "build.appstore" first, then plain "appstore". A "build." value still
		// equal to the unreplaced %%APPSTORE%% token, in any case, falls back to the plain key.
		String appstoreName = buildEnvProps.getProperty(
				BUILD_ENV_PRIMARY_KEYS_PREFIX + "." + BUILD_ENV_APPSTORE_KEY,
				buildEnvProps.getProperty(BUILD_ENV_APPSTORE_KEY));
		// If neither "build.appstore" nor "appstore" is set, appstoreName is null here and this
		// call throws NullPointerException; every store-scoped getter below inherits that.
		if(appstoreName.equalsIgnoreCase(BUILD_ENV_APPSTORE_PLACEHOLDER)){
			appstoreName = buildEnvProps.getProperty(BUILD_ENV_APPSTORE_KEY);
		}
		return appstoreName;
	}
	
	public String getBuildEnvType() {
		String envType = buildEnvProps.getProperty(
				BUILD_ENV_PRIMARY_KEYS_PREFIX + "." + BUILD_ENV_ENV_KEY,
				buildEnvProps.getProperty(BUILD_ENV_ENV_KEY));
		// Same rule as the appstore name: an unset env key throws here, and a "build.env" still
		// holding %%ENV%% yields the plain "env" value.
		if(envType.equalsIgnoreCase(BUILD_ENV_ENV_PLACEHOLDER)){
			envType = buildEnvProps.getProperty(BUILD_ENV_ENV_KEY);
		}
		return envType;
	}
	
	/**
	 * The key is built as "<store>.<env>.server_base_url", e.g. "amazon.prod.server_base_url",
	 * falling back to the unscoped "server_base_url" if that is absent.
	 */
	public String getServerBaseUrl() {
		String serverBaseUrlKeyForStoreAndBuild = getAppstoreName()
				+ "." + getBuildEnvType() + "."
				+ BUILD_ENV_SERVER_BASE_URL_KEY;
		return buildEnvProps.getProperty(serverBaseUrlKeyForStoreAndBuild,
				buildEnvProps.getProperty(BUILD_ENV_SERVER_BASE_URL_KEY));
	}

	public String getPromotionMode() {
		String promotionModeKeyForStoreAndBuild = getAppstoreName() + "."
				+ getBuildEnvType() + "." + PROMOTION_MODE_KEY;
		return buildEnvProps.getProperty(promotionModeKeyForStoreAndBuild,
				buildEnvProps.getProperty(PROMOTION_MODE_KEY));
	}

	/**
	 * Only store-scoped ("<store>.google_analytics_code"), not env-scoped, before falling back to
	 * the plain key.
	 */
	public String getGoogleAnalyticsCode() {
		return buildEnvProps.getProperty(getAppstoreName() + "."
				+ BUILD_ENV_GOOGLE_ANALYTICS_CODE_KEY,
				buildEnvProps.getProperty(BUILD_ENV_GOOGLE_ANALYTICS_CODE_KEY));
	}
	
	public String getMarketIntentPrefix() {
		return buildEnvProps.getProperty(getAppstoreName() + "."
				+ BUILD_ENV_MARKET_INTENT_PREFIX_KEY,
				buildEnvProps.getProperty(BUILD_ENV_MARKET_INTENT_PREFIX_KEY));
	}
	
	public String getTapjoyAppId() {
		String tapjoyAppIdKey = getAppstoreName() + "." + BUILD_ENV_TAPJOY_APP_ID_KEY;
		return buildEnvProps.getProperty(tapjoyAppIdKey,
				buildEnvProps.getProperty(BUILD_ENV_TAPJOY_APP_ID_KEY));
	}
	
	public String getTapjoyAppSecretKey() {
		String tapjoyAppSecretKeysKey = getAppstoreName() + "." + BUILD_ENV_TAPJOY_APP_SECRET_KEY_KEY;
		return buildEnvProps.getProperty(tapjoyAppSecretKeysKey,
				buildEnvProps.getProperty(BUILD_ENV_TAPJOY_APP_SECRET_KEY_KEY));
	}
	
	/**
	 * resName is lowercased first, so "Coins" and "coins" share one key. Lookup order is
	 * "<store>.<env>.tapjoy_id_<name>", then "tapjoy_id_<name>", then the empty string rather than
	 * null.
	 */
	public String getTapjoyResourceId(String resName) {
		String resourceIdKey = BUILD_ENV_TAPJOY_RESOURCE_ID_PREFIX + Utilities.toLowerCase(resName);
		String envResourceIdKey = getAppstoreName() + "." + getBuildEnvType()+ "." + resourceIdKey;
		return buildEnvProps.getProperty(envResourceIdKey,
				buildEnvProps.getProperty(resourceIdKey,""));
	}

	/**
	 * Unlike the other getters, the fallback here is still store-scoped
	 * ("<store>.crittercism_key"), never the bare key, so a store with no entry gets null.
	 */
	public String getCrittercismKey() {
		return buildEnvProps.getProperty(getAppstoreName() + "."
				+ getBuildEnvType() + "." + BUILD_ENV_CRITTERCISM_KEY,
				buildEnvProps.getProperty(getAppstoreName() + "."
						+ BUILD_ENV_CRITTERCISM_KEY));
	}

	/**
	 * Looks up a property scoped to the appstore and the build env type.
	 * 
	 * @param propertyName the property name
	 * @return the property value, or null if not set
	 */
	public String getEnvProperty(String propertyName) {
		return buildEnvProps.getProperty(getAppstoreName() + "."
				+ getBuildEnvType() + "." + propertyName);
	}
	
	

	/**
	 * Looks up a property scoped to the appstore.
	 * 
	 * @param propertyName the property name
	 * @return the property value, or null if not set
	 */
	public String getProperty(String propertyName) {
		return buildEnvProps.getProperty(getAppstoreName() + "."
				 + propertyName);
	}
	
	
	
	/**
	 * This method determines whether or not the app is in the production
	 * environment.
	 * 
	 * @return true if the app was built for the production environment,
	 *         otherwise false.
	 */
	public boolean isEnvProduction() {
		// Case-sensitive match against "prod", unlike the case-insensitive placeholder check in
		// getBuildEnvType.
		return PRODUCTION.equals(getBuildEnvType());
	}
	
	/**
	 * Returns the boolean value of a property
	 * 
	 * @param propertName the property name
	 * 
	 * @return true if the property value is true
	 */
	public boolean getBooleanProperty(String propertName){
		// The value is read store-scoped through getProperty, so an unscoped "kiwi_show_ads=true"
		// alone does not count. Any value other than "true", ignoring case, or a missing one,
		// gives false.
		String propertyValue = Utilities.toLowerCase(getProperty(propertName));
		
		if(propertyValue != null && propertyValue.equals("true")){
			return true;
		}
		
		return false;
	}
	
	/**
	 * Determines if the build is configured to send active apps data
	 * 
	 * @return true if enabled
	 */
	public boolean sendActiveAppsDataEnabled() {
		return getBooleanProperty(BUILD_ENV_SEND_ACTIVE_APPS_DATA);
	}
	
	/**
	 * Determines if the build is configured to send apps data
	 * 
	 * @return true if enabled
	 */
	public boolean sendAppsDataEnabled(){
		return getBooleanProperty(BUILD_ENV_SEND_APPS_DATA);
	}

	/**
	 * Determines if the build is configured to show ads
	 * 
	 * @return true if enabled
	 */
	public boolean showAdsEnabled(){
		return getBooleanProperty(BUILD_ENV_SHOW_ADS);
	}
	
	public boolean isInternaltionalSupported() {
		// Unlike getBooleanProperty, this flag is read unscoped, without the appstore prefix.
		String propertyValue = Utilities.toLowerCase(buildEnvProps.getProperty(BuildEnvHelper.IS_INTL));
		
		if(propertyValue != null && propertyValue.equals("true")){
			return true;
		}
		
		return false;
	}

	public String getLocaleCode() {
		//No need to use enumlike getBooleanProperty function here
		return Utilities.toLowerCase(buildEnvProps.getProperty(BuildEnvHelper.LOCALE));
	}

	/**
	 * Returns "" when international support is off; otherwise a fragment wrapped in "&" on both
	 * sides, e.g. "&<LOCALE_CODE>=fr&" for locale "FR". A missing locale key gives whatever
	 * Utilities.toLowerCase returns for null inside the string.
	 */
	public String getLocaleExt() {
		String s = "";

		if(isInternaltionalSupported()){
			s = "&"+ Constants.LOCALE_CODE + "=" + getLocaleCode() + "&";
		}
		
		Log.d("Locale ext : ", s);
		
		return s;
	}

	/**
	 * Determines whether the build targets the Google appstore.
	 * 
	 * @return boolean
	 */
	public boolean isGoogleBuild() {
		// Case-insensitive, so "Google" or "GOOGLE" in the properties also matches.
		return "google".equalsIgnoreCase(getAppstoreName());
	}
}
