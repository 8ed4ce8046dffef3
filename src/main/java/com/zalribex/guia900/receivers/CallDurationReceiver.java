/*
 * Reports the duration of a call to a remote endpoint when the phone goes back to idle, but only
 * after contabilizaLlamada() has armed the static flag. On that idle broadcast the flag is cleared
 * and a one-shot observer is registered on the call log. The observer reads the newest log entry
 * and, if the application still holds a selected alternative phone, sends its id, the duration,
 * the selected number and whether the alternative was called. It then clears that selection and
 * unregisters itself.
 */
package com.zalribex.guia900.receivers;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.database.ContentObserver;
import android.database.Cursor;
import android.os.Bundle;
import android.os.Handler;
import android.provider.CallLog;
import android.telephony.TelephonyManager;
import android.util.Log;

import com.zalribex.guia900.application.ZalriBexApplication;
import com.zalribex.guia900.dto.Result;

import java.util.HashMap;
import java.util.Map;

public class CallDurationReceiver extends BroadcastReceiver {
	/**
	 * Static, so the armed state is shared across the receiver instances created for each
	 * broadcast.
	 */
	private static boolean contabilizaLlamada = false;

	@Override
	public void onReceive(final Context context, Intent intent) {
		try {
			final String action = intent.getAction();
			final Bundle bundle = intent.getExtras();

			if (action.equalsIgnoreCase("android.intent.action.PHONE_STATE")
					&& TelephonyManager.EXTRA_STATE_IDLE
							.equals(bundle.getString(TelephonyManager.EXTRA_STATE))
					&& contabilizaLlamada) {
				// Cleared before registering, so a later idle broadcast registers no second
				// observer unless the flag is armed again.
				contabilizaLlamada = false;
				ContentObserver myObserver = new ContentObserver(new Handler()) {
					@Override
					public boolean deliverSelfNotifications() {
						return true;
					}
	
					@Override
					public void onChange(boolean selfChange) {
						super.onChange(selfChange);
	
						String[] strFields = {
							CallLog.Calls.NUMBER, 
							CallLog.Calls.TYPE,
							CallLog.Calls.CACHED_NAME,
							CallLog.Calls.CACHED_NUMBER_TYPE, 
							CallLog.Calls.DURATION };
	
						// Newest first, so moveToFirst lands on the most recent call.
						String strOrder = CallLog.Calls.DATE + " DESC";
						Cursor mCallCursor = context.getContentResolver().query(
								CallLog.Calls.CONTENT_URI, strFields, null,
								null, strOrder);
	
						if (mCallCursor.moveToFirst()) {
							ZalriBexApplication zsa=ZalriBexApplication.getInstance();
							// Without a selection nothing is sent, but the cursor is still closed
							// and the observer still unregisters.
							if(zsa.getTelefonoAlternativoSeleccionado()!=null){
								int duracionLlamada = mCallCursor.getInt(mCallCursor
										.getColumnIndex(CallLog.Calls.DURATION));
								
								Result result=new Result();
								Map<String,Object> params=new HashMap<String, Object>();
								params.put("IdTelefonoAlternativo", zsa.getTelefonoAlternativoSeleccionado().getIdTelefonoAlternativo());
								params.put("Duracion", duracionLlamada);
								params.put("TelefonoSeleccionado", zsa.getNumeroTelefonoSeleccionado());
								params.put("LlamadoAlternativo", zsa.getLlamadoTelefonoAlternativo()?"true":"false");
								
								result.loadRemoteUrlGet("llamadadetectada", "llamadaDetectada", params, null);
								
								// The selection is cleared so the same call is not reported a
								// second time.
								zsa.setTelefonoAlternativoSeleccionado(null);
								zsa.setNumeroTelefonoSeleccionado(null);
							}
						}
						mCallCursor.close();
						// The observer removes itself after its first change, whatever that change
						// was.
						context.getContentResolver()
								.unregisterContentObserver(this);
					}
				};
	
				context.getContentResolver().registerContentObserver(
						CallLog.Calls.CONTENT_URI, true, myObserver);
			}
		}catch (Exception e) {
			// Any failure, such as a missing action or extras, is logged and ignored.
			Log.e("guia_902","Error general de duracion de llamada: "+e.getMessage());
		}
	}

	
	public static void noContabilizaLlamada(){
		contabilizaLlamada=false;
	}
	
	public static void contabilizaLlamada(){
		contabilizaLlamada=true;
	}
	
}
