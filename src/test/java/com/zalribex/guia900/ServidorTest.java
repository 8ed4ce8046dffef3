/*
 * Seeds the test server with direct requests, starts the app against it and checks what the app
 * stores: preferences from the server configuration and the local phone table after a sync. Each
 * test is a new device, because the runner clears the uuid after it.
 */
package com.zalribex.guia900;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.SharedPreferences;

import com.zalribex.guia900.activity.MainActivity;
import com.zalribex.guia900.application.ZalriBexApplication;
import com.zalribex.guia900.dto.TelefonoAlternativo;
import com.zalribex.guia900.dto.TelefonoBloqueado;

import org.junit.Test;
import org.junit.runner.RunWith;

import java.util.Date;

/** Lo que la app recibe del servidor de prueba y guarda. */
@RunWith(GuiaTestRunner.class)
public class ServidorTest {

	@Test
	public void laConfiguracionDelServidorQuedaEnLasPreferencias() throws Exception {
		// Two outgoing detected calls: 90 s with the alternative used and 30 s without it. The
		// third report is one incoming call from a blocked number. All three go under this test's
		// uuid.
		Pruebas.enviaAlServidor("llamadadetectada", "llamadaDetectada", "IdTelefonoAlternativo=1&Duracion=90&TelefonoSeleccionado=912000111&LlamadoAlternativo=true");
		Pruebas.enviaAlServidor("llamadadetectada", "llamadaDetectada", "IdTelefonoAlternativo=1&Duracion=30&TelefonoSeleccionado=902100200&LlamadoAlternativo=false");
		Pruebas.enviaAlServidor("llamadadetectada", "llamadaDetectada", "IdTelefonoBloqueado=2&TelefonoSeleccionado=622333444");
		Pruebas.arrancaSinAvisos();

		SharedPreferences preferencias = ZalriBexApplication.getInstance().getPreferencias();
		// Only the 90 s call that used the alternative saves money. As in MainActivityTest, it
		// counts as two minutes at 0.12 each, which gives 0.24.
		assertEquals(0.24f, preferencias.getFloat("totalTuAhorro", 0), 0.001f);
		// The app-wide total can include other devices on the same server, so the test only
		// requires a lower bound.
		assertTrue(preferencias.getFloat("totalAhorroApp", 0) >= 0.24f);
		// The two outgoing reports and the one blocked incoming report are counted separately.
		assertEquals(2, preferencias.getInt("numero_llamadas_detectadas", 0));
		assertEquals(1, preferencias.getInt("numero_llamadas_entrantes_detectadas", 0));
		// The server timestamp is in seconds and must fall within the last hour.
		assertTrue(preferencias.getLong("ultimaActualizacionServer", 0) > new Date().getTime() / 1000 - 3600);
		assertTrue(preferencias.getBoolean("actualizacionesAutomaticas", false));
		assertTrue(preferencias.getBoolean("mostrarPublicidad", false));
		assertFalse(preferencias.getBoolean("compradaApp", true));
	}

	@Test
	public void laSincronizacionActualizaYPodaLosTelefonosGuardados() throws Exception {
		// A local update time of 1 << 40 seconds means the server has nothing newer, so startup
		// does not sync on its own. The sync below is started explicitly.
		Pruebas.preferencias(false, 2, 1L << 40);
		MainActivity activity = Pruebas.arranca();
		// Id 1 is expected on the server and should be overwritten there. Id 9 is expected to be
		// missing from it and so pruned locally.
		for (long id : new long[] {1, 9}) {
			TelefonoAlternativo viejo = new TelefonoAlternativo();
			viejo.idTelefonoAlternativo = id;
			viejo.empresa = "Copia antigua";
			viejo.telefono = ",902000000,";
			viejo.fechaUltimaActualizacion = new Date(0);
			viejo.eliminado = false;
			viejo.insert(activity);
		}
		// A local time of 0 makes the sync ask for everything.
		ZalriBexApplication.getInstance().setUltimaActualizacionLocal(0);

		final boolean[] terminada = {false};
		// The callback flips the flag when the sync ends; espera runs the main looper until then.
		activity.iniciarSincronizacion(() -> terminada[0] = true);
		Pruebas.espera(() -> terminada[0]);

		assertEquals("Aerolíneas Brisa", new TelefonoAlternativo(activity, 1L).getEmpresa());
		assertFalse(new TelefonoAlternativo(activity, 9L).estaCargado());
		assertTrue(new TelefonoAlternativo().select(activity, null, null, null, null, null, null).size() >= 8);
		assertTrue(TelefonoBloqueado.getReportedPhones().size() >= 3);
		// The local update time is in seconds and must have moved to within the last minute.
		assertTrue(ZalriBexApplication.getInstance().getUltimaActualizacionLocal() > new Date().getTime() / 1000 - 60);
	}
}
