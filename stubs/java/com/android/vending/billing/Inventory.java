/*
 * Stand-in for the in-app billing helper's inventory (see IabHelper): the purchases the account
 * owned when it was queried, by SKU.
 */
package com.android.vending.billing;

import java.util.LinkedHashMap;
import java.util.Map;

public class Inventory {

	private final Map<String, Purchase> purchases;

	Inventory(Map<String, Purchase> purchases) {
		this.purchases = new LinkedHashMap<String, Purchase>(purchases);
	}

	public boolean hasDetails(String sku) {
		return purchases.containsKey(sku);
	}

	public Purchase getPurchase(String sku) {
		return purchases.get(sku);
	}
}
