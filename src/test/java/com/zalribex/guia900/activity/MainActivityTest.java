/*
 * Robolectric tests of the main activity, started from the launcher against the test server. They
 * cover the first screen with its savings row, the welcome dialog whose two buttons both lead to a
 * sync, and the rating or purchase prompt chosen by the open count. They also check whether a
 * later start syncs, back-key handling with the side menu, and background/foreground detection.
 * Preferences written before arranca stand for earlier launches: a local update time of 1 makes
 * the server data newer, while 1 << 40 leaves nothing newer.
 */
package com.zalribex.guia900.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.ViewGroup;
import android.widget.ListView;

import com.zalribex.guia900.GuiaTestRunner;
import com.zalribex.guia900.Pruebas;
import com.zalribex.guia900.R;
import com.zalribex.guia900.application.ZalriBexApplication;
import com.zalribex.guia900.dto.TelefonoAlternativo;
import com.zalribex.guia900.fragment.LettersListFragment;
import com.zalribex.guia900.fragment.PhonesListFragment;
import com.zalribex.guia900.fragment.ProVersionFragment;
import com.zalribex.guia900.partials.RowLetter;
import com.zalribex.guia900.partials.RowSavingInfo;
import com.zalribex.guia900.utils.Constants;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.List;

@RunWith(GuiaTestRunner.class)
public class MainActivityTest {

	/**
	 * The list is the first child of the current fragment's R.id.rows container, so it only works
	 * while a fragment with that view is shown.
	 */
	private static ListView lista(MainActivity activity) {
		return (ListView) ((ViewGroup) activity.getCurrentFragment().getView().findViewById(R.id.rows)).getChildAt(0);
	}

	/**
	 * The sync counts as done once the local table has phones under letter A; before any sync it
	 * is empty.
	 */
	private static boolean sincronizado() {
		return !TelefonoAlternativo.getPhonesBeginWithLetter("A").isEmpty();
	}

	@Test
	public void arrancaEnElListadoDeLetrasConElAhorroDelServidor() throws Exception {
		// Una llamada de 90 s a una alternativa: dos minutos a 0,12 euros
		Pruebas.enviaAlServidor("llamadadetectada", "llamadaDetectada", "IdTelefonoAlternativo=1&Duracion=90&TelefonoSeleccionado=912000111&LlamadoAlternativo=true");
		// No preferences are written first, so this is a first launch as a new device.
		MainActivity activity = Pruebas.arranca();
		// The savings arrive asynchronously with the server configuration, so the rows are read
		// only after they are set.
		Pruebas.espera(() -> ZalriBexApplication.getInstance().getTotalTuAhorro() > 0);

		assertTrue(activity.getCurrentFragment() instanceof LettersListFragment);
		ListView lista = lista(activity);
		// One extra row comes before the letters: savings at position 0, then "A" at position 1.
		assertEquals(Constants.letters.length + 1, lista.getAdapter().getCount());
		List<String> ahorro = Pruebas.textos(lista.getChildAt(0));
		assertTrue(lista.getChildAt(0) instanceof RowSavingInfo);
		// The formatted amount may use a non-breaking space before the euro sign; it is normalised
		// before comparing.
		assertEquals("0,24 €", ahorro.get(1).replace('\u00a0', ' '));
		RowLetter fila = (RowLetter) lista.getChildAt(1);
		assertEquals("A", fila.getText());
		// A colour filter on the button background shows that the letter button has been tinted.
		assertNotNull(fila.findViewById(R.id.btnLetter).getBackground().getColorFilter());
	}

	@Test
	public void laBienvenidaSincronizaAlDejarloParaMasTarde() throws Exception {
		Pruebas.arranca();
		// A first launch shows the welcome dialog with a later option. Closing it still starts the
		// sync, which ends with a toast.
		assertTrue(Pruebas.textosDialogo().contains("Más tarde"));

		Pruebas.pulsaEnDialogo(R.id.btnClose);
		Pruebas.espera(MainActivityTest::sincronizado);
		Pruebas.espera(() -> ShadowToast.getTextOfLatestToast() != null);
		assertTrue(ShadowToast.getTextOfLatestToast().startsWith("Sincronización terminada"));
	}

	@Test
	public void laBienvenidaAbreLaVersionCompletaYSincroniza() throws Exception {
		MainActivity activity = Pruebas.arranca();

		// The action button of the welcome dialog opens the full-version screen, and the sync runs
		// anyway.
		Pruebas.pulsaEnDialogo(R.id.btnAction);
		assertTrue(activity.getCurrentFragment() instanceof ProVersionFragment);
		Pruebas.espera(MainActivityTest::sincronizado);
	}

	@Test
	public void laUndecimaVezPideValorarYLaSextaComprar() throws Exception {
		// With a stored count of 11 and nothing to sync, the rating prompt appears. Accepting it
		// starts a VIEW intent, marks the app as rated and leaves the count at 12, one more than
		// stored.
		Pruebas.preferencias(false, 11, 1L << 40);
		MainActivity activity = Pruebas.arranca();
		Pruebas.espera(() -> Pruebas.textosDialogo().contains("Ahora"));
		Pruebas.pulsaEnDialogo(R.id.btnAction);
		Intent tienda = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, tienda.getAction());
		assertTrue(ZalriBexApplication.getInstance().getValoradaApp());
		assertEquals(12, ZalriBexApplication.getInstance().getNumeroVecesAppAbierta());

		activity.finish();
		// With a count of 6, the purchase prompt appears instead, and its action opens the
		// full-version screen.
		Pruebas.preferencias(false, 6, 1L << 40);
		activity = Pruebas.arranca();
		Pruebas.espera(() -> Pruebas.textosDialogo().contains("Comprar ahora"));
		Pruebas.pulsaEnDialogo(R.id.btnAction);
		assertTrue(activity.getCurrentFragment() instanceof ProVersionFragment);
	}

	@Test
	public void otroArranqueSincronizaSoloSiElServidorTieneDatosNuevos() throws Exception {
		// The local time of 1 << 40 leaves nothing newer on the server, so the phone table stays
		// empty.
		Pruebas.arrancaSinAvisos();
		assertFalse(sincronizado());

		// Within one test the uuid stays the same. With the local time set to 1 the server data is
		// newer, so the next launch syncs by itself.
		Pruebas.preferencias(false, 2, 1L);
		Pruebas.arranca();
		Pruebas.espera(MainActivityTest::sincronizado);
	}

	@Test
	public void atrasCierraElMenuYLuegoVuelveDeLaLista() throws Exception {
		Pruebas.preferencias(false, 2, 1L << 40);
		MainActivity activity = Pruebas.arranca();
		// Waits until any startup dialog has closed, so the clicks reach the activity.
		Pruebas.espera(() -> Pruebas.dialogo() == null);

		activity.findViewById(R.id.btnB).performClick();
		// idleFor moves the looper clock on 2 s so that fragment transitions and drawer animations
		// can finish.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
		assertTrue(activity.getCurrentFragment() instanceof PhonesListFragment);
		activity.findViewById(R.id.btnNavBarLeft).performClick();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
		assertTrue(activity.getMenuDrawer().isMenuVisible());

		// The first back press only closes the open drawer; the phone list stays.
		activity.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
		assertFalse(activity.getMenuDrawer().isMenuVisible());
		assertTrue(activity.getCurrentFragment() instanceof PhonesListFragment);

		// With the drawer closed, the second back press returns to the letter list.
		activity.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(activity.getCurrentFragment() instanceof LettersListFragment);
	}

	@Test
	public void detectaCuandoLaAppPasaASegundoPlanoYCuandoVuelve() throws Exception {
		Pruebas.preferencias(false, 2, 1L << 40);
		MainActivity activity = Pruebas.arranca();
		// The activity manager reports the launcher as the top task, so losing focus looks like
		// the app going to the background.
		ActivityManager.RunningTaskInfo tarea = new ActivityManager.RunningTaskInfo();
		tarea.topActivity = new ComponentName("com.android.launcher", "Inicio");
		ActivityManager gestor = (ActivityManager) activity.getSystemService(Context.ACTIVITY_SERVICE);
		shadowOf(gestor).setTasks(List.of(tarea));

		Pruebas.controlador.pause().windowFocusChanged(false);
		assertTrue(ShadowLog.getLogsForTag("guia_902").stream().anyMatch(l -> l.msg.equals("onAppGoBackground")));
		// Pointing the top task back at the main activity makes the resume look like a return to
		// the foreground.
		tarea.topActivity = new ComponentName(activity, MainActivity.class);
		Pruebas.controlador.resume().windowFocusChanged(true);
		assertTrue(ShadowLog.getLogsForTag("guia_902").stream().anyMatch(l -> l.msg.equals("onAppGoForeground")));
	}
}
