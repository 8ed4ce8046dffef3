/*
 * Subclass of LlamadaDetectadaBase that adds no behaviour: the empty, context-and-id and cursor
 * constructors each forward to the matching base constructor.
 */
package com.zalribex.guia900.dto;

import android.content.Context;
import android.database.Cursor;

import com.zalribex.guia900.dto.base.LlamadaDetectadaBase;

public class LlamadaDetectada extends LlamadaDetectadaBase {
	
	public LlamadaDetectada(){
		super();
	}
	
	public LlamadaDetectada(Context context, Long idLlamadaDetectada){
		super(context, idLlamadaDetectada);
	}
	
	public LlamadaDetectada(Cursor cursor){
		super(cursor);
	}
}
