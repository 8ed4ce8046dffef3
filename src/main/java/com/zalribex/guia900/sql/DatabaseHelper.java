package com.zalribex.guia900.sql;

import android.content.Context;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import com.zalribex.guia900.dto.base.ConfiguracionBase;
import com.zalribex.guia900.dto.base.DescargaBase;
import com.zalribex.guia900.dto.base.LlamadaDetectadaBase;
import com.zalribex.guia900.dto.base.TelefonoAlternativoBase;
import com.zalribex.guia900.dto.base.TelefonoBloqueadoBase;

/**
 * Base de datos de la app. Cada tabla nm_* se crea con las columnas de su DTO (COLUMNS_NAMES), en
 * el mismo orden, que es el que leen sus constructores desde cursor. Fechas y booleanos se guardan
 * como enteros.
 */
public class DatabaseHelper extends SQLiteOpenHelper {

	private static final String NOMBRE_BD = "guia900.db";
	private static final int VERSION_BD = 1;

	public DatabaseHelper(Context context) {
		super(context, NOMBRE_BD, null, VERSION_BD);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		creaTabla(db, TelefonoAlternativoBase.TABLE_NAME, TelefonoAlternativoBase.COLUMNS_NAMES, TelefonoAlternativoBase.COLUMNS_TYPES);
		creaTabla(db, TelefonoBloqueadoBase.TABLE_NAME, TelefonoBloqueadoBase.COLUMNS_NAMES, TelefonoBloqueadoBase.COLUMNS_TYPES);
		creaTabla(db, LlamadaDetectadaBase.TABLE_NAME, LlamadaDetectadaBase.COLUMNS_NAMES, LlamadaDetectadaBase.COLUMNS_TYPES);
		creaTabla(db, ConfiguracionBase.TABLE_NAME, ConfiguracionBase.COLUMNS_NAMES, ConfiguracionBase.COLUMNS_TYPES);
		creaTabla(db, DescargaBase.TABLE_NAME, DescargaBase.COLUMNS_NAMES, DescargaBase.COLUMNS_TYPES);
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		// Los datos se recuperan con la siguiente sincronizacion
		for (String tabla : new String[] {TelefonoAlternativoBase.TABLE_NAME, TelefonoBloqueadoBase.TABLE_NAME, LlamadaDetectadaBase.TABLE_NAME, ConfiguracionBase.TABLE_NAME, DescargaBase.TABLE_NAME}) {
			db.execSQL("DROP TABLE IF EXISTS " + tabla);
		}
		onCreate(db);
	}

	/**
	 * Devuelve la base de datos abierta para lectura y escritura, o null si no se puede abrir.
	 */
	public SQLiteDatabase getDataBase() {
		try {
			return getWritableDatabase();
		} catch (SQLException e) {
			Log.e("guia_902", "No se ha podido abrir la base de datos: " + e.getMessage());
			return null;
		}
	}

	/**
	 * La primera columna es el id y clave primaria.
	 */
	private void creaTabla(SQLiteDatabase db, String tabla, String[] columnas, String[] tipos) {
		String sql = "CREATE TABLE " + tabla + " (" + columnas[0] + " INTEGER PRIMARY KEY";
		for (int i = 1; i < columnas.length; i++) {
			boolean esTexto = tipos[i].equals("varchar") || tipos[i].equals("longtext");
			sql += ", " + columnas[i] + (esTexto ? " TEXT" : " INTEGER");
		}
		db.execSQL(sql + ")");
	}
}
