// STAND-IN for the app store's billing service (Google Play / Amazon in-app purchase). It talks to
// no store. Every purchase request is answered as unpaid (onPurchaseFailed). A purchase goes
// through only when a test's own call has paid for it first: StandInStoreClient.payFor(productId).
package com.draviria.billing;

import android.app.Activity;
import android.os.Handler;
import android.util.Log;

import java.util.HashSet;
import java.util.Set;

public class StandInStoreClient extends BaseInAppPurchaseClient {
	public static final String UNPAID = "unpaid";
	private static final Set<String> paidProducts = new HashSet<String>();
	private static int orderCount = 0;

	public StandInStoreClient(Activity activity, Handler handler, String publicKey) {
		super(activity, handler, publicKey);
		// Like a store client after setup: purchases paid earlier but not granted are replayed.
		if (handler != null) {
			handler.post(new Runnable() {
				@Override
				public void run() {
					handleUnprocessedTransactions();
				}
			});
		}
	}

	/**
	 * For tests only: the next purchase request of productId is paid.
	 */
	public static synchronized void payFor(String productId) {
		paidProducts.add(productId);
	}

	private static synchronized boolean takePayment(String productId) {
		return paidProducts.remove(productId);
	}

	@Override
	public boolean checkBillingSupported() {
		// Always true here, whereas a real store client asks the store whether billing is
		// available.
		return true;
	}

	/**
	 * The answer comes back on the handler's thread (or at once without a handler), as a store's
	 * would after its purchase screen.
	 */
	@Override
	public boolean requestPurchase(final String itemId, final String devPayload) {
		Runnable answer = new Runnable() {
			@Override
			public void run() {
				answerPurchase(itemId, devPayload);
			}
		};
		if (mHandler != null)
			mHandler.post(answer);
		else
			answer.run();
		return true;
	}

	private void answerPurchase(String itemId, String devPayload) {
		BaseAppBillingManager manager = appBillingManager;
		if (manager == null)
			return;
		if (takePayment(itemId)) {
			String orderId;
			synchronized (StandInStoreClient.class) {
				// Order ids come from a counter shared by all instances (standin.1, standin.2, and
				// so on), where a real store issues its own.
				orderId = "standin." + (++orderCount);
			}
			long now = System.currentTimeMillis();
			String packageName = getApplicationContext() != null ? getApplicationContext().getPackageName() : "";
			Log.d(TAG, "Stand-in store: paid " + itemId + ", orderId=" + orderId);
			manager.onPurchaseSuccessful(itemId, orderId, devPayload, packageName, "token." + orderId, orderId, now, now);
		} else {
			Log.d(TAG, "Stand-in store: " + itemId + " not paid");
			manager.onPurchaseFailed(itemId, null, UNPAID);
		}
	}
}
