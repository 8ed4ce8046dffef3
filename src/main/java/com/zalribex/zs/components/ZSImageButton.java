/*
 * ImageButton counterpart of the pressed-state tint: on touch down it records its bounds and
 * applies a gray filter to the background and the image drawable, and on up, on cancel, or on a
 * move that leaves the recorded bounds it clears both filters.
 */
package com.zalribex.zs.components;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageButton;

import com.zalribex.zs.utils.ZSUtils;

@SuppressLint("ClickableViewAccessibility")
public class ZSImageButton extends ImageButton {

    private Rect rect;
    
    public ZSImageButton(Context context, AttributeSet attrs) {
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
                        // Touch coordinates are local to the view, so getLeft/getTop shift them
                        // into the parent coordinates the rect was built in; e.g. top 40 and
                        // height 60 give rect y 40 to 99, and a local y of 70 maps to 110,
                        // outside.
                        if (!rect.contains(getLeft() + (int) event.getX(), getTop() + (int) event.getY()))
                        	touchUp();
                        break;
                }
                
                // Returning false lets ImageButton keep handling the touch, so clicks still fire.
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
    
    	// getDrawable is the image content, separate from the background tinted above.
    	Drawable imgBtn = getDrawable();
    	if (imgBtn != null)
    		imgBtn.setColorFilter(ZSUtils.getColor(150, 150, 150, 255));
    }
    
    private void touchUp() {
    	Drawable bg = getBackground();    	
    	if (bg != null)
    		bg.clearColorFilter();
    	
    	Drawable imgBtn = getDrawable();
    	if (imgBtn != null)
    		imgBtn.clearColorFilter();
    }
}
