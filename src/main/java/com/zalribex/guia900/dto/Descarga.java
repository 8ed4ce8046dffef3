/*
 * Subclass of DescargaBase adding nothing; its empty, id-loading and cursor constructors just
 * forward to the base class.
 */
package com.zalribex.guia900.dto;

import android.content.Context;
import android.database.Cursor;

import com.zalribex.guia900.dto.base.DescargaBase;

public class Descarga extends DescargaBase {
	
	public Descarga(){
		super();
	}
	
	public Descarga(Context context, Long idDescarga){
		super(context, idDescarga);
	}
	
	public Descarga(Cursor cursor){
		super(cursor);
	}
}
