package com.zalribex.zs.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.android.vending.billing.IabHelper;
import com.android.vending.billing.IabResult;
import com.android.vending.billing.Inventory;
import com.android.vending.billing.Purchase;
import com.zalribex.guia900.fragment.ParentFragment;

/**
 * Fragment object that automatically initializes the Billing V3 Library.
 * Use this object the same way as a {@link ParentFragment},
 * but you have to implement the abstract method {@link #initializedOk(IabResult)} to
 * know when billing can be used. If billing can't be used, you will be notified
 * by {@link #initializedError(IabResult)}.
 */

public abstract class ZSBillingFragment extends ParentFragment
{
	/**
	 * launchPurchaseFlow tags its result with this code, and handleActivityResult uses it to
	 * recognise that result. Other requests from the parent activity must use different codes.
	 */
	private static final int RC_REQUEST = 10001;
	
    // Has the In-App Billing initialized ok? We need to make sure we don't try to purchase if we failed to initialize.
	private boolean initializationOk = false;

	// The helper object
	private IabHelper mHelper;
    	
	/**--- In-App Billing ---*/
	// The application's Google Play public key (base64 encoded).
	protected abstract String getBase64EncodedPublicKey();
	
	// Called when IabHelper was initialized successfully.
    protected abstract void initializedOk(IabResult result);
    
    // Called when IabHelper was initialized with error.
    protected abstract void initializedError(IabResult result);
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState, int layoutResId)
	{
		// Every view creation builds a new IabHelper and replaces the previous one.
		View view = super.onCreateView(inflater, container, savedInstanceState, layoutResId);

        /**---  IN-APP BILLING ---*/
        mHelper = new IabHelper(getParentActivity(), getBase64EncodedPublicKey());
        //Enable debug logging (for a production application, you should set this to false).
        mHelper.enableDebugLogging(true);
        // Setup finishes asynchronously, so initializedOk or initializedError is called after this
        // method returns. The purchase, restore and consume methods check only that mHelper
        // exists, not initializationOk.
        mHelper.startSetup(new IabHelper.OnIabSetupFinishedListener()
        {
            public void onIabSetupFinished(IabResult result)
            {
                if (result.isSuccess())
                {
                	// The flag is set before the subclass callback, so initializedOk can already
                	// rely on isInitializationOk().
                	initializationOk = true;
                	ZSBillingFragment.this.initializedOk(result);
                }
                else
                {
                    // Handle failure case
                	ZSBillingFragment.this.initializedError(result);
                }
            }
        });
        
        return view;
	}
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data)
	{
        Log.d("guia_902", "onActivityResult(" + requestCode + "," + resultCode + "," + data);
        // This needs onCreateView to have run, because mHelper is used unguarded. Results the
        // helper does not recognise go to the default handling.
        if (!mHelper.handleActivityResult(requestCode, resultCode, data))
        {
            super.onActivityResult(requestCode, resultCode, data);
        }
        else
        {
        	Log.d("guia_902", "onActivityResult handled by IABUtil.");
        }
	}


	/**---- Helper methods for BILLING----*/

	public interface ZSBillingActivityPurchaseListener
	{
		public void purchaseOk(IabResult result, Purchase info);
		public void purchaseError(IabResult result);
	}
	
	private ZSBillingActivityPurchaseListener purchaseListener;
	
	public void purchaseProduct(String productCode, String extraPurchaseInfo, ZSBillingActivityPurchaseListener purchaseListener)
	{
		// Chequear validez
		this.purchaseListener = purchaseListener;
		// mHelper is null until onCreateView runs. The error callback then receives a null result,
		// so listeners must accept null.
		if (mHelper == null)
		{
			if (this.purchaseListener != null)
			{
				this.purchaseListener.purchaseError(null);
			}
		}
		else
		{
			// extraPurchaseInfo is passed as the flow's extra data string.
			mHelper.launchPurchaseFlow(getParentActivity(), productCode, RC_REQUEST, new IabHelper.OnIabPurchaseFinishedListener()
			{
				@Override
				public void onIabPurchaseFinished(IabResult result, Purchase info)
				{
					if (purchaseListener != null)
					{
						// On failure the Purchase is not passed on. On success it goes to
						// purchaseOk unchanged.
						if (result.isFailure())
						{
							purchaseListener.purchaseError(result);
						}
						else
						{
							purchaseListener.purchaseOk(result, info);
						}
					}
				}
			}, extraPurchaseInfo);
		}
	}
	
	public interface ZSBillingActivityRestoreListener
	{
		public void restoreOk(IabResult result, Inventory inventory);
		public void restoreError(IabResult result);
	}
	
	private ZSBillingActivityRestoreListener restoreListener;
	
	public void restorePurchases(ZSBillingActivityRestoreListener restoreListener)
	{
		// Chequear validez
		this.restoreListener = restoreListener;
		// Same null-helper rule as purchaseProduct: restoreError receives null.
		if (mHelper == null)
		{
			if (this.restoreListener != null)
			{
				this.restoreListener.restoreError(null);
			}
		}
		else
		{
			// On success the Inventory from the query is handed over as is.
			mHelper.queryInventoryAsync(new IabHelper.QueryInventoryFinishedListener()
	    	{
	    		@Override
	    		public void onQueryInventoryFinished(IabResult result, Inventory inventory)
	    		{
	    			if (restoreListener != null)
					{
						if (result.isFailure())
						{
							restoreListener.restoreError(result);
						}
						else
						{
							restoreListener.restoreOk(result, inventory);
						}
					}
	    		}
	    	});
		}
	}

	public interface ZSBillingActivityConsumeListener
	{
		public void consumeOk(IabResult result, Purchase info);
		public void consumeError(IabResult result);
	}
	
	private ZSBillingActivityConsumeListener consumeListener;
	
	public void consumeProduct(Purchase purchase, ZSBillingActivityConsumeListener consumeListener)
	{
		// Chequear validez
		this.consumeListener = consumeListener;
		// Same null-helper rule: consumeError receives null.
		if (mHelper == null)
		{
			if (this.consumeListener != null)
			{
				this.consumeListener.consumeError(null);
			}
		}
		else
		{
			mHelper.consumeAsync(purchase, new IabHelper.OnConsumeFinishedListener()
	    	{
	    		@Override
	    		public void onConsumeFinished(Purchase purchase, IabResult result)
	    		{
	    			if (consumeListener != null)
					{
						if (result.isFailure())
						{
							consumeListener.consumeError(result);
						}
						else
						{
							// Passes the Purchase reported by the helper's callback, which shadows
							// the method parameter.
							consumeListener.consumeOk(result, purchase);
						}
					}
	    		}
	    	});
		}
	}
	
	/**
	 * Is the initialization Ok?
	 * @return boolean
	 */
	public boolean isInitializationOk() 
	{
		return initializationOk;
	}

	/**
	 * Overrides the flag whatever the setup outcome was.
	 */
	public void setInitializationOk(boolean initializationOk) 
	{
		this.initializationOk = initializationOk;
	}
    
	public static final int PURCHASE_STATE_CANCELLED = 1;
	public static final int PURCHASE_STATE_REFUNDED = 2;
	public static final int PURCHASE_STATE_SUBSCRIPTION_EXPIRED = 3;
	public static final int PURCHASE_STATE_PURCHASED = 0;
}
