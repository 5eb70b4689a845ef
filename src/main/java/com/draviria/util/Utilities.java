/*
 * Copies the game's start-up settings into the static fields of Config and Constants and keeps one
 * UserPreference for later lookups, so the event, sync and download code reads them from there.
 * The game calls setAndroidMode, setDownloadParams, initNetworkConfig, initDownloadManagerConfig
 * and initializeKiwiLibrary; a field read before its setter ran still holds Config's default. The
 * rest are stateless helpers: a fire-and-forget event sender, URL encoding, device facts and
 * string case.
 */
package com.draviria.util;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.apache.http.NameValuePair;

import android.app.Activity;
import android.content.Context;
import android.os.Build;
import android.os.Environment;
import android.provider.Settings;
import android.telephony.TelephonyManager;

import com.draviria.Log.LOG_LEVEL;
import com.draviria.Log.Log;
import com.draviria.backend.NetworkMonitor;
import com.draviria.db.IGame;
import com.draviria.events.EventManager;
import com.draviria.notifications.GameNotificationManager;

/**
 * Entry points and helpers of the common library: the game hands it its Android context,
 * preferences and server settings, and it keeps them in Config for the event, sync and download
 * code.
 */
public class Utilities {
	private static final String TAG = Utilities.class.getSimpleName();
	private static UserPreference userPreferences;

	/**
	 * Runs the library on Android: keeps the preferences, names the game's alarm receiver (the
	 * notification manager schedules its alarms for it), puts the log file in the app's files directory, and lets the
	 * library's services reach the database through the activity when it is an IGame.
	 */
	public static void setAndroidMode(Activity activity, String activityClassName, String alarmReceiverClassName,
			UserPreference preferences, boolean firstTimePlay, long minSizeForDownloads,
			GameNotificationManager gameNotificationManager) {
		// Kept for getUserPreferences; a later initializeKiwiLibrary with non-null preferences
		// replaces it.
		userPreferences = preferences;
		Constants.GAME_ALARM_RECEIVER_CLASS = alarmReceiverClassName;
		Config.MIN_SPACE_FOR_DOWNLOADS = minSizeForDownloads;
		Config.LOG_FILE_PATH = activity.getFilesDir().getAbsolutePath() + "/game.log";
		Config.EXTERNAL_STORAGE_PATH = Environment.getExternalStorageDirectory().getAbsolutePath() + "/";
		// An activity that isn't an IGame leaves Config.listener as it was.
		if (activity instanceof IGame)
			Config.listener = (IGame) activity;
		Log.d(TAG, "Android mode for " + activityClassName + (firstTimePlay ? " (first launch)" : ""));
	}

	/**
	 * Where downloaded assets go.
	 */
	public static void setDownloadParams(Context context, String packagePath, String assetsRootPath,
			Map<String, String> assetDirectories) {
		Config.DOWNLOAD_PACKAGE_PATH = packagePath;
		Config.DOWNLOAD_ROOT_PATH = assetsRootPath;
		// Clear first so directory keys from an earlier call don't linger; a null map leaves no
		// directories.
		Config.DOWNLOAD_DIRECTORIES.clear();
		if (assetDirectories != null)
			Config.DOWNLOAD_DIRECTORIES.putAll(assetDirectories);
	}

	/**
	 * Server sync settings: the monitor that shows connection errors, the connection timeout in
	 * milliseconds, the number of tries, and batching with its URL.
	 */
	public static void initNetworkConfig(NetworkMonitor networkMonitor, int timeoutMillis, int maxTries,
			boolean batchingEnabled, String batchRequestUrl) {
		com.draviria.backend.Utility.networkMonitor = networkMonitor;
		Config.CONNECTION_TIMEOUT = timeoutMillis;
		Config.MAX_SYNC_RETRIES = maxTries;
		// Both retry limits get the same count.
		Config.MAX_SYNC_RETRIES_ON_RETRY = maxTries;
		Config.BATCHING_ENABLED = batchingEnabled;
		Config.BATCH_REQUEST_URL = batchRequestUrl;
	}

	/**
	 * Download settings: timeout in milliseconds and number of tries.
	 */
	public static void initDownloadManagerConfig(int timeoutMillis, int maxTries) {
		Config.DOWNLOAD_TIMEOUT = timeoutMillis;
		Config.DOWNLOAD_MAX_TRIES = maxTries;
	}

	/**
	 * Starts event logging for the user: the values every event carries, the log level and file
	 * logging, and the values the notification service reads from the preferences when the game
	 * does not run (events_server_url, user_id, game_id, payer_flag). With startEventSender the
	 * event sender is created.
	 */
	public static void initializeKiwiLibrary(String eventsServerUrl, String userId, String appVersion,
			String packageName, boolean fileLogging, LOG_LEVEL logLevel, String payerFlag, boolean startEventSender,
			UserPreference preferences, Object context) {
		Config.EVENTS_SERVER_URL = eventsServerUrl;
		// Null user id and version are stored as empty strings rather than null.
		Config.USER_ID = userId != null ? userId : "";
		Config.APP_VERSION = appVersion != null ? appVersion : "";
		// Only the exact string "1" marks a payer: null, "0", "true" or "yes" all give "0".
		Config.IS_PAYER = "1".equals(payerFlag) ? "1" : "0";
		// Manufacturer, model and API level joined, e.g. "<maker> <model> SDK 21".
		Config.DEVICE_DETAILS = getDeviceManufacturerDetails() + " " + getDeviceModel() + " SDK " + getSdkVersion();
		Log.setLogLevel(logLevel);
		Log.setFileLogging(fileLogging);
		// Without preferences nothing is persisted, and the preferences kept by setAndroidMode
		// stay in use.
		if (preferences != null) {
			userPreferences = preferences;
			if (eventsServerUrl != null)
				preferences.put("events_server_url", eventsServerUrl);
			preferences.put("user_id", Config.USER_ID);
			if (packageName != null)
				preferences.put("game_id", packageName);
			preferences.put("payer_flag", Config.IS_PAYER);
		}
		// The event sender starts only after every Config field above is set.
		if (startEventSender)
			EventManager.init();
		// Set last, so it stays false if EventManager.init throws.
		Config.INIT_COMPLETE = true;
	}

	public static UserPreference getUserPreferences() {
		return userPreferences;
	}

	public static void setIsPayer(UserPreference preferences) {
		// The in-memory flag is set even when preferences is null; only the stored copy depends on
		// it.
		Config.IS_PAYER = "1";
		if (preferences != null)
			preferences.put("payer_flag", "1");
	}

	/**
	 * Stores the session's start time (epoch seconds).
	 */
	public static void setGameStartTime(UserPreference preferences, int startTime) {
		if (preferences != null)
			preferences.put("game_start_time", String.valueOf(startTime));
	}

	/**
	 * Sends an event on its own thread: a GET of the URL with the pairs appended as an encoded
	 * query. Failures are logged and dropped.
	 */
	public static void logEventInThread(final List<NameValuePair> nameValuePairs, final String url) {
		// A null URL or null pairs sends nothing; the check runs on the caller's thread before any
		// thread starts.
		if (url == null || nameValuePairs == null)
			return;
		new Thread(new Runnable() {
			@Override
			public void run() {
				HttpURLConnection connection = null;
				try {
					StringBuilder query = new StringBuilder(url);
					char last = url.length() > 0 ? url.charAt(url.length() - 1) : '?';
					if (url.indexOf('?') < 0)
						query.append('?');
					else if (last != '?' && last != '&')
						query.append('&');
					boolean first = true;
					for (NameValuePair pair : nameValuePairs) {
						if (!first)
							query.append('&');
						query.append(encodeForURL(pair.getName())).append('=').append(encodeForURL(pair.getValue()));
						first = false;
					}
					connection = (HttpURLConnection) new URL(query.toString()).openConnection();
					// Connecting and each read are both bounded by CONNECTION_TIMEOUT
					// milliseconds.
					connection.setConnectTimeout(Config.CONNECTION_TIMEOUT);
					connection.setReadTimeout(Config.CONNECTION_TIMEOUT);
					// Reading the response code is what sends the request; any non-200 code is
					// only logged.
					int code = connection.getResponseCode();
					if (code != HttpURLConnection.HTTP_OK)
						Log.d(TAG, "Event sent with response " + code);
				} catch (Exception e) {
					Log.d(TAG, "Event not sent: " + e);
				} finally {
					// Disconnect runs even after an exception, releasing the connection whether or
					// not a response came.
					if (connection != null)
						connection.disconnect();
				}
			}
		}, "event-sender").start();
	}

	/**
	 * UTF-8 URL encoding; null gives "".
	 */
	public static String encodeForURL(String value) {
		// Null becomes "" so a null pair value yields "name=".
		if (value == null)
			return "";
		try {
			return URLEncoder.encode(value, "UTF-8");
		} catch (UnsupportedEncodingException e) {
			// Java requires every platform to support UTF-8, so this fallback is not reached in
			// practice.
			return value;
		}
	}

	public static String getAppVersion(Context context) {
		try {
			// Any failure, including an unknown package, gives "" instead of an exception.
			return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
		} catch (Exception e) {
			return "";
		}
	}

	/**
	 * The phone's device id where the system gives it, else the Android id.
	 */
	public static String getDeviceId(Context context) {
		String deviceId = null;
		try {
			TelephonyManager telephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
			if (telephonyManager != null)
				deviceId = telephonyManager.getDeviceId();
		} catch (SecurityException e) {
			Log.d(TAG, "No access to the device id");
		}
		// Falls back to the Android id when the telephony service is absent, returns null, or
		// access is refused with a SecurityException.
		return deviceId != null ? deviceId : getAndroidID(context);
	}

	public static String getAndroidID(Context context) {
		return Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
	}

	public static int getSdkVersion() {
		return Build.VERSION.SDK_INT;
	}

	public static String getDeviceModel() {
		return Build.MODEL;
	}

	public static String getDeviceManufacturerDetails() {
		return Build.MANUFACTURER;
	}

	/**
	 * The throwable's stack trace as text.
	 */
	public static String stackToString(Throwable throwable) {
		if (throwable == null)
			return "";
		StringWriter writer = new StringWriter();
		PrintWriter printWriter = new PrintWriter(writer);
		throwable.printStackTrace(printWriter);
		// Flush so the StringWriter holds the whole trace before it is read.
		printWriter.flush();
		return writer.toString();
	}

	/**
	 * Locale-independent lower case; null stays null.
	 */
	public static String toLowerCase(String text) {
		// Locale.ENGLISH avoids locale rules such as the Turkish dotless i, so "TITLE" always
		// lowers to "title".
		return text == null ? null : text.toLowerCase(Locale.ENGLISH);
	}

	/**
	 * Locale-independent upper case; null stays null.
	 */
	public static String toUpperCase(String text) {
		return text == null ? null : text.toUpperCase(Locale.ENGLISH);
	}
}
