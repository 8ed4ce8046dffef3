/*
 * Expandable message dialog that passes the light Open Sans face to ZSDialogExpandable for its
 * content, then sets the title and close-button typefaces and the shared dialog window animation.
 */
package com.zalribex.guia900.fragment;

import android.content.Context;
import android.graphics.Typeface;
import android.view.View;

import com.zalribex.guia900.R;
import com.zalribex.guia900.enumeration.Font;
import com.zalribex.zs.dialog.ZSDialogExpandable;

public class DialogExpandable extends ZSDialogExpandable
{
	public DialogExpandable (Context context, Object[] messages, String title, View.OnClickListener closeListener)
	{
		super (context, messages, title, closeListener, Font.OPEN_SANS_LIGHT.getTypeface());
		
		final Typeface sansExtraLight = Font.SOURCE_SANS_PRO_EXTRA_LIGHT.getTypeface();
		final Typeface sansRegular = Font.OPEN_SANS_REGULAR.getTypeface();
		aq.id (R.id.textDialogTitle).typeface (sansExtraLight);
		aq.id (R.id.btnClose).typeface (sansRegular);
		
		this.getWindow().getAttributes().windowAnimations = R.style.dialog_animation;
	}
}
