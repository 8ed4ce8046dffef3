/*
 * Runs the app's phone-call receivers under Robolectric. Outgoing dials go through Pruebas.marca,
 * and a null result is how these tests tell that a dial was not intercepted. Incoming calls come
 * from the state broadcasts sent by estado. Each test begins with arrancaSincronizada and then
 * checks counters on the ZalriBexApplication singleton, toasts, log lines and started call
 * intents. Reports that reach the server are read through Pruebas.llamadasEnElServidor: as the
 * assertions use it, index 0 counts outgoing-duration reports and index 1 incoming-call reports.
 */
package com.zalribex.guia900.receivers;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ContentValues;
import android.content.Intent;
import android.os.Looper;
import android.provider.CallLog;
import android.telephony.TelephonyManager;

import com.zalribex.guia900.GuiaTestRunner;
import com.zalribex.guia900.Pruebas;
import com.zalribex.guia900.R;
import com.zalribex.guia900.RegistroLlamadas;
import com.zalribex.guia900.application.ZalriBexApplication;
import com.zalribex.guia900.dto.TelefonoAlternativo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowTelephonyManager;
import org.robolectric.shadows.ShadowToast;

import java.util.Date;

@RunWith(GuiaTestRunner.class)
public class ReceptoresTest {

	/**
	 * Set only by arrancaSincronizada, so every test must call that first.
	 */
	private Application app;

	private void arrancaSincronizada() throws Exception {
		Pruebas.arrancaSincronizada();
		app = RuntimeEnvironment.getApplication();
		// Clearing the launch activity means getNextStartedActivity later returns only what the
		// test itself triggered, such as the call intent.
		shadowOf(app).clearNextStartedActivities();
	}

	/**
	 * Sends the same broadcast the system sends on a call-state change; the number is null for
	 * IDLE, as the hang-up tests pass it.
	 */
	private void estado(String estado, String numero) {
		app.sendBroadcast(new Intent(TelephonyManager.ACTION_PHONE_STATE_CHANGED).putExtra(TelephonyManager.EXTRA_STATE, estado)
				.putExtra(TelephonyManager.EXTRA_INCOMING_NUMBER, numero));
		// Idling runs the registered receivers before returning; without it the assertions would
		// run before any receiver saw the broadcast.
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void marcarUn902ConAlternativaOfreceLasDosYLlamaALaElegida() throws Exception {
		arrancaSincronizada();
		// The extra shows the dialled text normalised: the "+34" prefix and the spaces are
		// dropped, and the outgoing counter goes from 0 to 1.
		Intent aviso = Pruebas.marca("+34 902 100 200");
		assertNotNull(aviso);
		assertEquals("902100200", aviso.getStringExtra("numero_telefono_original"));
		assertEquals(1, ZalriBexApplication.getInstance().getNumeroLlamadasEnviadasDetectadas());

		// Delivering the notice intent to the running activity shows the choice dialog whose text
		// is checked next.
		Pruebas.controlador.newIntent(aviso);
		shadowOf(Looper.getMainLooper()).idle();
		// "9 de 10" is the free allowance of 10 minus the one detection counted above.
		assertTrue(Pruebas.textosDialogo().toString(), Pruebas.textosDialogo().contains(
				"Versión gratuita: te quedan 9 de 10 avisos. Puedes llamar gratis al 912000111 en lugar del 902100200. ¿A qué número llamas?"));
		// btnAction picks the alternative; the assertions below show an ACTION_CALL to it and the
		// choice stored on the singleton.
		Pruebas.pulsaEnDialogo(R.id.btnAction);
		Intent llamada = shadowOf(app).getNextStartedActivity();
		assertEquals(Intent.ACTION_CALL, llamada.getAction());
		assertEquals("tel:912000111", llamada.getDataString());
		ZalriBexApplication zsa = ZalriBexApplication.getInstance();
		assertEquals("912000111", zsa.getNumeroTelefonoSeleccionado());
		assertTrue(zsa.getLlamadoTelefonoAlternativo());
		assertEquals("Aerolíneas Brisa", zsa.getTelefonoAlternativoSeleccionado().getEmpresa());

		// La llamada elegida, y repetir el mismo 902 justo despues, ya no se interceptan
		assertNull(Pruebas.marca("912000111"));
		// The 0034 form is taken as the same 902 number and intercepted, so the plain form right
		// after is the immediate repeat that is skipped.
		assertNotNull(Pruebas.marca("0034902100200"));
		assertNull(Pruebas.marca("902100200"));
	}

	@Test
	public void soloSeInterceptanPrefijosEspecialesONumerosCortosYHastaElLimite() throws Exception {
		arrancaSincronizada();
		// The telefono and alternativas lists are comma-delimited, with a comma at each end.
		TelefonoAlternativo corto = new TelefonoAlternativo();
		corto.idTelefonoAlternativo = 900L;
		corto.empresa = "Información Local";
		corto.telefono = ",11822,612345678,";
		corto.alternativas = ",915000000,";
		corto.fechaUltimaActualizacion = new Date();
		corto.eliminado = false;
		corto.insert(app);

		// A mobile number is not intercepted even though it appears in the stored list, while the
		// short number 11822 is. A 902 number alone is not enough either.
		assertNull(Pruebas.marca("612345678"));
		assertNotNull(Pruebas.marca("11822"));
		assertNull(Pruebas.marca("902555555"));

		// At 10 detections the free allowance shown in the dialog text is used up, so the dial is
		// ignored.
		ZalriBexApplication.getInstance().setNumeroLlamadasEnviadasDetectadas(10);
		assertNull(Pruebas.marca("902100200"));
		// -1 lets the dial through and is left unchanged, unlike a counted value.
		ZalriBexApplication.getInstance().setNumeroLlamadasEnviadasDetectadas(-1);
		assertNotNull(Pruebas.marca("902100200"));
		assertEquals(-1, ZalriBexApplication.getInstance().getNumeroLlamadasEnviadasDetectadas());
	}

	@Test
	public void unaLlamadaDeUnDenunciadoAvisaYSeCuentaHastaElLimite() throws Exception {
		arrancaSincronizada();
		estado(TelephonyManager.EXTRA_STATE_RINGING, "911222333");
		assertEquals("Guia902:Aún dispone de 9 avisos/s con la versión gratuita.La llamada entrante (911222333) es un telefono denuciado que pertenece a Encuestas Rápidas.",
				ShadowToast.getTextOfLatestToast());
		// The server report is asynchronous, so espera polls until it arrives.
		Pruebas.espera(() -> Pruebas.llamadasEnElServidor()[1] == 1);

		ShadowToast.reset();
		// Past the limit no toast is shown, but a listed caller still raises the counter from 10
		// to 11. An unlisted number leaves it unchanged.
		ZalriBexApplication.getInstance().setNumeroLlamadasEntrantesDetectadas(10);
		estado(TelephonyManager.EXTRA_STATE_RINGING, "911222333");
		assertNull(ShadowToast.getTextOfLatestToast());
		assertEquals(11, ZalriBexApplication.getInstance().getNumeroLlamadasEntrantesDetectadas());
		estado(TelephonyManager.EXTRA_STATE_RINGING, "600000000");
		assertEquals(11, ZalriBexApplication.getInstance().getNumeroLlamadasEntrantesDetectadas());
	}

	@Test
	public void conElBloqueoActivoSeIntentaColgarYElFalloQuedaEnElRegistro() throws Exception {
		arrancaSincronizada();
		// Without a shadow that can end the call, the hang-up attempt fails. That failure is
		// logged under guia_902 and no toast follows.
		ZalriBexApplication.getInstance().setBloquearLlamadas(true);
		ShadowToast.reset();
		estado(TelephonyManager.EXTRA_STATE_RINGING, "960111222");
		assertTrue(ShadowLog.getLogsForTag("guia_902").stream().anyMatch(l -> l.msg.startsWith("No se ha podido bloquear la llamada")));
		assertNull(ShadowToast.getTextOfLatestToast());
	}

	/** Un telefono cuyo servicio deja colgar la llamada entrante, como los que la app bloquea. */
	@Implements(TelephonyManager.class)
	public static class TelefonoQueCuelga extends ShadowTelephonyManager {
		/**
		 * Static, so it keeps its value between tests; the test that uses it resets it to false
		 * before ringing.
		 */
		static boolean colgada;

		@Implementation
		protected static com.android.internal.telephony.ITelephony getITelephony() {
			return new com.android.internal.telephony.ITelephony.Default() {
				public boolean endCall() {
					colgada = true;
					return true;
				}
			};
		}
	}

	@Test
	@Config(shadows = TelefonoQueCuelga.class)
	public void conElBloqueoActivoSeCuelgaAvisaYSeEnviaLaEstadistica() throws Exception {
		arrancaSincronizada();
		ZalriBexApplication.getInstance().setBloquearLlamadas(true);
		TelefonoQueCuelga.colgada = false;
		estado(TelephonyManager.EXTRA_STATE_RINGING, "911222333");
		assertTrue(TelefonoQueCuelga.colgada);
		assertTrue(ShadowToast.getTextOfLatestToast().contains("La llamada entrante (911222333)"));
		Pruebas.espera(() -> Pruebas.llamadasEnElServidor()[1] == 1);
	}

	@Test
	public void alColgarUnaLlamadaArmadaSeEnviaSuDuracionUnaSolaVez() throws Exception {
		arrancaSincronizada();
		// Registers RegistroLlamadas under the call-log authority, so the inserts below go through
		// it.
		Robolectric.setupContentProvider(RegistroLlamadas.class, CallLog.AUTHORITY);
		// Dialling and choosing the alternative arms the hang-up: the next IDLE followed by a
		// call-log row is what gets reported.
		Pruebas.controlador.newIntent(Pruebas.marca("902100200"));
		shadowOf(Looper.getMainLooper()).idle();
		Pruebas.pulsaEnDialogo(R.id.btnAction);

		// IDLE comes before the call-log row; the 125-second outgoing call to the alternative then
		// raises index 0 to 1. After that, the stored selection is cleared.
		estado(TelephonyManager.EXTRA_STATE_IDLE, null);
		ContentValues llamada = new ContentValues();
		llamada.put(CallLog.Calls.NUMBER, "912000111");
		llamada.put(CallLog.Calls.TYPE, CallLog.Calls.OUTGOING_TYPE);
		llamada.put(CallLog.Calls.DURATION, 125);
		llamada.put(CallLog.Calls.DATE, System.currentTimeMillis());
		app.getContentResolver().insert(CallLog.Calls.CONTENT_URI, llamada);
		Pruebas.espera(() -> Pruebas.llamadasEnElServidor()[0] == 1);
		assertNull(ZalriBexApplication.getInstance().getTelefonoAlternativoSeleccionado());

		// Sin armar, colgar no envia nada
		estado(TelephonyManager.EXTRA_STATE_IDLE, null);
		// With the selection cleared, the same row and IDLE send nothing, so the counts stay at
		// one outgoing and zero incoming.
		app.getContentResolver().insert(CallLog.Calls.CONTENT_URI, llamada);
		shadowOf(Looper.getMainLooper()).idle();
		assertArrayEquals(new long[] {1, 0}, Pruebas.llamadasEnElServidor());
	}
}
