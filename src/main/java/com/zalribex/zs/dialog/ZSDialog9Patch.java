/*
 * Builds a dialog on the _dialog_9_patch layout with an action button and a close button, or with
 * only the close button when hasTwoButtons is false. In that case the close button is relabelled
 * with the aceptar string. Both setters replace the click handler on their button, so it runs the
 * given listener and then dismisses.
 */
package com.zalribex.zs.dialog;

import android.content.Context;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;

import com.zalribex.guia900.R;
import com.zalribex.guia900.application.ZalriBexApplication;

public class ZSDialog9Patch extends ZSDialogParent
{	
	public ZSDialog9Patch(Context context)
	{
		this(context, true);
	}
	
	public ZSDialog9Patch(Context context, boolean hasTwoButtons)
	{
		this(context, hasTwoButtons, null);
	}
	
	public ZSDialog9Patch(Context context, boolean hasTwoButtons, View.OnClickListener closeListener)
	{
		super(context, R.layout._dialog_9_patch, closeListener);
		
		// Removing btnAction from buttonsWrapper leaves btnClose as the only button, so a later
		// setOkButtonListener finds no btnAction and does nothing.
		if (!hasTwoButtons)
		{
			LinearLayout buttonsWrapper = (LinearLayout) findViewById(R.id.buttonsWrapper);
			buttonsWrapper.removeView(getBtnAction());
			
			getBtnClose().setText(ZalriBexApplication.getInstance().getString(R.string.aceptar));
		}
	}
	
	public void setOkButtonListener(final View.OnClickListener listener)
	{
		Button btnRetry = (Button)findViewById(R.id.btnAction);
		if (btnRetry != null)
		{
			btnRetry.setOnClickListener(new View.OnClickListener()
			{
				@Override
				public void onClick(View v)
				{
					listener.onClick(v);
					dismiss();
				}
			});
		}
	}
	
	public void setCancelButtonListener(final View.OnClickListener listener)
	{
		Button btnCancel = (Button)findViewById(R.id.btnClose);
		if (btnCancel != null)
		{
			// This replaces the close handler set by the parent constructor. The closeListener
			// given to the constructor no longer runs, and the listener now fires before dismiss
			// instead of after it.
			btnCancel.setOnClickListener(new View.OnClickListener()
			{
				@Override
				public void onClick(View v)
				{
					listener.onClick(v);
					dismiss();
				}
			});
		}
	}

}
