/*
 * Record of a company's alternative phone numbers, with static lookups by initial letter, by free
 * text and by exact number. Each lookup runs against ZalriBexApplication's context through the
 * base class's select or search. The rows these lookups return, and an inserted row, get
 * actualizaArrays so that getTelefonoPrincipal and getAlternativaPrincipal can read the first
 * comma-separated entry. insert is overridden to write all nine columns through one compiled
 * statement.
 */
package com.zalribex.guia900.dto;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;
import android.os.Parcel;
import android.os.Parcelable;
import android.util.Log;

import com.zalribex.guia900.application.ZalriBexApplication;
import com.zalribex.guia900.dto.base.TelefonoAlternativoBase;
import com.zalribex.guia900.sql.DatabaseHelper;

import java.util.Date;
import java.util.LinkedList;
import java.util.List;

/**
 * listaTelefonos and listaAlternativas are the comma-split forms of telefono and alternativas,
 * rebuilt by actualizaArrays after queries, inserts and unparcelling. Its CREATOR yields this
 * class, which also reads back the two lists that writeToParcel adds.
 */
public class TelefonoAlternativo extends TelefonoAlternativoBase {
	/**
	 * Both lists start empty, so the principal getters return an empty string until
	 * actualizaArrays has run.
	 */
	private List<String> listaTelefonos = new LinkedList<String>();
	private List<String> listaAlternativas = new LinkedList<String>();
	/**
	 * Sentinel letter that selects names starting with neither a plain Latin letter, an accented
	 * vowel nor Ñ.
	 */
	private static final String letterNoAbc = "0-9";
	
	public TelefonoAlternativo(){
		super();
	}
	
	public TelefonoAlternativo(Context context, Long idTelefonoAlternativo){
		super(context, idTelefonoAlternativo);
	}
	
	public TelefonoAlternativo(Cursor cursor){
		super(cursor);
	}
	
	/**
	 * The base fields are read first, then the two lists in the same order writeToParcel writes
	 * them. actualizaArrays then replaces those lists with ones rebuilt from telefono and
	 * alternativas.
	 */
	public TelefonoAlternativo(Parcel source) {
		super(source);
		source.readStringList(listaTelefonos);
		source.readStringList(listaAlternativas);
		actualizaArrays();
	}
	
	/**
	 * The Creator is typed on Object, but both methods return TelefonoAlternativo through
	 * covariant returns, so unparcelling yields this subclass and not the base class.
	 */
	public static final Parcelable.Creator<Object> CREATOR = new Parcelable.Creator<Object>() {
		public TelefonoAlternativo createFromParcel(Parcel in) {
			return new TelefonoAlternativo(in);
		}
		public TelefonoAlternativo[] newArray(int size) {
			return new TelefonoAlternativo[size];
		}
	};
	
	@Override
	public void writeToParcel(Parcel dest, int flags) {
		// The two lists must follow the base data in this order, because the Parcel constructor
		// reads them back in the same sequence.
		super.writeToParcel(dest, flags);
		dest.writeStringList(listaTelefonos);
		dest.writeStringList(listaAlternativas);
	}
	
	/**
	 * Devuelve todos los telefonos alternativos cuyo nombre empiezan por letter
	 * @param letter
	 * Letra de comienzo
	 * @return
	 * Lista de resultados
	 */
	public static List<TelefonoAlternativo> getPhonesBeginWithLetter(String letter) {
		TelefonoAlternativo temp = new TelefonoAlternativo();
		List<TelefonoAlternativo> lista = new LinkedList<TelefonoAlternativo>();
		// A null or empty letter returns an empty list without querying the database.
		if(letter == null || letter.equals("")) {
			return lista;
		} else if(letter.equals(letterNoAbc)) {
			// "[" and "{" sit just past Z and z in ASCII. Under byte-wise comparison, a name
			// starting with any plain Latin letter falls inside one of the two ranges and is
			// excluded, as are names beginning with an acute vowel or Ñ in either case. For
			// example, "3M" is kept and "Banco" is not.
			String selection = "(empresa NOT BETWEEN ? AND ?) AND (empresa NOT BETWEEN ? AND ?) AND empresa NOT LIKE ? AND empresa NOT LIKE ? AND empresa NOT LIKE ?AND empresa NOT LIKE ?AND empresa NOT LIKE ?AND empresa NOT LIKE ?AND empresa NOT LIKE ?AND empresa NOT LIKE ?AND empresa NOT LIKE ?AND empresa NOT LIKE ?AND empresa NOT LIKE ?AND empresa NOT LIKE ?";
			String[] selectionArgs = {"A","[","a","{","Á%","á%","É%","é%","Í%","í%","Ó%","ó%","Ú%","ú%","Ñ%","ñ%"};
			lista = temp.select(ZalriBexApplication.getContext(), selection, selectionArgs, null, null, "empresa ASC", null);
		} else if(letter.equals("A")) {
			// Each vowel branch also matches the acute-accented vowel in both cases, so a name
			// such as "Álava" is listed under A along with "agua".
			String selection = "empresa LIKE ? OR empresa LIKE ? OR empresa LIKE ? OR empresa LIKE ?";
			String[] selectionArgs = {"A%","a%","Á%","á%"};
			lista = temp.select(ZalriBexApplication.getContext(), selection, selectionArgs, null, null, "empresa ASC", null);
		} else if(letter.equals("E")) {
			String selection = "empresa LIKE ? OR empresa LIKE ? OR empresa LIKE ? OR empresa LIKE ?";
			String[] selectionArgs = {"E%","e%","É%","é%"};
			lista = temp.select(ZalriBexApplication.getContext(), selection, selectionArgs, null, null, "empresa ASC", null);
		} else if(letter.equals("I")) {
			String selection = "empresa LIKE ? OR empresa LIKE ? OR empresa LIKE ? OR empresa LIKE ?";
			String[] selectionArgs = {"I%","i%","Í%","í%"};
			lista = temp.select(ZalriBexApplication.getContext(), selection, selectionArgs, null, null, "empresa ASC", null);
		} else if(letter.equals("O")) {
			String selection = "empresa LIKE ? OR empresa LIKE ? OR empresa LIKE ? OR empresa LIKE ?";
			String[] selectionArgs = {"O%","o%","Ó%","ó%"};
			lista = temp.select(ZalriBexApplication.getContext(), selection, selectionArgs, null, null, "empresa ASC", null);
		} else if(letter.equals("U")) {
			String selection = "empresa LIKE ? OR empresa LIKE ? OR empresa LIKE ? OR empresa LIKE ?";
			String[] selectionArgs = {"U%","u%","Ú%","ú%"};
			lista = temp.select(ZalriBexApplication.getContext(), selection, selectionArgs, null, null, "empresa ASC", null);
		} else {
			String selection = "empresa LIKE ? OR empresa LIKE ?";
			// Any other letter matches itself and its lowercase form: "B" gives the patterns "B%"
			// and "b%". toLowerCase uses the default locale.
			String[] selectionArgs = {letter+"%",letter.toLowerCase()+"%"};
			lista = temp.select(ZalriBexApplication.getContext(), selection, selectionArgs, null, null, "empresa ASC", null);
		}
		// The split lists are rebuilt for every row so the principal getters work on what this
		// method hands back.
		for (TelefonoAlternativo tel:lista) {
			tel.actualizaArrays();
		}
		return lista;
	}
	
	/**
	 * Busca un texto en la tabla de telefonos alternativos
	 * @param texto
	 * Texto a buscar
	 * @return
	 * Lista de resultados
	 */
	public static List<TelefonoAlternativo> search(String texto) {
		TelefonoAlternativo temp = new TelefonoAlternativo();
		List<TelefonoAlternativo> lista = temp.search(ZalriBexApplication.getContext(),texto,
				new String[] {"empresa","telefono","alternativas"});
		for (TelefonoAlternativo tel:lista) {
			tel.actualizaArrays();
		}
		return lista;
	}
	
	/**
	 * Devuelve la información de contacto que corresponda a un número de teléfono
	 * @param telefono
	 * Número a buscar
	 * @return
	 * Información de contacto
	 */
	public static TelefonoAlternativo searchTelefono(String telefono) {
		TelefonoAlternativo temp = new TelefonoAlternativo();
		List<TelefonoAlternativo> lista = new LinkedList<TelefonoAlternativo>();
		String selection = "telefono LIKE ?";
		// The pattern needs a comma on both sides of the number, so it matches only a whole stored
		// entry. For example, "%,900123,%" matches ",900123,901," but not ",9001234," and not a
		// bare "900123".
		String[] selectionArgs = {"%,"+telefono+",%"};
		lista = temp.select(ZalriBexApplication.getContext(), selection, selectionArgs, null, null, null, null);
		// Only the first matching row is returned, or null when there are none; the query sets no
		// order, so which row comes first is not fixed by this code.
		if (lista.size() > 0) {
			lista.get(0).actualizaArrays();
			return lista.get(0);
		} else {
			return null;
		}
	}
	
	@Override
	public Long insert(Context context) {
		// 0 is returned when no database is available or the insert throws; otherwise the result
		// is whatever executeInsert gives back.
		Long res = 0L;
		DatabaseHelper dbh = new DatabaseHelper(context);
		SQLiteDatabase db = dbh.getDataBase();
		if(db == null) {
			res = 0L;
		} else {
			final String sql = "INSERT INTO nm_telefono_alternativo(id,empresa,departamento,subdepartamento,telefono,alternativas,notas,fecha_ultima_actualizacion,eliminado) VALUES (?,?,?,?,?,?,?,?,?)";
			SQLiteStatement insertStmt = db.compileStatement(sql);
			if(idTelefonoAlternativo == null || idTelefonoAlternativo.equals(""))
				insertStmt.bindNull(1);
			else
				insertStmt.bindLong(1, idTelefonoAlternativo);
			// Android's bindString rejects null, so empresa, departamento, subdepartamento,
			// telefono, alternativas and notas must all be non-null before insert is called.
			insertStmt.bindString(2, empresa);
			insertStmt.bindString(3, departamento);
			insertStmt.bindString(4, subdepartamento);
			insertStmt.bindString(5, telefono);
			insertStmt.bindString(6, alternativas);
			insertStmt.bindString(7, notas);
			// The date is stored as epoch milliseconds; a null date throws here.
			insertStmt.bindLong(8,fechaUltimaActualizacion.getTime());
			// eliminado is stored as 1 or 0; unboxing a null Boolean throws.
			insertStmt.bindLong(9, eliminado?1L:0L);
			// The helper is closed only after a successful insert. The statement and the database
			// are closed in finally in every case.
			try {
				res = insertStmt.executeInsert();
				dbh.close();
			} catch (Exception e) {
				e.printStackTrace();
				Log.d("guia_902", e.getMessage());
			} finally {
				insertStmt.close();
				db.close();
			}
			// The lists are refreshed from the fields even when the insert failed.
			actualizaArrays();
		}
		return res;
	}
	
	/**
	 * Devuelve el teléfono principal
	 * @return
	 * Teléfono
	 */
	public String getTelefonoPrincipal() {
		if(!listaTelefonos.isEmpty())
			return listaTelefonos.get(0);
		else
			return "";
	}
	
	/**
	 * Devuelve la alternativa principal
	 * @return
	 * Alternativa
	 */
	public String getAlternativaPrincipal() {
		if(!listaAlternativas.isEmpty())
			return listaAlternativas.get(0);
		else
			return "";
	}
	
	
	public Long getIdTelefonoAlternativo() {
		return idTelefonoAlternativo;
	}
	
	public String getDepartamento() {
		return departamento;
	}
	
	public String getSubdepartamento() {
		return subdepartamento;
	}
	
	public String getTelefonos() {
		return telefono;
	}
	public String getAlternativas() {
		return alternativas;
	}
	public String getNotas() {
		return notas;
	}
	public Date getFechaUltimaActualizacion() {
		return fechaUltimaActualizacion;
	}
	@Override
	public Boolean getEliminado() {
		return eliminado;
	}
	public String getEmpresa() {
		return empresa;
	}

	/**
	 * The getter returns the field itself, so a caller shares that list until the next
	 * actualizaArrays replaces it.
	 */
	public List<String> getListaTelefonos() {
		return listaTelefonos;
	}

	public List<String> getListaAlternativas() {
		return listaAlternativas;
	}
	
	/**
	 * Rebuilds the phone and alternative lists from their comma-separated fields
	 */
	private void actualizaArrays() {
		String textoTelefonos = getTelefonos();
		String textoAlternativas = getAlternativas();
		// Fresh lists are built instead of clearing the old ones, so lists handed out earlier keep
		// their previous contents.
		listaTelefonos = new LinkedList<String>();
		listaAlternativas = new LinkedList<String>();
		if(textoTelefonos != null && !textoTelefonos.equals("")) {
			// split keeps a leading empty piece, so empty pieces are filtered out: ",900,,901,"
			// gives [900, 901].
			String[] telefonos = textoTelefonos.split(",");
			for (String tel:telefonos) {
				if(!tel.equals(""))
					listaTelefonos.add(tel);
			}
		}
		
		if(textoAlternativas != null && !textoAlternativas.equals("")) {
			String[] alternativas = textoAlternativas.split(",");
			for (String alt:alternativas) {
				if(!alt.equals(""))
					listaAlternativas.add(alt);
			}
		}
	}
	
	
}
