package com.zalribex.guia900.dto.base;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;
import android.os.Parcel;
import android.os.Parcelable;
import android.util.Log;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;
import com.zalribex.guia900.dto.Descarga;
import com.zalribex.guia900.sql.DatabaseHelper;
import com.zalribex.guia900.sql.DatabaseVOInterface;
import com.zalribex.guia900.utils.RemoteDto;

import java.lang.reflect.Type;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.LinkedList;
import java.util.List;

/**
 * Row of table nm_descarga. Dates are carried as epoch milliseconds and flags as 1/0 in the
 * parcel, the cursor and the insert alike.
 */
public class DescargaBase extends RemoteDto implements Parcelable,
		DatabaseVOInterface {

	// Tabla
	public final static String TABLE_NAME = "nm_descarga";

	// Nombres de las columnas para utilizar en las sentencias SQL
	public final static String SQL_COLUMNS = "id,fecha_alta,fecha_ultimo_acceso,imei,notification_token,version_sw,version_app,dispositivo,actualizaciones_automaticas,mostrar_publicidad,limitacion_llamadas,comprada_app,total_ahorro";

	// Nombres de las columnas
	public final static String IDDESCARGA = "id";
	public final static String FECHAALTA = "fecha_alta";
	public final static String FECHAULTIMOACCESO = "fecha_ultimo_acceso";
	public final static String IMEI = "imei";
	public final static String NOTIFICATIONTOKEN = "notification_token";
	public final static String VERSIONSW = "version_sw";
	public final static String VERSIONAPP = "version_app";
	public final static String DISPOSITIVO = "dispositivo";
	public final static String ACTUALIZACIONESAUTOMATICAS = "actualizaciones_automaticas";
	public final static String MOSTRARPUBLICIDAD = "mostrar_publicidad";
	public final static String LIMITACIONLLAMADAS = "limitacion_llamadas";
	public final static String COMPRADAAPP = "comprada_app";
	public final static String TOTALAHORRO = "total_ahorro";

	// Nombres y tipos de las columnas
	public final static String[] COLUMNS_NAMES = { "id", "fecha_alta",
			"fecha_ultimo_acceso", "imei", "notification_token", "version_sw",
			"version_app", "dispositivo", "actualizaciones_automaticas",
			"mostrar_publicidad", "limitacion_llamadas", "comprada_app",
			"total_ahorro" };
	/**
	 * COLUMNS_NAMES, COLUMNS_TYPES and SQL_COLUMNS hold the same 13 columns in the same order. The
	 * cursor constructor, insert and the 13 placeholders depend on that order, so change them
	 * together.
	 */
	public final static String[] COLUMNS_TYPES = { "int", "datetime",
			"datetime", "varchar", "varchar", "varchar", "varchar", "varchar",
			"bool", "bool", "bool", "bool", "int" };

	// Valores iniciales
	public Long idDescarga = null;
	public Date fechaAlta = null;
	public Date fechaUltimoAcceso = null;
	public String imei = "";
	public String notificationToken = "";
	public String versionSw = "";
	public String versionApp = "";
	public String dispositivo = "";
	public Boolean actualizacionesAutomaticas = null;
	public Boolean mostrarPublicidad = null;
	public Boolean limitacionLlamadas = null;
	public Boolean compradaApp = null;
	public Long totalAhorro = null;

	/*
	 * Constructores
	 */
	public DescargaBase() {
	}

	/**
	 * Fields are read in exactly the order writeToParcel writes them. The id, dates, flags and
	 * total travel as values, so a null comes back as null.
	 */
	public DescargaBase(Parcel in) {
		this.idDescarga = (Long) in.readValue(null);
		this.fechaAlta = (Date) in.readValue(null);
		this.fechaUltimoAcceso = (Date) in.readValue(null);
		this.imei = in.readString();
		this.notificationToken = in.readString();
		this.versionSw = in.readString();
		this.versionApp = in.readString();
		this.dispositivo = in.readString();
		this.actualizacionesAutomaticas = (Boolean) in.readValue(null);
		this.mostrarPublicidad = (Boolean) in.readValue(null);
		this.limitacionLlamadas = (Boolean) in.readValue(null);
		this.compradaApp = (Boolean) in.readValue(null);
		this.totalAhorro = (Long) in.readValue(null);
	}

	/**
	 * Construye un objeto cargando los valores desde la base de datos
	 * 
	 * @param context
	 *            Contexto de la aplicación
	 * @param id
	 *            Id del objeto que se desea cargar.
	 */
	public DescargaBase(Context context, Long id) {
		this();
		DatabaseHelper dbh = new DatabaseHelper(context);
		SQLiteDatabase db = dbh.getDataBase();
		if (null != db) {
			// Construcción del SQL
			String sql = "SELECT * FROM " + TABLE_NAME + " WHERE "
					+ IDDESCARGA + "=" + id;
			// Se ejecuta la sentencia en base de datos
			Cursor c = db.rawQuery(sql, null);
			// If no row matches, the defaults stay and estaCargado stays false. If several rows
			// match, the last one read wins. A null id produces "id=null", which matches no row.
			if (null != c && c.moveToFirst()) {
				do {
					DescargaBase enco = new DescargaBase(c);
					this.idDescarga = enco.idDescarga;
					this.fechaAlta = enco.fechaAlta;
					this.fechaUltimoAcceso = enco.fechaUltimoAcceso;
					this.imei = enco.imei;
					this.notificationToken = enco.notificationToken;
					this.versionSw = enco.versionSw;
					this.versionApp = enco.versionApp;
					this.dispositivo = enco.dispositivo;
					this.actualizacionesAutomaticas = enco.actualizacionesAutomaticas;
					this.mostrarPublicidad = enco.mostrarPublicidad;
					this.limitacionLlamadas = enco.limitacionLlamadas;
					this.compradaApp = enco.compradaApp;
					this.totalAhorro = enco.totalAhorro;
				} while (c.moveToNext());
			}
			c.close();
			db.close();
		}
	}

	/**
	 * Construye un objeto cargando los valores desde un cursor de la base de
	 * datos El orden de las columnas debe ser el especificado en la constante
	 * SQL_COLUMNS.
	 * 
	 * @param c
	 *            cursor sobre la base de datos.
	 */
	public DescargaBase(Cursor c) {
		// Reads by position, so the cursor must return columns in COLUMNS_NAMES order, as select
		// does. Columns 1 and 2 are taken as epoch milliseconds, a NULL date staying null. A flag
		// is true only for the value 1; any other integer gives false.
		this.idDescarga = c.getLong(0);
		this.fechaAlta = c.isNull(1) ? null : new Date(c.getLong(1));
		this.fechaUltimoAcceso = c.isNull(2) ? null : new Date(c.getLong(2));
		this.imei = c.getString(3);
		this.notificationToken = c.getString(4);
		this.versionSw = c.getString(5);
		this.versionApp = c.getString(6);
		this.dispositivo = c.getString(7);
		this.actualizacionesAutomaticas = (c.getInt(8) == 1 ? true : false);
		this.mostrarPublicidad = (c.getInt(9) == 1 ? true : false);
		this.limitacionLlamadas = (c.getInt(10) == 1 ? true : false);
		this.compradaApp = (c.getInt(11) == 1 ? true : false);
		this.totalAhorro = c.getLong(12);
	}

	/**
	 * True only once an id has been assigned; the default constructor leaves it null.
	 */
	public boolean estaCargado() {
		if (null != idDescarga) {
			return true;
		} else {
			return false;
		}
	}

	// region Get
	public String getFechaAltaFormateado() {
		// Day-month-year with a 24-hour clock, in the default time zone. Without a date the text
		// is empty.
		SimpleDateFormat formatter = new SimpleDateFormat("dd-MM-yyyy HH:mm:ss");
		return (null == fechaAlta) ? "" : formatter.format(fechaAlta);
	}

	/**
	 * Same pattern as getFechaAltaFormateado, and empty without a date.
	 */
	public String getFechaUltimoAccesoFormateado() {
		SimpleDateFormat formatter = new SimpleDateFormat("dd-MM-yyyy HH:mm:ss");
		return (null == fechaUltimoAcceso) ? "" : formatter.format(fechaUltimoAcceso);
	}

	/**
	 * An unset flag reads as false, so these getters never return null.
	 */
	public Boolean getActualizacionesAutomaticas() {
		return (null != actualizacionesAutomaticas ? actualizacionesAutomaticas
				: false);
	}

	public Boolean getMostrarPublicidad() {
		return (null != mostrarPublicidad ? mostrarPublicidad : false);
	}

	public Boolean getLimitacionLlamadas() {
		return (null != limitacionLlamadas ? limitacionLlamadas : false);
	}

	public Boolean getCompradaApp() {
		return (null != compradaApp ? compradaApp : false);
	}

	// endregion Get

	public static String loadToJsonString(Descarga item) {
		GsonBuilder builder = new GsonBuilder();
		Gson gson = builder.enableComplexMapKeySerialization()
				.setPrettyPrinting().create();
		Type type = new TypeToken<Descarga>() {
		}.getType();
		String json = gson.toJson(item, type);
		return json;
	}

	public static Descarga loadFromJsonString(String json) {
		GsonBuilder builder = new GsonBuilder();
		Gson gson = builder.enableComplexMapKeySerialization()
				.setPrettyPrinting().create();
		Type type = new TypeToken<Descarga>() {
		}.getType();
		Descarga item = gson.fromJson(json, type);
		return item;
	}

	/**
	 * Unparceling builds a DescargaBase, not a Descarga, even though the JSON and select helpers
	 * work with Descarga.
	 */
	public static final Parcelable.Creator<Object> CREATOR = new Parcelable.Creator<Object>() {
		public DescargaBase createFromParcel(Parcel in) {
			return new DescargaBase(in);
		}

		public DescargaBase[] newArray(int size) {
			return new DescargaBase[size];
		}
	};

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int arg1) {
		// The id, both dates, the four flags and totalAhorro are written with writeValue, which
		// also carries null.
		dest.writeValue(this.idDescarga);
		dest.writeValue(this.fechaAlta);
		dest.writeValue(this.fechaUltimoAcceso);
		dest.writeString(this.imei);
		dest.writeString(this.notificationToken);
		dest.writeString(this.versionSw);
		dest.writeString(this.versionApp);
		dest.writeString(this.dispositivo);
		dest.writeValue(this.actualizacionesAutomaticas);
		dest.writeValue(this.mostrarPublicidad);
		dest.writeValue(this.limitacionLlamadas);
		dest.writeValue(this.compradaApp);
		dest.writeValue(this.totalAhorro);
	}

	/**
	 * Returns 0 when no database is available or the insert throws. Otherwise it returns the value
	 * from executeInsert, which is the new row id, or -1 if the insert fails. Dates are bound as
	 * epoch milliseconds, flags as 1/0, and null fields as SQL NULL.
	 */
	@Override
	public Long insert(Context context) {
		// Variable de resultados
		Long res = (long) 0;
		// Se obtiene la conexión con la base de datos
		DatabaseHelper dbh = new DatabaseHelper(context);
		SQLiteDatabase db = dbh.getDataBase();

		// Si no se ha podido conectar a la base de datos
		if (null == db) {
			res = (long) 0;
			// Si se ha conectado correctamente
		} else {

			// Se prepara la consulta
			String sql = "INSERT INTO " + TABLE_NAME + "(" + SQL_COLUMNS
					+ ") VALUES (?,?,?,?,?,?,?,?,?,?,?,?,?)";

			// Se perparan los datos para insertar
			SQLiteStatement insertStmt = db.compileStatement(sql);
			if (null == this.idDescarga) {
				insertStmt.bindNull(1);
			} else {
				insertStmt.bindLong(1, this.idDescarga);
			}
			if (null == this.fechaAlta) {
				insertStmt.bindNull(2);
			} else {
				insertStmt.bindLong(2, this.fechaAlta.getTime());
			}
			if (null == this.fechaUltimoAcceso) {
				insertStmt.bindNull(3);
			} else {
				insertStmt.bindLong(3, this.fechaUltimoAcceso.getTime());
			}
			if (null == this.imei) {
				insertStmt.bindNull(4);
			} else {
				insertStmt.bindString(4, this.imei);
			}
			if (null == this.notificationToken) {
				insertStmt.bindNull(5);
			} else {
				insertStmt.bindString(5, this.notificationToken);
			}
			if (null == this.versionSw) {
				insertStmt.bindNull(6);
			} else {
				insertStmt.bindString(6, this.versionSw);
			}
			if (null == this.versionApp) {
				insertStmt.bindNull(7);
			} else {
				insertStmt.bindString(7, this.versionApp);
			}
			if (null == this.dispositivo) {
				insertStmt.bindNull(8);
			} else {
				insertStmt.bindString(8, this.dispositivo);
			}
			if (null == this.actualizacionesAutomaticas) {
				insertStmt.bindNull(9);
			} else {
				insertStmt.bindLong(9, (this.actualizacionesAutomaticas ? 1
						: 0));
			}
			if (null == this.mostrarPublicidad) {
				insertStmt.bindNull(10);
			} else {
				insertStmt.bindLong(10, (this.mostrarPublicidad ? 1 : 0));
			}
			if (null == this.limitacionLlamadas) {
				insertStmt.bindNull(11);
			} else {
				insertStmt.bindLong(11, (this.limitacionLlamadas ? 1 : 0));
			}
			if (null == this.compradaApp) {
				insertStmt.bindNull(12);
			} else {
				insertStmt.bindLong(12, (this.compradaApp ? 1 : 0));
			}
			if (null == this.totalAhorro) {
				insertStmt.bindNull(13);
			} else {
				insertStmt.bindLong(13, this.totalAhorro);
			}

			try {
				// Se ejecuta la sentencia preparada
				res = insertStmt.executeInsert();
				// Cierre de la base de datos
				dbh.close();
			} catch (Exception ex) {
				ex.printStackTrace();
				Log.d("guia_902", ex.getMessage());
			} finally {
				insertStmt.close();
				db.close();
			}
		}
		return res;
	}

	@Override
	public List<Descarga> select(Context context, String selection,
			String[] selectionArgs, String groupBy, String having,
			String orderBy, String limit) {
		// Variable de resultados
		List<Descarga> res = new LinkedList<Descarga>();
		// Se obtiene la conexión con la base de datos
		DatabaseHelper dbh = new DatabaseHelper(context);
		SQLiteDatabase db = dbh.getDataBase();

		// Si se ha conectado correctamente
		if (null != db) {
			// Se ejecuta la sentencia en base de datos
			Cursor c = db.query(TABLE_NAME, COLUMNS_NAMES, selection,
					selectionArgs, groupBy, having, orderBy, limit);
			// Always returns a list, which is empty when there is no database or no row matches.
			if (null != c && c.moveToFirst()) {
				do {
					res.add(new Descarga(c));
				} while (c.moveToNext());
			}
			c.close();
			db.close();
		}
		return res;
	}

	/**
	 * With no where clause, every row of the table is deleted, not only the row for this object.
	 */
	public int delete(Context context) {
		return delete(context, null, null);
	}

	public int delete(Context context, String whereClause, String[] whereArgs) {
		// Variable de resultados
		int res = 0;
		// Se obtiene la conexión con la base de datos
		DatabaseHelper dbh = new DatabaseHelper(context);
		SQLiteDatabase db = dbh.getDataBase();

		// Si se ha conectado correctamente
		if (null != db) {
			res = db.delete(TABLE_NAME, whereClause, whereArgs);
			// Cierre de la base de datos
			db.close();
		}
		return res;
	}

	public List<Descarga> search(Context context, String queryString) {
		return search(context, queryString, COLUMNS_NAMES);
	}

	/**
	 * Example: fields {"imei","dispositivo"} with query "ab" build "imei LIKE ? OR dispositivo
	 * LIKE ?" with args {"%ab%","%ab%"}. The default field list also covers the id, date and flag
	 * columns, and LIKE compares their stored numbers as text.
	 */
	public List<Descarga> search(Context context, String queryString,
			String[] searchFields) {
		String where = "";
		int indi = 0;
		String[] text = new String[searchFields.length];
		for (String string : searchFields) {
			where = where + (where.equals("") ? "" : " OR ") + string
					+ " LIKE ?";
			text[indi] = "%" + queryString + "%";
			indi = indi + 1;
		}
		return select(context, where, text, null, null, null, null);
	}

	/**
	 * Convierte los datos del objeto en un String en el que cada dato está en
	 * una línea separado por dos puntos.
	 */
	public String toString() {
		// Flags print as Si or No, or as NULL when unset. Dates use Date.toString rather than the
		// formatted getters.
		String res = "";
		res += "idDescarga: " + this.idDescarga + "\n";
		res += "fechaAlta: " + this.fechaAlta + "\n";
		res += "fechaUltimoAcceso: " + this.fechaUltimoAcceso + "\n";
		res += "imei: " + this.imei + "\n";
		res += "notificationToken: " + this.notificationToken + "\n";
		res += "versionSw: " + this.versionSw + "\n";
		res += "versionApp: " + this.versionApp + "\n";
		res += "dispositivo: " + this.dispositivo + "\n";
		res += "actualizacionesAutomaticas: "
				+ (null == actualizacionesAutomaticas ? "NULL"
						: (actualizacionesAutomaticas ? "Si" : "No")) + "\n";
		res += "mostrarPublicidad"
				+ ": "
				+ (null == mostrarPublicidad ? "NULL" : (mostrarPublicidad ? "Si"
						: "No")) + "\n";
		res += "limitacionLlamadas"
				+ ": "
				+ (null == limitacionLlamadas ? "NULL"
						: (limitacionLlamadas ? "Si" : "No")) + "\n";
		res += "compradaApp: "
				+ (null == compradaApp ? "NULL" : (compradaApp ? "Si" : "No"))
				+ "\n";
		res += "totalAhorro: " + this.totalAhorro + "\n";
		return res;
	}
}
