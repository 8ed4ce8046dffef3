/*
 * A header view that writes a title into its letter text with an extra-light font. It tints a
 * background and a triangle drawable through the current activity. Two methods derive the tint
 * from a letter, and one uses a fixed blue. All three need a current activity, since they call it
 * without a null check.
 */
package com.zalribex.guia900.partials;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.androidquery.AQuery;
import com.zalribex.guia900.R;
import com.zalribex.guia900.activity.ParentActivity;
import com.zalribex.guia900.application.ZalriBexApplication;
import com.zalribex.guia900.enumeration.Font;

public class PhoneHeader extends RelativeLayout {

	private AQuery aq = new AQuery(this);

	public PhoneHeader(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	public void onFinishInflate() {
		super.onFinishInflate();
		
		if (!isInEditMode()) {
		}
	}

	/**
	 * The same string is both the shown text and the key that picks the tint.
	 */
	public void setupLetter(String letter) {
		ParentActivity activity = ZalriBexApplication.getInstance()
				.getCurrentActivity();

		setupFontLetter();

		aq.id(R.id.letter).text(letter);

		LinearLayout background = (LinearLayout) findViewById(R.id.wrapperHeader);
		background.setBackgroundDrawable(activity.getLetterBackground(
				R.drawable.bg_letter_phones_2, letter));

		ImageView triangle = (ImageView) findViewById(R.id.imageTriangle);
		triangle.setImageDrawable(activity.getLetterBackground(
				R.drawable.triangle_phones, letter));
	}
	
	/**
	 * Shows the company name while still tinting by the given letter, so the header keeps the
	 * color of that letter's list.
	 */
	public void setupLetter(String empresa, String letter) {
		ParentActivity activity = ZalriBexApplication.getInstance()
				.getCurrentActivity();

		setupFontLetter();

		aq.id(R.id.letter).text(empresa);

		LinearLayout background = (LinearLayout) findViewById(R.id.wrapperHeader);
		background.setBackgroundDrawable(activity.getLetterBackground(
				R.drawable.bg_letter_phones_2, letter));

		ImageView triangle = (ImageView) findViewById(R.id.imageTriangle);
		triangle.setImageDrawable(activity.getLetterBackground(
				R.drawable.triangle_phones, letter));
	}
	
	/**
	 * Ignores any letter and tints both drawables with the blue color resource.
	 */
	public void setupLetterTitleBlue(String titulo) {
		ParentActivity activity = ZalriBexApplication.getInstance()
				.getCurrentActivity();

		setupFontLetter();

		aq.id(R.id.letter).text(titulo);

		LinearLayout background = (LinearLayout) findViewById(R.id.wrapperHeader);
		background.setBackgroundDrawable(activity.getBackgroundWithColor(
				R.drawable.bg_letter_phones_2, R.color.blue));

		ImageView triangle = (ImageView) findViewById(R.id.imageTriangle);
		triangle.setImageDrawable(activity.getBackgroundWithColor(
				R.drawable.triangle_phones, R.color.blue));
	}

	private void setupFontLetter() {
		Typeface sansExtraLight = Font.SOURCE_SANS_PRO_EXTRA_LIGHT
				.getTypeface();

		aq.id(R.id.letter).typeface(sansExtraLight);
	}
	
	/**
	 * unit is one of the TypedValue unit constants taken by setTextSize; the call does nothing if
	 * this layout has no letter view.
	 */
	public void setupSizeLetter(int unit, float size) {
		TextView btnLetter = (TextView) findViewById(R.id.letter);

		if (btnLetter != null) {
			btnLetter.setTextSize(unit, size);
		}
	}

}
