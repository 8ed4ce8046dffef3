/*
 * Robolectric UI tests that launch the main activity with its data already synchronized and walk
 * through its screens: the letter index, the phone list per letter, phone detail, search, reported
 * numbers, the report, add and more-information forms, and synchronizing from the menu. The
 * helpers keep the launched activity in a field, read views from whatever fragment is current, and
 * idle the main looper for one second after each click so that fragment changes and posted work
 * finish before asserting. Forms are sent to the server, and the tests wait for the thanks dialog
 * or for the data to come back on the next synchronization. Expected names and numbers come from
 * that synchronized data.
 */
package com.zalribex.guia900.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.zalribex.guia900.GuiaTestRunner;
import com.zalribex.guia900.Pruebas;
import com.zalribex.guia900.R;
import com.zalribex.guia900.activity.MainActivity;
import com.zalribex.guia900.application.ZalriBexApplication;
import com.zalribex.guia900.dto.TelefonoAlternativo;
import com.zalribex.guia900.dto.TelefonoBloqueado;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.List;

@RunWith(GuiaTestRunner.class)
public class PantallasTest {

	/**
	 * Set by arrancaSincronizada; every helper below reads it, so each test calls that first.
	 */
	private MainActivity activity;

	private void arrancaSincronizada() throws Exception {
		activity = Pruebas.arrancaSincronizada();
	}

	/**
	 * Read again on every call because the current fragment changes after each navigation.
	 */
	private View pantalla() {
		return activity.getCurrentFragment().getView();
	}

	private ListView lista(int idContenedor) {
		// Each list container is expected to hold its ListView as its first child.
		return (ListView) ((ViewGroup) pantalla().findViewById(idContenedor)).getChildAt(0);
	}

	private void pulsa(View vista) {
		vista.performClick();
		// One second of idling also runs delayed tasks, such as fragment transactions posted by
		// the click.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
	}

	private void pulsaMenu(int id) {
		pulsa(activity.findViewById(id));
	}

	private void escribe(int id, String texto) {
		((EditText) pantalla().findViewById(id)).setText(texto);
	}

	/** Envia el formulario y cierra el dialogo de envio correcto, que tiene que llegar. */
	private void enviaYCierraElAgradecimiento() {
		pulsa(pantalla().findViewById(R.id.btnEnviar));
		Pruebas.espera(() -> Pruebas.textosDialogo().contains("Gracias, tu aportación se ha enviado correctamente."));
		Pruebas.pulsaEnDialogo(R.id.btnClose);
	}

	@Test
	public void cadaLetraListaSusEmpresasConAcentosYCifrasAparte() throws Exception {
		arrancaSincronizada();
		ListView letras = lista(R.id.rows);
		// Position 1 of the letter list opens the A list, whose letter is the second text in the
		// header.
		letras.performItemClick(letras.getChildAt(1), 1, 1);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));

		assertTrue(activity.getCurrentFragment() instanceof PhonesListFragment);
		assertEquals("A", Pruebas.textos(pantalla().findViewById(R.id.header)).get(1));
		// Each row shows the company, its 902 number and its alternative number, in that order.
		assertEquals(List.of("Aerolíneas Brisa", "902100200", "912000111"), Pruebas.textos(lista(R.id.rowsList).getChildAt(0)));
		// The 902 number is drawn in the fixed color asserted here.
		assertEquals(0xFF666666, ((TextView) lista(R.id.rowsList).getChildAt(0).findViewById(R.id.textOriginalPhone)).getCurrentTextColor());
		// "Ágora Seguros" is listed under A despite its accent, after "Aerolíneas Brisa".
		assertEquals("Ágora Seguros", Pruebas.textos(lista(R.id.rowsList).getChildAt(1)).get(0));
		assertTrue(pantalla().findViewById(R.id.wrapperHeader).getBackground().getColorFilter() != null);

		// The digits button lists only companies starting with a digit, just one in this data.
		pulsaMenu(R.id.btn09);
		assertEquals("24 Horas Grúas", Pruebas.textos(lista(R.id.rowsList).getChildAt(0)).get(0));
		assertEquals(1, lista(R.id.rowsList).getAdapter().getCount());
		pulsaMenu(R.id.btnÑ);
		assertEquals("Ñandú Mensajería", Pruebas.textos(lista(R.id.rowsList).getChildAt(0)).get(0));
	}

	@Test
	public void elDetalleMuestraNumerosDepartamentosYFechaYAbreMasInformacion() throws Exception {
		arrancaSincronizada();
		// Opening the list directly skips the letter index; idling completes the fragment change
		// before the rows are read.
		activity.openPhonesList("A");
		shadowOf(Looper.getMainLooper()).idle();
		pulsa(lista(R.id.rowsList).getChildAt(1).findViewById(R.id.btnRow));

		assertTrue(activity.getCurrentFragment() instanceof PhoneDetailFragment);
		List<String> textos = Pruebas.textos(pantalla());
		// The detail shows every 902 number, every alternative number and every department of the
		// company.
		assertTrue(textos.toString(), textos.containsAll(List.of("Ágora Seguros", "902300400", "902300401", "913000222", "913000223", "Siniestros", "Hogar")));
		// The text right after the "Actualizado" label must have the day-month-year
		// hour:minute:second layout.
		assertTrue(textos.toString(), textos.get(textos.indexOf("Actualizado") + 1).matches("\\d\\d-\\d\\d-\\d{4} \\d\\d:\\d\\d:\\d\\d"));

		pulsa(pantalla().findViewById(R.id.btnMasInfo));
		assertTrue(activity.getCurrentFragment() instanceof MasInformacionFragment);
		assertTrue(Pruebas.textos(pantalla()).contains("Ágora Seguros"));
		// From more information, the letter button returns to the detail screen.
		pulsa(pantalla().findViewById(R.id.btnLetter));
		assertTrue(activity.getCurrentFragment() instanceof PhoneDetailFragment);
	}

	@Test
	public void llamarPideConfirmacionYGuardaLaSeleccion() throws Exception {
		arrancaSincronizada();
		activity.openPhonesList("A");
		shadowOf(Looper.getMainLooper()).idle();
		View fila = lista(R.id.rowsList).getChildAt(0);

		// Closing the confirmation dialog must start no call.
		pulsa(fila.findViewById(R.id.btnCall));
		assertTrue(Pruebas.textosDialogo().contains("¿Llamar al 912000111 de Aerolíneas Brisa?"));
		Pruebas.pulsaEnDialogo(R.id.btnClose);
		assertNull(shadowOf(activity).getNextStartedActivity());

		// Confirming starts an ACTION_CALL to the row's alternative number.
		pulsa(fila.findViewById(R.id.btnCall));
		Pruebas.pulsaEnDialogo(R.id.btnAction);
		Intent llamada = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_CALL, llamada.getAction());
		assertEquals("tel:912000111", llamada.getDataString());
		// The application keeps the company, the number and whether an alternative number was
		// called, so that the call can be recognised afterwards.
		ZalriBexApplication app = ZalriBexApplication.getInstance();
		assertEquals("Aerolíneas Brisa", app.getTelefonoAlternativoSeleccionado().getEmpresa());
		assertEquals("912000111", app.getNumeroTelefonoSeleccionado());
		assertTrue(app.getLlamadoTelefonoAlternativo());
	}

	@Test
	public void laBusquedaPideTresCaracteresYListaBajoTituloAzul() throws Exception {
		arrancaSincronizada();
		// The first opening of search shows a hint dialog and then leaves the menu drawer open.
		pulsaMenu(R.id.btnNavBarRight);
		assertTrue(Pruebas.textosDialogo().contains("Escribe al menos tres caracteres del nombre de la empresa o del número y pulsa buscar."));
		Pruebas.pulsaEnDialogo(R.id.btnClose);
		assertTrue(activity.getMenuDrawer().isMenuVisible());

		EditText buscador = (EditText) activity.findViewById(R.id.editSearch);
		// Two characters are rejected with a toast and no search is run.
		buscador.setText("gu");
		buscador.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
		assertEquals("Escribe al menos 3 caracteres para buscar", ShadowToast.getTextOfLatestToast());

		// "Seguros" has enough characters; the result screen shows the term in its header and
		// lists the one matching company.
		buscador.setText("Seguros");
		buscador.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		assertEquals("Seguros", Pruebas.textos(pantalla().findViewById(R.id.header)).get(1));
		assertEquals(1, lista(R.id.rowsList).getAdapter().getCount());
		assertEquals("Ágora Seguros", Pruebas.textos(lista(R.id.rowsList).getChildAt(0)).get(0));
		// The first-access flag is cleared, so the hint is not shown again.
		assertFalse(ZalriBexApplication.getInstance().getPrimerAccesoBuscador());
	}

	@Test
	public void losDenunciadosAvisanLaPrimeraVezYSuDetalleLlamaTrasConfirmar() throws Exception {
		arrancaSincronizada();
		// The first visit to the reported numbers shows an explanation dialog.
		pulsaMenu(R.id.btnReportedNumbers);
		assertTrue(Pruebas.textosDialogo().contains("Estos son los números que los usuarios han denunciado. Te avisaremos cuando te llamen."));
		Pruebas.pulsaEnDialogo(R.id.btnClose);

		View fila = lista(R.id.rowsList).getChildAt(0);
		assertEquals(List.of("Encuestas Rápidas", "911222333"), Pruebas.textos(fila));
		pulsa(fila.findViewById(R.id.btnCall));
		// Calling a reported number asks for confirmation with a warning.
		assertTrue(Pruebas.textosDialogo().contains("El 911222333 de Encuestas Rápidas es un número denunciado. ¿Llamar de todos modos?"));
		Pruebas.pulsaEnDialogo(R.id.btnAction);
		assertEquals("tel:911222333", shadowOf(activity).getNextStartedActivity().getDataString());
		// A reported number is not an alternative number, so this flag stays false.
		assertFalse(ZalriBexApplication.getInstance().getLlamadoTelefonoAlternativo());

		// The reported number's detail shows its comment, and calling from there also goes through
		// confirmation.
		pulsa(fila.findViewById(R.id.btnRow));
		assertTrue(Pruebas.textos(pantalla()).contains("Llamadas comerciales a diario"));
		pulsa(pantalla().findViewById(R.id.btnCallDetail));
		Pruebas.pulsaEnDialogo(R.id.btnAction);
		assertEquals("tel:911222333", shadowOf(activity).getNextStartedActivity().getDataString());
	}

	@Test
	public void denunciarUnNumeroPideSusDatosYVuelveEnLaSiguienteSincronizacion() throws Exception {
		arrancaSincronizada();
		pulsaMenu(R.id.btnReportNumber);
		// Closes the dialog that opens before the report form.
		Pruebas.pulsaEnDialogo(R.id.btnClose);
		assertTrue(activity.getCurrentFragment() instanceof MenuReportNumber);

		// An empty form is rejected before anything is sent.
		pulsa(pantalla().findViewById(R.id.btnEnviar));
		assertTrue(Pruebas.textosDialogo().contains("Indica la empresa y el número de teléfono."));
		Pruebas.pulsaEnDialogo(R.id.btnClose);

		escribe(R.id.editTextEmpresa, "Cobros Pesados");
		escribe(R.id.editTextNumeroTlfno, "933444555");
		escribe(R.id.editTextComentario, "Llaman de madrugada");
		// After a successful send the report form is left.
		enviaYCierraElAgradecimiento();
		assertFalse(activity.getCurrentFragment() instanceof MenuReportNumber);

		pulsaMenu(R.id.btnSynchronize);
		// The server returns the reported number on the next synchronization, so the test waits
		// until it is stored locally.
		Pruebas.espera(() -> TelefonoBloqueado.searchPhoneByNumber("933444555") != null);
		assertEquals("Llaman de madrugada", TelefonoBloqueado.searchPhoneByNumber("933444555").getComentarios());
	}

	@Test
	public void anyadirUnNumeroAdmiteMasCamposYVuelveEnLaSiguienteSincronizacion() throws Exception {
		arrancaSincronizada();
		pulsaMenu(R.id.btnAddNumber);
		assertTrue(activity.getCurrentFragment() instanceof MenuAddNumberFragment);

		escribe(R.id.editTextEmpresa, "Zafiro Viajes");
		escribe(R.id.editTextNumero902, "902444555");
		// Company and 902 number alone are rejected because an alternative number is also
		// required.
		pulsa(pantalla().findViewById(R.id.btnEnviar));
		assertTrue(Pruebas.textosDialogo().contains("Indica la empresa, un número 902 y un número alternativo."));
		Pruebas.pulsaEnDialogo(R.id.btnClose);

		// Each add button adds one more input field; the extra 902 field is the first child of
		// wrapper902Phones.
		pulsa(pantalla().findViewById(R.id.btnAddNumero902));
		pulsa(pantalla().findViewById(R.id.btnAddNumeroAlternativo));
		ViewGroup mas902 = (ViewGroup) pantalla().findViewById(R.id.wrapper902Phones);
		assertEquals(1, mas902.getChildCount());
		((EditText) mas902.getChildAt(0)).setText("902444556");
		escribe(R.id.editTextNumeroAlternativo, "915444555");
		escribe(R.id.editTextDepartamento, "Reservas");
		enviaYCierraElAgradecimiento();
		// After sending, the app returns to the letter index.
		assertTrue(activity.getCurrentFragment() instanceof LettersListFragment);

		pulsaMenu(R.id.btnSynchronize);
		Pruebas.espera(() -> TelefonoAlternativo.searchTelefono("902444556") != null);
		TelefonoAlternativo nuevo = TelefonoAlternativo.searchTelefono("902444556");
		// The first and the extra 902 numbers come back together in one company's list.
		assertEquals(List.of("902444555", "902444556"), nuevo.getListaTelefonos());
		assertEquals(List.of("915444555"), nuevo.getListaAlternativas());
		assertEquals("Reservas", nuevo.getDepartamento());
	}

	@Test
	public void masInformacionPideComentarioYUnRechazoDaError() throws Exception {
		arrancaSincronizada();
		activity.openPhonesList("B");
		shadowOf(Looper.getMainLooper()).idle();
		pulsa(lista(R.id.rowsList).getChildAt(0).findViewById(R.id.btnRow));
		pulsa(pantalla().findViewById(R.id.btnMasInfo));

		// Sending with no comment is rejected locally.
		pulsa(pantalla().findViewById(R.id.btnEnviar));
		assertTrue(Pruebas.textosDialogo().contains("Escribe un comentario antes de enviarlo."));
		Pruebas.pulsaEnDialogo(R.id.btnClose);

		// A comment of only spaces gets past the local check, but the send fails with the error
		// dialog and the form stays open.
		escribe(R.id.editTextComentario, "   ");
		pulsa(pantalla().findViewById(R.id.btnEnviar));
		Pruebas.espera(() -> Pruebas.textosDialogo().contains("No se ha podido enviar. Inténtalo más tarde."));
		Pruebas.pulsaEnDialogo(R.id.btnClose);
		assertTrue(activity.getCurrentFragment() instanceof MasInformacionFragment);

		// With a real comment the send succeeds and the app goes back to the detail screen.
		escribe(R.id.editTextComentario, "Ahora atienden también los sábados");
		enviaYCierraElAgradecimiento();
		assertTrue(activity.getCurrentFragment() instanceof PhoneDetailFragment);
	}

	@Test
	public void sincronizarDesdeElMenuAvisaDelResultadoOSinRed() throws Exception {
		arrancaSincronizada();
		pulsaMenu(R.id.btnSynchronize);
		// String.valueOf turns a still-null toast into "null", so the wait keeps checking instead
		// of throwing before any toast exists.
		Pruebas.espera(() -> String.valueOf(ShadowToast.getTextOfLatestToast()).startsWith("Sincronización terminada"));

		ConnectivityManager red = (ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE);
		// With no active network, synchronizing shows its toast at once, without any wait.
		shadowOf(red).setActiveNetworkInfo(null);
		pulsaMenu(R.id.btnSynchronize);
		assertEquals("No hay conexión a internet", ShadowToast.getTextOfLatestToast());
	}
}
