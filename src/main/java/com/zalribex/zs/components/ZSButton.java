/*
 * Button that darkens while pressed: a touch listener tints the background and each compound
 * drawable gray on press, and removes the tint on release, on cancel, or when the finger slides
 * outside the button. touchDown records the button's bounds so later move events can be tested
 * against them, and touchUp clears the same drawables.
 */
package com.zalribex.zs.components;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;

import com.zalribex.zs.utils.ZSUtils;

@SuppressLint("ClickableViewAccessibility")
public class ZSButton extends Button {

    private Rect rect;
    
    public ZSButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        
        setOnTouchListener(new OnTouchListener() {
            public boolean onTouch(View v, MotionEvent event) {
                switch (event.getAction()) {
                    // pulsado sobre la imagen
                    case MotionEvent.ACTION_DOWN:
                        touchDown();
                        break;
                        
                    // soltar imagen
                    // ACTION_CANCEL -> al hacer scroll
                    case MotionEvent.ACTION_UP:
                    case MotionEvent.ACTION_CANCEL:
                        touchUp();
                        break;
                        
                    // compruebo si deslizando se sale de la imagen
                    case MotionEvent.ACTION_MOVE:
                        // event.getX/getY are relative to the button while the rect uses parent
                        // coordinates, so getLeft/getTop are added; e.g. with left 100 and width
                        // 200 the rect spans x 100 to 299, and a move to local x 210 gives 310,
                        // outside, so the tint is cleared.
                        if (!rect.contains(getLeft() + (int) event.getX(), getTop() + (int) event.getY()))
                        	touchUp();
                        break;
                }
                
                // Returning false leaves the event unconsumed, so the normal press and click
                // handling of Button still runs.
                return false;
            }
        });
    }

    private void touchDown() {
    	// creo un rect de la imagen para luego comprobar si el movimiento se sale de ella (el popup, un ListView, etc...)
    	rect = new Rect(getLeft(), getTop(), getRight(), getBottom());
    	
    	Drawable bg = getBackground();    	
    	if (bg != null)
    		bg.setColorFilter(ZSUtils.getColor(150, 150, 150, 255));
    
    	Drawable[] drawables = getCompoundDrawables();
    	if (drawables != null)
    		for (Drawable d : drawables)
    			if (d != null)
    				d.setColorFilter(ZSUtils.getColor(150, 150, 150, 255));
    }
    
    private void touchUp() {
    	Drawable bg = getBackground();    	
    	if (bg != null)
    		bg.clearColorFilter();
    	
    	Drawable[] drawables = getCompoundDrawables();
    	if (drawables != null)
    		for (Drawable d : drawables)
    			if (d != null)
    				d.clearColorFilter();
    }
}
