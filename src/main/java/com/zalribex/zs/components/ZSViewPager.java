package com.zalribex.zs.components;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;

/**
 * ViewPager de las paginas de ZSPagesAdapter, al que ZSPaginator manda a la pagina de cada punto.
 */
public class ZSViewPager extends ViewPager {

    public ZSViewPager(Context context) {
        super(context);
    }

    public ZSViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Va a la pagina indicada, con la animacion de desplazamiento.
     */
    public void goToPage(int page) {
        setCurrentItem(page, true);
    }
}
