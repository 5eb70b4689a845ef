package com.bradetro.promotion;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.List;

/**
 * The publisher's promotion helper: reports which apps are installed to the game server, at most
 * once in a given interval.
 */
public class KiwiPromotion {

	/** Prints what the promotion code does. */
	public static boolean debug = false;

	static final String PREFS_NAME = "kiwi_promotion";
	static final String LAST_SENT_KEY = "installed_apps_sent_at";
	static final String INSTALLED_APPS_PATH = "/kiwipromotion/installed_apps";

	/**
	 * Posts user_id and apps (the installed non-system packages, comma separated) to
	 * serverBaseUrl + /kiwipromotion/installed_apps on a worker thread, unless a report went out
	 * less than minIntervalSeconds ago.
	 */
	public static void sendInstalledApps(final Context context, final String serverBaseUrl, final String userId,
			final int minIntervalSeconds) {
		final SharedPreferences prefs = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
		final long now = System.currentTimeMillis() / 1000;
		if (now - prefs.getLong(LAST_SENT_KEY, 0) < minIntervalSeconds) {
			if (debug) {
				System.out.println("Kiwi Promotion: installed apps were sent less than " + minIntervalSeconds + " s ago");
			}
			return;
		}
		new Thread() {
			@Override
			public void run() {
				try {
					StringBuilder apps = new StringBuilder();
					List<PackageInfo> packages = context.getPackageManager().getInstalledPackages(0);
					for (PackageInfo info : packages) {
						if (info.applicationInfo != null && (info.applicationInfo.flags & ApplicationInfo.FLAG_SYSTEM) != 0) {
							continue;
						}
						if (apps.length() > 0) {
							apps.append(',');
						}
						apps.append(info.packageName);
					}
					String body = "user_id=" + URLEncoder.encode(userId == null ? "" : userId, "UTF-8") + "&apps="
							+ URLEncoder.encode(apps.toString(), "UTF-8");
					String url = serverBaseUrl.replaceAll("/+$", "") + INSTALLED_APPS_PATH;
					if (debug) {
						System.out.println("Kiwi Promotion: sending installed apps to " + url + ": " + body);
					}
					HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
					connection.setConnectTimeout(10000);
					connection.setReadTimeout(10000);
					connection.setRequestMethod("POST");
					connection.setDoOutput(true);
					connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
					OutputStream out = connection.getOutputStream();
					out.write(body.getBytes("UTF-8"));
					out.close();
					int status = connection.getResponseCode();
					connection.disconnect();
					if (status == HttpURLConnection.HTTP_OK) {
						prefs.edit().putLong(LAST_SENT_KEY, now).commit();
					} else if (debug) {
						System.out.println("Kiwi Promotion: the server answered " + status);
					}
				} catch (Exception e) {
					if (debug) {
						e.printStackTrace();
					}
				}
			}
		}.start();
	}
}
