/*
 * Shows a titled dialog whose wrapperMessages area gets one TextView per element of texts, in
 * order, each showing that element's toString(). The single-string and List constructors turn
 * their input into an Object[]. Every overload ends in the last constructor, which leaves the
 * close listener and typeface null when they are not given.
 */
package com.zalribex.zs.dialog;

import android.content.Context;
import android.graphics.Typeface;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zalribex.guia900.R;

import java.util.List;

public class ZSDialogExpandable extends ZSDialogParent
{
	public ZSDialogExpandable(Context context, String text, String title)
	{
		this(context, new String[] {text}, title);
	}
	
	public ZSDialogExpandable(Context context, List<String> texts, String title)
	{
		this(context, texts.toArray(), title);
	}
	
	public ZSDialogExpandable(Context context, Object[] texts, String title)
	{
		this(context, texts, title, null);
	}
	
	public ZSDialogExpandable(Context context, Object[] texts, String title, View.OnClickListener closeListener)
	{
		this(context, texts, title, closeListener, null);
	}

	public ZSDialogExpandable(Context context, Object[] texts, String title, View.OnClickListener closeListener, Typeface typeFaceText)
	{
		super(context, R.layout._dialog_expandable, closeListener);
		
		LinearLayout wrapperMessages = (LinearLayout)findViewById(R.id.wrapperMessages);
		
		// A null element throws at toString(); an empty array adds no views and leaves only the
		// title.
		for (Object text : texts)
		{
			TextView textMessage = new TextView(context);
			textMessage.setText(text.toString());
			if (typeFaceText != null)
			{
				textMessage.setTypeface(typeFaceText);
			}
			// Centering applies only to a single message: one text is centered, while with two or
			// more texts every one keeps the default gravity.
			if (texts.length == 1)
			{
				textMessage.setGravity(Gravity.CENTER_HORIZONTAL);
			}
			wrapperMessages.addView(textMessage);
		}
		
		setTextTitle(title);
	}
}
