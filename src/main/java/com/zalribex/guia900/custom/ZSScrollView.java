/*
 * ScrollView with fading edges and both scrollbars turned off. scrollToBottom posts the scroll to
 * the view's queue, so it runs after pending layout has sized the content.
 */
package com.zalribex.guia900.custom;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ScrollView;

public class ZSScrollView extends ScrollView {

	public ZSScrollView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setFadingEdgeLength(0);
		setHorizontalScrollBarEnabled(false);
		setVerticalScrollBarEnabled(false);
	}
	
	public void scrollToBottom() {
		post(new Runnable() {

			@Override
			public void run() {
				fullScroll(FOCUS_DOWN);
			}
		});
	}

}
