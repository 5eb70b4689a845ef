/*
 * Platform-neutral tracking contract covering page views, payer and level events, and purchases.
 * It also has lifecycle hooks that the host calls on resume, pause and destroy, and a call to set
 * up the ad networks. The two purchase overloads differ in what identifies the purchase: a product
 * id and description, or an order id, category and name.
 */
package com.draviria.adnetwork;

/**
 * Analytics and ad-network tracking used by the game.
 */
public interface IAnalyticsTracker {

	public void trackPageView(String page);

	public void trackPayerFlag();

	public void trackLevelUpgrade(int level);

	public void trackInappPurchase(String productId, String productDescription, double cost);

	public void trackInappPurchase(String orderId, String category, String name, double cost);

	public void trackTapjoyTransaction(String category, double cost);

	public void onResumeEvents();

	public void onPauseEvents();

	public void onDestroyEvents();

	public void initializeAdNetworks();
}
