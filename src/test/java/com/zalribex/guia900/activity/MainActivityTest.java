package com.zalribex.guia900.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.widget.ListView;

import com.zalribex.guia900.GuiaTestRunner;
import com.zalribex.guia900.Pruebas;
import com.zalribex.guia900.R;
import com.zalribex.guia900.application.ZalriBexApplication;
import com.zalribex.guia900.fragment.LettersListFragment;
import com.zalribex.guia900.partials.RowLetter;
import com.zalribex.guia900.partials.RowSavingInfo;
import com.zalribex.guia900.utils.Constants;

import org.junit.Test;
import org.junit.runner.RunWith;

@RunWith(GuiaTestRunner.class)
public class MainActivityTest {

	@Test
	public void arrancaEnElListadoDeLetras() throws Exception {
		MainActivity activity = Pruebas.arranca();

		assertTrue(ZalriBexApplication.getInstance() == activity.getApplication());
		assertTrue(activity.getCurrentFragment() instanceof LettersListFragment);
		ListView lista = (ListView) ((android.view.ViewGroup) activity.findViewById(R.id.rows)).getChildAt(0);
		assertEquals(Constants.letters.length + 1, lista.getAdapter().getCount());
		assertTrue(lista.getChildAt(0) instanceof RowSavingInfo);
		assertEquals("A", ((RowLetter) lista.getChildAt(1)).getText());
	}
}
