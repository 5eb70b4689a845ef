/*
 * Forwards game analytics to Google Analytics, Flurry and Fiksu, and on the google app store sets
 * up a cross-promotion object. initializeAdNetworks creates the Google tracker and starts
 * sessions, and must run before any tracking or destroyTracker call because googleTracker is
 * otherwise null. Most tracking calls act only in production builds, and each Google event or
 * transaction is dispatched immediately rather than batched. Purchases go to Google with the raw
 * cost and to Fiksu with the cost divided by 100 in USD.
 */
package com.draviria.game.utils;

import android.content.Context;
import android.os.Handler;
import android.util.Log;

import com.fiksu.asotracking.FiksuTrackingManager;
import com.flurry.android.FlurryAgent;
import com.google.android.apps.analytics.GoogleAnalyticsTracker;
import com.google.android.apps.analytics.Item;
import com.google.android.apps.analytics.Transaction;
import com.draviria.adnetwork.IAnalyticsTracker;
import com.draviria.animaltown.AdNetworkConfig;
import com.draviria.animaltown.backend.ServerConfig;
import com.draviria.util.BuildEnvHelper;
import com.jalvedex.cross.promotion.CrossPromotion;

public class AndroidAnalyticsTracker implements IAnalyticsTracker {
    /**
     * Set only by the task posted in initializeAdNetworks, so it stays null until that task has
     * run and for stores other than google.
     */
    public static CrossPromotion CrossPromotionObject;
    private static final String APPSTORE_GOOGLE = "google";
    Context ctx;
    GoogleAnalyticsTracker googleTracker;
    BuildEnvHelper buildEnvHelper;
    
    private final Handler handler;
    
    public AndroidAnalyticsTracker(Context context, BuildEnvHelper
    		buildEnvHelper, Handler handler) {
        this.ctx = context;
        this.buildEnvHelper = buildEnvHelper;
        this.handler = handler;
    }
    
    public void destroyTracker() {
    	
    	// Sessions stop only in production, though initializeAdNetworks starts one in every build.
    	if (ServerConfig.isProduction()) {
	        googleTracker.stopSession();
    	}
    }

    @Override
    public void trackPageView(String page) {
        // Not gated on production, so page views are sent from test builds too.
        googleTracker.trackPageView(page);
		googleTracker.dispatch();
        Log.d("GOOGLE_ANALYTICS",  "Logged page-open event to google analytics");
    }

    @Override
    public void trackPayerFlag() {
    	if(ServerConfig.isProduction()){
	        // Uses an empty label and value 0; Flurry receives the same action name.
	        trackGoogleAnalyticsEvent(AdNetworkConfig.ANALYTICS_MONETIZATION_CATEGORY, AdNetworkConfig.ANALYTICS_PAYER_FLAG_EVENT, "", 0);
	        Log.d("GOOGLE_ANALYTICS",  "Logged payer flag event to google analytics");
			FlurryAgent.logEvent(AdNetworkConfig.ANALYTICS_PAYER_FLAG_EVENT);
    	}
    }

    @Override
    public void trackLevelUpgrade(int level) {
    	if(ServerConfig.isProduction()){
	        trackGoogleAnalyticsEvent(AdNetworkConfig.ANALYTICS_GAME_PLAY_CATEGORY, AdNetworkConfig.ANALYTICS_LEVEL_EVENT, "Level " + level, 0);
	        Log.d("GOOGLE_ANALYTICS",  "Logged levelup event to google analytics");

	        // Fiksu registration fires only when called with exactly the configured level.
	        if(level == AdNetworkConfig.FIKSU_REGISTRATION_LEVEL) {
	        	FiksuTrackingManager.uploadRegistrationEvent(ctx, "");
	        	Log.d("FIKSU",  "Logged registration event to Fiksu");
	        }
	        
			// Flurry event names are built per level, e.g. level 7 gives level-7.
			FlurryAgent.logEvent("level-"+level);
    	}
    }

    @Override
    public void trackInappPurchase(String productId, String productDescription, double cost) {
    	if(ServerConfig.isProduction()){
    		// Passes the product id as the order id and the description as both category and name.
    		trackInappPurchase(productId, productDescription, productDescription, cost);
    	}
    }

    @Override
    public void trackInappPurchase(String orderId, String category, String name, double cost) {
    	if(ServerConfig.isProduction()){
    		System.out.println("google:: "+ "in app purchase: "+orderId+" category: " + category +" name: " + name+" cost: "+cost);
	        // One transaction and one item of quantity 1, both keyed by the order id, are added
	        // and then sent by trackTransactions and dispatch.
	        googleTracker.addTransaction(new Transaction.Builder(orderId, cost).setStoreName("inapp").build());
	        googleTracker.addItem(new Item.Builder(orderId, name, cost, 1).setItemCategory(category).setItemName(name).build());
	        googleTracker.trackTransactions();
	        googleTracker.dispatch();
	        Log.d("GOOGLE_ANALYTICS",  "Logged inapp purchase event to google analytics");

	        // Fiksu gets cost divided by 100, so a cost of 199 is reported as 1.99 USD, while
	        // Google receives 199.
	        FiksuTrackingManager.uploadPurchaseEvent(ctx, "", cost/100, "USD");
	        Log.d("FIKSU",  "Logged inapp purchase event to Fiksu");
    	}
    }

    @Override
    public void trackTapjoyTransaction(String category, double cost) {
    	if(ServerConfig.isProduction()){
	        // All Tapjoy transactions share the order id tapjoy; the category is prefixed, e.g.
	        // gems becomes tapjoy_gems for item, category and name.
	        googleTracker.addTransaction(new Transaction.Builder("tapjoy", cost).setStoreName("tapjoy").build());
	        googleTracker.addItem(new Item.Builder("tapjoy", "tapjoy_"+category, cost, 1).setItemCategory("tapjoy_"+category).setItemName("tapjoy_"+category).build());
	        googleTracker.trackTransactions();
	        googleTracker.dispatch();
	        Log.d("GOOGLE_ANALYTICS",  "Logged tapjoy purchase event to google analytics");

	        FiksuTrackingManager.uploadPurchaseEvent(ctx, "", cost/100, "USD");
	        Log.d("FIKSU",  "Logged tapjoy purchase event to fiksu");
    	}
    }

    private void trackGoogleAnalyticsEvent(String category, String action, String label, int value) {
        googleTracker.trackEvent(category, action, label, value);
        googleTracker.dispatch();
    }

    @Override
    public void onResumeEvents() {
        if(ServerConfig.isProduction()){
			// Flurry sessions restart on resume and end on pause in production only.
			FlurryAgent.onStartSession( ctx, buildEnvHelper.getProperty("flurry_api_key") );
        }
    }

    @Override
    public void onPauseEvents() {
    	if(ServerConfig.isProduction()){
        	FlurryAgent.onEndSession(ctx);
    	}
    }

    @Override
    public void onDestroyEvents() {

    }

    @Override
    public void initializeAdNetworks() {
        googleTracker = GoogleAnalyticsTracker.getInstance();
        googleTracker.startNewSession(buildEnvHelper.getGoogleAnalyticsCode(), ctx);
		// Flurry starts here in every build, while resume and pause start and end sessions only in
		// production.
		FlurryAgent.onStartSession( ctx, buildEnvHelper.getProperty("flurry_api_key") );
        
        // Compared ignoring case, so Google or GOOGLE also enable cross-promotion.
        if(buildEnvHelper.getAppstoreName().equalsIgnoreCase(APPSTORE_GOOGLE)) {
            // Construction is posted to the given handler, so it runs later on that handler's
            // thread rather than inside this call.
            handler.post(new Runnable() {
                @Override
                public void run() {
                    CrossPromotionObject = new CrossPromotion(ctx, buildEnvHelper.getProperty("appflood_app_key"), 
                    		buildEnvHelper.getProperty("appflood_secret_key"), 0);
                }
            });
        }
    }
    
}
