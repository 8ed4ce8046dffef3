/*
 * Base for the app's dialogs: it inflates the given layout through ZSDialogParent, then applies
 * typefaces by view id and makes btnClose dismiss the dialog. AQuery does nothing for an id the
 * layout lacks, so layouts may omit any of these views.
 */
package com.zalribex.guia900.fragment;

import android.content.Context;
import android.graphics.Typeface;

import com.zalribex.guia900.R;
import com.zalribex.guia900.enumeration.Font;
import com.zalribex.zs.dialog.ZSDialogParent;

public class DialogParent extends ZSDialogParent
{
	public DialogParent (Context context, int layoutResID)
	{
		super (context, layoutResID);
		
		final Typeface sansExtraLight = Font.SOURCE_SANS_PRO_EXTRA_LIGHT.getTypeface();
		final Typeface sansLight = Font.OPEN_SANS_LIGHT.getTypeface();
		final Typeface sansRegular = Font.OPEN_SANS_REGULAR.getTypeface();
		aq.id (R.id.textDialogTitle).typeface( sansExtraLight );
		aq.id (R.id.textDescription).typeface( sansLight );
		// AQuery binds the "dismiss" method by name. A subclass that sets its own click listener
		// on btnClose replaces this behaviour.
		aq.id (R.id.btnClose).typeface( sansRegular ).clicked( this, "dismiss" );
		aq.id (R.id.btnAction).typeface( sansRegular );
		
		this.getWindow().getAttributes().windowAnimations = R.style.dialog_animation;
	}
	
}
