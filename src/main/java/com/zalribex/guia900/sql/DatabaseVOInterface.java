package com.zalribex.guia900.sql;

import android.content.Context;

import java.util.List;

/**
 * Operaciones que todo DTO guardado en SQLite ofrece sobre su tabla.
 */
public interface DatabaseVOInterface {
	public Long insert(Context context);

	public List<?> select(Context context, String selection, String[] selectionArgs, String groupBy, String having, String orderBy, String limit);
}
