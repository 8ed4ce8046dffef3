/*
 * Plays one scenario across connectivity changes. With no active network, a launch with outdated
 * local data opens the no-connection screen. Retrying while offline shows a toast and opens
 * nothing. Once the network is back, retrying starts the main activity, which loads the
 * configuration and syncs. Offline again, dialling a 902 number still opens the main activity with
 * its local alternative and the warning counter.
 */
package com.zalribex.guia900.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.zalribex.guia900.GuiaTestRunner;
import com.zalribex.guia900.Pruebas;
import com.zalribex.guia900.R;
import com.zalribex.guia900.application.ZalriBexApplication;
import com.zalribex.guia900.dto.TelefonoAlternativo;
import com.zalribex.guia900.fragment.LettersListFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

@RunWith(GuiaTestRunner.class)
public class NoConnectionActivityTest {

	@Test
	public void sinConexionElArranqueLoAvisaReintentarVuelveALaGuiaYElAvisoDeLlamadaSigue() throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		ConnectivityManager red = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
		// The real network info is kept so that it can be restored later.
		NetworkInfo conectada = red.getActiveNetworkInfo();
		shadowOf(red).setActiveNetworkInfo(null);
		// A later launch with outdated local data, as in arrancaSincronizada.
		Pruebas.preferencias(false, 2, 1L);
		Pruebas.arranca();
		Intent abierta = shadowOf(app).getNextStartedActivity();
		assertEquals(NoConnectionActivity.class.getName(), abierta.getComponent().getClassName());
		// Started activities are only recorded, so the screen is built from the recorded intent.
		NoConnectionActivity activity = Robolectric.buildActivity(NoConnectionActivity.class, abierta).setup().get();

		activity.findViewById(R.id.btnReintentar).performClick();
		assertEquals("Sigue sin haber conexión a internet", ShadowToast.getTextOfLatestToast());
		// Retrying while still offline starts nothing.
		assertNull(shadowOf(app).getNextStartedActivity());

		// Con conexion, Android vuelve a crear la principal (FLAG_ACTIVITY_CLEAR_TOP), que carga la configuracion
		shadowOf(red).setActiveNetworkInfo(conectada);
		activity.findViewById(R.id.btnReintentar).performClick();
		// The restart intent is recorded as well; building MainActivity from it takes the place of
		// the system recreating it.
		MainActivity principal = Robolectric.buildActivity(MainActivity.class, shadowOf(app).getNextStartedActivity()).setup().get();
		Pruebas.espera(() -> ZalriBexApplication.getInstance().getUltimaActualizacionServer() > 0
				&& !TelefonoAlternativo.getPhonesBeginWithLetter("A").isEmpty() && Pruebas.dialogo() == null);
		assertTrue(principal.getCurrentFragment() instanceof LettersListFragment);

		// La guia es local: sin conexion, marcar un 902 abre la principal con su alternativa y sin el aviso de conexion
		principal.finish();
		shadowOf(red).setActiveNetworkInfo(null);
		// The dialling intent is handed to a new MainActivity, and no other activity, such as the
		// no-connection screen, is started.
		Robolectric.buildActivity(MainActivity.class, Pruebas.marca("902100200")).setup();
		assertNull(shadowOf(app).getNextStartedActivity());
		// The free version allows 10 warnings and this call used one, leaving 9. The alternative
		// number comes from the data synced above. Passing the texts as the message shows them if
		// the assertion fails.
		assertTrue(Pruebas.textosDialogo().toString(), Pruebas.textosDialogo().contains(
				"Versión gratuita: te quedan 9 de 10 avisos. Puedes llamar gratis al 912000111 en lugar del 902100200. ¿A qué número llamas?"));
	}
}
