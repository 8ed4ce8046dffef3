/*
 * Builds the pro-version promotion screen: it styles the title, description and buttons and fills
 * the benefits section with three text rows. It sends the buy, restore and dismiss actions to the
 * parent activity. Tapping the background closes the screen.
 */
package com.zalribex.guia900.fragment;

import android.graphics.Typeface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.zalribex.guia900.R;
import com.zalribex.guia900.activity.ParentActivity;
import com.zalribex.guia900.application.ZalriBexApplication;
import com.zalribex.guia900.enumeration.Font;
import com.zalribex.guia900.partials.RowVentaja;

public class ProVersionFragment extends ParentFragment {

    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = super.onCreateView(inflater, container, savedInstanceState, R.layout._pro_version);

        // Three typefaces are used: extra light for the big title, bold condensed for the benefits
        // heading, and regular for the text and buttons.
        Typeface tfpro = Font.SOURCE_SANS_PRO_EXTRA_LIGHT.getTypeface();
        Typeface tftitulos = Font.OPEN_SANS_COND_BOLD.getTypeface();
        Typeface tfresto = Font.OPEN_SANS_REGULAR.getTypeface();
        this.aq.id(R.id.textProVersionTitle).typeface(tfpro);
        // TITULO VENTAJAS
        this.aq.id(R.id.ventajas).typeface(tftitulos);
        // DESCRIPCION
        this.aq.id(R.id.textViewDescripcion).typeface(tfresto);
        // BTN RESTAURAR ANTERIOR COMPRA
        this.aq.id(R.id.btnRestaurarCompra).typeface(tfresto).clicked(this, "restaurarCompras");
        // BTN COMPRAR APP
        this.aq.id(R.id.btnComprar).typeface(tfresto).clicked(this, "comprarApp");
        // BACKGROUND
        this.aq.id(R.id.background).clicked(this, "navigateBack");

        // RowsDatos
        LinearLayout wrapperVentajas = (LinearLayout) view.findViewById(R.id.wrapperVentajas);
        // Each row is inflated with the application context and no parent, then added at index
        // getChildCount, so the three rows follow any children already in the layout, in order 1,
        // 2, 3.
        RowVentaja ventaja1 = (RowVentaja) View.inflate(ZalriBexApplication.getContext(),
                R.layout._row_ventaja, null);
        ventaja1.setVentaja(R.string.ventaja1);
        wrapperVentajas.addView(ventaja1, wrapperVentajas.getChildCount());
        RowVentaja ventaja2 = (RowVentaja) View.inflate(ZalriBexApplication.getContext(),
                R.layout._row_ventaja, null);
        ventaja2.setVentaja(R.string.ventaja2);
        wrapperVentajas.addView(ventaja2, wrapperVentajas.getChildCount());
        RowVentaja ventaja3 = (RowVentaja) View.inflate(ZalriBexApplication.getContext(),
                R.layout._row_ventaja, null);
        ventaja3.setVentaja(R.string.ventaja3);
        wrapperVentajas.addView(ventaja3, wrapperVentajas.getChildCount());

        return view;
    }

    @Override
    public void onResume() {
        super.onResume();

        ParentActivity activity = this.getParentActivity();
        if (activity != null) {
            activity.closeMenu();
        }
    }

    /**
     * Public because the background click is bound to it by name; it does nothing when there is no
     * parent activity.
     */
    public void navigateBack() {
        ParentActivity activity = this.getParentActivity();
        if (activity != null) {
            activity.navigateBack();
        }
    }

    /**
     * Unlike navigateBack, this and restaurarCompras call the parent activity without a null
     * check.
     */
    public void comprarApp() {
        this.getParentActivity().comprarApp();
    }

    public void restaurarCompras() {
        // Passes true to the activity's restore call.
        this.getParentActivity().restaurarCompras(true);
    }

}
