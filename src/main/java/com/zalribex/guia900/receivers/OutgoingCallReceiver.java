package com.zalribex.guia900.receivers;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import com.zalribex.guia900.activity.MainActivity;
import com.zalribex.guia900.application.ZalriBexApplication;
import com.zalribex.guia900.dto.TelefonoAlternativo;
import com.zalribex.guia900.utils.Constants;

public class OutgoingCallReceiver extends BroadcastReceiver {
	/**
	 * Static, so the last intercepted number survives between broadcasts and an immediate redial
	 * of it goes through without the dialog.
	 */
	private static String ultimoNumeroMarcado="";
	private static boolean showMensaje=true;
	
	@Override
	public void onReceive(Context context, Intent intent) {
		try{
			// After noMuestraMensajeLlamada() exactly one outgoing call passes untouched, then the
			// flag resets.
			if(!showMensaje){
				showMensaje=true;
			}else{
				
			/*
			 * Hay que abortar esta retransmision de intent y lanzarla cuando se
			 * pulse sobre el alert dialog en caso de encontrarlo. Cuando se
			 * aborta la llamada la variable de este broadcast receiver es
			 * estatica.
			 */
			if (intent != null && context != null) {
				int numeroLlamadasEnviadasDetectadas = ZalriBexApplication
						.getInstance().getNumeroLlamadasEnviadasDetectadas();
				// Interception stops after 10 detections. A value of -1 is always below the limit
				// and is never incremented.
				if (numeroLlamadasEnviadasDetectadas < 10) {

					// Cogemos el numero marcado
					String phonenumber = intent
							.getStringExtra(Intent.EXTRA_PHONE_NUMBER);
					
					if (phonenumber != null && !phonenumber.equals("")) {

						// Spaces are removed, then a leading 0034 and any +34 are stripped, e.g.
						// "+34 902 123 456" becomes "902123456".
						String temporal = phonenumber.replaceAll(" ", "");
						temporal = temporal.replaceAll("^0034", "");
						temporal = temporal.replaceAll("\\+34", "");
						
						Boolean empiezaPorPrefijo=false;
						for(String prefijo:Constants.PREFIJOS_LLAMADAS){
							empiezaPorPrefijo=empiezaPorPrefijo|temporal.startsWith(prefijo);
							if(empiezaPorPrefijo){
								break;
							}
						}
						// Solo se muestra el AlertDialog si existe en la lista del
						// servidor
						if ((!ultimoNumeroMarcado.equals(temporal)) && 
								(empiezaPorPrefijo||temporal.length()<8)) {
							
							// Obtenemos el modelo por el String devuelto
							TelefonoAlternativo numero = TelefonoAlternativo
									.searchTelefono(temporal);
							if (numero != null) {

								// Abortamos la llamada
								setResultData(null);
								abortBroadcast();
								ultimoNumeroMarcado = temporal;

								if (numeroLlamadasEnviadasDetectadas != -1) {
									ZalriBexApplication
											.getInstance()
											.setNumeroLlamadasEnviadasDetectadas(
													numeroLlamadasEnviadasDetectadas + 1);
									Log.d("guia_902","Numero de llamadas enviadas detectadas: "+ numeroLlamadasEnviadasDetectadas);
								}

								// Con el activity creamos el Dialog
								Intent activityIntent = new Intent();
								activityIntent.setClass(context,
										MainActivity.class);
								activityIntent
										.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP
												| Intent.FLAG_ACTIVITY_SINGLE_TOP
												| Intent.FLAG_ACTIVITY_NEW_TASK);

								Bundle bundle = new Bundle();
								bundle.putString("id_telefono_econtrado",numero.getIdTelefonoAlternativo()
										.toString());
								bundle.putString("numero_telefono_original",temporal);
								activityIntent.putExtras(bundle);

								// Se muestra el dialogpara informar al usuario
								context.startActivity(activityIntent);
							}
						} else {
							// A repeated or non-matching number resets the memory, so after
							// passing once the number is intercepted again on the next attempt.
							ultimoNumeroMarcado = "";
						}
					}
				}
			}
			}
		}catch (Exception e) {
			Log.e("guia_902","Error general de llamadas salientes: "+e.getMessage());
		}
	}
	
	public static void noMuestraMensajeLlamada(){
		showMensaje=false;
	}
	
	public static void muestraMensajeLlamada(){
		showMensaje=true;
	}
}
