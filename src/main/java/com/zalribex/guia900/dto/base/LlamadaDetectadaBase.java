/*
 * Holds one detected-call record and moves it between a SQLite table, an Android Parcel and JSON
 * text. Table rows come in through the Cursor constructor, which both the id-loading constructor
 * and select use, and fields go out through insert. The Parcel constructor and writeToParcel form
 * a matched pair. Every database method opens its own database through DatabaseHelper and closes
 * it before returning, so no connection is held between calls. Query results are built as
 * LlamadaDetectada, the subclass, while the Parcel creator yields this base type.
 */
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
import com.zalribex.guia900.dto.LlamadaDetectada;
import com.zalribex.guia900.sql.DatabaseHelper;
import com.zalribex.guia900.sql.DatabaseVOInterface;
import com.zalribex.guia900.utils.RemoteDto;

import java.lang.reflect.Type;
import java.util.LinkedList;
import java.util.List;

/**
 * @see LlamadaDetectada
 */
public class LlamadaDetectadaBase extends RemoteDto implements Parcelable, DatabaseVOInterface{
	/**
	 * Ids, duration and flag start null while the two text fields start empty, so estaCargado is
	 * false until an id is assigned.
	 */
	public LlamadaDetectadaBase() { super();
		idLlamadaDetectada = null;
		idTelefonoAlternativo = null;
		idTelefonoBloqueado = null;
		imei = "";
		duracion = null;
		telefonoSeleccionado = "";
		llamadoAlternativo = null;
	}	
	/**
	 * Must read in exactly the order writeToParcel writes: three ids, a string, the duration, a
	 * string, then the flag. Ids, duration and flag travel as values, so a null comes back null.
	 */
	public LlamadaDetectadaBase(Parcel in) {
		idLlamadaDetectada=(Long)in.readValue(null);
		idTelefonoAlternativo=(Long)in.readValue(null);
		idTelefonoBloqueado=(Long)in.readValue(null);
		imei=in.readString();
		duracion=(Long)in.readValue(null);
		telefonoSeleccionado=in.readString();
		llamadoAlternativo=(Boolean)in.readValue(null);
	}
	/**
	 * Fields keep the defaults from this() when the database is unavailable or no row matches. If
	 * several rows match, each is copied in turn and the last one's values remain. A null id
	 * produces the text id=null, which matches no row in SQL.
	 */
	public LlamadaDetectadaBase(Context context,Long id) { this();
		DatabaseHelper dbh=new DatabaseHelper(context);
		SQLiteDatabase db=dbh.getDataBase();
		if (db!=null) {
			// SELECT * depends on the table's own column order matching the positions the Cursor
			// constructor reads.
			String sql="SELECT * FROM nm_llamada_detectada WHERE id="+id;
			Cursor c=db.rawQuery(sql,null);
			if ((c!=null) && (c.moveToFirst())) {
				do {
					// A constructor cannot replace this, so the row is read into a temporary
					// object and its fields are copied across.
					LlamadaDetectadaBase enco=new LlamadaDetectadaBase(c);
					this.idLlamadaDetectada=enco.idLlamadaDetectada;
					this.idTelefonoAlternativo=enco.idTelefonoAlternativo;
					this.idTelefonoBloqueado=enco.idTelefonoBloqueado;
					this.imei=enco.imei;
					this.duracion=enco.duracion;
					this.telefonoSeleccionado=enco.telefonoSeleccionado;
					this.llamadoAlternativo=enco.llamadoAlternativo;
				} while (c.moveToNext());
			}
			c.close();
			db.close();
		}
	}
	/**
	 * Reads by position, so the cursor's columns must come in COLUMNS_NAMES order, as select
	 * requests them. The flag is true only for a stored 1; 0 or any other number gives false.
	 */
	public LlamadaDetectadaBase(Cursor c) {
		idLlamadaDetectada=c.getLong(0);
		idTelefonoAlternativo=c.getLong(1);
		idTelefonoBloqueado=c.getLong(2);
		imei=c.getString(3);
		duracion=c.getLong(4);
		telefonoSeleccionado=c.getString(5);
		llamadoAlternativo=(c.getInt(6)==1);
	}
	public boolean estaCargado() {
		return (idLlamadaDetectada!=null);
	}
	public Boolean getLlamadoAlternativo() {
		// A null flag reads as false here, but the field itself stays null and insert writes it as
		// NULL.
		return (llamadoAlternativo!=null)?llamadoAlternativo:false;
	}

	/**
	 * Serializes with the subclass type token so Gson covers LlamadaDetectada's fields; pretty
	 * printing spreads the output over several lines.
	 */
	public static String loadToJsonString(LlamadaDetectada item) {
		GsonBuilder builder = new GsonBuilder(); 
		Gson gson = builder.enableComplexMapKeySerialization().setPrettyPrinting().create();
		Type type = new TypeToken<LlamadaDetectada>(){}.getType();
		String serialized = gson.toJson(item, type);
		return serialized;
	}
	public static LlamadaDetectada loadFromJsonString(String json) {
		GsonBuilder builder = new GsonBuilder(); 
		Gson gson = builder.enableComplexMapKeySerialization().setPrettyPrinting().create();
		Type type = new TypeToken<LlamadaDetectada>(){}.getType();
		// Reads text in the form loadToJsonString writes; the pretty-printing setting only shapes
		// output and does not affect parsing.
		LlamadaDetectada item = gson.fromJson(json,type);
		return item;
	}
	public int describeContents() {		return 0;	}
	public void writeToParcel(Parcel dest, int flag) {
		// Field order and the choice of writeValue or writeString for each field must match the
		// Parcel constructor exactly.
		dest.writeValue(idLlamadaDetectada);
		dest.writeValue(idTelefonoAlternativo);
		dest.writeValue(idTelefonoBloqueado);
		dest.writeString(imei);
		dest.writeValue(duracion);
		dest.writeString(telefonoSeleccionado);
		dest.writeValue(llamadoAlternativo);
	}
	public static final String TABLE_NAME = "nm_llamada_detectada";
	public static final String IDLLAMADADETECTADA = "id";
	public Long idLlamadaDetectada;
	public static final String IDTELEFONOALTERNATIVO = "id_telefono_alternativo";
	public Long idTelefonoAlternativo;
	public static final String IDTELEFONOBLOQUEADO = "id_telefono_bloqueado";
	public Long idTelefonoBloqueado;
	public static final String IMEI = "imei";
	public String imei;
	public static final String DURACION = "duracion";
	public Long duracion;
	public static final String TELEFONOSELECCIONADO = "telefono_seleccionado";
	public String telefonoSeleccionado;
	public static final String LLAMADOALTERNATIVO = "llamado_alternativo";
	public Boolean llamadoAlternativo;

	/**
	 * SQL_COLUMNS, COLUMNS_NAMES and COLUMNS_TYPES list the same seven columns in one order; index
	 * i in COLUMNS_TYPES describes index i in COLUMNS_NAMES.
	 */
	public static final String SQL_COLUMNS = IDLLAMADADETECTADA+","+IDTELEFONOALTERNATIVO+","+IDTELEFONOBLOQUEADO+","+IMEI+","+DURACION+","+TELEFONOSELECCIONADO+","+LLAMADOALTERNATIVO;
	public static final String[] COLUMNS_NAMES = {IDLLAMADADETECTADA,IDTELEFONOALTERNATIVO,IDTELEFONOBLOQUEADO,IMEI,DURACION,TELEFONOSELECCIONADO,LLAMADOALTERNATIVO};
	public static final String[] COLUMNS_TYPES = {"int", "int", "int", "varchar", "int", "varchar", "bool"};
	public static final Parcelable.Creator<Object> CREATOR = new Parcelable.Creator<Object>() {
         public LlamadaDetectadaBase createFromParcel(Parcel in) {
             return new LlamadaDetectadaBase(in);
         }
         public LlamadaDetectadaBase[] newArray(int size) {
             return new LlamadaDetectadaBase[size];
         }
     };
	public Long insert(Context context) {	
		// Stays 0 when the database is unavailable or executeInsert throws, since the assignment
		// never happens; otherwise it holds what executeInsert returns.
		Long res=0L;
		DatabaseHelper dbh=new DatabaseHelper(context);
		SQLiteDatabase db=dbh.getDataBase();
		if (db!=null) {
			// Placeholders bind from position 1 in the order of the column list; a null field
			// binds NULL instead of a value.
			String sql="INSERT INTO "+TABLE_NAME+"("+IDLLAMADADETECTADA+","+IDTELEFONOALTERNATIVO+","+IDTELEFONOBLOQUEADO+","+IMEI+","+DURACION+","+TELEFONOSELECCIONADO+","+LLAMADOALTERNATIVO+") VALUES (?,?,?,?,?,?,?)";
			SQLiteStatement insertStmt = db.compileStatement(sql);
			if (idLlamadaDetectada==null) {	insertStmt.bindNull(1);
			} else { insertStmt.bindLong(1, idLlamadaDetectada); }
			if (idTelefonoAlternativo==null) {	insertStmt.bindNull(2);
			} else { insertStmt.bindLong(2, idTelefonoAlternativo); }
			if (idTelefonoBloqueado==null) {	insertStmt.bindNull(3);
			} else { insertStmt.bindLong(3, idTelefonoBloqueado); }
			if (imei==null) {	insertStmt.bindNull(4);
			} else { insertStmt.bindString(4, imei); }
			if (duracion==null) {	insertStmt.bindNull(5);
			} else { insertStmt.bindLong(5, duracion); }
			if (telefonoSeleccionado==null) {	insertStmt.bindNull(6);
			} else { insertStmt.bindString(6, telefonoSeleccionado); }
			if (llamadoAlternativo==null) {	insertStmt.bindNull(7);
			} else { insertStmt.bindLong(7, llamadoAlternativo?1:0); }
			// The statement and the database are closed in every case; the helper is closed only
			// after a successful insert.
			try {	res = insertStmt.executeInsert();;	dbh.close();
			} catch (Exception ex) { ex.printStackTrace();Log.d("guia_902", ex.getMessage()); } 
			finally { insertStmt.close(); db.close(); }
		} else { res=0L; }
		return res;
	}
	/**
	 * Arguments go straight to SQLiteDatabase.query, where null leaves out that clause. An
	 * unavailable database or no matching rows gives an empty list, never null.
	 */
	public List<LlamadaDetectada> select(Context context,String selection,String[] selectionArgs, String groupBy, String having, String orderBy,String limit) {
		List<LlamadaDetectada> res=new LinkedList<LlamadaDetectada>(); 
		DatabaseHelper dbh=new DatabaseHelper(context);
		SQLiteDatabase db=dbh.getDataBase();
		if (db!=null) {
			Cursor c=db.query(TABLE_NAME,COLUMNS_NAMES,selection,selectionArgs,groupBy,having,orderBy,limit);
			if ((c!=null) && (c.moveToFirst())) {
				do {
					res.add(new LlamadaDetectada(c));
				} while (c.moveToNext());
			}
			c.close();
			db.close();
		}
		return res;
	} // select

	/**
	 * With no where clause, SQLite deletes every row in the table, not only this object's row; the
	 * result is the number of rows removed.
	 */
	public int delete(Context context) {	return this.delete(context,null,null);	}
	public int delete(Context context,String whereClause,String[] whereArgs) {
		int res=0;
		DatabaseHelper dbh=new DatabaseHelper(context);
		SQLiteDatabase db=dbh.getDataBase();
		if (db!=null) {
			res=db.delete(TABLE_NAME,whereClause,whereArgs);
			db.close();
		}
		return res;
	}
	public List<LlamadaDetectada> search (Context context,String queryString) {
		return this.search(context, queryString,COLUMNS_NAMES);
	}
	/**
	 * Builds one LIKE test per field, joined by OR, with the query wrapped in % on each side. For
	 * fields imei and duracion and the query "12", the clause is "imei LIKE ? OR duracion LIKE ?"
	 * with the argument "%12%" given twice. A % or _ typed in the query acts as a wildcard.
	 */
	public List<LlamadaDetectada> search (Context context,String queryString,String[] searchFields) {
		String where="";
		int indi=0;
        String []text = new String[searchFields.length];
		for (String string:searchFields) {
			where+=where.equals("")?"":" OR ";
			where+=string+" LIKE ?";
            text[indi]="%"+queryString+"%";
            indi++;
		}
		return this.select(context,where,text,null,null,null,null);
	}
	public String toString() {
		String res="";
		res+="idLlamadaDetectada: "+idLlamadaDetectada+"\n";
		res+="idTelefonoAlternativo: "+idTelefonoAlternativo+"\n";
		res+="idTelefonoBloqueado: "+idTelefonoBloqueado+"\n";
		res+="imei: "+imei+"\n";
		res+="duracion: "+duracion+"\n";
		res+="telefonoSeleccionado: "+telefonoSeleccionado+"\n";
		// The flag prints as NULL, Si or No, while the other null fields print as null.
		res+="llamadoAlternativo: "+((llamadoAlternativo==null)?"NULL":((llamadoAlternativo)?"Si":"No"))+"\n";
		return res;
	} // toString()
}
