/*
 * Turns each incoming Parse push into a local notification. The text comes from the alert field of
 * the JSON in the com.parse.Data extra, the title is fixed, and NotificationUtils shows it with an
 * empty action list and the activity from Constants.
 */
package com.zalribex.guia900;

import android.content.Context;
import android.content.Intent;
import android.support.v4.app.NotificationCompat;
import android.util.Log;

import com.parse.ParsePushBroadcastReceiver;
import com.zalribex.guia900.utils.Constants;
import com.zalribex.guia900.utils.NotificationUtils;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.json.JSONObject;

public class GuiaParseReceiver extends ParsePushBroadcastReceiver {

    @Override
    protected void onPushReceive(Context context, Intent intent) {
        String title = "Guia902";
        String msg = "guia902";
        try {
            JSONObject json = new JSONObject(intent.getStringExtra("com.parse.Data"));
            // If the payload has no alert field, or parsing above throws, msg keeps the default
            // guia902.
            msg = json.optString("alert", "guia902");
        } catch (Exception e) {
            Log.e("guia_902", "Error al recuperar datos del JSON de Parse: "+e);
        }
        List<NotificationCompat.Action> actions = new ArrayList<NotificationCompat.Action>();
        // Casting epoch milliseconds to int keeps only the low 32 bits, so ids change between
        // pushes but may be negative.
        int idNotif = (int)new Date().getTime();
        NotificationUtils.getInstance().showNotification(context, idNotif, title, msg, R.drawable.ic_launcher,
                Constants.PARSE_DEFAULT_ACTIVITY, actions);
    }

    @Override
    protected void onPushOpen(Context context, Intent intent) {
        // Opening is routed to the dismiss handling instead of the superclass open behaviour.
        onPushDismiss(context, intent);
    }

}
