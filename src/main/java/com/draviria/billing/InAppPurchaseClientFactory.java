/*
 * Lazily created singleton whose createIAPClient returns a new client on every call, handing it
 * the activity, handler and public key.
 */
package com.draviria.billing;

import android.app.Activity;
import android.os.Handler;

/**
 * Builds the purchase client for the app store the build is for. No store is reachable here, so
 * every store gets the StandInStoreClient, which answers unpaid.
 */
public class InAppPurchaseClientFactory {
	private static InAppPurchaseClientFactory instance = null;

	/**
	 * Synchronized so concurrent first calls still share one instance.
	 */
	public static synchronized InAppPurchaseClientFactory getInstance() {
		if (instance == null)
			instance = new InAppPurchaseClientFactory();
		return instance;
	}

	public BaseInAppPurchaseClient createIAPClient(String appstore, Activity activity, Handler handler, String publicKey) {
		return new StandInStoreClient(activity, handler, publicKey);
	}
}
