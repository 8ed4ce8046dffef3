/*
 * A row holding a single letter button with an extra-light font and zero padding. It exposes the
 * button's text and background.
 */
package com.zalribex.guia900.partials;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

import com.androidquery.AQuery;
import com.zalribex.guia900.R;
import com.zalribex.guia900.enumeration.Font;

public class RowLetter extends RelativeLayout {

	AQuery aq = new AQuery(this);

	public RowLetter(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	public void onFinishInflate() {
		super.onFinishInflate();

		if (!isInEditMode()) {
			aq.id(R.id.btnLetter)
					.typeface(Font.SOURCE_SANS_PRO_EXTRA_LIGHT.getTypeface());
			
			// Zeroes all four paddings so the letter fills the whole button area.
			aq.id(R.id.btnLetter).getView().setPadding(0, 0, 0, 0);
		}
	}

	public void setText(String text) {
		aq.id(R.id.btnLetter).text(text);
	}

	public String getText() {
		return aq.id(R.id.btnLetter).getText().toString();
	}

	public void setButtonBackground(Drawable background) {
		aq.id(R.id.btnLetter).getView().setBackgroundDrawable(background);
	}
}
