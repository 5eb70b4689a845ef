/*
 * A single AndroidUserPreference stands for one SharedPreferences file. getInstance creates it on
 * the first call, and initializeUserPreferences can later switch it to another context and always
 * reopen the file in multi-process mode. The getters read values with defaults. Each put or remove
 * is its own edit and is written with commit. The device getters call system services through the
 * stored context and return "", "NONE", null or another fallback when a service, a permission or a
 * value is missing.
 */
package com.draviria.animaltown.common;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.content.Context;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.provider.Settings;
import android.telephony.TelephonyManager;

import com.draviria.Log.Log;
import com.draviria.util.Constants;
import com.draviria.util.UserPreference;

import java.util.Locale;

/**
 * The user's preferences in the SharedPreferences file "<package>.app_data", shared by the game,
 * its alarm receivers and its services, plus facts about the device.
 */
public class AndroidUserPreference extends UserPreference {
	private static final String TAG = AndroidUserPreference.class.getSimpleName();
	/**
	 * Set by the first getInstance call and never reset.
	 */
	private static AndroidUserPreference instance = null;
	private Context context;
	private SharedPreferences sharedPreferences;

	private AndroidUserPreference(boolean multiProcess, Context context) {
		// The application context is kept when there is one, so the singleton lives on the
		// long-lived context rather than the caller's. If getApplicationContext returns null, the
		// given context is used.
		this.context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
		// MODE_MULTI_PROCESS is added only when asked for.
		int mode = multiProcess ? Context.MODE_PRIVATE | Context.MODE_MULTI_PROCESS : Context.MODE_PRIVATE;
		this.sharedPreferences = this.context.getSharedPreferences(this.context.getPackageName() + ".app_data", mode);
	}

	/**
	 * The one instance; multiProcess reads the file again when it was changed by another process.
	 */
	public static synchronized AndroidUserPreference getInstance(boolean multiProcess, Context context) {
		// Only the first call's arguments count. Later calls return the same object whatever
		// multiProcess or context they pass. The method is synchronized so two threads can't
		// create two instances.
		if (instance == null)
			instance = new AndroidUserPreference(multiProcess, context);
		return instance;
	}

	/**
	 * Called by the game once it runs: the stored values are read again (another process, e.g.
	 * the notification service, may have changed them) and device facts come through the game's
	 * application context.
	 */
	public void initializeUserPreferences(Context context) {
		// Replaces both the context and the preferences. The file is always reopened in
		// multi-process mode, whatever mode getInstance used.
		this.context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
		this.sharedPreferences = this.context.getSharedPreferences(this.context.getPackageName() + ".app_data",
				Context.MODE_PRIVATE | Context.MODE_MULTI_PROCESS);
	}

	/**
	 * Null when the key is not stored.
	 */
	public String getString(String key) {
		return sharedPreferences.getString(key, null);
	}

	public String getString(String key, String defValue) {
		return sharedPreferences.getString(key, defValue);
	}

	public boolean getBoolean(String key) {
		return sharedPreferences.getBoolean(key, false);
	}

	public boolean getBoolean(String key, boolean defValue) {
		return sharedPreferences.getBoolean(key, defValue);
	}

	public void put(String key, String value) {
		// commit writes to storage before it returns, so the calling thread waits for each put.
		sharedPreferences.edit().putString(key, value).commit();
	}

	public void put(String key, boolean value) {
		sharedPreferences.edit().putBoolean(key, value).commit();
	}

	public void remove(String key) {
		sharedPreferences.edit().remove(key).commit();
	}

	/**
	 * The first Google account's name, or "" without one (or without permission).
	 */
	public String getPrimaryEmail() {
		try {
			// Reading accounts needs a permission. Without it a SecurityException is logged and ""
			// is returned.
			Account[] accounts = AccountManager.get(context).getAccountsByType("com.google");
			if (accounts.length > 0)
				return accounts[0].name;
		} catch (SecurityException e) {
			Log.e(TAG, "No access to accounts", e);
		}
		return "";
	}

	public String getAppVersion() {
		try {
			// Any failure, such as an unknown package, gives "".
			return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
		} catch (Exception e) {
			return "";
		}
	}

	public String getPackageName() {
		return context.getPackageName();
	}

	/**
	 * The phone's device id where the system still gives it, else the Android id.
	 */
	public String getDeviceId() {
		String deviceId = null;
		try {
			// The device id stays null when there is no telephony service, when permission is
			// denied or when the system returns null. In each case getDeviceId falls back to the
			// Android id.
			TelephonyManager telephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
			if (telephonyManager != null)
				deviceId = telephonyManager.getDeviceId();
		} catch (SecurityException e) {
			Log.e(TAG, "No access to the device id", e);
		}
		return deviceId != null ? deviceId : getAndroidId();
	}

	public String getDeviceModel() {
		return Build.MODEL;
	}

	public String getDeviceManufacturer() {
		return Build.MANUFACTURER;
	}

	public String getAndroidId() {
		return Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
	}

	public int getSdkVersion() {
		return Build.VERSION.SDK_INT;
	}

	public String getCarrierName() {
		TelephonyManager telephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
		// Without a telephony service the carrier is "".
		return telephonyManager != null ? telephonyManager.getNetworkOperatorName() : "";
	}

	/**
	 * The kind of the active network, e.g. "WIFI" or "MOBILE", or "NONE".
	 */
	public String getConnectionDetails() {
		ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = connectivityManager != null ? connectivityManager.getActiveNetworkInfo() : null;
		// With no connectivity service or no active network the result is "NONE".
		return info != null ? info.getTypeName() : "NONE";
	}

	/**
	 * The country of the mobile network, else of the device's locale.
	 */
	public String getUserLocation() {
		TelephonyManager telephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
		String country = telephonyManager != null ? telephonyManager.getNetworkCountryIso() : null;
		// An empty network country, as with no mobile network, falls back to the default locale's
		// country, which may itself be "".
		if (country == null || country.length() == 0)
			country = Locale.getDefault().getCountry();
		return country;
	}

	/**
	 * A referrer detail (utm_source, utm_campaign...): as stored under its own name, else from the
	 * install referrer stored under Constants.REFERRER_KEY ("utm_source=a&utm_medium=b"), else "".
	 */
	public String getReferrerDetails(String key) {
		// A value stored under the key itself wins over the install referrer.
		String value = getString(key);
		if (value != null)
			return value;
		String referrer = Constants.REFERRER_KEY != null ? getString(Constants.REFERRER_KEY) : null;
		if (referrer != null) {
			// Example: with referrer "utm_source=a&utm_medium=b" and key "utm_medium", the pair
			// "utm_medium=b" has '=' at index 10, the name matches and "b" is returned. The first
			// matching pair wins. Pairs with no name or no '=' are skipped. Values are not
			// URL-decoded.
			for (String pair : referrer.split("&")) {
				int equals = pair.indexOf('=');
				if (equals > 0 && pair.substring(0, equals).equals(key))
					return pair.substring(equals + 1);
			}
		}
		return "";
	}
}
