/*
 * Holds the process-wide billing state that store-specific purchase clients share, and replays
 * purchases that were paid for but not yet granted. The activity, public key, billing manager and
 * preferences live in static fields, so every subclass instance sees the last values set, and
 * constructing a client overwrites the activity and key. Subclasses supply requestPurchase and may
 * override the billing check and lifecycle hooks. Replay reads pending transactions either from
 * the local database or from a JSON string in preferences, chosen by the local-logging flag, and
 * hands each unprocessed one to the billing manager's success callback.
 */
package com.draviria.billing;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.util.Log;

import com.draviria.crashreport.AndroidCustomLogger;
import com.draviria.crashreport.LogEventType;
import com.draviria.db.PlanPurchaseTransaction;
import com.draviria.util.UserPreference;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;
import org.json.JSONTokener;

/**
 * Base class for in-app purchase clients.
 * Purchases that went through but were not yet granted are replayed to the billing manager.
 */
public abstract class BaseInAppPurchaseClient {

    public static final boolean DEBUG = true;
    protected static final String TAG = "IAP_V3 - BaseInAppPurchaseClient";
    // The helper object
    public static BaseAppBillingManager appBillingManager = null;
    protected static String base64EncodedPublicKey = "";
    protected static Activity mActivity = null;
    /**
     * Defaults to true, so replay reads the database unless setIfLogTransactionsLocally(false) is
     * called first; the setter and getter synchronize on the class lock.
     */
    private static boolean STORE_SUCCESSFUL_TRANSACTIONS_LOCALLY = true;
    private static UserPreference preferences = null;
    protected Handler mHandler = null;

    public BaseInAppPurchaseClient() {
    }

    /**
     * Writes the static activity and key, so the most recently constructed client wins for every
     * other instance and for the static getters.
     */
    public BaseInAppPurchaseClient(Activity activity, Handler handler, String publicKey) {
        mActivity = activity;
        mHandler = handler;
        base64EncodedPublicKey = publicKey;
    }

    public static Context getApplicationContext() {
        // Null until a client has been constructed with a non-null activity, so callers must check
        // before using the context.
        return mActivity != null ? mActivity.getApplicationContext() : null;
    }

    public static synchronized void setIfLogTransactionsLocally(boolean toStoreTransactionLocally) {
        BaseInAppPurchaseClient.STORE_SUCCESSFUL_TRANSACTIONS_LOCALLY = toStoreTransactionLocally;
    }

    public static synchronized boolean checkIfLogTransactionsLocally() {
        return BaseInAppPurchaseClient.STORE_SUCCESSFUL_TRANSACTIONS_LOCALLY;
    }
    
    public static boolean isBillingManagerRegistered() {
        return appBillingManager != null;
    }

    /**
     * Returns whether the current environment supports billing.
     *
     * @return true if this client supports billing on the current platform.
     */
    public boolean checkBillingSupported() {
        // Default reports no support; a subclass that can bill must override it.
        return false;
    }

    public static void setMarketPublicKey(String marketPublicKey) {
        base64EncodedPublicKey = marketPublicKey;
    }

    public static String getMarketPublicKey() {
        return base64EncodedPublicKey;
    }

    /**
     * This is an abstract method that the user need to implement for sending purchase requests
     */
    public abstract boolean requestPurchase(String itemId, String price);

    public boolean handleActivityResult(int requestCode, int resultCode, Intent data) {
        // Default reports the result as handled without inspecting it.
        return true;
    }

    public void onActivityStart() {

    }

    public void onActivityStop() {

    }

    public void onActivityResume() {

    }

    public void onActivityDestroy() {
        // Dropping the manager here makes later replays skip the success callback, since both
        // replay paths test it for null.
        appBillingManager = null;
    }

	public static UserPreference getPreferences() {
		return preferences;
	}

	public static void setPreferences(UserPreference preferences) {
		BaseInAppPurchaseClient.preferences = preferences;
	}
	
	protected void handleUnprocessedTransactions() {
	    String TAG = "IAP_V3 - BaseInAppPurchaseClient";

	    try {
	        if (checkIfLogTransactionsLocally()) {
	            List<PlanPurchaseTransaction> purchases = PlanPurchaseTransaction.getUnprocessedPurchaseTransactions();
	            //check if a purchase went through last time, but is still not granted
	            if(purchases != null && !purchases.isEmpty()) {
	                for(PlanPurchaseTransaction pt : purchases) {
	                    Log.d(TAG, "Reprocess the pending purchase event for orderId = " + pt.id + " & productId = " + pt.productId);
	                    // Rows are logged above even when skipped here, whether because they are
	                    // already processed or because no manager is registered.
	                    if(pt.isProcessed == false && appBillingManager != null) {
	                        appBillingManager.onPurchaseSuccessful(pt.productId, pt.id, pt.developerPayload,
	                        		pt.packageName, pt.purchaseToken, pt.notificationId, pt.purchaseTime, pt.nonce);
	                    }
	                }
	            } else {
	                Log.d(TAG, " No unprocessed purchase transactions exist!");
	            }
	        } else {
	            Log.d(TAG, "Reprocess the pending purchase event if exist");
	            //check if a purchase went through last time, but is still not granted
	            if (getPreferences() != null && getPreferences().getBoolean("plans_initialised", false) == true) {
	                String ts = getPreferences().getString("unprocessed_transaction", "");
	                try {
	                    if (!ts.equals("")) {
	                        // Expected shape is an object whose ts key holds an array of string
	                        // arrays; a top-level value that is not an object throws
	                        // ClassCastException, caught below.
	                        JSONObject purchases = (JSONObject) new JSONTokener(ts).nextValue();
	                        JSONArray purchaseTransactions = purchases.getJSONArray("ts");
	                        for (int i=0; i<purchaseTransactions.length(); i++) {
	                            JSONArray purchaseTransaction = purchaseTransactions.getJSONArray(i);
	                            // Rows of any other length are skipped silently; indexes 2 and 5
	                            // are never read, 4 holds the processed flag, and 9 and 10 hold
	                            // numbers as decimal strings.
	                            if (purchaseTransaction.length() == 11) {
	                                String orderId = purchaseTransaction.getString(0);
	                                String productId = purchaseTransaction.getString(1);
	                                String developerPayload = purchaseTransaction.getString(3);
	                                String packageName = purchaseTransaction.getString(6);
	                                String purchaseToken = purchaseTransaction.getString(7);
	                                String notificationId = purchaseTransaction.getString(8);
	                                long purchaseTime = Long.parseLong(purchaseTransaction.getString(9));
	                                long nonce = Long.parseLong(purchaseTransaction.getString(10));

	                                Log.d(TAG, "Reprocess the pending purchase event for orderId = " + orderId + " & productId = " + productId);
	                                // parseBoolean yields true only for the text true in any
	                                // letter case, so a flag of "yes" or "1" counts as unprocessed
	                                // and is replayed.
	                                if (Boolean.parseBoolean(purchaseTransaction.getString(4)) == false
	                                        && appBillingManager != null) {
	                                    appBillingManager.onPurchaseSuccessful(productId, orderId, developerPayload,
	                                            packageName, purchaseToken, notificationId, purchaseTime, nonce);
	                                }
	                            }
	                        }
	                    } else {
	                        Log.d(TAG, " No unprocessed purchase transactions exist!");
	                    }
	                } catch (Exception ex) {
	                    ex.printStackTrace();
	                }
	            }
	        }
	    } catch (Exception ex) {
	        // Failures outside the JSON block, including from the database query, are reported to
	        // the crash logger under the in-app purchase event type.
	        ex.printStackTrace();
	        AndroidCustomLogger.getInstance().log(TAG + "Caught exception in handleUnprocessedTransactions.");
	        AndroidCustomLogger.getInstance().handleException(ex, LogEventType.IN_APP_PURCHASE);
	    }
	}
}
