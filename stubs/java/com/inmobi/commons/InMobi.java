/*
 * Stand-in for the InMobi SDK (no ad network here): initialize only logs the property id, under
 * the tag "InMobi".
 */
package com.inmobi.commons;

import android.content.Context;
import android.util.Log;

public final class InMobi {

	private InMobi() {
	}

	public static void initialize(Context context, String propertyId) {
		Log.i("InMobi", "initialize " + propertyId);
	}
}
