package com.zalribex.guia900;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Dialog;
import android.app.Service;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.zalribex.guia900.activity.MainActivity;
import com.zalribex.guia900.application.ZalriBexApplication;
import com.zalribex.guia900.dto.Result;
import com.zalribex.guia900.dto.TelefonoAlternativo;
import com.zalribex.zs.utils.ZSResult;
import com.zalribex.zs.utils.ZSUrlUtils;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;

import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.function.BooleanSupplier;

/**
 * Lo que hace el anfitrion (Android) en las pruebas: el servidor de prueba en marcha, los permisos
 * de la instalacion, el arranque desde el lanzador y el looper principal.
 */
public final class Pruebas {

	/** El uuid con el que la app se presenta al servidor: uno por prueba (GuiaTestRunner lo borra). */
	static String uuid;

	/** El controlador de la ultima MainActivity arrancada, para entregarle intents nuevos. */
	public static ActivityController<MainActivity> controlador;

	private static Process servidor;

	private Pruebas() {
	}

	/** Arranca stubs/server si el puerto 80 no responde ya; se para al terminar la JVM. */
	public static synchronized void servidor() throws Exception {
		if (responde()) return;
		String java = System.getProperty("java.home") + File.separator + "bin" + File.separator + "java";
		servidor = new ProcessBuilder(java, "stubs/server/Servidor.java")
				.redirectErrorStream(true).redirectOutput(new File("target/servidor.log")).start();
		Runtime.getRuntime().addShutdownHook(new Thread(servidor::destroy));
		for (int i = 0; i < 300 && !responde(); i++) Thread.sleep(100);
		if (!responde()) throw new IllegalStateException("El servidor de prueba no arranca: target/servidor.log");
	}

	private static boolean responde() {
		try (Socket s = new Socket()) {
			s.connect(new InetSocketAddress("127.0.0.1", 80), 200);
			return true;
		} catch (Exception e) {
			return false;
		}
	}

	/** Los permisos del manifiesto, concedidos como al instalar. */
	public static void concedePermisos() throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		String[] permisos = app.getPackageManager().getPackageInfo(app.getPackageName(), PackageManager.GET_PERMISSIONS).requestedPermissions;
		shadowOf(app).grantPermissions(permisos);
	}

	/** Arranca la app desde el lanzador, con el servidor en marcha; cada prueba es un dispositivo nuevo. */
	public static MainActivity arranca() throws Exception {
		servidor();
		concedePermisos();
		ZSUrlUtils.init(uuid());
		Intent lanzador = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
				.setClassName(ZalriBexApplication.getContext(), MainActivity.class.getName());
		controlador = Robolectric.buildActivity(MainActivity.class, lanzador).setup();
		shadowOf(Looper.getMainLooper()).idle();
		ejecutaServicios();
		return controlador.get();
	}

	/** Un arranque posterior al primero, que se sincroniza solo porque el servidor tiene datos nuevos. */
	public static MainActivity arrancaSincronizada() throws Exception {
		preferencias(false, 2, 1L);
		MainActivity activity = arranca();
		espera(() -> !TelefonoAlternativo.getPhonesBeginWithLetter("A").isEmpty() && dialogo() == null);
		return activity;
	}

	/** Un arranque posterior al primero sin datos nuevos que sincronizar, hasta tener la configuracion del servidor. */
	public static MainActivity arrancaSinAvisos() throws Exception {
		preferencias(false, 2, 1L << 40);
		MainActivity activity = arranca();
		espera(() -> ZalriBexApplication.getInstance().getUltimaActualizacionServer() > 0);
		return activity;
	}

	/** Marca un numero: Android lo anuncia con una difusion ordenada; devuelve la activity que se abre. */
	public static Intent marca(String numero) {
		Application app = RuntimeEnvironment.getApplication();
		app.sendOrderedBroadcast(new Intent(Intent.ACTION_NEW_OUTGOING_CALL).putExtra(Intent.EXTRA_PHONE_NUMBER, numero), null);
		shadowOf(Looper.getMainLooper()).idle();
		return shadowOf(app).getNextStartedActivity();
	}

	/** Como Android, crea y arranca cada servicio que la app haya pedido con startService. */
	@SuppressWarnings("unchecked")
	public static void ejecutaServicios() throws Exception {
		Intent intent;
		while ((intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService()) != null) {
			Class<? extends Service> clase = (Class<? extends Service>) Class.forName(intent.getComponent().getClassName());
			Robolectric.buildService(clase, intent).create().startCommand(0, 1);
		}
		shadowOf(Looper.getMainLooper()).idle();
	}

	public static String uuid() {
		if (uuid == null) uuid = "prueba-" + java.util.UUID.randomUUID();
		return uuid;
	}

	/** Una peticion directa al servidor de prueba, como otro cliente con el uuid de la prueba. */
	public static void enviaAlServidor(String item, String accion, String parametros) throws Exception {
		servidor();
		URL url = new URL("http://www.service.example/api-1-0/" + item + ".php?uuid=" + uuid() + "&action=" + accion + "&" + parametros);
		try (InputStream respuesta = url.openStream()) {
			respuesta.readAllBytes();
		}
	}

	/** Las llamadas detectadas de este dispositivo segun el servidor: salientes y entrantes. */
	public static long[] llamadasEnElServidor() {
		final Result[] respuesta = new Result[1];
		new Result().loadResultRequestGet("configuracion", "noCompradaApp", new HashMap<String, Object>(), new ZSResult.ZSResultResponseListener() {
			public void resultServerLoadFinish(ZSResult result) {
				respuesta[0] = (Result) result;
			}

			public void resultServerLoadFail(ZSResult result) {
				throw new AssertionError("El servidor no responde");
			}
		});
		espera(() -> respuesta[0] != null);
		return new long[] {(Long) respuesta[0].responseData.get(0), (Long) respuesta[0].responseData.get(1)};
	}

	/** Preferencias guardadas como las dejaria un arranque anterior. */
	public static void preferencias(boolean primerAcceso, int vecesAbierta, long ultimaActualizacion) {
		ZalriBexApplication.getInstance().getPreferencias().edit().putBoolean("primerAcceso", primerAcceso)
				.putInt("numeroVecesAppAbierta", vecesAbierta).putLong("ultimaActualizacionLocal", ultimaActualizacion).commit();
	}

	/** Corre el looper principal hasta que se cumple la condicion: las peticiones van en segundo plano. */
	public static void espera(BooleanSupplier condicion) {
		long fin = System.currentTimeMillis() + 20000;
		while (true) {
			shadowOf(Looper.getMainLooper()).idle();
			if (condicion.getAsBoolean()) return;
			if (System.currentTimeMillis() > fin) {
				throw new AssertionError("La condicion no se cumple a tiempo; errores: " + ShadowLog.getLogsForTag("guia_902"));
			}
			try {
				Thread.sleep(20);
			} catch (InterruptedException e) {
				throw new AssertionError(e);
			}
		}
	}

	/** Los textos visibles bajo la vista, en orden. */
	public static List<String> textos(View vista) {
		List<String> textos = new ArrayList<String>();
		if (vista.getVisibility() != View.VISIBLE) return textos;
		if (vista instanceof TextView && ((TextView) vista).getText().length() > 0) {
			textos.add(((TextView) vista).getText().toString());
		}
		if (vista instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) vista).getChildCount(); i++) {
				textos.addAll(textos(((ViewGroup) vista).getChildAt(i)));
			}
		}
		return textos;
	}

	/** El ultimo dialogo que sigue abierto, o null. */
	public static Dialog dialogo() {
		Dialog abierto = null;
		for (Dialog d : ShadowDialog.getShownDialogs()) {
			if (d.isShowing()) abierto = d;
		}
		return abierto;
	}

	/** Los textos del ultimo dialogo abierto, o una lista vacia si no queda ninguno. */
	public static List<String> textosDialogo() {
		Dialog dialogo = dialogo();
		return dialogo == null ? new ArrayList<String>() : textos(dialogo.getWindow().getDecorView());
	}

	/** Pulsa un boton del ultimo dialogo abierto. */
	public static void pulsaEnDialogo(int id) {
		dialogo().findViewById(id).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}
}
