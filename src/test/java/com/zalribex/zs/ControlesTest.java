/*
 * Exercises widgets and utilities of the zs library under Robolectric. Each test builds a control
 * on the MainActivity that arranca starts and then checks its visible state. Listener callbacks
 * are appended to eventos in the order they fire, so a test can assert both which callbacks ran
 * and their sequence. Asynchronous work is awaited either by polling with Pruebas.espera or by
 * idling the main looper before asserting.
 */
package com.zalribex.zs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.DatePickerDialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.drawable.AnimationDrawable;
import android.hardware.Camera;
import android.location.Location;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.vending.billing.IabHelper;
import com.android.vending.billing.IabResult;
import com.android.vending.billing.Inventory;
import com.android.vending.billing.Purchase;
import com.zalribex.guia900.GuiaTestRunner;
import com.zalribex.guia900.Pruebas;
import com.zalribex.guia900.R;
import com.zalribex.guia900.activity.MainActivity;
import com.zalribex.guia900.dto.TelefonoAlternativo;
import com.zalribex.zs.activity.ZSParentActivity;
import com.zalribex.zs.components.ZSButton;
import com.zalribex.zs.components.ZSButtonDateTime;
import com.zalribex.zs.components.ZSEditText;
import com.zalribex.zs.components.ZSImageButton;
import com.zalribex.zs.components.ZSListView;
import com.zalribex.zs.components.ZSPagesAdapter;
import com.zalribex.zs.components.ZSPaginator;
import com.zalribex.zs.components.ZSResultButton;
import com.zalribex.zs.components.ZSScrollView;
import com.zalribex.zs.components.ZSViewPager;
import com.zalribex.zs.dialog.ZSDialog9Patch;
import com.zalribex.zs.fragment.ZSBillingFragment;
import com.zalribex.zs.utils.ZSCameraUtils;
import com.zalribex.zs.utils.ZSFileUtils;
import com.zalribex.zs.utils.ZSLocationUtils;
import com.zalribex.zs.utils.ZSNotificationUtils;
import com.zalribex.zs.utils.ZSUtils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/** Los controles y utilidades de la libreria zs que las pantallas de la app no usan. */
@RunWith(GuiaTestRunner.class)
public class ControlesTest {

	/**
	 * Recreated before every test by arranca.
	 */
	private MainActivity activity;
	/**
	 * JUnit builds a fresh instance for each test, so this list starts empty every time.
	 */
	private final List<String> eventos = new ArrayList<String>();

	@Before
	public void arranca() throws Exception {
		// Preferences are written before the activity starts, so its creation already sees them.
		Pruebas.preferencias(false, 2, 1L << 40);
		activity = Pruebas.arranca();
	}

	/**
	 * Views added here are attached to the activity's window, so they get laid out and can receive
	 * touches.
	 */
	private ViewGroup contenedor() {
		return (ViewGroup) activity.findViewById(R.id.fragmentContentWrapper);
	}

	/**
	 * Icons are compared by the resource id their drawable was created from, not by pixels.
	 */
	private static int imagen(ImageView vista) {
		return shadowOf(vista.getDrawable()).getCreatedFromResId();
	}

	/**
	 * The touch goes through dispatchTouchEvent, so touch listeners and onTouchEvent both run, as
	 * a real tap would.
	 */
	private static void toca(View vista, int accion, float x, float y) {
		vista.dispatchTouchEvent(MotionEvent.obtain(0, 0, accion, x, y, 0));
	}

	/**
	 * Trace of the icon: it shows a tick while the field is not required, a cancel once it is
	 * required and empty, and a tick again after "Ana" is typed.
	 */
	@Test
	public void zsEditTextMarcaLosObligatoriosYLosCorreos() {
		ImageView icono = new ImageView(activity);
		icono.setId(R.id.imageTriangle);
		contenedor().addView(icono);
		ZSEditText campo = new ZSEditText(activity, null);

		// The field finds its icon by id in the activity, which is why the icon is added to the
		// layout first.
		campo.setIcoLayoutId(icono.getId());
		assertEquals(R.drawable.btn_tick, imagen(icono));
		campo.setRequired(true);
		assertEquals(R.drawable.btn_cancel, imagen(icono));
		campo.setText("Ana");
		assertEquals(R.drawable.btn_tick, imagen(icono));
		campo.setType(ZSEditText.ZSEditTextType.EMAIL);
		campo.setText("ana@correo");
		// An address without a dotted domain is flagged through hasError; the full address that
		// follows turns the icon back to a tick.
		assertTrue(campo.hasError());
		campo.setText("ana.ruiz@correo.es");
		assertEquals(R.drawable.btn_tick, imagen(icono));
		// Un correo que no es obligatorio puede quedar vacio
		campo.setRequired(false);
		campo.setText("");
		assertEquals(R.drawable.btn_tick, imagen(icono));
	}

	@Test
	public void alVolverDeOtraActivityEstaEsLaActualYPuedeAbrirlaDeNuevo() {
		// Another ZSParentActivity runs its whole lifecycle, then this activity is brought back to
		// the front. Opening an activity from it must still start one, as the assertion checks.
		Robolectric.buildActivity(ZSParentActivity.class).setup().pause().stop().destroy();
		Pruebas.controlador.pause().stop().restart().start().resume();
		activity.openIntent(ZSParentActivity.class);
		assertEquals(ZSParentActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void zsListViewSoloRecargaAlTirarDesdeArribaYVuelveASuSitio() {
		// The 31 rows all start with "Alfa", so all of them are listed under letter A.
		for (long i = 1; i <= 31; i++) {
			TelefonoAlternativo fila = new TelefonoAlternativo();
			fila.idTelefonoAlternativo = i;
			fila.empresa = "Alfa " + i;
			fila.fechaUltimaActualizacion = new java.util.Date();
			fila.eliminado = false;
			fila.insert(activity);
		}
		activity.openPhonesList("A");
		shadowOf(Looper.getMainLooper()).idle();
		ViewGroup envoltorio = (ViewGroup) activity.getCurrentFragment().getView().findViewById(R.id.rowsList);
		ZSListView lista = (ZSListView) envoltorio.getChildAt(0);
		lista.setPullToRefresh(true);
		lista.setAutoRefreshListOnPullRefresh(true);
		TextView etiqueta = (TextView) envoltorio.getChildAt(0);
		View.OnTouchListener tira = shadowOf(lista).getOnTouchListener();

		// Un gesto casi de lado no es tirar, y al soltar la lista y su etiqueta vuelven a su sitio
		tira.onTouch(lista, MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 100, 100, 0));
		// A move of 100 px sideways and 10 px down is mostly horizontal, so it is not treated as a
		// pull.
		tira.onTouch(lista, MotionEvent.obtain(0, 10, MotionEvent.ACTION_MOVE, 200, 110, 0));
		tira.onTouch(lista, MotionEvent.obtain(0, 20, MotionEvent.ACTION_UP, 200, 110, 0));
		assertEquals(0, etiqueta.getMaxHeight());

		// Tirar hasta el limite recarga la lista con lo que haya entonces, y se recorre hasta el final
		new TelefonoAlternativo().delete(activity, "id=?", new String[] {"31"});
		tira.onTouch(lista, MotionEvent.obtain(0, 30, MotionEvent.ACTION_DOWN, 100, 100, 0));
		// Moving 800 px straight down passes the pull limit, and releasing triggers the reload.
		tira.onTouch(lista, MotionEvent.obtain(0, 40, MotionEvent.ACTION_MOVE, 100, 900, 0));
		tira.onTouch(lista, MotionEvent.obtain(0, 50, MotionEvent.ACTION_UP, 100, 900, 0));
		// Scrolling to the end makes the list build every row, so the count reflects the reloaded
		// contents.
		for (int i = 0; i < 20; i++) lista.scrollListBy(500);
		assertEquals(30, lista.getCount());

		// Con una fila posterior justo arriba la lista no esta al principio
		lista.setSelectionFromTop(5, 0);
		// A second of idle lets the pending selection settle before the position is read.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		assertEquals(5, lista.getFirstVisiblePosition());
		assertFalse(lista.isOnTop());
	}

	@Test
	public void zsResultButtonPideAlServidorAnimaLaEsperaYCambiaDeEstado() {
		// Two images are given: an active one shown after success and an inactive one shown after
		// failure.
		ZSResultButton boton = new ZSResultButton(activity, null);
		boton.setActiveImageResourceId(R.drawable.btn_tick);
		boton.setInactiveImageResourceId(R.drawable.btn_cancel);
		ZSResultButton.ZSResultButtonListener oyente = new ZSResultButton.ZSResultButtonListener() {
			public void resultRequestOk(boolean success, int res, int code, List<Object> responseData, String info) {
				eventos.add("ok " + success);
			}

			public void resultRequestError(int res, int code, List<Object> responseData, String info) {
				eventos.add("error " + res);
			}
		};
		Map<String, Object> parametros = new HashMap<String, Object>();
		parametros.put("nt", "token-de-prueba");
		// The click calls the server with this method name and these parameters; with the token
		// present, the server answers ok.
		boton.configureAutoCallParams("configuracion", "notificationToken", parametros, oyente);

		boton.performClick();
		// While waiting, the button shows an AnimationDrawable and reports loading.
		assertTrue(boton.isLoading());
		assertTrue(boton.getDrawable() instanceof AnimationDrawable);
		Pruebas.espera(() -> !eventos.isEmpty());
		assertEquals(List.of("ok true"), eventos);
		assertTrue(boton.isActive());
		assertEquals(R.drawable.btn_tick, imagen(boton));

		// With an empty parameter map, the same listener receives error 0, and the button ends up
		// neither active nor loading.
		boton.configureAutoCallParams("configuracion", "notificationToken", new HashMap<String, Object>(), oyente);
		boton.performClick();
		Pruebas.espera(() -> eventos.size() == 2);
		assertEquals("error 0", eventos.get(1));
		assertFalse(boton.isActive());
		assertFalse(boton.isLoading());
	}

	@Test
	public void zsButtonDateTimeEscribeLaFechaYLaHoraElegidas() {
		ZSButtonDateTime boton = new ZSButtonDateTime(activity, null);
		boton.setType(ZSButtonDateTime.ZSButtonDateTimeType.ZSButtonDateTimeTypeDate);
		boton.performClick();
		DatePickerDialog calendario = boton.getDp();
		// DatePicker months are zero-based, so month 2 is March: (2025, 2, 9) is written as
		// "09.03.2025", day first, with dots.
		calendario.updateDate(2025, 2, 9);
		calendario.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("09.03.2025", boton.getText().toString());

		boton.setType(ZSButtonDateTime.ZSButtonDateTimeType.ZSButtonDateTimeTypeTime);
		boton.performClick();
		// Hour 7 and minute 5 come out zero-padded as "07:05".
		boton.getDt().updateTime(7, 5);
		boton.getDt().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("07:05", boton.getText().toString());
		// Switching to time mode keeps the year chosen earlier.
		assertEquals(2025, boton.getYear());
	}

	@Test
	public void zsPaginatorSigueALaPaginaYCadaPuntoLlevaASuPagina() {
		ZSViewPager pager = new ZSViewPager(activity);
		List<View> paginas = new ArrayList<View>();
		for (String texto : new String[] {"uno", "dos", "tres"}) {
			TextView pagina = new TextView(activity);
			pagina.setText(texto);
			paginas.add(pagina);
		}
		pager.setAdapter(new ZSPagesAdapter(paginas, pager));
		// One dot per page, with the two images passed as drawables. The page-change listener
		// below forwards each selected page to the dots.
		final ZSPaginator puntos = new ZSPaginator(activity, pager, R.drawable.btn_tick, R.drawable.btn_cancel);
		pager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
			@Override
			public void onPageSelected(int pagina) {
				puntos.setCurrentPage(pagina);
			}
		});
		contenedor().addView(pager);
		contenedor().addView(puntos);
		// Layout must run before the touch, because the tap point is worked out from the dot's
		// width and height.
		shadowOf(Looper.getMainLooper()).idle();

		assertEquals(3, puntos.getChildCount());
		// Each dot holds a child with id 100, and only the current page's child is visible.
		assertEquals(View.VISIBLE, puntos.getChildAt(0).findViewById(100).getVisibility());
		View punto = puntos.getChildAt(2);
		// Tapping the middle of the third dot moves the pager to page 2; the listener then moves
		// the highlight from the first dot to the third.
		toca(punto, MotionEvent.ACTION_DOWN, punto.getWidth() / 2, punto.getHeight() / 2);
		toca(punto, MotionEvent.ACTION_UP, punto.getWidth() / 2, punto.getHeight() / 2);
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(2, pager.getCurrentItem());
		assertEquals(View.VISIBLE, puntos.getChildAt(2).findViewById(100).getVisibility());
		assertEquals(View.INVISIBLE, puntos.getChildAt(0).findViewById(100).getVisibility());

		// Out-of-range pages are clamped: -2 highlights the first dot and 7 highlights the last of
		// the three.
		puntos.setCurrentPage(-2);
		assertEquals(View.VISIBLE, puntos.getChildAt(0).findViewById(100).getVisibility());
		puntos.setCurrentPage(7);
		assertEquals(View.VISIBLE, puntos.getChildAt(2).findViewById(100).getVisibility());
	}

	@Test
	public void zsDialog9PatchConUnoODosBotones() {
		// The two-button form closes itself after running the ok listener.
		ZSDialog9Patch dos = new ZSDialog9Patch(activity);
		dos.setOkButtonListener(v -> eventos.add("aceptar"));
		dos.show();
		dos.getBtnAction().performClick();
		assertFalse(dos.isShowing());

		// Passing false gives the one-button form: there is no action button, and the close button
		// is labelled "Aceptar" and runs the given listener.
		ZSDialog9Patch uno = new ZSDialog9Patch(activity, false, v -> eventos.add("cerrar"));
		uno.show();
		assertNull(uno.findViewById(R.id.btnAction));
		assertEquals("Aceptar", uno.getBtnClose().getText().toString());
		uno.getBtnClose().performClick();
		assertFalse(uno.isShowing());
		assertEquals(List.of("aceptar", "cerrar"), eventos);
	}

	/**
	 * A minimal billing fragment. It inflates a layout from the app and records how initialization
	 * ended.
	 */
	public static class FragmentoDePago extends ZSBillingFragment {
		final List<String> eventos = new ArrayList<String>();

		@Override
		public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
			return super.onCreateView(inflater, container, savedInstanceState, R.layout._row_ventaja);
		}

		@Override
		protected String getBase64EncodedPublicKey() {
			return "clave";
		}

		@Override
		protected void initializedOk(IabResult result) {
			eventos.add("iniciado");
		}

		@Override
		protected void initializedError(IabResult result) {
			eventos.add("error");
		}
	}

	@Test
	public void zsBillingFragmentIniciaElPagoYNoHayCompraSinLaDeLaPrueba() {
		final FragmentoDePago pago = new FragmentoDePago();
		// Opening the fragment starts billing setup. Its result is posted to the main looper, so
		// idling is needed before "iniciado" appears.
		activity.openFragment(pago);
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(List.of("iniciado"), pago.eventos);
		assertTrue(pago.isInitializationOk());

		// Nothing is owned yet, so the purchase flow ends with response 1, recorded as "sin pagar
		// 1".
		pago.purchaseProduct("sku", "", new ZSBillingFragment.ZSBillingActivityPurchaseListener() {
			public void purchaseOk(IabResult result, Purchase info) {
				pago.eventos.add("comprado");
			}

			public void purchaseError(IabResult result) {
				pago.eventos.add("sin pagar " + result.getResponse());
			}
		});
		ZSBillingFragment.ZSBillingActivityRestoreListener restaura = new ZSBillingFragment.ZSBillingActivityRestoreListener() {
			public void restoreOk(IabResult result, Inventory inventory) {
				pago.eventos.add("inventario " + inventory.hasDetails("sku"));
			}

			public void restoreError(IabResult result) {
				pago.eventos.add("error");
			}
		};
		// This first restore sees no owned purchase, giving "inventario false".
		pago.restorePurchases(restaura);
		shadowOf(Looper.getMainLooper()).idle();

		// registerTestPurchase writes to static state shared by every test. The consume below
		// removes the purchase again, so no owned purchase outlives this test.
		IabHelper.registerTestPurchase(new Purchase("sku", 0));
		pago.restorePurchases(restaura);
		// Consuming removes the purchase when called, before its callback is posted, so the
		// restore queued after it finds nothing.
		pago.consumeProduct(new Purchase("sku", 0), new ZSBillingFragment.ZSBillingActivityConsumeListener() {
			public void consumeOk(IabResult result, Purchase info) {
				pago.eventos.add("consumido " + info.getSku());
			}

			public void consumeError(IabResult result) {
				pago.eventos.add("error");
			}
		});
		pago.restorePurchases(restaura);
		shadowOf(Looper.getMainLooper()).idle();
		// The callbacks run in the order they were queued once the looper idles, which gives this
		// exact sequence.
		assertEquals(List.of("iniciado", "sin pagar 1", "inventario false", "inventario true", "consumido sku", "inventario false"), pago.eventos);
	}

	@Test
	public void zsNotificationUtilsPublicaLaNotificacion() {
		// Id 7 is the key used to fetch the notification back; 3 is the count shown on it.
		ZSNotificationUtils.getInstance().showNotification(activity, 7, R.drawable.ic_launcher, "Guía 900", "Hay números nuevos", 3, MainActivity.class);
		NotificationManager gestor = (NotificationManager) activity.getSystemService(Context.NOTIFICATION_SERVICE);
		Notification aviso = shadowOf(gestor).getNotification(7);
		assertEquals("Hay números nuevos", aviso.extras.getString(Notification.EXTRA_TEXT));
		assertEquals(3, aviso.number);
		// The auto-cancel flag means the notification is dismissed when tapped.
		assertTrue((aviso.flags & Notification.FLAG_AUTO_CANCEL) != 0);
		assertEquals(MainActivity.class.getName(), shadowOf(aviso.contentIntent).getSavedIntent().getComponent().getClassName());
	}

	@Test
	public void zsFileUtilsGuardaDescargaYBorraFicheros() throws Exception {
		File texto = ZSFileUtils.saveFile("hola".getBytes(), "nota.txt");
		assertEquals("hola", new String(Files.readAllBytes(texto.toPath())));
		List<Intent> avisos = shadowOf(activity.getApplication()).getBroadcastIntents();
		// Only the last broadcast is checked, because earlier ones from start-up may also be in
		// the list.
		assertEquals(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, avisos.get(avisos.size() - 1).getAction());
		assertEquals(Uri.fromFile(texto), avisos.get(avisos.size() - 1).getData());
		// A file URI maps back to the plain path of the saved file.
		assertEquals(texto.getPath(), ZSFileUtils.getRealPathFromURI(Uri.fromFile(texto)));
		assertTrue(ZSFileUtils.saveBitmap(Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888), ZSFileUtils.getTimeStampJPG()).length() > 0);
		// The file is deleted by its name alone, the same name used when saving it.
		ZSFileUtils.deleteFile("nota.txt", false);
		assertFalse(texto.exists());

		// The download finishes asynchronously; the listener's entry in eventos is what the test
		// waits for before checking the file size.
		ZSFileUtils.downloadRemoteFile("http://ads.example/banner.png", "banner.png", new ZSFileUtils.FileUtilsListener() {
			public void downloadComplete() {
				eventos.add("descargado");
			}
		});
		Pruebas.espera(() -> !eventos.isEmpty());
		assertTrue(new File(ZSFileUtils.getFileFullPath("banner.png")).length() > 0);
	}

	@Test
	public void zsLocationUtilsDaLaUltimaPosicionDelMejorProveedor() throws Exception {
		// The cached singleton is cleared through reflection, so getInstance builds a fresh one
		// that reads this test's provider state.
		java.lang.reflect.Field unico = ZSLocationUtils.class.getDeclaredField("singleton");
		unico.setAccessible(true);
		unico.set(null, null);
		LocationManager gestor = (LocationManager) activity.getSystemService(Context.LOCATION_SERVICE);
		// Con la ubicacion apagada no hay posicion; al encenderla se busca el proveedor de nuevo
		for (String proveedor : gestor.getAllProviders()) shadowOf(gestor).setProviderEnabled(proveedor, false);
		assertNull(ZSLocationUtils.getInstance().getLastLocation());
		shadowOf(gestor).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
		Location posicion = new Location(LocationManager.GPS_PROVIDER);
		posicion.setLatitude(40.4);
		posicion.setLongitude(-3.7);
		shadowOf(gestor).setLastKnownLocation(LocationManager.GPS_PROVIDER, posicion);

		// Enabling GPS after the first null result is enough for the next call to find the
		// provider and return its last position.
		assertEquals(40.4, ZSLocationUtils.getInstance().getLastLocation().getLatitude(), 0.0001);
	}

	@Test
	public void zsCameraUtilsPrepareLaCamaraYHaceLaFoto() throws Exception {
		// Declaring the camera feature is what makes checkCameraHardware return true.
		shadowOf(activity.getPackageManager()).setSystemFeature(PackageManager.FEATURE_CAMERA, true);
		assertTrue(ZSCameraUtils.getInstance().checkCameraHardware());
		Camera camara = ZSCameraUtils.getInstance().getCamera();
		assertNotNull(ZSCameraUtils.getInstance().getPictureSize());
		// Sin otro tamano de su proporcion se queda el que tiene, y sin flash no se enciende
		Camera.Parameters ajustes = camara.getParameters();
		ajustes.setPictureSize(1000, 1000);
		ajustes.remove("flash-mode-values");
		camara.setParameters(ajustes);
		// setupParameters re-reads the parameters changed above: with no other size of the same
		// 1:1 proportion, the 1000-wide size is kept.
		ZSCameraUtils.getInstance().setupParameters();
		assertEquals(1000, ZSCameraUtils.getInstance().getPictureSize().width);
		String flash = camara.getParameters().getFlashMode();
		// With the list of flash modes removed, turning flash on leaves the mode as it was.
		ZSCameraUtils.getInstance().setFlashEnabled(true);
		assertEquals(flash, camara.getParameters().getFlashMode());

		ZSCameraUtils.getInstance().takePhoto((datos, c) -> eventos.add("foto"));
		// takePhoto waits for autofocus, so invoking the focus callback is what leads to the
		// picture callback.
		shadowOf(camara).invokeAutoFocusCallback(true, camara);
		assertEquals(List.of("foto"), eventos);
		// The camera is released so later tests can open it again.
		ZSCameraUtils.getInstance().releaseCamera();
	}

	@Test
	public void zsButtonYZsImageButtonSeOscurecenMientrasSePulsan() {
		ZSButton boton = new ZSButton(activity, null);
		// A background is set because the pressed look is a color filter on the background, which
		// must exist for the filter to be read.
		boton.setBackgroundDrawable(activity.getResources().getDrawable(R.drawable.bg_letter_list));
		ZSImageButton imagen = new ZSImageButton(activity, null);
		imagen.setImageResource(R.drawable.icon_phone);
		imagen.setBackgroundDrawable(activity.getResources().getDrawable(R.drawable.bg_letter_phones_2));
		for (View vista : new View[] {boton, imagen}) {
			toca(vista, MotionEvent.ACTION_DOWN, 1, 1);
			assertNotNull(vista.getBackground().getColorFilter());
			toca(vista, MotionEvent.ACTION_UP, 1, 1);
			assertNull(vista.getBackground().getColorFilter());
		}
		// For the image button, the image itself is darkened as well while pressed.
		toca(imagen, MotionEvent.ACTION_DOWN, 1, 1);
		assertNotNull(imagen.getDrawable().getColorFilter());

		// Un color de seis cifras es opaco
		ColorMatrix matriz = new ColorMatrix();
		((ColorMatrixColorFilter) ZSUtils.getColor("#336699")).getColorMatrix(matriz);
		// In the 4x5 color matrix, index 18 (row 3, column 3) scales alpha; 1 means a six-digit
		// color stays fully opaque.
		assertEquals(1f, matriz.getArray()[18], 0.001f);
		// Index 0 scales red: 0x33 is 51, and 51/255 = 0.2.
		assertEquals(0.2f, matriz.getArray()[0], 0.001f);
	}

	@Test
	public void zsScrollViewSoloInterceptaLoVerticalYBajaAlFinal() {
		ZSScrollView desplazable = new ZSScrollView(activity, null);
		LinearLayout contenido = new LinearLayout(activity);
		// Content 2000 px tall in a 300 px view leaves room to scroll.
		contenido.setMinimumHeight(2000);
		desplazable.addView(contenido);
		contenedor().addView(desplazable, new ViewGroup.LayoutParams(300, 300));
		shadowOf(Looper.getMainLooper()).idle();

		desplazable.onInterceptTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 150, 250, 0));
		// From (150,250) to (152,100), the move is 150 px up and 2 px across, so it is vertical
		// and intercepted.
		assertTrue(desplazable.onInterceptTouchEvent(MotionEvent.obtain(0, 10, MotionEvent.ACTION_MOVE, 152, 100, 0)));
		desplazable.onInterceptTouchEvent(MotionEvent.obtain(0, 20, MotionEvent.ACTION_UP, 152, 100, 0));
		desplazable.onInterceptTouchEvent(MotionEvent.obtain(0, 30, MotionEvent.ACTION_DOWN, 150, 150, 0));
		// From (150,150) to (20,152), the move is 130 px across and 2 px down, so it is horizontal
		// and left to the children.
		assertFalse(desplazable.onInterceptTouchEvent(MotionEvent.obtain(0, 40, MotionEvent.ACTION_MOVE, 20, 152, 0)));

		desplazable.scrollToBottom();
		// Idling lets the scroll to the bottom complete before scrollY is read.
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(desplazable.getScrollY() > 0);
	}
}
