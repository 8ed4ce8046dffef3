/*
 * Subclass of ConfiguracionBase that adds nothing: its empty, context-and-id and cursor
 * constructors only pass through to the base class.
 */
package com.zalribex.guia900.dto;

import android.content.Context;
import android.database.Cursor;

import com.zalribex.guia900.dto.base.ConfiguracionBase;

public class Configuracion extends ConfiguracionBase {
	public Configuracion(){
		super();
	}
	
	public Configuracion(Context context, Long idConfiguracion){
		super(context, idConfiguracion);
	}
	
	public Configuracion(Cursor cursor){
		super(cursor);
	}
}
