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
import com.zalribex.guia900.dto.Configuracion;
import com.zalribex.guia900.sql.DatabaseHelper;
import com.zalribex.guia900.sql.DatabaseVOInterface;
import com.zalribex.guia900.utils.RemoteDto;

import java.lang.reflect.Type;
import java.util.LinkedList;
import java.util.List;

/**
 * Clase que representa el objeto generado a partir de la tabla [nm_configuracion].
 * 
 */
public class ConfiguracionBase extends RemoteDto implements Parcelable, DatabaseVOInterface{
	
	// Tabla
	public final static String TABLE_NAME = "nm_configuracion";
	
	// Nombres de las columnas para utilizar en las sentencias SQL
	public final static String SQL_COLUMNS = "id,key,value";
	
	// Nombres de las columnas
	public final static String IDCONFIGURACION = "id";
	public final static String KEY = "key";
	public final static String VALUE = "value";
	
	// Nombres y tipos de las columnas
	public final static String[] COLUMNS_NAMES = {"id","key","value"};
	/**
	 * COLUMNS_NAMES, COLUMNS_TYPES and SQL_COLUMNS list the same three columns in the same order.
	 * The cursor constructor and insert both work by that position, so change all three together.
	 */
	public final static String[] COLUMNS_TYPES = {"int","varchar","varchar"};

	// Valores iniciales
	public Long idConfiguracion = null;
	public String key = "";
	public String value = "";
	
	/*
	 * Constructores
	 */
	public ConfiguracionBase(){		
	}
	
	/**
	 * Reads id, key and value in the order writeToParcel writes them, so the two methods must
	 * change together.
	 */
	public ConfiguracionBase(Parcel in){
		this.idConfiguracion = (Long) in.readValue(null);
		this.key = in.readString();
		this.value = in.readString();		
	}

	/**
	 * Construye un objeto cargando los valores desde la base de datos
	 * @param context Contexto de la aplicación
	 * @param id Id del objeto que se desea cargar.
	 */
	public ConfiguracionBase(Context context, Long id){
		this();
		DatabaseHelper dbh = new DatabaseHelper(context);
		SQLiteDatabase db = dbh.getDataBase();
		if(null != db){
			// Construcción del SQL
			String sql = "SELECT * FROM " + TABLE_NAME + " WHERE " + IDCONFIGURACION + "=" + id;
			// Se ejecuta la sentencia en base de datos
			Cursor c = db.rawQuery(sql, null);
			// If no row matches, the defaults stay in place and estaCargado stays false. If
			// several rows match, the last one read wins. A null id produces "id=null", which
			// matches no row.
			if(null != c && c.moveToFirst()){
				do{
					ConfiguracionBase enco = new ConfiguracionBase(c);
					this.idConfiguracion = enco.idConfiguracion;
					this.key = enco.key;
					this.value = enco.value;
				}while(c.moveToNext());
			}
			c.close();
			db.close();
		}
	}
	
	/**
	 * Construye un objeto cargando los valores desde un cursor de la base de datos
	 * El orden de las columnas debe ser el especificado en la constante SQL_COLUMNS.
	 * @param c cursor sobre la base de datos.
	 */
	public ConfiguracionBase(Cursor c){
		// Reads by position, so the cursor must return id, key and value in that order. select
		// does this by projecting COLUMNS_NAMES.
		this.idConfiguracion = c.getLong(0);
		this.key = c.getString(1);
		this.value = c.getString(2);
	}

	/**
	 * True only once an id has been assigned; the default constructor leaves it null.
	 */
	public boolean estaCargado() {
		if(null != idConfiguracion){
			return true;
		}else{
			return false;
		}
	}

	public static String loadToJsonString(Configuracion item){
		GsonBuilder builder = new GsonBuilder();
		Gson gson = builder.enableComplexMapKeySerialization().setPrettyPrinting().create();
		Type type = new TypeToken<Configuracion>() {}.getType();
		String json = gson.toJson(item, type);
		return json;
	}

	public static Configuracion loadFromJsonString(String json){
		GsonBuilder builder = new GsonBuilder();
		Gson gson = builder.enableComplexMapKeySerialization().setPrettyPrinting().create();
		Type type = new TypeToken<Configuracion>() {}.getType();
		Configuracion item = gson.fromJson(json, type);
		return item;
	}
	
	/**
	 * Unparceling builds a ConfiguracionBase, not a Configuracion, even though the JSON and select
	 * helpers work with Configuracion.
	 */
	public static final Parcelable.Creator<Object> CREATOR = new Parcelable.Creator<Object>() {
		public ConfiguracionBase createFromParcel(Parcel in) {
			return new ConfiguracionBase(in);
		}
		public ConfiguracionBase[] newArray(int size) {
			return new ConfiguracionBase[size];
		}
	};
	@Override
	public int describeContents() { return 0; }

	@Override
	public void writeToParcel(Parcel dest, int arg1) {
		// writeValue also carries a null id.
		dest.writeValue(this.idConfiguracion);
		dest.writeString(this.key);
		dest.writeString(this.value);
	}

	/**
	 * Returns 0 when no database is available or the insert throws. Otherwise it returns the value
	 * from executeInsert, which is the new row id, or -1 if the insert fails. Null fields are
	 * stored as SQL NULL.
	 */
	@Override
	public Long insert(Context context) {
		// Variable de resultados
	    Long res = (long) 0;
		// Se obtiene la conexión con la base de datos
	    DatabaseHelper dbh = new DatabaseHelper(context);
		SQLiteDatabase db = dbh.getDataBase();
		
		// Si no se ha podido conectar a la base de datos
		if(null == db){
			res = (long) 0;
		// Si se ha conectado correctamente
		}else{
		
	    	// Se prepara la consulta
			String sql = "INSERT INTO " + TABLE_NAME + "(" + SQL_COLUMNS + ") VALUES (?,?,?)";
	    	
	    	// Se perparan los datos para insertar
			SQLiteStatement insertStmt = db.compileStatement(sql);
	    	if(null == this.idConfiguracion)
			{
				insertStmt.bindNull(1);
			}else{
		    	insertStmt.bindLong(1, this.idConfiguracion);
			}
	    	if(null == this.key)
			{
				insertStmt.bindNull(2);
			}else{
		    	insertStmt.bindString(2, this.key);
			}
	    	if(null == this.value)
			{
				insertStmt.bindNull(3);
			}else{
		    	insertStmt.bindString(3, this.value);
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
	public List<Configuracion> select(Context context, String selection, String[] selectionArgs, String groupBy, String having, String orderBy, String limit) {
	    // Variable de resultados
	    List<Configuracion> res = new LinkedList<Configuracion>();
	    // Se obtiene la conexión con la base de datos
	    DatabaseHelper dbh = new DatabaseHelper(context);
		SQLiteDatabase db = dbh.getDataBase();
		
		// Si se ha conectado correctamente
		if(null != db){
			// Se ejecuta la sentencia en base de datos
			Cursor c = db.query(TABLE_NAME, COLUMNS_NAMES, selection, selectionArgs, groupBy, having, orderBy, limit);
			// Always returns a list, which is empty when there is no database or no row matches.
			if(null != c && c.moveToFirst()){
				do{
					res.add(new Configuracion(c));
				}while(c.moveToNext());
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
		if(null != db){
			res = db.delete(TABLE_NAME, whereClause, whereArgs);
			// Cierre de la base de datos
		    db.close();
		}
		return res;
	}

	public List<Configuracion> search(Context context, String queryString) {
		return search(context, queryString, COLUMNS_NAMES);
	}

	/**
	 * Example: fields {"key","value"} with query "ab" build "key LIKE ? OR value LIKE ?" with args
	 * {"%ab%","%ab%"}. Percent and underscore in the query act as LIKE wildcards.
	 */
	public List<Configuracion> search(Context context, String queryString, String[] searchFields) {
		String where = "";
		int indi = 0;
		String[] text = new String[searchFields.length];
		for(String string : searchFields){
			where = where + (where.equals("")? "" : " OR ") + string + " LIKE ?";
			text[indi] = "%" + queryString + "%";
			indi = indi + 1;
		}
		return select(context, where, text, null, null, null, null);
	}

	/**
	 * Convierte los datos del objeto en un String en el que cada dato está en una línea separado por dos puntos.
	 */
	public String toString(){
		String res = "";
		res += "idConfiguracion: " + this.idConfiguracion + "\n";
		res += "key: " + this.key + "\n";
		res += "value: " + this.value + "\n";
		return res;
	}
	
}
