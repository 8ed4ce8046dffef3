package com.zalribex.zs.components;

import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

import com.zalribex.guia900.R;
import com.zalribex.guia900.dto.Result;
import com.zalribex.zs.utils.ZSResult;

import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

/**
 * Componente que permite mediante una imagen realiza parametrizar la llamada a una consulta y la actualizacion de su imagen
 */
public class ZSResultButton extends ZSImageButton {

    // Interfaz que debe implementar la llamada
    public interface ZSResultButtonListener {
        /**
         * Called when res is 1, with success true only when code is also 1. Any other res, or a
         * failed load, goes to resultRequestError.
         */
        void resultRequestOk(boolean success, int res, int code, List<Object> responseData, String info);

        void resultRequestError(int res, int code, List<Object> responseData, String info);
    }

    // Interfaz para saber su sobreescribe el onClick del componente
    public interface ZSResultButtonClickListener {
        void onClick(ZSResultButton zsResultButton);
    }

    // Atributos
    private int activeImageResourceId = 0; // Imagen que se utiliza cuando se encuentra seleccionado el elemento
    private int inactiveImageResourceId = 0; // Imagen que se utilizara cuando no se encuentre seleccionado

    private boolean active = false; // Indica si se encuetra activo o no
    private boolean autoSwitchButton = true; // Indica si nada mas pinchar sobre el componente se cariara su estado
    /**
     * While true, clicks are ignored, including the custom click listener.
     */
    private boolean isLoading = false; // Indica qsi se encuentra en el estado de loading

    // Request a realizar parametrizada
    private String callItem;
    private String callAction;
    private Map<String, Object> callParams;
    private ZSResultButtonListener callListener; // Listener que se utilizara al realizar peticiones con el request
    private ZSResultButtonClickListener zsOnClickListener; // Evento que se realizara al sobreescribir el metodo

    // Request que se lanzara al pinchar al onClick si se activa el autoCall
    private Result resultRequest; // Elemento que se encarga de obtener y procesar un request

    /**
     * Constructor
     */
    public ZSResultButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        // No Result exists in edit mode, so requests must not be sent from a layout preview.
        if (!isInEditMode()) {
            resultRequest = new Result();
        }
    }

    /**
     * Metodo para que cuando haya termiando de cargar el componente
     */
    @Override
    public void onFinishInflate() {
        super.onFinishInflate();

        if (!isInEditMode()) {
            setClickListener();

            // After inflation the button always starts inactive and without auto switching, so
            // these settings must be changed after inflation.
            setActive(false);
            setAutoSwitchButton(false);
        }
    }

    /**
     * Metodo que permite enviar arbitrariamente una peticion al result
     */
    public void sendResultRequest(String item, String action, Map<String, Object> params) {
        sendResultRequest(item, action, params, null);
    }

    public void sendResultRequest(String item, String action, Map<String, Object> params,
                                  final ZSResultButtonListener listener) {
        // Mandamos la request Get y tratamos su resultado
        resultRequest.loadResultRequestGet(item, action, params, new ZSResult.ZSResultResponseListener() {
            @Override
            public void resultServerLoadFinish(ZSResult zsResult) {
                // The button becomes active only when both res and code are 1.
                setActive(zsResult.res == 1 && zsResult.code == 1);

                // This runs before the listener, so the listener sees the final image and state.
                hideLoading();

                if (listener != null) {
                    if (zsResult.res == 1)
                        listener.resultRequestOk(zsResult.code == 1, zsResult.res.intValue(), zsResult.code.intValue(), zsResult.responseData, zsResult.info);
                    else
                        listener.resultRequestError(zsResult.res.intValue(), zsResult.code.intValue(), zsResult.responseData, zsResult.info);
                }
            }

            @Override
            public void resultServerLoadFail(ZSResult zsResult) {

                // On failure, active is left unchanged and the listener receives an empty list.
                if (listener != null)
                    listener.resultRequestError(zsResult.res.intValue(), zsResult.code.intValue(), new LinkedList<Object>(), "Error al realizar la carga remota");

                hideLoading();
            }
        });
        // The loading image is shown after the request has been issued.
        showLoading();
    }

    /**
     * Muentra una animacion de carga
     */
    public void showLoading() {
        // Cargamos la imagen de loading y se activa su animacion
        setImageResource(R.drawable.loading_animation);

        // Configuramos la animación
        AnimationDrawable frameAnimation = (AnimationDrawable) getDrawable();
        // The cast requires loading_animation to be an AnimationDrawable.
        frameAnimation.start();

        isLoading = true;
    }

    /**
     * Oculta la animacion de carga
     */
    public void hideLoading() {
        // This reapplies the image for the current state. If no image id is set for that state,
        // the loading drawable stays.
        reloadStatus();
        isLoading = false;
    }

    /**
     * Indica si se encuentra activo o no
     */
    public boolean isActive() {
        return active;
    }

    /**
     * Conmuta el estado del boton
     */
    public void switchActive() {
        setActive(!active);
    }

    /**
     * Establece si se encuentra activo y actualiza la imagen
     *
     * @param active
     */
    public void setActive(boolean active) {
        this.active = active;

        // An id of 0 means no image is configured for that state, and the image is left as it is.
        if (active && activeImageResourceId > 0) {
            setImageResource(activeImageResourceId);
        } else if (!active && inactiveImageResourceId > 0) {
            setImageResource(inactiveImageResourceId);
        }

        if (getDrawable() != null) {
            Drawable drawable = getDrawable();
            ViewGroup.LayoutParams lp = getLayoutParams();
            if (lp != null) {
                // The layout params are resized to the drawable's intrinsic size, for both the
                // state images and the loading animation.
                lp.width = drawable.getIntrinsicWidth();
                lp.height = drawable.getIntrinsicHeight();
            }
        }
    }

    /**
     * Configura la parametrizacion de la llamada del componente
     */
    public void configureAutoCallParams(String item, String action, Map<String, Object> params) {
        configureAutoCallParams(item, action, params, null);
    }

    public void configureAutoCallParams(String item, String action, Map<String, Object> params,
                                        ZSResultButtonListener zsResultButtonListener) {
        this.callItem = item;
        this.callAction = action;
        this.callParams = params;
        this.callListener = zsResultButtonListener;

        // The click listener is installed again. Every install is identical, so repeating it is
        // harmless.
        setClickListener();
    }

    /**
     * Desactiva el componente si contine parametros de llamada
     */
    public void disableAutoCall() {
        // callListener is kept. Auto calls stop because both item and action must be non-empty to
        // fire.
        this.callItem = null;
        this.callAction = null;
        this.callParams = null;
    }

    /**
     * Registro de los getters y setter
     */
    public int getActiveImageResourceId() {
        return activeImageResourceId;
    }

    public void setActiveImageResourceId(int activeImageResourceId) {
        this.activeImageResourceId = activeImageResourceId;
        reloadStatus();
    }

    public int getInactiveImageResourceId() {
        return inactiveImageResourceId;
    }

    public void setInactiveImageResourceId(int inactiveImageResourceId) {
        this.inactiveImageResourceId = inactiveImageResourceId;
        reloadStatus();
    }

    public boolean isAutoSwitchButton() {
        return autoSwitchButton;
    }

    public void setAutoSwitchButton(boolean autoSwitchButton) {
        this.autoSwitchButton = autoSwitchButton;

        if (autoSwitchButton) {
            setClickListener();
        }
    }

    public boolean isLoading() {
        return isLoading;
    }

    public ZSResultButtonClickListener getZsOnClickListener() {
        return zsOnClickListener;
    }

    public void setZsOnClickListener(ZSResultButtonClickListener zsOnClickListener) {
        this.zsOnClickListener = zsOnClickListener;
    }

    /**
     * Actualiza el estado de la imagen en funciond e si esta activo o no
     */
    private void reloadStatus() {
        setActive(active);
    }

    /**
     * Configura el evento click del componente
     */
    private void setClickListener() {
        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {

                if (!isLoading) {
                    // The local toggle happens first. The server result then sets active again
                    // when it arrives.
                    if (autoSwitchButton) {
                        switchActive();
                    }

                    // Comprobamos si hay que mantar automaticamente la consulta
                    if (callItem != null && !callItem.equals("") &&
                            callAction != null && !callAction.equals("")) {
                        // Null params are replaced by an empty map.
                        sendResultRequest(callItem, callAction, callParams == null ? new HashMap<String, Object>() : callParams, callListener);
                    }

                    // The custom listener runs after the request has been started.
                    if (zsOnClickListener != null) {
                        zsOnClickListener.onClick(ZSResultButton.this);
                    }
                }
            }
        });
    }
}
