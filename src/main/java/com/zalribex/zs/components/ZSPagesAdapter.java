package com.zalribex.zs.components;

import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;

import java.util.List;

/**
 * Clase que extiende a PagerAdapter y se encarga de gestionar las vistas de las paginas
 */
public class ZSPagesAdapter extends PagerAdapter {

    // Atributos
    private List<View> itemsList; // Lista en la que cada elemento sera una pagina

    /**
     * Used only by reload.
     */
    private ZSViewPager pager;

    /**
     * Constructor
     * @param itemsList -> Lista con las vistas
     * @param itemsPager -> ViewPager que contiene la informacion
     */
    public ZSPagesAdapter(List<View> itemsList, ZSViewPager itemsPager) {
        // The list is kept by reference, so changes to it show after reload.
        this.itemsList = itemsList ;
        this.pager = itemsPager;
    }

    /**
     * Devuelve la cantidad de elementos que hay en la lista
     * @return int. Cantidad de elementos que hay en la lista
     */
    public int getCount() {
        return itemsList.size() ;
    }

    /**
     * Añade al ViewPager la vista de la posicion indicada
     * @param container -> ViewPager en el que se colocara la vista
     * @param position -> Posicion de la vista
     */
    public Object instantiateItem(View container, int position) {
        // Each page view must have no parent when it is added. The view itself is returned as the
        // key that isViewFromObject matches.
        View v = itemsList.get(position) ;
        ( (ViewPager) container ).addView(v, 0) ;
        return v;
    }

    /**
     * Quita del ViewPager la vista indicada
     * @param container -> ViewPager que contiene la vista
     * @param position -> Posicion de la vista
     * @param object -> View
     */
    public void destroyItem(View container, int position, Object object) {
        // Se debe desligar la vista del ViewPager
        ( (ViewPager) container ).removeView( (View) object) ;

    }

    /**
     * Vuelve a asignar este adapter al ViewPager
     */
    public void reload() {
        // Se asigna un PageAdapter a ViewPager
        pager.setAdapter(this);
    }

    /**
     * Devuelve si una vista es de un objeto
     * @param view -> View
     * @param object -> Object
     * @return boolean. Devuelve true o false en caso de comprobar que la vista original si es equivalente al objeto definido
     */
    public boolean isViewFromObject(View view, Object object) {
        // Matches by identity, because instantiateItem returns the page view itself.
        return view == ( (View) object);
    }
}
