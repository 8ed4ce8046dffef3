/*
 * Keeps one alternative-phone record (company, department, number, notes, last-update date and a
 * deleted flag) and moves it between a SQLite table, an Android Parcel and JSON text. The Cursor
 * constructor turns a row into fields for both the id-loading constructor and select, and insert
 * writes the fields back through a prepared statement. The date is kept in the table as epoch
 * milliseconds. Each database method opens its own connection through DatabaseHelper and closes it
 * before returning. search only builds a LIKE clause and hands it to select, so it also returns
 * TelefonoAlternativo objects.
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
import com.zalribex.guia900.dto.TelefonoAlternativo;
import com.zalribex.guia900.sql.DatabaseHelper;
import com.zalribex.guia900.sql.DatabaseVOInterface;
import com.zalribex.guia900.utils.RemoteDto;

import java.lang.reflect.Type;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.LinkedList;
import java.util.List;

/**
 * @see TelefonoAlternativo
 */
public class TelefonoAlternativoBase extends RemoteDto implements Parcelable, DatabaseVOInterface{
	/**
	 * The id, date and flag start null and the six text fields start empty, so estaCargado is
	 * false until an id is set.
	 */
	public TelefonoAlternativoBase() { super();
		idTelefonoAlternativo = null;
		empresa = "";
		departamento = "";
		subdepartamento = "";
		telefono = "";
		alternativas = "";
		notas = "";
		fechaUltimaActualizacion = null;
		eliminado = null;
	}	
	/**
	 * Must mirror writeToParcel: the id, six strings, the date, then the flag. The id, date and
	 * flag travel as values, so a null comes back as null.
	 */
	public TelefonoAlternativoBase(Parcel in) {
		idTelefonoAlternativo=(Long)in.readValue(null);
		empresa=in.readString();
		departamento=in.readString();
		subdepartamento=in.readString();
		telefono=in.readString();
		alternativas=in.readString();
		notas=in.readString();
		fechaUltimaActualizacion=(Date)in.readValue(null);
		eliminado=(Boolean)in.readValue(null);
	}
	/**
	 * When the database is unavailable or nothing matches, the defaults from this() remain; when
	 * several rows match, the last one's values win. A null id makes the text id=null, which
	 * matches no row.
	 */
	public TelefonoAlternativoBase(Context context,Long id) { this();
		DatabaseHelper dbh=new DatabaseHelper(context);
		SQLiteDatabase db=dbh.getDataBase();
		if (db!=null) {
			// SELECT * relies on the table's column order matching the positions the Cursor
			// constructor reads.
			String sql="SELECT * FROM nm_telefono_alternativo WHERE id="+id;
			Cursor c=db.rawQuery(sql,null);
			if ((c!=null) && (c.moveToFirst())) {
				do {
					// The row is read into a temporary object and copied field by field, since a
					// constructor cannot replace this.
					TelefonoAlternativoBase enco=new TelefonoAlternativoBase(c);
					this.idTelefonoAlternativo=enco.idTelefonoAlternativo;
					this.empresa=enco.empresa;
					this.departamento=enco.departamento;
					this.subdepartamento=enco.subdepartamento;
					this.telefono=enco.telefono;
					this.alternativas=enco.alternativas;
					this.notas=enco.notas;
					this.fechaUltimaActualizacion=enco.fechaUltimaActualizacion;
					this.eliminado=enco.eliminado;
				} while (c.moveToNext());
			}
			c.close();
			db.close();
		}
	}
	/**
	 * Reads by position, so cursor columns must follow COLUMNS_NAMES order. The date column holds
	 * epoch milliseconds, matching what insert() binds; a NULL date stays null.
	 */
	public TelefonoAlternativoBase(Cursor c) {
		idTelefonoAlternativo=c.getLong(0);
		empresa=c.getString(1);
		departamento=c.getString(2);
		subdepartamento=c.getString(3);
		telefono=c.getString(4);
		alternativas=c.getString(5);
		notas=c.getString(6);
		fechaUltimaActualizacion=c.isNull(7)?null:new Date(c.getLong(7));
		// Only a stored 1 counts as deleted; 0 or any other number gives false.
		eliminado=(c.getInt(8)==1);
	}
	public boolean estaCargado() {
		// An object counts as loaded once an id is present, whether it was read from a row or
		// assigned directly.
		return (idTelefonoAlternativo!=null);
	}
	/**
	 * The pattern gives day-month-year, then 24-hour time with seconds. A new formatter is built
	 * on each call. Without a date the text is empty.
	 */
	public String getFechaUltimaActualizacionFormateado() {
		SimpleDateFormat formatter=new SimpleDateFormat("dd-MM-yyyy HH:mm:ss");
		return (fechaUltimaActualizacion==null)?"":formatter.format(fechaUltimaActualizacion);
	}
	public Boolean getEliminado() {
		// A null flag reads as false, while the field itself stays null and insert stores NULL for
		// it.
		return (eliminado!=null)?eliminado:false;
	}

	/**
	 * Uses the subclass type token so Gson serializes TelefonoAlternativo's fields. The date is
	 * written in Gson's default date format, not as the milliseconds the table holds.
	 */
	public static String loadToJsonString(TelefonoAlternativo item) {
		GsonBuilder builder = new GsonBuilder(); 
		Gson gson = builder.enableComplexMapKeySerialization().setPrettyPrinting().create();
		Type type = new TypeToken<TelefonoAlternativo>(){}.getType();
		String serialized = gson.toJson(item, type);
		return serialized;
	}
	public static TelefonoAlternativo loadFromJsonString(String json) {
		GsonBuilder builder = new GsonBuilder(); 
		Gson gson = builder.enableComplexMapKeySerialization().setPrettyPrinting().create();
		Type type = new TypeToken<TelefonoAlternativo>(){}.getType();
		// Expects text in the form loadToJsonString writes, including the date format it produced.
		TelefonoAlternativo item = gson.fromJson(json,type);
		return item;
	}
	public int describeContents() {		return 0;	}
	/**
	 * The order here is the contract read by the Parcel constructor. The id, date and flag are
	 * written with writeValue, which also carries null.
	 */
	public void writeToParcel(Parcel dest, int flag) {
		dest.writeValue(idTelefonoAlternativo);
		dest.writeString(empresa);
		dest.writeString(departamento);
		dest.writeString(subdepartamento);
		dest.writeString(telefono);
		dest.writeString(alternativas);
		dest.writeString(notas);
		// For a Date, writeValue uses Java serialization, so the Parcel constructor gets back
		// either a Date or null.
		dest.writeValue(fechaUltimaActualizacion);
		dest.writeValue(eliminado);
	}
	/**
	 * Column names for each field follow; the id field maps to the column "id".
	 */
	public static final String TABLE_NAME = "nm_telefono_alternativo";
	public static final String IDTELEFONOALTERNATIVO = "id";
	public Long idTelefonoAlternativo;
	public static final String EMPRESA = "empresa";
	public String empresa;
	public static final String DEPARTAMENTO = "departamento";
	public String departamento;
	public static final String SUBDEPARTAMENTO = "subdepartamento";
	public String subdepartamento;
	public static final String TELEFONO = "telefono";
	public String telefono;
	public static final String ALTERNATIVAS = "alternativas";
	public String alternativas;
	public static final String NOTAS = "notas";
	public String notas;
	public static final String FECHAULTIMAACTUALIZACION = "fecha_ultima_actualizacion";
	public Date fechaUltimaActualizacion;
	public static final String ELIMINADO = "eliminado";
	public Boolean eliminado;

	/**
	 * SQL_COLUMNS, COLUMNS_NAMES and COLUMNS_TYPES list the same nine columns in one order; index
	 * i in COLUMNS_TYPES describes index i in COLUMNS_NAMES. The date is declared datetime here,
	 * but insert binds it as an integer.
	 */
	public static final String SQL_COLUMNS = IDTELEFONOALTERNATIVO+","+EMPRESA+","+DEPARTAMENTO+","+SUBDEPARTAMENTO+","+TELEFONO+","+ALTERNATIVAS+","+NOTAS+","+FECHAULTIMAACTUALIZACION+","+ELIMINADO;
	public static final String[] COLUMNS_NAMES = {IDTELEFONOALTERNATIVO,EMPRESA,DEPARTAMENTO,SUBDEPARTAMENTO,TELEFONO,ALTERNATIVAS,NOTAS,FECHAULTIMAACTUALIZACION,ELIMINADO};
	public static final String[] COLUMNS_TYPES = {"int", "varchar", "varchar", "varchar", "longtext", "longtext", "longtext", "datetime", "bool"};
	/**
	 * This creator yields the base class; TelefonoAlternativo declares its own.
	 */
	public static final Parcelable.Creator<Object> CREATOR = new Parcelable.Creator<Object>() {
         public TelefonoAlternativoBase createFromParcel(Parcel in) {
             return new TelefonoAlternativoBase(in);
         }
         public TelefonoAlternativoBase[] newArray(int size) {
             return new TelefonoAlternativoBase[size];
         }
     };
	public Long insert(Context context) {	
		// Stays 0 when the database is unavailable or executeInsert throws; otherwise it holds
		// what executeInsert returns.
		Long res=0L;
		DatabaseHelper dbh=new DatabaseHelper(context);
		SQLiteDatabase db=dbh.getDataBase();
		if (db!=null) {
			// Nine placeholders bind from position 1 in the column list's order, and each null
			// field binds NULL.
			String sql="INSERT INTO "+TABLE_NAME+"("+IDTELEFONOALTERNATIVO+","+EMPRESA+","+DEPARTAMENTO+","+SUBDEPARTAMENTO+","+TELEFONO+","+ALTERNATIVAS+","+NOTAS+","+FECHAULTIMAACTUALIZACION+","+ELIMINADO+") VALUES (?,?,?,?,?,?,?,?,?)";
			SQLiteStatement insertStmt = db.compileStatement(sql);
			if (idTelefonoAlternativo==null) {	insertStmt.bindNull(1);
			} else { insertStmt.bindLong(1, idTelefonoAlternativo); }
			if (empresa==null) {	insertStmt.bindNull(2);
			} else { insertStmt.bindString(2, empresa); }
			if (departamento==null) {	insertStmt.bindNull(3);
			} else { insertStmt.bindString(3, departamento); }
			if (subdepartamento==null) {	insertStmt.bindNull(4);
			} else { insertStmt.bindString(4, subdepartamento); }
			if (telefono==null) {	insertStmt.bindNull(5);
			} else { insertStmt.bindString(5, telefono); }
			if (alternativas==null) {	insertStmt.bindNull(6);
			} else { insertStmt.bindString(6, alternativas); }
			if (notas==null) {	insertStmt.bindNull(7);
			} else { insertStmt.bindString(7, notas); }
			if (fechaUltimaActualizacion==null) {	insertStmt.bindNull(8);
			} else { insertStmt.bindLong(8, fechaUltimaActualizacion.getTime()); }
			if (eliminado==null) {	insertStmt.bindNull(9);
			} else { insertStmt.bindLong(9, eliminado?1:0); }
			// The statement and the database are always closed; the helper is closed only when the
			// insert succeeds.
			try {	res = insertStmt.executeInsert();;	dbh.close();
			} catch (Exception ex) { ex.printStackTrace();Log.d("guia_902", ex.getMessage()); } 
			finally { insertStmt.close(); db.close(); }
		} else { res=0L; }
		return res;
	}
	/**
	 * Arguments pass straight to SQLiteDatabase.query, where null omits that clause. Columns are
	 * requested in COLUMNS_NAMES order so the subclass's Cursor constructor can read them by
	 * position. The list is empty, not null, when the database is unavailable or nothing matches.
	 */
	public List<TelefonoAlternativo> select(Context context,String selection,String[] selectionArgs, String groupBy, String having, String orderBy,String limit) {
		List<TelefonoAlternativo> res=new LinkedList<TelefonoAlternativo>(); 
		DatabaseHelper dbh=new DatabaseHelper(context);
		SQLiteDatabase db=dbh.getDataBase();
		if (db!=null) {
			Cursor c=db.query(TABLE_NAME,COLUMNS_NAMES,selection,selectionArgs,groupBy,having,orderBy,limit);
			if ((c!=null) && (c.moveToFirst())) {
				do {
					res.add(new TelefonoAlternativo(c));
				} while (c.moveToNext());
			}
			c.close();
			db.close();
		}
		return res;
	} // select

	/**
	 * With no where clause, every row in the table is deleted, not just this object's row; the
	 * return value counts the rows removed.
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
	public List<TelefonoAlternativo> search (Context context,String queryString) {
		return this.search(context, queryString,COLUMNS_NAMES);
	}
	/**
	 * Adds one LIKE test per field, joined by OR, and wraps the query in % on both sides. With
	 * fields empresa and notas and the query "caja", the clause is "empresa LIKE ? OR notas LIKE
	 * ?" with "%caja%" given twice. The default field list includes the id, date and flag columns,
	 * which are matched against the text of their stored numbers. A % or _ in the query acts as a
	 * wildcard.
	 */
	public List<TelefonoAlternativo> search (Context context,String queryString,String[] searchFields) {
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
		res+="idTelefonoAlternativo: "+idTelefonoAlternativo+"\n";
		res+="empresa: "+empresa+"\n";
		res+="departamento: "+departamento+"\n";
		res+="subdepartamento: "+subdepartamento+"\n";
		res+="telefono: "+telefono+"\n";
		res+="alternativas: "+alternativas+"\n";
		res+="notas: "+notas+"\n";
		// The date prints through Date.toString, unlike the formatted getter; the flag prints as
		// NULL, Si or No.
		res+="fechaUltimaActualizacion: "+fechaUltimaActualizacion+"\n";
		res+="eliminado: "+((eliminado==null)?"NULL":((eliminado)?"Si":"No"))+"\n";
		return res;
	} // toString()
}
