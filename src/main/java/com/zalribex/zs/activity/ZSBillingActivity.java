package com.zalribex.zs.activity;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import com.android.vending.billing.IabHelper;
import com.android.vending.billing.IabResult;
import com.android.vending.billing.Inventory;
import com.android.vending.billing.Purchase;

/**
 * Base para activitys que usan Billing
 * 
 */

public abstract class ZSBillingActivity extends ZSParentActivity {
    
    // The helper object
    private IabHelper mHelper;  
    
    /**
     * Every result reaching onActivityResult is offered to the helper first, so other
     * startActivityForResult calls made from subclasses should use a different request code.
     */
    private static final int RC_REQUEST = 10001; // (arbitrary) request code for the purchase flow
    
    // Interface para listeners de compras
    public interface ZSBillingActivityPurchaseListener{
        public void purchaseOk(IabResult result, Purchase purchase);
        public void purchaseError(IabResult result);
    }
    
    // Interface para listeners de restore
    public interface ZSBillingActivityRestoreListener{
        public void restoreOk(IabResult result, Inventory inventory);
        public void restoreError(IabResult result);
    }
    
    // Interface para listeners de consumo
    public interface ZSBillingActivityConsumeListener{
        public void consumeOk(IabResult result, Purchase purchase);
        public void consumeError(IabResult result);
    }
    
    
    private ZSBillingActivityPurchaseListener purchaseListener;
    private ZSBillingActivityRestoreListener restoreListener;
    private ZSBillingActivityConsumeListener consumeListener;
    /**
     * Set to true only when setup succeeds. This class never resets it; only setInitializationOk
     * can change it afterwards.
     */
    private boolean initializationOk = false; // bandera para marcar si la inicializacion de billing fue o no ok
    
    
    
    // google billing codes
    public static final int PURCHASE_STATE_PURCHASED = 0;
    public static final int PURCHASE_STATE_CANCELLED = 1;
    public static final int PURCHASE_STATE_REFUNDED = 2;
    public static final int PURCHASE_STATE_SUBSCRIPTION_EXPIRED = 3;
    
    
    
    public ZSBillingActivity() {
        super();
    }
    
    /* (non-Javadoc)
     * @see com.zalribex.zs.activity.ZSParentActivity#onCreate(android.os.Bundle)
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        
        // Create the helper, passing it our context and the public key to verify signatures with
        mHelper = new IabHelper(this, getBase64EncodedPublicKey());
        
        // enable debug logging (for a production application, you should set this to false).
        mHelper.enableDebugLogging(true);
        
        // Start setup. This is asynchronous and the specified listener
        // will be called once setup completes.
        mHelper.startSetup(new IabHelper.OnIabSetupFinishedListener() {
            @Override
            public void onIabSetupFinished(IabResult result) {

                // On failure the flag stays false and initializedOk is never called for this
                // activity instance.
                if (!result.isSuccess()) {
                    // Oh noes, there was a problem.
                    initializedError(result);
                    return;
                }
                
                // llamo a metodo para derivar comportamiento
                initializationOk = true;
                initializedOk(result);
                
            }
        });
        
    }
    
    
    /**
     * Metodo que se llama si se inicializo Billing correctamente
     * El subfragment puede usarlo para personalizar segun desee
     * @param result
     */
    protected abstract void initializedOk(IabResult result);
    
    /**
     * Metodo que se llama si HUBO error al inicializar Billing
     * El subfragment puede usarlo para personalizar segun desee
     * @param result
     */
    protected abstract void initializedError(IabResult result);
    
    
    /**
     * Metodo que se llama para obtener la base64 de la public Key de app en GooglePlay
     * El subfragment puede usarlo para personalizar segun desee
     */
    protected abstract String getBase64EncodedPublicKey();

    /* (non-Javadoc)
     * @see android.app.Activity#onDestroy()
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        
        // very important:
        if (mHelper != null) {
            // Nulling the helper makes any later purchase, restore or consume call report an error
            // with a null result instead of using a disposed helper.
            mHelper.dispose();
            mHelper = null;
        }
        
    }
    
    
    /* (non-Javadoc)
     * @see android.app.Activity#onActivityResult(int, int, android.content.Intent)
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        Log.d("guia_902", "onActivityResult(" + requestCode + "," + resultCode + "," + data);

        // Pass on the activity result to the helper for handling
        if (!mHelper.handleActivityResult(requestCode, resultCode, data)) {
            // not handled, so handle it ourselves (here's where you'd
            // perform any handling of activity results not related to in-app
            // billing...
            super.onActivityResult(requestCode, resultCode, data);
        }
        else {
            Log.d("guia_902", "onActivityResult handled by IABUtil.");
        }
    }

    
    /**
     * Metodo para comprar un item
     * @param skuProduct
     * @param extraData
     * @param purchaseListener
     */
    public void purchaseProduct(final String skuProduct, final String extraData, final ZSBillingActivityPurchaseListener purchaseListener){
        
        // The callback below captures the parameter, not this field, so a later call that replaces
        // the field still delivers this purchase's result to its own listener.
        this.purchaseListener = purchaseListener;

        if(mHelper == null){
            
            if(this.purchaseListener != null){
                // A null result means no helper exists, either before onCreate or after onDestroy.
                // Listeners must accept null here.
                this.purchaseListener.purchaseError(null);
            }
            return;
        }
        
        mHelper.launchPurchaseFlow(this, skuProduct, RC_REQUEST,
                new IabHelper.OnIabPurchaseFinishedListener() {
            @Override
            public void onIabPurchaseFinished(IabResult result, Purchase purchase) {
                
                if(purchaseListener != null){
                    // Only the success path passes a Purchase. On failure the listener gets just
                    // the result.
                    if(result.isFailure()){
                        purchaseListener.purchaseError(result);
                    }
                    else{
                        purchaseListener.purchaseOk(result, purchase);
                    }
                }
                
            }
        }, extraData);
        
    }
    
    
    
    /**
     * Metodo para relalizar un restore
     * @param restoreListener
     */
    public void restorePurchases(final ZSBillingActivityRestoreListener restoreListener){
        
        // As in purchaseProduct, the callback uses the parameter rather than this field.
        this.restoreListener = restoreListener;

        if(mHelper == null){
            
            if(this.restoreListener != null){
                // A null result means no helper exists. restoreError must handle it.
                this.restoreListener.restoreError(null);
            }
            return;
        }
        
        // obtengo todas las compras de la cuenta
        mHelper.queryInventoryAsync(new IabHelper.QueryInventoryFinishedListener() {
            
            @Override
            public void onQueryInventoryFinished(IabResult result, Inventory inventory) {
             
                if(restoreListener != null){
                    if(result.isFailure()){
                        restoreListener.restoreError(result);
                    }
                    else{
                        
                        restoreListener.restoreOk(result, inventory);
                        
                    }
                }
                
            }
        });
        
    }
    
    
    
    /**
     * Metodo para hacer un consumo de producto comprada
     * @param pProduct
     * @param consumeListener
     */
    public void consumeProduct(final Purchase pProduct, final ZSBillingActivityConsumeListener consumeListener) {
        
        // As in purchaseProduct, the callback uses the parameter rather than this field.
        this.consumeListener = consumeListener;
        
        if(mHelper == null){
            
            if(this.consumeListener != null){
                // A null result means no helper exists. consumeError must handle it.
                this.consumeListener.consumeError(null);
            }
            
            return;
        }
        
        //consume the product in inventory
        mHelper.consumeAsync(pProduct, new IabHelper.OnConsumeFinishedListener() {
        
            @Override
            public void onConsumeFinished(Purchase purchase, IabResult result) {
                
                if(consumeListener != null){
                    if(result.isFailure()){
                        consumeListener.consumeError(result);
                    }
                    else{
                        // The helper reports (purchase, result). The listener receives them in the
                        // order (result, purchase).
                        consumeListener.consumeOk(result, purchase);
                    }
                }
            }
        });
        
    }

    
    public boolean isInitializationOk(){
        return initializationOk;
    }

    /**
     * Metodo para forzar el valor de la bandera
     * @param initializationOk
     */
    public void setInitializationOk(boolean initializationOk) {
        // A forced value is not tied to the helper's real setup state.
        this.initializationOk = initializationOk;
    }
    
    
}
