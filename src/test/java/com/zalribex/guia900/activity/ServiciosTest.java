/*
 * Robolectric tests that start the main activity and check the outside services it uses: in-app
 * purchase and restore, the ad banner, push registration and notifications, and the analytics log.
 * Each test drives the activity and lets the main looper or Pruebas.espera wait for asynchronous
 * work. It then asserts on views, dialog texts, captured logs or the state kept by the
 * ZalriBexApplication singleton. Purchases are fed in through IabHelper's static test-purchase
 * registry, so they are registered before the launch that is meant to see them.
 */
package com.zalribex.guia900.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;

import com.android.vending.billing.IabHelper;
import com.android.vending.billing.Purchase;
import com.appbrain.AppBrainBanner;
import com.google.android.gcm.GCMRegistrar;
import com.zalribex.guia900.GuiaTestRunner;
import com.zalribex.guia900.Pruebas;
import com.zalribex.guia900.R;
import com.zalribex.guia900.application.ZalriBexApplication;
import com.zalribex.guia900.fragment.ProVersionFragment;
import com.zalribex.zs.utils.ZSBannerView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

@RunWith(GuiaTestRunner.class)
public class ServiciosTest {

	/**
	 * Product id of the subscription, registered as a test purchase in the restore test.
	 */
	private static final String SUSCRIPCION = "com.zalribex.guia900.subscription";

	/**
	 * True when any message Robolectric captured for the tag is exactly equal to mensaje, so a
	 * message with extra text around it does not count.
	 */
	private static boolean tieneLog(String tag, String mensaje) {
		return ShadowLog.getLogsForTag(tag).stream().anyMatch(l -> l.msg.equals(mensaje));
	}

	@Test
	public void laVersionCompletaSinPagoNoCompraNiRestaura() throws Exception {
		MainActivity activity = Pruebas.arrancaSinAvisos();
		activity.findViewById(R.id.btnBuyApp).performClick();
		// Idling the main looper for one second also runs delayed tasks, so the fragment change
		// started by the click is finished before getCurrentFragment is read.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		assertTrue(activity.getCurrentFragment() instanceof ProVersionFragment);
		View pantalla = activity.getCurrentFragment().getView();
		assertTrue(Pruebas.textos(pantalla).containsAll(List.of("Avisos ilimitados al marcar números de tarificación especial",
				"Sin publicidad", "Actualizaciones automáticas de la guía")));

		// No test purchase is registered here, so buying has to end in the failure dialog, and the
		// later restore finds nothing to restore.
		pantalla.findViewById(R.id.btnComprar).performClick();
		Pruebas.espera(() -> Pruebas.textosDialogo().contains("No se ha podido completar la compra."));
		Pruebas.pulsaEnDialogo(R.id.btnClose);
		pantalla.findViewById(R.id.btnRestaurarCompra).performClick();
		Pruebas.espera(() -> Pruebas.textosDialogo().contains("No hay ninguna compra que restaurar."));
		// Neither the failed purchase nor the empty restore may mark the app as bought.
		assertFalse(ZalriBexApplication.getInstance().getCompradaApp());
	}

	@Test
	public void unaCompraDeLaPruebaSeRestauraAlArrancarYQuitaCompraYAnuncios() throws Exception {
		// Registered before the launch, so the restore run at start-up finds it without any button
		// being pressed.
		IabHelper.registerTestPurchase(new Purchase(SUSCRIPCION, 0));
		MainActivity activity = Pruebas.arrancaSinAvisos();
		Pruebas.espera(() -> ZalriBexApplication.getInstance().getCompradaApp());

		// Once bought, both the buy button and its separator are hidden.
		assertEquals(View.GONE, activity.findViewById(R.id.btnBuyApp).getVisibility());
		assertEquals(View.GONE, activity.findViewById(R.id.btnBuyAppSeparator).getVisibility());
		// El anuncio pedido al arrancar puede llegar antes o despues de la compra; desde el siguiente onStart no hay anuncios
		ViewGroup banner = (ViewGroup) activity.findViewById(R.id.banner);
		Pruebas.espera(() -> banner.getChildCount() > 0);
		assertFalse(ZalriBexApplication.getInstance().getMostrarPublicidad());
		Pruebas.controlador.stop().start();
		assertEquals(View.GONE, banner.getVisibility());
		assertEquals(-1, ZalriBexApplication.getInstance().getNumeroLlamadasEnviadasDetectadas());

		// El servidor ya la tiene registrada: el siguiente arranque la recibe de la configuracion
		activity.finish();
		// With the test purchases and the stored flag both cleared, getCompradaApp can only become
		// true again on this launch through the configuration the server returns.
		IabHelper.clearTestPurchases();
		ZalriBexApplication.getInstance().setCompradaApp(false);
		activity = Pruebas.arrancaSinAvisos();
		Pruebas.espera(() -> ZalriBexApplication.getInstance().getCompradaApp());

		// Comprar lo ya comprado restaura, y restaurar la app completa lo avisa
		IabHelper.registerTestPurchase(new Purchase(SUSCRIPCION, 0));
		// Both products are owned at this point, so comprarApp takes the restore path and shows
		// the restored message instead of starting a new purchase.
		IabHelper.registerTestPurchase(new Purchase("purchasefullapp", 0));
		activity.comprarApp();
		Pruebas.espera(() -> Pruebas.textosDialogo().contains("Tu compra se ha restaurado."));
	}

	@Test
	public void unaCompraAnuladaVuelveALaVersionGratuitaConLasCuentasDelServidor() throws Exception {
		// Three detected calls are put on the server before launch: two carry an alternative phone
		// id and one carries a blocked phone id.
		Pruebas.enviaAlServidor("llamadadetectada", "llamadaDetectada", "IdTelefonoAlternativo=1&Duracion=30&TelefonoSeleccionado=912000111&LlamadoAlternativo=false");
		Pruebas.enviaAlServidor("llamadadetectada", "llamadaDetectada", "IdTelefonoAlternativo=2&Duracion=30&TelefonoSeleccionado=913000222&LlamadoAlternativo=true");
		Pruebas.enviaAlServidor("llamadadetectada", "llamadaDetectada", "IdTelefonoBloqueado=1&TelefonoSeleccionado=911222333");
		// The test expects a purchase in state 2 to be handled as annulled, returning the app to
		// the free version.
		IabHelper.registerTestPurchase(new Purchase("purchasefullapp", 2));
		MainActivity activity = Pruebas.arrancaSinAvisos();
		// Reset to 0 so that the value 2 waited for below can only come from the counts the server
		// returns.
		ZalriBexApplication.getInstance().setNumeroLlamadasEnviadasDetectadas(0);

		activity.restaurarCompras(true);
		// Of the three calls sent above, the two with an alternative phone id are counted as sent
		// calls and the one with a blocked phone id as an incoming call, which gives 2 and 1.
		Pruebas.espera(() -> ZalriBexApplication.getInstance().getNumeroLlamadasEnviadasDetectadas() == 2);
		assertEquals(1, ZalriBexApplication.getInstance().getNumeroLlamadasEntrantesDetectadas());
		assertTrue(Pruebas.textosDialogo().contains("No se ha podido completar la compra."));
		// The buy button is shown again once the purchase is dropped.
		assertEquals(View.VISIBLE, activity.findViewById(R.id.btnBuyApp).getVisibility());
		assertFalse(ZalriBexApplication.getInstance().getCompradaApp());
	}

	@Test
	public void losAnunciosMuestranElBannerPropioOElDeAppBrainOSeOcultan() throws Exception {
		MainActivity activity = Pruebas.arrancaSinAvisos();
		ViewGroup banner = (ViewGroup) activity.findViewById(R.id.banner);
		Pruebas.espera(() -> banner.getChildCount() > 0);
		// The first ad comes from the app's own ZSBannerView.
		assertTrue(banner.getChildAt(0) instanceof ZSBannerView);
		assertEquals(View.VISIBLE, banner.getVisibility());
		assertTrue(tieneLog("InMobi", "initialize YOUR_INMOBI_PROPERTY_ID"));

		// Salir y volver dos veces antes de que lleguen los anuncios: solo el del ultimo arranque se pone
		List<Runnable> cargas = new ArrayList<Runnable>();
		// While this executor is in place, AsyncTask work is stored in cargas instead of run, so
		// both restarts below request their ads before any of them has arrived.
		ShadowPausedAsyncTask.overrideExecutor(cargas::add);
		Pruebas.controlador.stop().start();
		Pruebas.controlador.stop().start();
		// Passing null puts back the normal executor for the rest of the test.
		ShadowPausedAsyncTask.overrideExecutor(null);
		// The stored loads run only after both restarts, and idling delivers their results; a
		// single child afterwards shows that loads from earlier starts are not added to the
		// banner.
		for (Runnable carga : cargas) carga.run();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(1, banner.getChildCount());

		// Sin anuncio propio, el de AppBrain
		Field servidorAnuncios = ZSBannerView.class.getDeclaredField("IADS_BASE_URL");
		servidorAnuncios.setAccessible(true);
		servidorAnuncios.set(null, "http://ads.example/sin-anuncio.php");
		Pruebas.controlador.stop().start();
		Pruebas.espera(() -> banner.getChildCount() > 0);
		// Put back right after the wait; otherwise later starts would keep getting no own ad.
		servidorAnuncios.set(null, "http://ads.example/request.php");
		// With no own ad available, the banner falls back to the AppBrain one.
		assertTrue(banner.getChildAt(0) instanceof AppBrainBanner);

		// With ads turned off, the next onStart hides the banner.
		ZalriBexApplication.getInstance().setMostrarPublicidad(false);
		Pruebas.controlador.stop().start();
		assertEquals(View.GONE, banner.getVisibility());
	}

	@Test
	public void elRegistroPushEntregaElTokenYElSiguienteArranqueLoReutiliza() throws Exception {
		MainActivity activity = Pruebas.arrancaSinAvisos();
		// Registration finishes asynchronously, so the test waits until the application holds a
		// token.
		Pruebas.espera(() -> ZalriBexApplication.getInstance().getNotificationToken() != null);
		String token = GCMRegistrar.getRegistrationId(activity);
		assertFalse(token.isEmpty());
		assertEquals(token, ZalriBexApplication.getInstance().getNotificationToken());

		activity.finish();
		Pruebas.arrancaSinAvisos();
		// activity still refers to the finished instance, but the registration id is read from
		// stored data, so an unchanged token shows the second launch reused it rather than
		// registering again.
		assertEquals(token, GCMRegistrar.getRegistrationId(activity));
		assertEquals(token, ZalriBexApplication.getInstance().getNotificationToken());
	}

	@Test
	public void unPushDeParseNotificaYAbreLaActivityPrincipal() throws Exception {
		Context app = Pruebas.arranca().getApplicationContext();
		NotificationManager notificaciones = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
		// One payload is JSON with an alert text and the other is not JSON at all; each broadcast
		// is delivered by idling the looper before the next is sent.
		for (String datos : new String[] {"{\"alert\":\"Nuevos números alternativos\"}", "no es json"}) {
			// Setting the package keeps the broadcast to the app's own receivers.
			app.sendBroadcast(new Intent("com.parse.push.intent.RECEIVE").setPackage(app.getPackageName()).putExtra("com.parse.Data", datos));
			shadowOf(Looper.getMainLooper()).idle();
		}

		List<Notification> avisos = shadowOf(notificaciones).getAllNotifications();
		// Both payloads must produce a notification: the JSON one shows its alert and the
		// malformed one shows the fallback text "guia902"; containsAll makes the check independent
		// of their order.
		assertEquals(2, avisos.size());
		List<String> textos = List.of(avisos.get(0).extras.getString(Notification.EXTRA_TEXT), avisos.get(1).extras.getString(Notification.EXTRA_TEXT));
		assertTrue(textos.containsAll(List.of("Nuevos números alternativos", "guia902")));
		// Tapping the notification must open MainActivity.
		Intent abre = shadowOf(avisos.get(0).contentIntent).getSavedIntent();
		assertEquals(MainActivity.class.getName(), abre.getComponent().getClassName());
	}

	@Test
	public void laAnaliticaRecibeElInicioYElFinDeCadaActivity() throws Exception {
		Pruebas.arrancaSinAvisos();
		// Starting the activity logs the analytics start, and stopping it through the controller
		// logs the stop.
		assertTrue(tieneLog("EasyTracker", "activityStart MainActivity"));
		Pruebas.controlador.stop();
		assertTrue(tieneLog("EasyTracker", "activityStop MainActivity"));
	}
}
