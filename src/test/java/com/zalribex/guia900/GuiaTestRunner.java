package com.zalribex.guia900;

import com.android.vending.billing.IabHelper;
import com.parse.ParseTestHelper;
import com.zalribex.guia900.receivers.CallDurationReceiver;
import com.zalribex.guia900.receivers.OutgoingCallReceiver;

import org.junit.runners.model.InitializationError;
import org.robolectric.DefaultTestLifecycle;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.TestLifecycle;

import java.lang.reflect.Field;
import java.lang.reflect.Method;

/**
 * Runner de las pruebas: tras cada una queda lo que dejaria un proceso nuevo de la app (Parse sin
 * iniciar, los receptores en reposo, ninguna compra) y la siguiente se presenta al servidor como
 * otro dispositivo.
 */
public class GuiaTestRunner extends RobolectricTestRunner {

	public GuiaTestRunner(Class<?> testClass) throws InitializationError {
		super(testClass);
	}

	@Override
	protected Class<? extends TestLifecycle> getTestLifecycleClass() {
		return Ciclo.class;
	}

	public static class Ciclo extends DefaultTestLifecycle {
		@Override
		public void afterTest(Method method) {
			ParseTestHelper.destroy();
			Pruebas.uuid = null;
			IabHelper.clearTestPurchases();
			// Lo estatico de los receptores no sobrevive al proceso de la app entre una prueba y otra
			try {
				Field ultimoNumero = OutgoingCallReceiver.class.getDeclaredField("ultimoNumeroMarcado");
				ultimoNumero.setAccessible(true);
				ultimoNumero.set(null, "");
			} catch (ReflectiveOperationException e) {
				throw new IllegalStateException(e);
			}
			OutgoingCallReceiver.muestraMensajeLlamada();
			CallDurationReceiver.noContabilizaLlamada();
			super.afterTest(method);
		}
	}
}
