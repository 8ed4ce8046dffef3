package com.zalribex.guia900.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.zalribex.guia900.GuiaTestRunner;
import com.zalribex.guia900.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

@RunWith(GuiaTestRunner.class)
public class NoConnectionActivityTest {

	@Test
	public void reintentarAbreLaPrincipalSoloConConexion() {
		NoConnectionActivity activity = Robolectric.buildActivity(NoConnectionActivity.class).setup().get();
		ConnectivityManager red = (ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo conectada = red.getActiveNetworkInfo();
		shadowOf(red).setActiveNetworkInfo(null);

		activity.findViewById(R.id.btnReintentar).performClick();
		assertEquals("Sigue sin haber conexión a internet", ShadowToast.getTextOfLatestToast());
		assertNull(shadowOf(activity).getNextStartedActivity());

		shadowOf(red).setActiveNetworkInfo(conectada);
		activity.findViewById(R.id.btnReintentar).performClick();
		Intent abierta = shadowOf(activity).getNextStartedActivity();
		assertEquals(MainActivity.class.getName(), abierta.getComponent().getClassName());
	}
}
