// Stand-in for the old Google Analytics SDK's com.google.android.apps.analytics.Transaction: an
// e-commerce transaction (order id, total, store name), built by its Builder.
package com.google.android.apps.analytics;

public class Transaction {

	public final String orderId;
	public final double totalCost;
	public final String storeName;

	private Transaction(Builder builder) {
		this.orderId = builder.orderId;
		this.totalCost = builder.totalCost;
		this.storeName = builder.storeName;
	}

	public static class Builder {
		private final String orderId;
		private final double totalCost;
		private String storeName;

		public Builder(String orderId, double totalCost) {
			this.orderId = orderId;
			this.totalCost = totalCost;
		}

		/**
		 * Only the store name can be set here; the SDK's Builder also sets total tax and shipping
		 * cost.
		 */
		public Builder setStoreName(String storeName) {
			this.storeName = storeName;
			return this;
		}

		public Transaction build() {
			return new Transaction(this);
		}
	}
}
