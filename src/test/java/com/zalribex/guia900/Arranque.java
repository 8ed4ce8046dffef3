package com.zalribex.guia900;

import android.app.Dialog;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import com.zalribex.guia900.activity.MainActivity;
import com.zalribex.guia900.application.ZalriBexApplication;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.annotation.GraphicsMode;

import java.io.FileOutputStream;

/**
 * El arranque de la app en su anfitrion (Robolectric), como lo haria Android: la aplicacion real,
 * los permisos de la instalacion, el lanzador y el looper principal hasta quedar en reposo. Escribe
 * los textos de la pantalla y una captura en target/pantalla.png. No forma parte de las pruebas:
 * mvn test -Dtest=Arranque
 */
@RunWith(GuiaTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Arranque {

	@Test
	public void arranca() throws Exception {
		MainActivity activity = Pruebas.arranca();
		try {
			Pruebas.espera(() -> ZalriBexApplication.getInstance().getUltimaActualizacionServer() > 0);
		} catch (AssertionError e) {
			System.out.println("(sin respuesta del servidor)");
		}

		View pantalla = activity.getWindow().getDecorView();
		System.out.println("Pantalla: " + Pruebas.textos(activity.getMenuDrawer().getContentContainer()));
		Bitmap captura = Bitmap.createBitmap(pantalla.getWidth(), pantalla.getHeight(), Bitmap.Config.ARGB_8888);
		Canvas lienzo = new Canvas(captura);
		pantalla.draw(lienzo);
		Dialog dialogo = Pruebas.dialogo();
		if (dialogo != null) {
			View ventana = dialogo.getWindow().getDecorView();
			System.out.println("Dialogo: " + Pruebas.textos(ventana));
			lienzo.translate((pantalla.getWidth() - ventana.getWidth()) / 2f, (pantalla.getHeight() - ventana.getHeight()) / 2f);
			ventana.draw(lienzo);
		}
		try (FileOutputStream png = new FileOutputStream("target/pantalla.png")) {
			captura.compress(Bitmap.CompressFormat.PNG, 100, png);
		}
		System.out.println("Captura: target/pantalla.png");
	}
}
