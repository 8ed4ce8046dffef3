/*
 * Receives Google Cloud Messaging callbacks. On registration it stores the registration id in the
 * application singleton and logs it, an incoming message only has its extras logged, and the error
 * and unregistration callbacks do nothing.
 */
package com.zalribex.guia900;

import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.google.android.gcm.GCMBaseIntentService;
import com.zalribex.guia900.application.ZalriBexApplication;

public class GCMIntentService extends GCMBaseIntentService {

    public static final int NOTIFICATION_ID = 1;

    public GCMIntentService() {
        super("YOUR_GCM_SENDER_ID");
    }

    @Override
    protected void onError(Context context, String regId) {
    }

    @Override
    protected void onMessage(Context context, Intent intent) {
        Log.d("guia_902",
                "Mensaje Recibido: "+intent.getExtras().toString());

    }

    @Override
    protected void onRegistered(Context context, String regId) {
        // Storing the id here makes it reachable elsewhere through
        // ZalriBexApplication.getInstance().
        ZalriBexApplication.getInstance().setNotificationToken(regId);
        Log.d("guia_902", "Registration Id:"+regId);

    }

    @Override
    protected void onUnregistered(Context context, String regId) {
    }

}
