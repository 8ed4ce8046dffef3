/*
 * Record of a blocked or reported phone, with two static queries run through ZalriBexApplication's
 * context. searchPhoneByNumber returns the first row whose telefono equals the given number, or
 * null. getReportedPhones returns every row.
 */
package com.zalribex.guia900.dto;

import android.content.Context;
import android.database.Cursor;

import com.zalribex.guia900.application.ZalriBexApplication;
import com.zalribex.guia900.dto.base.TelefonoBloqueadoBase;

import java.util.List;

public class TelefonoBloqueado extends TelefonoBloqueadoBase {
	
	public TelefonoBloqueado(){
		super();
	}
	
	public TelefonoBloqueado(Context context, Long idTelefonoBloqueado){
		super(context, idTelefonoBloqueado);
	}
	
	public TelefonoBloqueado(Cursor cursor){
		super(cursor);
	}
	
	/**
	 * Búsqueda en la tabla de teléfonos bloqueados
	 * @param phoneNumber
	 * Número de teléfono a buscar
	 * @return
	 * Teléfono bloqueado si existe, null en otro caso
	 */
	public static TelefonoBloqueado searchPhoneByNumber(String phoneNumber) {
		TelefonoBloqueado result = null;
		// A null or empty number returns null without touching the database.
		if(phoneNumber == null || phoneNumber.equals("")) {
			return result;
		}
		TelefonoBloqueado temp = new TelefonoBloqueado();
		// The limit "0,1" means offset 0 and count 1, so at most one row comes back; the match is
		// exact equality, not LIKE.
		List<TelefonoBloqueado> res = temp.select(ZalriBexApplication.getContext(), "telefono = ?", new String[] {phoneNumber}, null, null, null, "0,1");
		if(res.size() > 0) {
			result = res.get(0);
		}
		return result;
	}
	
	public Long getIdTelefonoBloqueado() {
		return idTelefonoBloqueado;
	}
	public String getTelefono() {
		return telefono;
	}
	public String getEmpresa() {
		return empresa;
	}
	public String getComentarios() {
		return comentarios;
	}
	@Override
	public Boolean getBloqueado() {
		return bloqueado;
	}

	/**
	 * Devuelve todos los número reportados
	 */
	public static List<TelefonoBloqueado> getReportedPhones() {
		TelefonoBloqueado temp = new TelefonoBloqueado();
		// Every selection and order argument is null, so no filter is applied and every row in the
		// table is returned.
		return temp.select(ZalriBexApplication.getContext(), null, null, null, null, null, null);
	}
	
}
