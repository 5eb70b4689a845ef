// Stand-in for the old Google Analytics SDK's com.google.android.apps.analytics
// .GoogleAnalyticsTracker: records the session, page views, events and transactions it is given;
// dispatch moves the pending hits to the dispatched list and sends nothing.
package com.google.android.apps.analytics;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

public class GoogleAnalyticsTracker {

	private static final GoogleAnalyticsTracker instance = new GoogleAnalyticsTracker();

	public String accountId;
	public boolean sessionStarted = false;
	/** Hits not yet dispatched: "page|<page>", "event|<category>|<action>|<label>|<value>", "transaction|<order id>". */
	public final List<String> pending = new ArrayList<String>();
	public final List<String> dispatched = new ArrayList<String>();
	public final List<Transaction> transactions = new ArrayList<Transaction>();
	public final List<Item> items = new ArrayList<Item>();

	public static GoogleAnalyticsTracker getInstance() {
		return instance;
	}

	public void startNewSession(String accountId, Context context) {
		this.accountId = accountId;
		sessionStarted = true;
	}

	public void stopSession() {
		sessionStarted = false;
	}

	public void trackPageView(String page) {
		pending.add("page|" + page);
	}

	public void trackEvent(String category, String action, String label, int value) {
		pending.add("event|" + category + "|" + action + "|" + label + "|" + value);
	}

	public void addTransaction(Transaction transaction) {
		transactions.add(transaction);
	}

	public void addItem(Item item) {
		items.add(item);
	}

	/** Queues the added transactions (with their items) as hits and clears them. */
	public void trackTransactions() {
		for (Transaction t : transactions) {
			pending.add("transaction|" + t.orderId);
		}
		transactions.clear();
		// Items are dropped here without a hit of their own, while the SDK sends a hit for each
		// item as well.
		items.clear();
	}

	public boolean dispatch() {
		dispatched.addAll(pending);
		pending.clear();
		return true;
	}
}
