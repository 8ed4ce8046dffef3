/*
 * Base dialog that applies the Theme_Dialog style and a given layout, wires an optional btnClose
 * to dismiss, and reads or writes views by id through an AQuery bound to the dialogRoot view.
 * Subclasses pass their layout to the constructor, then use the text setters and button getters on
 * the ids that layout provides.
 */
package com.zalribex.zs.dialog;

import android.app.Dialog;
import android.content.Context;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;

import com.androidquery.AQuery;
import com.zalribex.guia900.R;

public class ZSDialogParent extends Dialog
{		
	protected AQuery aq;
	
	public ZSDialogParent(Context context, int layoutResId)
	{
		this(context, layoutResId, null);
	}
	
	public ZSDialogParent(Context context, int layoutResId, final View.OnClickListener closeListener)
	{
		super(context, R.style.Theme_Dialog);
		
		// The content view must be set before getRoot() and findViewById run, otherwise they find
		// no views.
		setContentView(layoutResId);

		aq = new AQuery(getRoot());

		Button btnClose = (Button)findViewById(R.id.btnClose);
		if (btnClose != null)
		{
			// Dismiss runs first and closeListener runs after it, only when one was given.
			btnClose.setOnClickListener(new View.OnClickListener()
			{

				@Override
				public void onClick(View v)
				{
					dismiss();
					if (closeListener != null)
					{
						closeListener.onClick(v);
					}
				}
			});
		}

		getWindow().getAttributes().windowAnimations = R.style.dialog_animation;		
	}

	@Override
	public void dismiss()
	{
		super.dismiss();
	}

	@Override
	public void show()
	{
		// Showing after the owning activity's window is gone throws BadTokenException. The
		// exception is logged and the dialog stays hidden instead of crashing the app.
		try
		{
			super.show();
		}
		catch (WindowManager.BadTokenException e)
		{
			Log.e("guia_902", "No se ha podido mostrar el dialog debido a que la actividad se ha cerrado.", e);
		}
	}
	
	public void setTextTitle(String title)
	{
		aq.id(R.id.textDialogTitle).text(title);
	}
	
	public void setTextDescription(String description)
	{
		aq.id(R.id.textDescription).text(description);
	}
	
	public void setTextBtnAction(String buttonText)
	{
		aq.id(R.id.btnAction).text(buttonText);
	}

	public Button getBtnAction()
	{
		return (Button) aq.id(R.id.btnAction).getView();
	}
	
	protected void setBtnCloseText(String text)
	{
		aq.id(R.id.btnClose).text(text);
	}
	
	public Button getBtnClose()
	{
		return (Button) aq.id(R.id.btnClose).getView();
	}
	
	protected ViewGroup getRoot()
	{
		return (ViewGroup) findViewById(R.id.dialogRoot);
	}
}
