/*
 * Stand-in for the in-app billing helper (no app store here). Setup succeeds, and the account
 * owns nothing: restores find no purchase and a purchase flow ends unpaid. Only a test's own call
 * to registerTestPurchase makes a purchase exist. Results arrive on the main thread, after the
 * call, as the store's would.
 */
package com.android.vending.billing;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import java.util.LinkedHashMap;
import java.util.Map;

public class IabHelper {

	public static final int BILLING_RESPONSE_RESULT_OK = 0;
	public static final int BILLING_RESPONSE_RESULT_USER_CANCELED = 1;
	public static final int BILLING_RESPONSE_RESULT_ITEM_ALREADY_OWNED = 7;

	private static final Map<String, Purchase> ownedPurchases = new LinkedHashMap<String, Purchase>();

	public interface OnIabSetupFinishedListener {
		void onIabSetupFinished(IabResult result);
	}

	public interface OnIabPurchaseFinishedListener {
		void onIabPurchaseFinished(IabResult result, Purchase info);
	}

	public interface QueryInventoryFinishedListener {
		void onQueryInventoryFinished(IabResult result, Inventory inventory);
	}

	public interface OnConsumeFinishedListener {
		void onConsumeFinished(Purchase purchase, IabResult result);
	}

	private final Handler handler = new Handler(Looper.getMainLooper());
	private boolean debugLogging;

	public IabHelper(Context context, String base64PublicKey) {
	}

	/** For tests only: the account now owns this purchase. */
	public static void registerTestPurchase(Purchase purchase) {
		ownedPurchases.put(purchase.getSku(), purchase);
	}

	/** For tests only: the account owns nothing again. */
	public static void clearTestPurchases() {
		ownedPurchases.clear();
	}

	public void enableDebugLogging(boolean enable) {
		debugLogging = enable;
	}

	public void startSetup(final OnIabSetupFinishedListener listener) {
		answer("startSetup", new Runnable() {
			public void run() {
				listener.onIabSetupFinished(new IabResult(BILLING_RESPONSE_RESULT_OK, "Setup successful."));
			}
		});
	}

	public void launchPurchaseFlow(Activity activity, final String sku, int requestCode, final OnIabPurchaseFinishedListener listener, String extraData) {
		answer("launchPurchaseFlow " + sku, new Runnable() {
			public void run() {
				IabResult result = ownedPurchases.containsKey(sku)
						? new IabResult(BILLING_RESPONSE_RESULT_ITEM_ALREADY_OWNED, "Item already owned: " + sku)
						: new IabResult(BILLING_RESPONSE_RESULT_USER_CANCELED, "Purchase not paid: " + sku);
				listener.onIabPurchaseFinished(result, null);
			}
		});
	}

	/** No purchase screen is ever launched, so no activity result belongs to the helper. */
	public boolean handleActivityResult(int requestCode, int resultCode, Intent data) {
		return false;
	}

	public void queryInventoryAsync(final QueryInventoryFinishedListener listener) {
		final Inventory inventory = new Inventory(ownedPurchases);
		answer("queryInventoryAsync", new Runnable() {
			public void run() {
				listener.onQueryInventoryFinished(new IabResult(BILLING_RESPONSE_RESULT_OK, "Inventory refresh successful."), inventory);
			}
		});
	}

	public void consumeAsync(final Purchase purchase, final OnConsumeFinishedListener listener) {
		ownedPurchases.remove(purchase.getSku());
		answer("consumeAsync " + purchase.getSku(), new Runnable() {
			public void run() {
				listener.onConsumeFinished(purchase, new IabResult(BILLING_RESPONSE_RESULT_OK, "Successful consume of sku " + purchase.getSku()));
			}
		});
	}

	public void dispose() {
		handler.removeCallbacksAndMessages(null);
	}

	private void answer(String call, Runnable runnable) {
		if (debugLogging) {
			Log.d("IabHelper", "billing stand-in: " + call);
		}
		handler.post(runnable);
	}
}
