// Stand-in for the old Google Analytics SDK's com.google.android.apps.analytics.Item: one line of
// an e-commerce transaction, built by its Builder.
package com.google.android.apps.analytics;

public class Item {

	public final String orderId;
	public final String itemSKU;
	public final double itemPrice;
	public final long itemCount;
	public final String itemCategory;
	public final String itemName;

	private Item(Builder builder) {
		this.orderId = builder.orderId;
		this.itemSKU = builder.itemSKU;
		this.itemPrice = builder.itemPrice;
		this.itemCount = builder.itemCount;
		this.itemCategory = builder.itemCategory;
		this.itemName = builder.itemName;
	}

	public static class Builder {
		private final String orderId;
		private final String itemSKU;
		private final double itemPrice;
		private final long itemCount;
		private String itemCategory;
		private String itemName;

		public Builder(String orderId, String itemSKU, double itemPrice, long itemCount) {
			this.orderId = orderId;
			this.itemSKU = itemSKU;
			this.itemPrice = itemPrice;
			this.itemCount = itemCount;
		}

		public Builder setItemCategory(String itemCategory) {
			this.itemCategory = itemCategory;
			return this;
		}

		public Builder setItemName(String itemName) {
			this.itemName = itemName;
			return this;
		}

		public Item build() {
			return new Item(this);
		}
	}
}
