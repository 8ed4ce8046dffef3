/*
 * A row that shows two savings totals. Once inflated, it gives each label and value its own
 * typeface, and setTotales then writes both amounts as currency strings in the Spanish locale.
 */
package com.zalribex.guia900.partials;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

import com.androidquery.AQuery;
import com.zalribex.guia900.R;
import com.zalribex.guia900.enumeration.Font;

import java.text.NumberFormat;
import java.util.Locale;

public class RowSavingInfo extends RelativeLayout {

	/**
	 * Bound to this row, so id lookups search only its children, and they find them only after
	 * inflation.
	 */
	AQuery aq = new AQuery(this);

	public RowSavingInfo(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void onFinishInflate() {
		super.onFinishInflate();
		// Skipped in the layout editor preview, so the Font typefaces are loaded only on a device.
		if (!isInEditMode()) {
			aq.id(R.id.textYourSaving).typeface(
					Font.OPEN_SANS_COND_BOLD.getTypeface());
			aq.id(R.id.textYourSavingCont).typeface(
					Font.OPEN_SANS_LIGHT.getTypeface());
			aq.id(R.id.textAppSaving).typeface(
					Font.OPEN_SANS_COND_BOLD.getTypeface());
			aq.id(R.id.textAppSavingCont).typeface(
					Font.OPEN_SANS_LIGHT.getTypeface());
		}
	}

	public void setTotales(float totalTuAhorro, float totalAhorroApp) {
		// Each float is formatted with the es-ES currency format, which uses a comma as the
		// decimal separator and appends the currency symbol.
		NumberFormat formatoImporte = NumberFormat.getCurrencyInstance(new Locale(
				"es", "ES"));
		aq.id(R.id.textYourSavingCont).text(
				formatoImporte.format(totalTuAhorro));
		aq.id(R.id.textAppSavingCont).text(
				formatoImporte.format(totalAhorroApp));
	}

}
