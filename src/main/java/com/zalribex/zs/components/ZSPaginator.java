package com.zalribex.zs.components;

import android.content.Context;
import android.graphics.ColorFilter;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.zalribex.guia900.R;

/**
 * Componente que muestra las paginas que hay separados en forma de puntos
 */
public class ZSPaginator extends LinearLayout {

    // Atributos
    private ZSViewPager pager; // View Pager al que se encuetra asociado
    /**
     * If both ids are equal, setCurrentPage never toggles the dots, so each dot keeps its starting
     * state with the off image showing.
     */
    private int pageOnResId; // Imagen para cuando la pagina esta activada
    private int pageOffResId; // Imagen para cuando la pagina esta desactivada
    private ColorFilter color; // Color que se debe aplicar en los dots

    /**
     * The same ids are reused in every dot. Lookups go through each dot's own findViewById, so
     * they do not clash.
     */
    private final static int ID_DOT_ON = 100;
    private final static int ID_DOT_OFF = 200;

    /**
     * Objeto dummy para definir a la clase que se define para la creacion de los elementos para
     * el paginator
     */
    private class PaginatorDot extends RelativeLayout {

        /**
         * The images are read from the outer paginator when each dot is created.
         */
        public PaginatorDot(Context context, AttributeSet attrs) {
            super(context, attrs);

            final int margin = (int) context.getResources().getDimension(R.dimen.dimen10);

            LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
            // Negative margins pull neighbouring dots together by dimen10 on each side and by
            // dimen5 at the bottom.
            layoutParams.setMargins(-margin, 0, -margin, -(int) context.getResources().getDimension(R.dimen.dimen5));

            this.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The dot's child index equals the page index, because setPager adds one dot
                    // per page in order.
                    int page = ZSPaginator.this.indexOfChild(view);
                    ZSPaginator.this.pager.goToPage(page);
                }
            });

            setLayoutParams(layoutParams);

            ImageButton itemOn = new ImageButton(context);
            itemOn.setId(ID_DOT_ON);
            itemOn.setImageResource(pageOnResId);
            itemOn.setBackgroundDrawable(null);
            // Both images are stacked in the same layout. The on image starts hidden and the off
            // image shown.
            itemOn.setVisibility(View.INVISIBLE);
            // The images leave the touch to the dot, whose click changes the page.
            itemOn.setClickable(false);
            addView(itemOn);

            ImageButton itemOff = new ImageButton(context);
            itemOff.setId(ID_DOT_OFF);
            itemOff.setImageResource(pageOffResId);
            itemOff.setBackgroundDrawable(null);
            itemOff.setClickable(false);
            addView(itemOff);
        }

        @Override
        public void setSelected(boolean selected) {

            ImageButton btnOff = (ImageButton) findViewById(ID_DOT_OFF);
            ImageButton btnOn = (ImageButton) findViewById(ID_DOT_ON);

            if (selected) {
                btnOff.setVisibility(View.INVISIBLE);
                btnOn.setVisibility(View.VISIBLE);
            } else {
                btnOff.setVisibility(View.VISIBLE);
                btnOn.setVisibility(View.INVISIBLE);
            }
        }
    }

    /**
     * Constructor
     * @param context --> Contexto de la Aplicación
     * @param pager -> Componente ZSViewPager para el cual se crea el paginador
     * @param pageOnResId -> Imagen para cuando la pagina esta activada
     * @param pageOffResId -> Imagen para cuando la página esta desactivada
     */
    public ZSPaginator(Context context, ZSViewPager pager, int pageOnResId, int pageOffResId) {
        super(context);
        this.pageOnResId = pageOnResId ;
        this.pageOffResId = pageOffResId ;
        setPager(pager);
    }

    /**
     * Estable la pagina como activa o desactivada
     * @param page → Pagina activa
     */
    public void setCurrentPage(int page) {
        // Clamps the page to the existing dots. With 5 dots, 7 becomes 4 and -2 becomes 0. With no
        // dots the loop does nothing.
        int currentItem = Math.max(0, Math.min(getChildCount() - 1, page));

        for (int i = 0; i < getChildCount(); i++) {
            PaginatorDot item = (PaginatorDot) getChildAt(i);

            if (currentItem == i) {

                if (pageOnResId != pageOffResId)
                    item.setSelected(true);
            } else {

                if (pageOnResId != pageOffResId)
                    item.setSelected(false);
            }
        }
    }

    /**
     * Constructor de un item de paginacion
     *
     * @param context --> Contexto de la app
     */
    private PaginatorDot getPaginationItem(Context context) {
        return new PaginatorDot(context, null);
    }

    /**
     * Este metodo coloca los margenes del componente
     * @param left
     * @param top
     * @param right
     * @param bottom
     */
    public void setMargins(float left, float top, float right, float bottom) {
        // The current layout params must be RelativeLayout params, which setPager installs.
        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) this.getLayoutParams();
        params.setMargins((int) left, (int) top, (int) right, (int) bottom);

        this.setLayoutParams(params);
    }

    /**
     * Coloca el color a los item
     * @param color
     */
    public void setColor(ColorFilter color) {
        // The colour is applied only to dots that already exist.
        this.color = color;

        for (int i = 0; i < this.getChildCount(); i++) {
            PaginatorDot item = (PaginatorDot) getChildAt(i);
            ((ImageButton) item.findViewById(ID_DOT_ON)).setColorFilter(color);
            ((ImageButton) item.findViewById(ID_DOT_OFF)).setColorFilter(color);
        }
    }

    /**
     * Actualiza el paging con el nuevo paginador indicado
     *
     * @param pager → Paginador.
     */
    public void setPager(ZSViewPager pager) {
        int numHijos = this.getChildCount();

        this.pager = pager;

        // Dots are removed from the last one backwards, so each index stays valid while removing.
        for (int i = numHijos - 1; i >= 0; i--) {
            removeViewAt(i);
        }

        // The pager must already have its adapter. One dot is created per page count at this
        // moment.
        for (int i = 0; i < pager.getAdapter().getCount(); i++) {

            PaginatorDot item = getPaginationItem(getContext());

            // Añadimos el paginator Item
            addView(item);
        }

        // Centramos horizontalmente este layout
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        params.addRule(RelativeLayout.CENTER_HORIZONTAL, RelativeLayout.TRUE);

        setLayoutParams(params);

        // Por defecto colocamos en la posicion 0
        setCurrentPage(0);
    }
}
