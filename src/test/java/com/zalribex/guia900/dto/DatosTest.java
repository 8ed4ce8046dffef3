/*
 * Tests for the app's data objects and remote decoding. Each entity is inserted into the local
 * SQLite database, read back by id, searched, deleted, and copied through a Parcel and through
 * JSON to check that no field is lost. The letter and number lookups used by the phone lists are
 * checked with names that start with accents, Ñ, digits or punctuation. ZSRemoteDto's private
 * response parser is called directly through reflection with typed JSON, and Result is checked for
 * delivering an answer only when exactly one item arrives.
 */
package com.zalribex.guia900.dto;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.os.Parcel;

import com.zalribex.guia900.GuiaTestRunner;
import com.zalribex.guia900.dto.base.ConfiguracionBase;
import com.zalribex.guia900.dto.base.DescargaBase;
import com.zalribex.guia900.dto.base.LlamadaDetectadaBase;
import com.zalribex.guia900.dto.base.TelefonoAlternativoBase;
import com.zalribex.guia900.dto.base.TelefonoBloqueadoBase;
import com.zalribex.zs.utils.ZSRemoteDto;
import com.zalribex.zs.utils.ZSResult;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

@RunWith(GuiaTestRunner.class)
public class DatosTest {

	/**
	 * Application context from Robolectric, used for every insert, load, search and delete in
	 * these tests.
	 */
	private final Context contexto = RuntimeEnvironment.getApplication();

	/**
	 * Writes the object and rewinds the parcel to position 0, so that CREATOR.createFromParcel
	 * reads from the start; without the rewind reading would begin after the written data.
	 */
	private static Parcel empaqueta(android.os.Parcelable objeto) {
		Parcel parcel = Parcel.obtain();
		objeto.writeToParcel(parcel, 0);
		parcel.setDataPosition(0);
		return parcel;
	}

	/** Las bases de datos de la app abiertas (las de Parse se abren y cierran en sus hilos): cada carga cierra la suya. */
	@SuppressWarnings("unchecked")
	private static int basesAbiertas() throws Exception {
		// getActiveDatabases is a private static method of SQLiteDatabase, reached through
		// reflection; only paths ending in guia900.db are counted, so the count is not affected by
		// databases other code opens.
		Method activas = SQLiteDatabase.class.getDeclaredMethod("getActiveDatabases");
		activas.setAccessible(true);
		int abiertas = 0;
		for (SQLiteDatabase db : (List<SQLiteDatabase>) activas.invoke(null)) if (db.getPath().endsWith("guia900.db")) abiertas++;
		return abiertas;
	}

	/**
	 * Builds an unsaved alternative phone; phone fields hold numbers between commas, so
	 * ",902111222,902333444," is read by getListaTelefonos as the two numbers 902111222 and
	 * 902333444.
	 */
	private static TelefonoAlternativo alternativo(long id, String empresa, String telefonos) {
		TelefonoAlternativo t = new TelefonoAlternativo();
		t.idTelefonoAlternativo = id;
		t.empresa = empresa;
		t.telefono = telefonos;
		t.alternativas = ",910000000,";
		t.fechaUltimaActualizacion = new Date(1700000000000L);
		t.eliminado = false;
		return t;
	}

	@Test
	public void telefonoAlternativoSeGuardaBuscaBorraYViaja() throws Exception {
		TelefonoAlternativo t = alternativo(7, "Ábaco", ",902111222,902333444,");
		t.departamento = "Ventas";
		// insert returns the id of the saved row, here the 7 given to the object.
		assertEquals(7L, (long) t.insert(contexto));
		assertEquals(List.of("902111222", "902333444"), t.getListaTelefonos());

		// Loading by id sets estaCargado only when the row exists, which is how the deletion is
		// checked at the end.
		TelefonoAlternativo leido = new TelefonoAlternativo(contexto, 7L);
		assertTrue(leido.estaCargado());
		assertEquals("Ventas", leido.getDepartamento());
		assertEquals(new Date(1700000000000L), leido.getFechaUltimaActualizacion());
		// Searching "Ven" finds the row through its "Ventas" department, giving one result.
		assertEquals(1, new TelefonoAlternativo().search(contexto, "Ven").size());

		// Como en un Bundle o un Intent: con otros valores detras, que se leen en su sitio
		Parcel parcel = Parcel.obtain();
		// The object is written followed by an int, as it would be inside a Bundle; reading 9
		// afterwards shows that reading the object used exactly the bytes it wrote.
		parcel.writeValue(t);
		parcel.writeInt(9);
		parcel.setDataPosition(0);
		TelefonoAlternativo copia = (TelefonoAlternativo) parcel.readValue(getClass().getClassLoader());
		assertEquals(9, parcel.readInt());
		assertEquals("Ábaco", copia.empresa);
		assertEquals(",902111222,902333444,", copia.telefono);
		assertEquals(List.of("902111222", "902333444"), copia.getListaTelefonos());
		// A blank object must also survive the parcel and still come back as not loaded.
		assertFalse(((TelefonoAlternativoBase) TelefonoAlternativo.CREATOR.createFromParcel(empaqueta(new TelefonoAlternativo()))).estaCargado());
		TelefonoAlternativo json = TelefonoAlternativo.loadFromJsonString(TelefonoAlternativo.loadToJsonString(t));
		assertEquals(List.of("902111222", "902333444"), json.getListaTelefonos());
		assertEquals("Ventas", json.getDepartamento());

		// Deleting with a where clause returns the number of rows removed, 1 here.
		assertEquals(1, t.delete(contexto, "id=?", new String[] {"7"}));
		assertFalse(new TelefonoAlternativo(contexto, 7L).estaCargado());
	}

	@Test
	public void lasBusquedasDeTelefonosAgrupanPorLetraYEncuentranNumerosEntreComas() {
		// Five companies whose names start with a lower-case letter with an accent, an upper-case
		// letter with an accent, Ñ, a digit and an opening question mark.
		alternativo(1, "eléctrica", ",902000001,").insert(contexto);
		alternativo(2, "Éter", ",902000002,").insert(contexto);
		alternativo(3, "Ñu", ",902000003,").insert(contexto);
		alternativo(4, "3 Cantos", ",902000004,").insert(contexto);
		alternativo(5, "¿Quién?", ",902000005,").insert(contexto);

		// Grouping ignores case and accents: "E" gathers both "eléctrica" and "Éter", giving 2.
		assertEquals(2, TelefonoAlternativo.getPhonesBeginWithLetter("E").size());
		// Ñ is a letter of its own and is not folded into N.
		assertEquals("Ñu", TelefonoAlternativo.getPhonesBeginWithLetter("Ñ").get(0).getEmpresa());
		List<String> cifras = new ArrayList<String>();
		// The "0-9" group gathers names starting with a digit and also names starting with a sign
		// that is not a letter, in the order "3 Cantos", "¿Quién?".
		for (TelefonoAlternativo t : TelefonoAlternativo.getPhonesBeginWithLetter("0-9")) cifras.add(t.getEmpresa());
		assertEquals(List.of("3 Cantos", "¿Quién?"), cifras);
		// An empty letter matches nothing.
		assertTrue(TelefonoAlternativo.getPhonesBeginWithLetter("").isEmpty());

		// Numbers are matched whole between commas: "90200000" is a prefix of every stored number
		// and still finds none.
		assertEquals("Éter", TelefonoAlternativo.searchTelefono("902000002").getEmpresa());
		assertNull(TelefonoAlternativo.searchTelefono("90200000"));
		assertEquals(1, TelefonoAlternativo.search("Cantos").size());
	}

	@Test
	public void telefonoBloqueadoSeGuardaBuscaPorNumeroYViaja() throws Exception {
		TelefonoBloqueado t = new TelefonoBloqueado();
		t.idTelefonoBloqueado = 3L;
		t.telefono = "911000000";
		t.empresa = "Encuestas";
		t.comentarios = "De noche";
		t.bloqueado = true;
		t.fechaUltimaActualizacion = new Date(1700000000000L);
		t.eliminado = false;
		t.insert(contexto);

		// Lookup by number needs the exact number; one digit short returns null.
		assertEquals("De noche", TelefonoBloqueado.searchPhoneByNumber("911000000").getComentarios());
		assertNull(TelefonoBloqueado.searchPhoneByNumber("91100000"));
		// Loading by id must not leave one more guia900.db connection open than before the load.
		int abiertas = basesAbiertas();
		assertTrue(new TelefonoBloqueado(contexto, 3L).getBloqueado());
		assertTrue(basesAbiertas() <= abiertas);
		// The inserted row is the only reported phone, and after the deletion the list is empty.
		assertEquals(1, TelefonoBloqueado.getReportedPhones().size());
		assertEquals(1, new TelefonoBloqueado().search(contexto, "Encu").size());

		TelefonoBloqueadoBase copia = (TelefonoBloqueadoBase) TelefonoBloqueado.CREATOR.createFromParcel(empaqueta(t));
		assertEquals("911000000", copia.telefono);
		assertEquals("Encuestas", TelefonoBloqueado.loadFromJsonString(TelefonoBloqueado.loadToJsonString(t)).getEmpresa());
		// delete without a where clause removes just this object's row, returning 1.
		assertEquals(1, t.delete(contexto));
		assertTrue(TelefonoBloqueado.getReportedPhones().isEmpty());
	}

	@Test
	public void llamadaDetectadaConfiguracionYDescargaSeGuardanYViajan() throws Exception {
		LlamadaDetectada llamada = new LlamadaDetectada();
		llamada.idLlamadaDetectada = 1L;
		llamada.idTelefonoAlternativo = 2L;
		llamada.idTelefonoBloqueado = 0L;
		llamada.duracion = 125L;
		llamada.telefonoSeleccionado = "912000111";
		llamada.llamadoAlternativo = true;
		llamada.insert(contexto);
		// The duration is read back by id with the value it was saved with.
		assertEquals(125L, (long) new LlamadaDetectada(contexto, 1L).duracion);
		// Searching "912" finds the call through the start of its selected number, and the boolean
		// field comes back true.
		assertTrue(new LlamadaDetectada().search(contexto, "912").get(0).getLlamadoAlternativo());
		assertEquals("912000111", ((LlamadaDetectadaBase) LlamadaDetectada.CREATOR.createFromParcel(empaqueta(llamada))).telefonoSeleccionado);
		assertEquals(125L, (long) LlamadaDetectada.loadFromJsonString(LlamadaDetectada.loadToJsonString(llamada)).duracion);
		// A blank call also survives the parcel and stays not loaded.
		assertFalse(((LlamadaDetectadaBase) LlamadaDetectada.CREATOR.createFromParcel(empaqueta(new LlamadaDetectada()))).estaCargado());

		Configuracion configuracion = new Configuracion();
		configuracion.idConfiguracion = 1L;
		configuracion.key = "clave";
		configuracion.value = "valor";
		configuracion.insert(contexto);
		// Same check as for blocked phones: loading the configuration by id must not leave an
		// extra database open.
		int abiertas = basesAbiertas();
		assertEquals("valor", new Configuracion(contexto, 1L).value);
		assertTrue(basesAbiertas() <= abiertas);
		assertEquals("clave", ((ConfiguracionBase) Configuracion.CREATOR.createFromParcel(empaqueta(configuracion))).key);
		assertEquals("valor", Configuracion.loadFromJsonString(Configuracion.loadToJsonString(configuracion)).value);
		// Configuration rows can be deleted by key as well as by id.
		assertEquals(1, configuracion.delete(contexto, "key=?", new String[] {"clave"}));

		Descarga descarga = new Descarga();
		descarga.idDescarga = 1L;
		descarga.fechaAlta = new Date(1700000000000L);
		// The two dates differ by 100000 ms, so reading back the last-access date shows that each
		// Date field is stored in its own column.
		descarga.fechaUltimoAcceso = new Date(1700000100000L);
		descarga.imei = "imei";
		descarga.actualizacionesAutomaticas = true;
		descarga.mostrarPublicidad = false;
		descarga.limitacionLlamadas = true;
		descarga.compradaApp = false;
		descarga.totalAhorro = 3L;
		descarga.insert(contexto);
		Descarga leida = new Descarga(contexto, 1L);
		assertEquals(new Date(1700000100000L), leida.fechaUltimoAcceso);
		assertTrue(leida.getLimitacionLlamadas());
		assertFalse(leida.getMostrarPublicidad());
		assertEquals(3L, (long) ((DescargaBase) Descarga.CREATOR.createFromParcel(empaqueta(descarga))).totalAhorro);
		assertEquals("imei", Descarga.loadFromJsonString(Descarga.loadToJsonString(descarga)).imei);
		// Searching "imei" finds the download through its imei field.
		assertEquals(1, new Descarga().search(contexto, "imei").size());
	}

	@Test
	public void elJsonTipadoDelServidorSeConvierteEnObjetosDeLaApp() throws Exception {
		// Receives whatever the parser hands to the listener, results and error messages alike, in
		// arrival order.
		final List<Object> datos = new ArrayList<Object>();
		ZSRemoteDto dto = new TelefonoBloqueado();
		// The private listener field is set through reflection so the parser's output can be seen
		// without any network request.
		java.lang.reflect.Field oyente = ZSRemoteDto.class.getDeclaredField("listener");
		oyente.setAccessible(true);
		oyente.set(dto, new ZSRemoteDto.ZSRemoteDtoResponseListener() {
			public void remoteDtoServerFinish(List<Object> data, int responseCode, String responseInfo, String item, String action) {
				datos.addAll(data);
			}

			public void remoteDtoServerError(String item, String action, String messages) {
				datos.add("error: " + messages);
			}
		});
		// procesaRespuesta is private and takes the raw response text.
		Method procesa = ZSRemoteDto.class.getDeclaredMethod("procesaRespuesta", String.class);
		procesa.setAccessible(true);
		// The data holds a telefono_alternativo object with int, str, bool and dt fields plus an
		// unknown field, an array with a non-numeric int, an empty date and an untyped value, an
		// object of an unknown class, and a bare number.
		procesa.invoke(dto, "{\"response_code\":200,\"data\":["
				+ "{\"a\":{\"class\":\"telefono_alternativo\"},\"v\":{\"id_telefono_alternativo\":{\"a\":{\"type\":\"int\"},\"v\":\"4\"},"
				+ "\"empresa\":{\"a\":{\"type\":\"str\"},\"v\":\"Óptica\"},\"eliminado\":{\"a\":{\"type\":\"bool\"},\"v\":\"TRUE\"},"
				+ "\"fecha_ultima_actualizacion\":{\"a\":{\"type\":\"dt\"},\"v\":\"2026-01-02 03:04:05 UTC\"},\"no_existe\":{\"a\":{\"type\":\"str\"},\"v\":\"x\"}}},"
				+ "{\"a\":{\"type\":\"array\"},\"v\":[{\"a\":{\"type\":\"int\"},\"v\":\"no\"},{\"a\":{\"type\":\"dt\"},\"v\":\"\"},{\"v\":\"texto\"}]},"
				+ "{\"a\":{\"class\":\"clase_inexistente\"},\"v\":{}}, 5]}");

		// Four data items go in and three results come out: the bare 5 gives no result.
		assertEquals(3, datos.size());
		TelefonoAlternativo t = (TelefonoAlternativo) datos.get(0);
		assertEquals(4L, (long) t.getIdTelefonoAlternativo());
		assertEquals("Óptica", t.getEmpresa());
		// The bool value "TRUE" in capitals is read as true, and the unknown field is ignored
		// without failing the object.
		assertTrue(t.getEliminado());
		// The dt string is read as UTC and stored as the epoch milliseconds asserted here.
		assertEquals(1767323045000L, t.getFechaUltimaActualizacion().getTime());
		// Inside the array, a non-numeric int becomes 0, an empty dt becomes null and a value
		// without a type stays a string.
		assertEquals(java.util.Arrays.asList(0, null, "texto"), datos.get(1));
		// An unknown class does not stop parsing; it leaves a null in its place.
		assertNull(datos.get(2));

		// Text that is not JSON and an empty response both go to remoteDtoServerError, appended at
		// positions 3 and 4 with their own messages.
		procesa.invoke(dto, "no es json");
		assertTrue(datos.get(3).toString().startsWith("error: Error al parsear el json"));
		procesa.invoke(dto, "");
		assertEquals("error: Respuesta vacía", datos.get(4));
		// Un objeto tipado lleva dentro el objeto de la clase
		procesa.invoke(dto, "{\"data\":[{\"a\":{\"type\":\"obj\"},\"v\":{\"a\":{\"class\":\"telefono_bloqueado\"},\"v\":{\"telefono\":{\"v\":\"911000000\"}}}}]}");
		assertEquals("911000000", ((TelefonoBloqueado) datos.get(datos.size() - 1)).getTelefono());
	}

	@Test
	public void unResultadoSoloSeEntregaSiLlegaExactamenteUno() {
		final List<String> avisos = new ArrayList<String>();
		// peticion receives the server answer, and elemento is the listener it reports to; uno is
		// the single item it may deliver.
		Result peticion = new Result();
		peticion.elemento = new ZSResult.ZSResultResponseListener() {
			public void resultServerLoadFinish(ZSResult result) {
				avisos.add("ok " + result.res + " " + result.getAction());
			}

			public void resultServerLoadFail(ZSResult result) {
				avisos.add("fallo");
			}
		};
		Result uno = new Result();
		uno.res = 1L;
		// Exactly one item gives a success carrying its res and the action; two items, no items or
		// a server error each give a failure, so four calls give one success and three failures.
		peticion.remoteDtoServerFinish(new ArrayList<Object>(List.of(uno)), 200, "OK", "configuracion", "configuracion");
		peticion.remoteDtoServerFinish(new ArrayList<Object>(List.of(uno, uno)), 200, "OK", "configuracion", "configuracion");
		peticion.remoteDtoServerFinish(new ArrayList<Object>(), 200, "OK", "configuracion", "configuracion");
		peticion.remoteDtoServerError("configuracion", "configuracion", "sin red");
		assertEquals(List.of("ok 1 configuracion", "fallo", "fallo", "fallo"), avisos);
	}
}
