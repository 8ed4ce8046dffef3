/*
 * Button that greys its background and compound drawables with a colour filter while pressed. The
 * filter is removed on release, on cancel, or once a move leaves the bounds saved at press time.
 * The listener always returns false, so the Button still handles each event itself and clicks keep
 * firing.
 */
package com.zalribex.guia900.custom;

import android.content.Context;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;

import com.zalribex.zs.utils.ZSUtils;

public class ZSButton extends Button {

	private Rect rect;
	
	public ZSButton(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOnTouchListener(new OnTouchListener() {
			
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				switch (event.getAction()) {
				case MotionEvent.ACTION_DOWN: touchDown();
					break;
				case MotionEvent.ACTION_MOVE:
					// Release the pressed look once the finger leaves the button
					if(!rect.contains(getLeft() + (int) event.getX(), getTop() + (int) event.getY()))
						touchUp();
					break;
				case MotionEvent.ACTION_CANCEL: touchUp();
					break;
				case MotionEvent.ACTION_UP: touchUp();
					break;
				}
				return false;
			}
		});
	}
	
	private void touchDown() {
		// Bounds are in parent coordinates, which is why the move check adds getLeft and getTop to
		// the event's view-local position.
		rect = new Rect(getLeft(), getTop(), getRight(), getBottom());
		Drawable background = getBackground();
		if(background != null)
			background.setColorFilter(ZSUtils.getColor(150, 150, 150, 255));
		
		// The array has the four slots left, top, right and bottom; slots without a drawable are
		// null and are skipped.
		Drawable[] icons = getCompoundDrawables();
		if(icons != null) {
			for(Drawable icon:icons) {
				if(icon != null)
					icon.setColorFilter(ZSUtils.getColor(150, 150, 150, 255));
			}
		}
	}
	
	private void touchUp() {
		Drawable background = getBackground();
		if(background != null)
			background.clearColorFilter();
		
		Drawable[] icons = getCompoundDrawables();
		if(icons != null) {
			for(Drawable icon:icons) {
				if(icon != null)
					icon.clearColorFilter();
			}
		}
	}
}
