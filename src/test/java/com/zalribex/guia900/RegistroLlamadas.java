/*
 * Keeps every inserted call row in memory for the provider's lifetime. After each insert it
 * notifies observers of the standard call log URI, so code watching for new calls reacts as it
 * would on a device. Queries return the requested columns newest first. delete, update and getType
 * change nothing.
 */
package com.zalribex.guia900;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.provider.CallLog;

import java.util.ArrayList;
import java.util.List;

/** El registro de llamadas del telefono en las pruebas: guarda lo que se inserta y avisa del cambio. */
public class RegistroLlamadas extends ContentProvider {

	/**
	 * Rows stay in insertion order and are never removed.
	 */
	private final List<ContentValues> llamadas = new ArrayList<ContentValues>();

	@Override
	public boolean onCreate() {
		return true;
	}

	@Override
	public Uri insert(Uri uri, ContentValues valores) {
		llamadas.add(valores);
		// Notifies CallLog.Calls.CONTENT_URI whatever uri was passed, so observers of the standard
		// call log always hear about the insert.
		getContext().getContentResolver().notifyChange(CallLog.Calls.CONTENT_URI, null);
		// The returned uri ends in the 1-based position of the row, so the third insert gives
		// .../3.
		return Uri.withAppendedPath(uri, String.valueOf(llamadas.size()));
	}

	/** Las columnas pedidas, de la llamada mas reciente a la mas antigua. */
	@Override
	public Cursor query(Uri uri, String[] columnas, String seleccion, String[] argumentos, String orden) {
		MatrixCursor cursor = new MatrixCursor(columnas);
		List<ContentValues> recientes = new ArrayList<ContentValues>(llamadas);
		// Sorting a copy leaves the stored order untouched. Every inserted row must carry
		// CallLog.Calls.DATE, because the comparison unboxes it.
		recientes.sort((a, b) -> Long.compare(b.getAsLong(CallLog.Calls.DATE), a.getAsLong(CallLog.Calls.DATE)));
		for (ContentValues llamada : recientes) {
			Object[] fila = new Object[columnas.length];
			// A column that a row lacks comes back as null. Selection, arguments and sort order
			// are ignored.
			for (int i = 0; i < columnas.length; i++) fila[i] = llamada.get(columnas[i]);
			cursor.addRow(fila);
		}
		return cursor;
	}

	@Override
	public String getType(Uri uri) {
		return null;
	}

	@Override
	public int delete(Uri uri, String seleccion, String[] argumentos) {
		return 0;
	}

	@Override
	public int update(Uri uri, ContentValues valores, String seleccion, String[] argumentos) {
		return 0;
	}
}
