/*
 * Sends the game's outgoing intents through the given activity, each with a fallback.
 * launchPackage tries the app's own launch intent, then goToGame; goToGame tries the store app,
 * then launchUri with the web page; launchUri only logs when nothing can open it. Every path goes
 * through startActivity, which reports failure by returning false instead of throwing.
 */
package com.draviria.games.common;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;

import com.draviria.Log.Log;
import com.draviria.animaltown.util.IntentSender;

/**
 * Opens store pages, other apps and web pages for the game. The store prefixes come from the
 * build environment (market_intent_prefix, market_browser_prefix), e.g. "market://details?id=".
 */
public class AndroidIntentSender implements IntentSender {
	private static final String TAG = AndroidIntentSender.class.getSimpleName();
	/**
	 * Public and not final, so other code can replace these prefixes; the package name is appended
	 * to them.
	 */
	public static String MARKET_STATIC_STRING = "market://details?id=";
	public static String MARKET_BROWSER_STRING = "http://play.google.com/store/apps/details?id=";
	private Activity activity;

	public AndroidIntentSender(Activity activity) {
		this.activity = activity;
	}

	/**
	 * The store app's page of the package, or the store's web page when no store app is there.
	 */
	@Override
	public void goToGame(String packageName) {
		if (!startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(MARKET_STATIC_STRING + packageName))))
			launchUri(MARKET_BROWSER_STRING + packageName);
	}

	/**
	 * Starts the installed package, or opens its store page when it is not installed.
	 */
	@Override
	public void launchPackage(String packageName) {
		Intent intent = activity.getPackageManager().getLaunchIntentForPackage(packageName);
		if (intent == null || !startActivity(intent))
			goToGame(packageName);
	}

	@Override
	public void launchUri(String uri) {
		startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(uri)));
	}

	@Override
	public void rateApp() {
		goToGame(activity.getPackageName());
	}

	/**
	 * Adds FLAG_ACTIVITY_NEW_TASK and turns ActivityNotFoundException into false; other exceptions
	 * still propagate.
	 */
	private boolean startActivity(final Intent intent) {
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		try {
			activity.startActivity(intent);
			return true;
		} catch (ActivityNotFoundException e) {
			Log.e(TAG, "No activity for " + intent, e);
			return false;
		}
	}
}
