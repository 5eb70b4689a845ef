/*
 * Holds one store client and passes purchase requests and activity lifecycle events to it. The
 * client is set after construction through setInAppPurchaseClient; until then the lifecycle calls
 * do nothing and handleActivityResult returns false. The two purchase callbacks here only write a
 * debug log line.
 */
package com.draviria.billing;

import android.content.Intent;
import android.util.Log;

/**
 * The game's side of in-app purchase: purchase requests go to the store client, and the client
 * reports each purchase back through onPurchaseSuccessful or onPurchaseFailed.
 */
public abstract class BaseAppBillingManager {
	protected static final String TAG = "IAP_V3 - BaseAppBillingManager";
	private BaseInAppPurchaseClient baseInAppPurchaseClient = null;

	public BaseInAppPurchaseClient getBaseInAppPurchaseClient() {
		return baseInAppPurchaseClient;
	}

	public void setInAppPurchaseClient(BaseInAppPurchaseClient client) {
		this.baseInAppPurchaseClient = client;
	}

	/**
	 * Throws a NullPointerException while no store client is set.
	 */
	public boolean requestPurchase(String productId, String devPayload) {
		return baseInAppPurchaseClient.requestPurchase(productId, devPayload);
	}

	/**
	 * Of the purchase details, only productId and orderId are logged.
	 */
	public void onPurchaseSuccessful(String productId, String orderId, String developerPayload, String packageName,
			String purchaseToken, String notificationId, long purchaseTime, long nonce) {
		Log.d(TAG, "Purchase successful: productId=" + productId + ", orderId=" + orderId);
	}

	public void onPurchaseFailed(String productId, String orderId, String failureReason) {
		Log.d(TAG, "Purchase failed: productId=" + productId + ", orderId=" + orderId + ", reason=" + failureReason);
	}

	public boolean handleActivityResult(int requestCode, int resultCode, Intent data) {
		// False when no client is set; otherwise the client's own answer.
		return baseInAppPurchaseClient != null && baseInAppPurchaseClient.handleActivityResult(requestCode, resultCode, data);
	}

	/**
	 * The three lifecycle forwards are skipped while no client is set.
	 */
	public void onActivityStart() {
		if (baseInAppPurchaseClient != null)
			baseInAppPurchaseClient.onActivityStart();
	}

	public void onActivityResume() {
		if (baseInAppPurchaseClient != null)
			baseInAppPurchaseClient.onActivityResume();
	}

	public void onActivityDestroy() {
		if (baseInAppPurchaseClient != null)
			baseInAppPurchaseClient.onActivityDestroy();
	}
}
