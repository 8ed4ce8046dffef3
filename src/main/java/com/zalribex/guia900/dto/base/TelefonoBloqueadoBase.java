/*
 * Maps one row of table nm_telefono_bloqueado to an object that holds a phone number, a company,
 * comments, two flags and a last-update date, and moves that object between SQLite, a Parcel and
 * JSON. Database reads go through the cursor constructor, which both select and the id constructor
 * use, while insert binds each field by position and binds NULL for any null field. Booleans are
 * stored as 1/0 integers and the date as epoch milliseconds, so the cursor constructor, insert and
 * the Parcel pair must keep the same column and field order. Each database method opens its own
 * DatabaseHelper and closes the database it got before returning.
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
import com.zalribex.guia900.dto.TelefonoBloqueado;
import com.zalribex.guia900.sql.DatabaseHelper;
import com.zalribex.guia900.sql.DatabaseVOInterface;
import com.zalribex.guia900.utils.RemoteDto;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.LinkedList;
import java.util.List;

public class TelefonoBloqueadoBase extends RemoteDto implements Parcelable, DatabaseVOInterface
{
	/**
	 * Column name for the key. A null idTelefonoBloqueado is what estaCargado reads as "not
	 * loaded".
	 */
	public static final String IDTELEFONOBLOQUEADO = "id";
	public Long					idTelefonoBloqueado;
	
	
	
	
	
	public static final String TELEFONO = "telefono";
	public String				telefono;
	
	
	
	
	
	public static final String EMPRESA = "empresa";
	public String				empresa;
	
	
	
	
	
	public static final String COMENTARIOS = "comentarios";
	public String				comentarios;
	
	
	
	
	
	public static final String BLOQUEADO = "bloqueado";
	public Boolean				bloqueado;
	
	
	
	
	
	public static final String FECHAULTIMAACTUALIZACION = "fecha_ultima_actualizacion";
	public Date				fechaUltimaActualizacion;
	
	
	
	
	
	public static final String ELIMINADO = "eliminado";
	public Boolean				eliminado;
	
	
	
	
	/**
	 * Text fields start empty, while the id, flags and date start null, so estaCargado is false
	 * until a row is loaded.
	 */
	public TelefonoBloqueadoBase()
	{
		super();
		
		idTelefonoBloqueado = null;
		telefono			= "";
		empresa			= "";
		comentarios			= "";
		bloqueado			= null;
		fechaUltimaActualizacion			= null;
		eliminado			= null;
	}
	
	
	
	/**
	 * Reads in exactly the order writeToParcel writes. The id, flags and date travel as values, so
	 * a null comes back as null.
	 */
	public TelefonoBloqueadoBase(Parcel parcel)
	{
		super();
		
		this.idTelefonoBloqueado = (Long) parcel.readValue(null);
		this.telefono			= parcel.readString();
		this.empresa			= parcel.readString();
		this.comentarios			= parcel.readString();
		this.bloqueado			= (Boolean) parcel.readValue(null);
		this.fechaUltimaActualizacion			= (Date) parcel.readValue(null);
		this.eliminado			= (Boolean) parcel.readValue(null);
	}
	
	
	
	public static final String TABLE_NAME = "nm_telefono_bloqueado";
	public static final String SQL_COLUMNS = "id,telefono,empresa,comentarios,bloqueado,fecha_ultima_actualizacion,eliminado";
	/**
	 * Order matters: the cursor constructor reads indexes 0..6 in this order, and select passes
	 * this array as its projection so that those indexes line up.
	 */
	public static final String[] COLUMNS_NAMES = {"id","telefono","empresa","comentarios","bloqueado","fecha_ultima_actualizacion","eliminado"};
	/**
	 * Parallel to COLUMNS_NAMES by index, e.g. index 4 "bloqueado" is "bool".
	 */
	public static final String[] COLUMNS_TYPES = {"int","varchar","varchar","longtext","bool","datetime","bool"};
	
	
	/**
	 * Loads the row with the given id into this object. If no row matches, the defaults from
	 * this() remain and estaCargado stays false. A null id yields "id=null", which matches no rows
	 * in SQLite.
	 */
	public TelefonoBloqueadoBase (Context context, Long id)
	{
		this();
		
		DatabaseHelper dbh = new DatabaseHelper(context);
        final SQLiteDatabase db = dbh.getDataBase();
        
        if (db != null)
        {
            String sql = "SELECT * FROM "+TABLE_NAME+" WHERE id="+id;
            
            final Cursor c = db.rawQuery( sql, null);
            if (c != null && c.moveToFirst())
            {
                do
                {
                	// Each row is decoded by the cursor constructor and copied field by field. If
                	// several rows match, the last one read wins.
                	TelefonoBloqueadoBase enco = new TelefonoBloqueadoBase (c);
                	
                	this.idTelefonoBloqueado = enco.idTelefonoBloqueado;
					this.telefono = enco.telefono;
					this.empresa = enco.empresa;
					this.comentarios = enco.comentarios;
					this.bloqueado = enco.bloqueado;
					this.fechaUltimaActualizacion = enco.fechaUltimaActualizacion;
					this.eliminado = enco.eliminado;
                }
                while (c.moveToNext());
            }
            c.close();
            db.close();
        }
	}
	
	
	
	/**
	 * Constructor a partir de un cursor.
	 * Es una versión abreviada del select()
	 * Se tienen que crear uno por uno todos los objetos en el orden en el que aparecen en el SQL_COLUMN
	 *
	 * @param c
	 */
	public TelefonoBloqueadoBase(final Cursor c)
	{
		// Columns 0..6 must follow COLUMNS_NAMES order. Booleans are read as ints where 1 is true,
		// and the date as epoch milliseconds; a NULL date stays null.
		super();
		
		this.idTelefonoBloqueado = c.getLong(0);
		this.telefono = c.getString(1);
		this.empresa = c.getString(2);
		this.comentarios = c.getString(3);
		// Only a stored 1 reads as true; 0, 2 or any other integer read as false.
		this.bloqueado = c.getInt(4) == 1 ? true : false;
		this.fechaUltimaActualizacion = c.isNull(5) ? null : new Date( c.getLong(5) );
		this.eliminado = c.getInt(6) == 1 ? true : false;
	}
	
	
	
	
	/**
	 * True once an id has been set, e.g. after the id constructor finds its row.
	 */
	public boolean estaCargado ()
	{
		return idTelefonoBloqueado != null;
	}
	
	
	
	/**
	 * A null flag reads as false here, while the field itself keeps the null.
	 */
	public Boolean getBloqueado ()
	{
		return bloqueado != null ? bloqueado : false;
	}
	
	
	
	public String getFechaUltimaActualizacionFormateado ()
	{
		// Day-month-year with 24-hour time, in the device's default time zone. Without a date the
		// text is empty.
		SimpleDateFormat formatter = new SimpleDateFormat("dd-MM-yyyy HH:mm:ss");
     	return this.fechaUltimaActualizacion == null ? "" : formatter.format( this.fechaUltimaActualizacion );
	}
	
	
	
	public Boolean getEliminado ()
	{
		return eliminado != null ? eliminado : false;
	}
	
	
	
	/**
	 * Gson writes the Java field names as keys, such as idTelefonoBloqueado rather than the column
	 * name id. loadFromJsonString builds the same Gson setup, so the two round-trip.
	 */
	public static String loadToJsonString (TelefonoBloqueado item)
	{
		GsonBuilder builder = new GsonBuilder();
		final Gson gson = builder.enableComplexMapKeySerialization().setPrettyPrinting().create();
      
		java.lang.reflect.Type type = new TypeToken <TelefonoBloqueado> (){}.getType();
		return gson.toJson (item, type);
	}
	
	
	
	/**
	 * Gson returns null for a null json string rather than an empty object.
	 */
	public static TelefonoBloqueado loadFromJsonString (String json)
	{
		GsonBuilder builder = new GsonBuilder();
		final Gson gson = builder.enableComplexMapKeySerialization().setPrettyPrinting().create();
      
		java.lang.reflect.Type type = new TypeToken <TelefonoBloqueado> (){}.getType();
		return gson.fromJson (json, type);
	}
	
	
	
	/**
	 * createFromParcel always builds a TelefonoBloqueadoBase, so anything unparcelled through this
	 * creator is a base instance, not a TelefonoBloqueado.
	 */
	public static final Parcelable.Creator<Object> CREATOR= new Parcelable.Creator<Object>()
	{
		@Override
		public TelefonoBloqueadoBase createFromParcel (Parcel parcel)
		{
			return new TelefonoBloqueadoBase (parcel);
		}
		
		
		
		@Override
		public TelefonoBloqueadoBase [] newArray (int size)
		{
			return new TelefonoBloqueadoBase [size];
		}
	};
	
	
	
	@Override
	public int describeContents()
	{
		// Zero because no field holds a file descriptor.
		return 0;
	}
	
	
	
	@Override
	public void writeToParcel (Parcel dest, int flag)
	{
		// Order must mirror the Parcel constructor. The id, bloqueado, fechaUltimaActualizacion
		// and eliminado are written with writeValue, which also carries null.
		dest.writeValue( this.idTelefonoBloqueado );
		dest.writeString( this.telefono );
		dest.writeString( this.empresa );
		dest.writeString( this.comentarios );
		dest.writeValue( this.bloqueado );
		dest.writeValue( this.fechaUltimaActualizacion );
		dest.writeValue( this.eliminado );
	}
	
	
	
	/**
	 * Returns the new row id from executeInsert. It returns 0 when there is no database or the
	 * insert throws.
	 */
	@Override
	public Long insert(Context context)
	{
		Long res = 0L;
		
		DatabaseHelper dbh = new DatabaseHelper(context);
        final SQLiteDatabase db = dbh.getDataBase();
        
        if ( db == null )
        {
            res = 0L;
        }
        else
        {
        	String sql = "INSERT INTO "+TABLE_NAME+"(id,telefono,empresa,comentarios,bloqueado,fecha_ultima_actualizacion,eliminado) VALUES (?,?,?,?,?,?,?)";
        	
            final SQLiteStatement insertStmt = db.compileStatement( sql );
            
            
            // Bind indexes 1..7 follow the column list in the INSERT text, which is the same order
            // as COLUMNS_NAMES.
            if (this.idTelefonoBloqueado == null)
			{
				insertStmt.bindNull( 1 );
			}
			else
			{
				insertStmt.bindLong( 1, this.idTelefonoBloqueado);
			}
			
			if (this.telefono == null)
			{
				insertStmt.bindNull( 2 );
			}
			else
			{
				insertStmt.bindString( 2, this.telefono);
			}
			
			if (this.empresa == null)
			{
				insertStmt.bindNull( 3 );
			}
			else
			{
				insertStmt.bindString( 3, this.empresa);
			}
			
			if (this.comentarios == null)
			{
				insertStmt.bindNull( 4 );
			}
			else
			{
				insertStmt.bindString( 4, this.comentarios);
			}
			
			if (this.bloqueado == null)
			{
				insertStmt.bindNull( 5 );
			}
			else
			{
				// true is bound as 1 and false as 0, matching the "== 1" test in the cursor
				// constructor.
				insertStmt.bindLong( 5, this.bloqueado ? 1 : 0);
			}
			
			if (this.fechaUltimaActualizacion == null)
			{
				insertStmt.bindNull( 6 );
			}
			else
			{
				// Stored as epoch milliseconds, which the cursor constructor turns back into a
				// Date.
				insertStmt.bindLong( 6, this.fechaUltimaActualizacion.getTime() );
			}
			
			if (this.eliminado == null)
			{
				insertStmt.bindNull( 7 );
			}
			else
			{
				insertStmt.bindLong( 7, this.eliminado ? 1 : 0);
			}
			
            try
            {
                res = insertStmt.executeInsert();
                
                // The helper is closed only on success, while the statement and the database are
                // closed on every path.
                dbh.close();
            }
            catch (final Exception e)
            {
                e.printStackTrace();
                Log.d ( "guia_902", e.getMessage() );
            }
            finally
            {
                insertStmt.close();
                db.close();
            }
        }
        
        return res;
	}
	
	
	
	/**
	 * Arguments go straight to SQLiteDatabase.query, so a null selection returns every row. The
	 * result is an empty list when nothing matches or no database is available.
	 */
	@Override
	public List<TelefonoBloqueado> select(Context context, String selection, String[] selectionArgs, String groupBy, String having, String orderBy, String limit)
	{
		List<TelefonoBloqueado> res = new LinkedList<TelefonoBloqueado>();
		
		DatabaseHelper dbh = new DatabaseHelper(context);
        final SQLiteDatabase db = dbh.getDataBase();
        
        if (db != null)
		{
			final Cursor c = db.query(
					TABLE_NAME, // table
					COLUMNS_NAMES, // colums
					selection, // selections
					selectionArgs, // selection args
					groupBy, // groupby
					having, // having
					orderBy, // order
					limit // limit
			);

			// si hubo resultado...
			if (c != null && c.moveToFirst())
			{
				do
				{
					TelefonoBloqueado obj = new TelefonoBloqueado (c);
					res.add (obj);
				}
				while (c.moveToNext());
			}
			
			c.close();
			db.close();
		}
        
        return res;
	}
	
	
	
	/**
	 * Borra todas las filas de la tabla.
	 * 
	 * @param context Context de la aplicacion
	 * 
	 * @return El número de rows que han quedado afectadas.
	 */
	public int delete (Context context)
	{
		// Null where clause and arguments make SQLite remove every row; the count of removed rows
		// is returned.
		return delete(context, null, null);
	}
	
	
	
	/**
	 * Returns the number of rows removed, or 0 when no database is available.
	 */
	public int delete(Context context, String whereClause, String[] whereArgs)
	{
		int res = 0;
		
		DatabaseHelper dbh = new DatabaseHelper(context);
        final SQLiteDatabase db = dbh.getDataBase();
        
        if (db != null)
		{
			res = db.delete(
				TABLE_NAME,
				whereClause,
				whereArgs
			);
		
			db.close ();
		}
        
        return res;
	}
	
	
	
	public List<TelefonoBloqueado> search(Context context, String queryString)
	{
		// Searches every column, including id and the two flags.
		return search(context, queryString, COLUMNS_NAMES);
	}
	
	
	
	/**
	 * Builds one "field LIKE ?" per field joined by OR, each bound to %queryString%. Example:
	 * fields {telefono, empresa} with query "90" give "telefono LIKE ? OR empresa LIKE ?" and args
	 * {"%90%", "%90%"}. An empty field array leaves the where clause empty, which selects every
	 * row.
	 */
	public List<TelefonoBloqueado> search (Context context, String queryString, String[] searchFields)
	{
		String where = "";
		
		int indi = 0;
		String[] text = new String [searchFields.length];
		for (String string : searchFields)
		{
			// vamos agregando campo, sin repetir OR
			where += (where.equals("") ? "" : " OR ") + string + " LIKE ?";
			text[indi] = "%"+queryString+"%";
			indi++;
		}
		
		return select (
			context,
			where,
			text,
			null,
			null,
			null,
			null
		);
	}
	
	
	
	@Override
	public String toString()
	{
		String res = "";
		
		res += "idTelefonoBloqueado: " + this.idTelefonoBloqueado + "\n";
		res += "telefono: " + this.telefono + "\n";
		res += "empresa: " + this.empresa + "\n";
		res += "comentarios: " + this.comentarios + "\n";
		// Flags print as Si, No or NULL so that an unset flag stays distinguishable from false.
		res += "bloqueado: " + (this.bloqueado == null ? "NULL" : this.bloqueado ? "Si" : "No") + "\n";
		res += "fechaUltimaActualizacion: " + this.fechaUltimaActualizacion + "\n";
		res += "eliminado: " + (this.eliminado == null ? "NULL" : this.eliminado ? "Si" : "No") + "\n";
		
		return res;
	}
}
