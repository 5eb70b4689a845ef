/*
 * Routes in-app purchase requests and results between the shared billing base class and the game,
 * through one lazily created instance. Each override calls the base class, then adds logging and
 * game-side handling. A success credits the plan only once user data is loaded and otherwise
 * reports the failure. A failure is sent to the server against the matching plan. Destroying the
 * activity drops the instance, so the next getInstance call builds a new one.
 */
package com.draviria.animaltown.billing;

import android.util.Log;

import com.draviria.acore.EventLogger;
import com.draviria.animaltown.backend.ServerApi;
import com.draviria.animaltown.db.DbResource;
import com.draviria.animaltown.db.Plan;
import com.draviria.animaltown.db.support.AssetHelper;
import com.draviria.animaltown.user.User;
import com.draviria.animaltown.util.ATToastMessage;
import com.draviria.animaltown.util.Utility;
import com.draviria.backend.ServerAction;
import com.draviria.billing.BaseAppBillingManager;
import com.draviria.crashreport.AndroidCustomLogger;
import com.draviria.crashreport.LogEventType;
import com.draviria.events.EventManager;
import com.draviria.wzonebeta.AndroidGame;

public class ApplicationBillingManager extends BaseAppBillingManager{
	
	private static ApplicationBillingManager applicationBillingManager = null;
	
	private final String TAG = "IAP_V3 - "+ApplicationBillingManager.class.toString();

	public static ApplicationBillingManager getInstance(){
		if(applicationBillingManager == null)
			applicationBillingManager = new ApplicationBillingManager();
		return applicationBillingManager;
	}
	
	@Override
	public boolean requestPurchase(String productId, String devPayload) {
		// A null product id becomes "-1" so that the log line and the base request always get a
		// non-null string.
		if(productId==null){
			productId = "-1";
		}
		Log.d(TAG, "Product: "+productId+"; devPayload: "+devPayload);
		boolean requestPurchase = false;
		// A NullPointerException from the base request is logged and shown to the user as a market
		// problem, and the method then returns false.
		try{
			requestPurchase =  super.requestPurchase(productId, devPayload);
		}catch(NullPointerException npe){
			EventManager.logExceptionEvent(npe, false, User.getLevel(DbResource.Resource.XP));
			ATToastMessage.displayMessage("Unable to load Android Market. Please check if Market has been activated and try again");
		}
		return requestPurchase;
	}

	@Override
	public void onPurchaseSuccessful(String productId, String orderId, String developerPayload, String packageName, String purchaseToken, String notificationId, long purchaseTime, long nonce) {
		super.onPurchaseSuccessful(productId, orderId, developerPayload, packageName, purchaseToken, notificationId, purchaseTime, nonce);
		EventLogger.DEVICE_APP.debug("PURCHASE SUCCESS:",productId);
		Log.d(TAG,"PLAN PURCHASE SUCCESSFUL - PRODUCT_ID = " + productId+", orderId= "+orderId+"  devPayload= "+developerPayload);
		// Until user data is initialized the plan cannot be credited, so the purchase is only
		// logged and reported as an in-app purchase event, and Plan.onPlanPurchaseSuccess is never
		// called for it.
		if (!AndroidGame.isUserDataInitialized()) {
			Log.e(TAG, "AndroidGame.isUserDataInitialized = false. Return before calling Plan.onPurchaseSuccess.");
			String failureReason = "AndroidGame.isUserDataInitialized=false for productId=" + productId + ". Return before Plan.onPurchaseSuccess.";
			AndroidCustomLogger.getInstance().log(TAG + failureReason);
			AndroidCustomLogger.getInstance().handleException(null, LogEventType.IN_APP_PURCHASE);
		}
		else {
			Plan.onPlanPurchaseSuccess(orderId, productId, developerPayload, packageName, purchaseToken, notificationId, purchaseTime, nonce);
		}
	}

	@Override
	public void onPurchaseFailed(String productId, String orderId, String failureReason) {
		super.onPurchaseFailed(productId, orderId, failureReason);
		
		// Null arguments are normalized before use: the product id becomes "-1" for the plan
		// lookup and the reason becomes an empty string so it can be lower-cased and logged.
		if(productId==null){
			productId = "-1";
		}
		if(failureReason == null)
			failureReason = "";
		Log.d(TAG, "PLAN PURCHASE FAILED - PRODUCT_ID = " + productId+", orderId= "+orderId+"  failureReason= "+failureReason);
		Plan plan = AssetHelper.getPlansWithProductId(productId);
		// The plan found for the product id, possibly none for "-1", goes to the server together
		// with the order id and the lower-cased reason.
		ServerApi.takeAction(ServerAction.PURCHASE_PLAN_FAILURE, plan, orderId, Utility.toLowerCase(failureReason), null, true);		
	}

	@Override
	public void onActivityDestroy() {
		super.onActivityDestroy();
		applicationBillingManager = null;
	}

}
