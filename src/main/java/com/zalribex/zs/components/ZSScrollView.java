package com.zalribex.zs.components;

import android.content.Context;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.widget.ScrollView;

/**
 * Componente que extiende de ScrollView y solo intercepta los desplazamientos verticales
 */
public class ZSScrollView extends ScrollView {

    // Atributos
    private GestureDetector mGestureDetector;

    // Constructor
    public ZSScrollView(Context context, AttributeSet attr) {
        super(context, attr);

        if (!isInEditMode()) {
            this.setFadingEdgeLength(0);
            this.setHorizontalScrollBarEnabled(false);
            this.setVerticalScrollBarEnabled(false);
            // In edit mode the detector is never created, so touch interception relies on it
            // existing at run time.
            mGestureDetector = new GestureDetector(context, new YScrollDetector());
        }
    }

    // Override 'onInterceptTouchEvent'
    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // Return false if root view is not intercepting touch
        boolean res = super.onInterceptTouchEvent(ev);

        // Now check our gesture and return true if it is vertical scroll
        return mGestureDetector.onTouchEvent(ev) && res;
    }

    // Detect scrolling direction
    class YScrollDetector extends GestureDetector.SimpleOnGestureListener {

        /**
         * distX and distY are deltas since the previous scroll event. Intercepting only when
         * vertical movement dominates leaves horizontal swipes to children.
         */
        public boolean onScroll(MotionEvent e1, MotionEvent e2, float distX, float distY) {
            // Return true if the scroll is more vertical than horizontal
            return Math.abs(distY) > Math.abs(distX);
        }
    }

    /**
     * Funcion que permite hacer scroll al final de la pagina
     */
    public void scrollToBottom() {
        // Posting runs the scroll after pending layout, once the child's final height is known.
        this.post(new Runnable() {
            public void run() {
                fullScroll(FOCUS_DOWN);
            }
        });
    }
}
