/*
 * Confirmation dialog with a title, a description and two buttons that report their clicks to a
 * DialogConfirmListener. Every other constructor chains into the six-argument one, which fills the
 * texts and wires the buttons; the others then adjust the buttons afterwards. btnClose calls
 * Btn1ClickListener and btnAction calls Btn2ClickListener.
 */
package com.zalribex.guia900.fragment;

import android.content.Context;
import android.view.View;
import android.widget.Button;

import com.zalribex.guia900.R;

public class DialogConfirm extends DialogParent
{
	
	public DialogConfirm (Context context)
	{
		super (context, R.layout._dialog_confirm_9_patch);
	}
	
	
	
	public static abstract class DialogConfirmListener
	{
		/**
		 * Called from btnClose. Btn2ClickListener is called from btnAction.
		 */
		public abstract void Btn1ClickListener (DialogConfirm context);
		
		public abstract void Btn2ClickListener (DialogConfirm context);
	}
	
	
	
	/**
	 * Passes null button texts, so the layout's own labels stay. A true onlyAccepetButton hides
	 * btnClose.
	 */
	public DialogConfirm (Context context, String title, String description, DialogConfirmListener dialogConfirmListener, Boolean onlyAccepetButton)
	{
		
		this (context, title, description, null, null, dialogConfirmListener);
		
		if (onlyAccepetButton)
		{
			View btnCancel = findViewById( R.id.btnClose );
			if (btnCancel != null )
			{
				btnCancel.setVisibility( View.GONE );
			}
		}
	}
	
	
	
	/**
	 * A true goneIconsButtons strips the drawables and padding from both buttons.
	 */
	public DialogConfirm (Context context, String title, String description, String textBtn1, String textBtn2, Boolean goneIconsButtons, DialogConfirmListener dialogConfirmListener)
	{
		this (context, title, description, textBtn1, textBtn2, dialogConfirmListener);
		
		if (goneIconsButtons )
		{
			Button btnAction = (Button) findViewById( R.id.btnAction );
			Button btnClose = (Button) findViewById( R.id.btnClose );
			btnAction.setCompoundDrawables( null, null, null, null );
			btnAction.setPadding( 0, 0, 0, 0 );
			btnClose.setCompoundDrawables( null, null, null, null );
			btnClose.setPadding( 0, 0, 0, 0 );
		}
	}
		
	
	
	public DialogConfirm (Context context, String title, String description, String textBtn1, String textBtn2, final DialogConfirmListener dialogConfirmListener)
	{
		this (context);
		
		aq.id (R.id.textDialogTitle).text (title);
		aq.id (R.id.textDescription).text (description);

		
		Button btnAction = (Button) findViewById( R.id.btnAction );
		Button btnClose = (Button) findViewById( R.id.btnClose );
		// A null or empty text keeps the label defined in the layout.
		if (textBtn1 != null && ! textBtn1.equals ("") )
			btnClose.setText( textBtn1 );
		
		if (textBtn2 != null && ! textBtn2.equals ("") )
			btnAction.setText( textBtn2 );
		
		// This replaces the dismiss handler DialogParent put on btnClose, so a listener that wants
		// the dialog closed has to dismiss it itself.
		btnClose.setOnClickListener (new View.OnClickListener()
		{
			@Override
			public void onClick (View v)
			{
				if (dialogConfirmListener != null)
					dialogConfirmListener.Btn1ClickListener (DialogConfirm.this);
			}
		});
		
		btnAction.setOnClickListener (new View.OnClickListener()
		{
			@Override
			public void onClick (View v)
			{
				if (dialogConfirmListener != null)
					dialogConfirmListener.Btn2ClickListener ( DialogConfirm.this );
			}
		});
	}
}
