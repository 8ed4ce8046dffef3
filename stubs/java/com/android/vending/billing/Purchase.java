/*
 * Stand-in for the in-app billing helper's purchase (see IabHelper): a SKU and its state, 0 for
 * purchased.
 */
package com.android.vending.billing;

public class Purchase {

	private final String sku;
	private final int purchaseState;

	public Purchase(String sku, int purchaseState) {
		this.sku = sku;
		this.purchaseState = purchaseState;
	}

	public String getSku() {
		return sku;
	}

	public int getPurchaseState() {
		return purchaseState;
	}
}
