package com.zalribex.guia900;

import com.parse.ParseTestHelper;

import org.junit.runners.model.InitializationError;
import org.robolectric.DefaultTestLifecycle;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.TestLifecycle;

import java.lang.reflect.Method;

/**
 * Runner de las pruebas: tras cada una, Parse se desmonta para que la siguiente lo inicie, y la
 * siguiente se presenta al servidor como otro dispositivo.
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
			super.afterTest(method);
		}
	}
}
