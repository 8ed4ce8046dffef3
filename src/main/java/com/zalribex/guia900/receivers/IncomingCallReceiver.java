package com.zalribex.guia900.receivers;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.telephony.TelephonyManager;
import android.util.Log;
import android.widget.Toast;

import com.zalribex.guia900.application.ZalriBexApplication;
import com.zalribex.guia900.dto.Result;
import com.zalribex.guia900.dto.TelefonoBloqueado;

import java.lang.reflect.Method;
import java.util.HashMap;
import java.util.Map;

public class IncomingCallReceiver extends BroadcastReceiver {
	/**
	 * Turned off once the warning counter reaches 10 and never turned back on by this instance.
	 */
	private boolean showToast = true;

	@Override
	public void onReceive(Context context, Intent intent) {
		try {
			int numeroLlamadasEntrantesDetectadas = ZalriBexApplication.getInstance()
					.getNumeroLlamadasEntrantesDetectadas();

			Bundle bundle = intent.getExtras();
			if (bundle != null) {

				// Se muestra el mensaje toast o no
				if (numeroLlamadasEntrantesDetectadas != -1
						&& numeroLlamadasEntrantesDetectadas >= 10) {
					// A counter of -1 disables the limit, so the toast keeps showing.
					showToast = false;
				}

				// Obtencion del numero marcado
				String telefonoMarcado = intent.getStringExtra("incoming_number");
				// Se comprueba si dicho numero pertenece a las listas de
				// telefonos
				// de bloqueo de operadoras
				TelefonoBloqueado telefonoEncontrado = TelefonoBloqueado.searchPhoneByNumber(telefonoMarcado);
				String state = bundle.getString("state");
				// Acts only while ringing and only for numbers found in the blocked list. Any
				// other state is ignored.
				if (TelephonyManager.EXTRA_STATE_RINGING.equalsIgnoreCase(state)
						&& telefonoEncontrado != null) {
					TelephonyManager telephony = (TelephonyManager) context
							.getSystemService(Context.TELEPHONY_SERVICE);

					if (ZalriBexApplication.getInstance().getBloquearLlamadas()) {
						// Any failure in the reflective lookup or in endCall is logged and the
						// call rings on, with no toast and no statistic.
						try {
							// Se obtiene el servicio inaccesible
							// que cuelga la llamada entrante
							Class<?> c = Class.forName(telephony.getClass()
									.getName());
							// getITelephony is reached through the concrete TelephonyManager class
							// with setAccessible. The platform's service is not this app's
							// ITelephony, so endCall is called by its name.
							Method m = c.getDeclaredMethod("getITelephony");
							m.setAccessible(true);
							Object telephonyService = m.invoke(telephony);

							// Colgar llamada entrante
							Method endCall = telephonyService.getClass().getMethod("endCall");
							endCall.setAccessible(true);
							endCall.invoke(telephonyService);

							Toast.makeText(ZalriBexApplication.getContext(),
									getMensajeToast(telefonoMarcado,telefonoEncontrado),
									Toast.LENGTH_LONG).show();

							enviaEstadistica(telefonoEncontrado);
						} catch (Exception e) {
							Log.d("guia_902", "No se ha podido bloquear la llamada: "+ e.getMessage());
						}
					} else {
						// The statistic is sent and the counter raised before the toast, so the
						// toast shows what is left after this warning. For example, a counter of 3
						// becomes 4 and the toast says 6 remain.
						enviaEstadistica(telefonoEncontrado);
						// Se actualiza el numero de llamadas detectadas
						ZalriBexApplication.getInstance()
								.setNumeroLlamadasEntrantesDetectadas(numeroLlamadasEntrantesDetectadas + 1);
						if (showToast) {
							Toast.makeText(ZalriBexApplication.getContext(),
									getMensajeToast(telefonoMarcado,telefonoEncontrado),
									Toast.LENGTH_LONG).show();
						}
					}
				}
			}
		} catch (Exception e) {
			Log.e("guia_902","Error general de llamadas entrantes: "+e.getMessage());
		}
	}


	private String getMensajeToast(String numeroTelefonoMarcado,TelefonoBloqueado telefonoEncontrado) {
		String mensaje = "Guia902:";
		int avisosDetectados = ZalriBexApplication.getInstance()
				.getNumeroLlamadasEntrantesDetectadas();
		if (avisosDetectados != -1) {
			// For example, 4 warnings used leaves 6.
			int avisosRestantes = 10 - avisosDetectados;
			mensaje += "A\u00fan dispone de " + avisosRestantes
					+ " avisos/s con la versi\u00f3n gratuita.";
		}

		mensaje += "La llamada entrante (" + numeroTelefonoMarcado + ") "
				+ "es un telefono denuciado que pertenece a "
				+ telefonoEncontrado.getEmpresa() + ".";

		return mensaje;
	}


	/**
	 * Reports the blocked number to the same statistics endpoint that CallDurationReceiver uses
	 * for measured calls.
	 */
	private void enviaEstadistica(TelefonoBloqueado telefonoBoqueado){
		// Se lanza una llamada para registrar la denuncia en el web
		// service de estadisticas
		Result result=new Result();
		Map<String,Object> params=new HashMap<String, Object>();
		params.put("IdTelefonoBloqueado", telefonoBoqueado.getIdTelefonoBloqueado());
		params.put("TelefonoSeleccionado", telefonoBoqueado.getTelefono());
		
		result.loadRemoteUrlGet("llamadadetectada", "llamadaDetectada", params, null);
	}
}
