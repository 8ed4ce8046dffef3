/*
 * A row that shows one advantage text in a light typeface. setVentaja takes either a string
 * resource id, which is resolved and passed to the String overload, or the text itself.
 */
package com.zalribex.guia900.partials;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.widget.LinearLayout;

import com.androidquery.AQuery;
import com.zalribex.guia900.R;
import com.zalribex.guia900.enumeration.Font;

public class RowVentaja extends LinearLayout {

	AQuery aq = new AQuery(this);

	public RowVentaja(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void onFinishInflate() {
		super.onFinishInflate();
		if (!isInEditMode()) {
			Typeface fontOpenSansLight = Font.OPEN_SANS_LIGHT.getTypeface();
			aq.id(R.id.ventaja).typeface(fontOpenSansLight);
		}
	}
	
	public void setVentaja(int resVentaja){
		setVentaja(getResources().getString(resVentaja));
	}
	
	public void setVentaja(String ventaja){
		// A null or empty text leaves whatever the row already shows unchanged.
		if(ventaja!=null && !ventaja.equals("")){
			aq.id(R.id.ventaja).text(ventaja);
		}
	}

}
