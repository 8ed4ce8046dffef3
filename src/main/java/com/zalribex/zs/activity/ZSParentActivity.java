package com.zalribex.zs.activity;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Toast;

import com.androidquery.AQuery;
import com.google.analytics.tracking.android.EasyTracker;
import com.zalribex.guia900.R;
import com.zalribex.guia900.activity.NoConnectionActivity;
import com.zalribex.guia900.application.ZalriBexApplication;
import com.zalribex.guia900.fragment.DialogExpandable;
import com.zalribex.zs.fragment.ZSParentFragment;
import com.zalribex.zs.utils.ZSUtils;

import java.util.List;

/**
 * Clase base para todas las activitys que usaran fragments
 *
 */

public class ZSParentActivity extends FragmentActivity {
    
    private ProgressDialog espere;
    /**
     * This counts nested showLoading calls. The dialog closes only when every caller has called
     * hideLoading. For example, two shows followed by one hide keep it visible.
     */
    private int contEspere = 0;
    
    /**
     * Para saber si la app esta pausando o no, y asi desemar si enviamos a background o no
     */
    private boolean isPausing = false;
    
    /**
     * Para saber si la app esta resumiendo o no, y asi desemar si enviamos a foreground o no
     */
    private boolean isResuming = false;

    //boolean para identificar si la app se fue a segundo plano o no
    private boolean isBackground = false;
    
    /**
     * Updated only when a fragment is opened without the back stack. getCurrentZSFragment uses it
     * to find the visible fragment when the container's top one is hidden.
     */
    public String currentFragmentTag;
    
    // cliente AQuery para ser usado en toda la app
    protected AQuery aq;
    
    
    /**
     * 0 means no edit text is tracked. closeKeyboard handles 0 by only changing the window's soft
     * input mode.
     */
    protected int focusedEditTextResId = 0; // el edit text con focus
    
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        
        // The AQuery client exists only after onCreate. getAQuery returns null before that.
        this.aq = new AQuery(this);

        
        // si la activity actual no es NoConnectionActivity, entonces se marca en la aplicacion (para detectar si la app esta abierta o no)
        if(!(this instanceof NoConnectionActivity)){
            // NoConnectionActivity never registers itself, so while it is shown the application
            // still points to the previously registered activity.
            getZalriBexApplication().setCurrentActivity(this);
        }
    }
    
    
    @Override
    protected void onStart() {
        super.onStart();
        
        // Start and stop use the same resource check, so every activityStart is paired with an
        // activityStop.
        if(!getResources().getString(R.string.ga_trackingId).equals("")){
            EasyTracker.getInstance().activityStart(this);
        }
        
    }
    
    
    @Override
    protected void onStop() {
        super.onStop();
        
        if(!getResources().getString(R.string.ga_trackingId).equals("")){
            EasyTracker.getInstance().activityStop(this);
        }
        
    }
    
    
    @Override
    protected void onResume() {
        super.onResume();
        // Back on screen, this activity is the current one again (see onCreate).
        if(!(this instanceof NoConnectionActivity)){
            getZalriBexApplication().setCurrentActivity(this);
        }
        // This flag is consumed and cleared by the next onWindowFocusChanged, so only the focus
        // change right after onResume counts as resuming.
        this.isResuming = true;
        
    }
    
    
    @Override
    protected void onDestroy() {
        // A loading dialog still showing would leak its window.
        if (espere != null && espere.isShowing()) {
            espere.dismiss();
        }
        super.onDestroy();
    }
    
    
    @Override
    protected void onPause() {
        super.onPause();
        // Like isResuming, this is cleared at the next focus change.
        this.isPausing = true;
    }
    
    
/**
 * Bloque para detectar si la app fue puesta en background o no
 */
    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        
        // Once marked as background, the block runs even if ZSUtils no longer reports background.
        // This is how the return to foreground is detected.
        if(this.isBackground || ZSUtils.getInstance().isApplicationSentToBackground(this)){
            
            if (this.isPausing) { 
                getZalriBexApplication().onAppGoBackground();
                this.isBackground = true;
            } 
            else if (this.isResuming && this.isBackground) {
                getZalriBexApplication().onAppGoForeground();
                this.isBackground = false;
            }
            
        }
        
        // Both flags reset on every focus change, whether or not an event fired.
        this.isPausing = false;
        this.isResuming = false;
        
    }
    
    
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The default handling runs first, so onBackKeyPressed acts after the activity may already
        // be finishing or a fragment has been popped.
        boolean res = super.onKeyDown(keyCode, event);
        if(keyCode == KeyEvent.KEYCODE_BACK){
            onBackKeyPressed();
        }
        return res;
    }

    
    
// --------- Helpers para modificar el estack de Activities y Fragments
    
    
    /**
     * Agrega un Activity al stack actual
     * @param nextActivity
     */
    public void openIntent(Class<?> nextActivity){
        openIntent(nextActivity, null);
    }
    
    
    /**
     * Agrega un Activity al stack actual
     * @param nextActivity
     * @param bundle parametros a enviar al abrir la siguiente activity
     */
    public void openIntent(Class<?> nextActivity, Bundle bundle){
        // A request code of -1 selects plain startActivity.
        openIntent(nextActivity, R.anim.fade_in, R.anim.fade_out, -1, bundle);
    }
    
    
    /**
     * Agrega un Activity al stack actual
     * @param nextActivity
     * @param requestCode codigo para pasar para startActivityForResult
     */
    public void openIntent(Class<?> nextActivity, int requestCode){
        openIntent(nextActivity, R.anim.fade_in, R.anim.fade_out, requestCode, null);
    }
    
    
    /**
     * Agrega un Activity al stack actual
     * @param nextActivity
     * @param nbEnterAnimation animacion de entrada
     * @param nbExitAnimation animacion de salida
     * @param bundle parametros a enviar al abrir la siguiente activity
     */
    public void openIntent(Class<?> nextActivity, int nbEnterAnimation, int nbExitAnimation, int requestCode, Bundle bundle){
        
        // si no estamos en la misma Activity, la abrimos
        if(nextActivity != getZalriBexApplication().getCurrentActivity().getClass()){
            
            Intent mIntent = new Intent(this, nextActivity);
            
            // put the bundle if has it
            if(bundle != null){
                mIntent.putExtras(bundle);
            }
            
            openIntent(mIntent, nbEnterAnimation, nbExitAnimation, requestCode);
        }
        else{
            
            // quitamos todos los fragment de la Activity, para dejar solo el root
            popToRootFragment();
        }
        
    }
    
    
    /**
     * Agrega un Activity al stack actual
     * @param mIntent objeto intent a ejecutar
     */
    public void openIntent(final Intent mIntent){
        openIntent(mIntent, R.anim.fade_in, R.anim.fade_out, -1);
    }
    
    
    /**
     * Agrega un Activity al stack actual
     * @param mIntent objeto intent a ejecutar
     * @param requestCode codigo para pasar para startActivityForResult
     */
    public void openIntent(final Intent mIntent, int requestCode){
        
        openIntent(mIntent, R.anim.fade_in, R.anim.fade_out, requestCode);
    }
    
    
    /**
     * Agrega un Activity al stack actual
     * @param mIntent objeto intent a ejecutar
     * @param nbEnterAnimation animacion de entrada
     * @param nbExitAnimation animacion de salida
     */
    public void openIntent(final Intent mIntent, int nbEnterAnimation, int nbExitAnimation, int requestCode){
        
        // A request code of 0 or more uses startActivityForResult, including 0. Negative codes
        // start the activity without expecting a result.
        if(requestCode >= 0){
            startActivityForResult(mIntent, requestCode);
        }
        else{
            startActivity(mIntent);
        }
        // The transition override has to follow the start call to apply to this transition.
        overridePendingTransition(nbEnterAnimation, nbExitAnimation);
    }
    
    
    /**
     * Se cierra la Actividad actual para volver a la anterior en el stack
     */
    public void closeIntent() {
        finish();
        // The override comes after finish so the close uses the fade animations.
        overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
    }
    
    
    /**
     * Metodo para obtener la cantidad de fragments en el backstack
     */
    public int getFragmentsCont(){
        
        // obtenemos el fragment manager (de support, para poder usarlo en todas las verciones de android)
        FragmentManager fragmentManager = getSupportFragmentManager();
        
        // obtenemos la cantidad de fragmentos apuilados
        int cont = fragmentManager.getBackStackEntryCount();
        
        return cont;
    }
    
    /**
     * Metodo para popear un fragment
     * Si hay 1 o mas fragments en el backstack, quitamos el ultimo
     */
    public void popFragment(){
        
        // obtenemos el fragment manager (de support, para poder usarlo en todas las verciones de android)
        FragmentManager fragmentManager = getSupportFragmentManager();
        
        // obtenemos la cantidad de fragmentos apuilados
        int cont = fragmentManager.getBackStackEntryCount();
        
        // si hay 1 o mas fragmentos cargados, quitamos el ultimo
        if(cont > 0){
            
            // The immediate pop runs synchronously, so the back-stack count is already updated
            // when this returns.
            fragmentManager.popBackStackImmediate();
            
        }
        
    }
    
    
    /**
     * Metodo para popear un fragmento hasta llegar al root de la activity
     */
    public void popToRootFragment(){
        
        FragmentManager fragmentManager = getSupportFragmentManager();
        // The loop pops once per entry counted at the start. Each pop is immediate, so the loop
        // ends with an empty back stack.
        for (int i = fragmentManager.getBackStackEntryCount(); i > 0; i--) {
            fragmentManager.popBackStackImmediate();
        }
        
    }
    
    
    /**
     * Agrega un fragment a un backstack
     * Por defecto agrega a R.id.fragmentContentWrapper y con animaciones
     * @param pFragment fragment a agregar
     */
    public void openFragment(final ZSParentFragment pFragment) {
        // Uses the default container and slide animations, and adds the fragment to the back
        // stack.
        openFragment(pFragment, R.id.fragmentContentWrapper, R.anim.slide_left_in, R.anim.slide_left_out, R.anim.slide_right_in, R.anim.slide_right_out, true);
    }
    
    
    /**
     * Agrega un fragment a un backstack
     * Por defecto agrega a R.id.fragmentContentWrapper y sin animaciones
     * @param pFragment fragment a agregar
     * @param addToTheBackStack si lo agrega al backstack o no
     */
    public void openFragment(final ZSParentFragment pFragment, boolean addToTheBackStack) {
        // Animation id 0 means no animation.
        openFragment(pFragment, R.id.fragmentContentWrapper, 0, 0, 0, 0, addToTheBackStack);
    }
    
    
    /**
     * Agrega un fragment a un backstack
     * @param pFragment fragment a agregar
     * @param animEntrada id de la animacion de entrada al agregarlo
     * @param animSalida id de la animacion de salida al agregarlo
     */
    public void openFragment(final ZSParentFragment pFragment, int animEntrada, int animSalida, boolean addToTheBackStack) {
        // The same pair of animations is used for both push and pop.
        openFragment(pFragment, R.id.fragmentContentWrapper, animEntrada, animSalida, animEntrada, animSalida, addToTheBackStack);
    }
    
    
    /**
     * Agrega un fragment a un backstack
     * Por defecto se agrega con animaciones
     * @param pFragment fragment a agregar
     * @param fragmentContainerId id contenedor donde agregarlo
     */
    public void openFragment(final ZSParentFragment pFragment, int fragmentContainerId) {
        openFragment(pFragment, fragmentContainerId, R.anim.slide_left_in, R.anim.slide_left_out, R.anim.slide_right_in, R.anim.slide_right_out, true);
    }
    
    
    /**
     * Agrega un fragment a un backstack
     * @param pFragment fragment a agregar
     * @param fragmentContainerId id contenedor donde agregarlo
     * @param animEnterPush id de la animacion de entrada al agregarlo con back
     * @param animExitPush id de la animacion de salida al agregarlo con back
     * @param animEnterPop id de la animacion de entrada al agregarlo con pop
     * @param animExitPop id de la animacion de salida al agregarlo con pop
     */
    public void openFragment(final ZSParentFragment pFragment, int fragmentContainerId, int animEnterPush, int animExitPush, int animEnterPop, int animExitPop, boolean addToTheBackStack) {
        openFragmentSavingState(pFragment, fragmentContainerId, animEnterPush, animExitPush, animEnterPop, animExitPop, addToTheBackStack);
    }
    
    
    /**
     * Agrega un fragment a un backstack swapeando los estados
     * @param pFragment fragment a agregar
     * @param fragmentContainerId id contenedor donde agregarlo
     * @param animEntrada id de la animacion de entrada al agregarlo
     * @param animSalida id de la animacion de salida al agregarlo
     */
    public void openFragmentSavingState(final ZSParentFragment pFragment, int fragmentContainerId, int animEntrada, int animSalida, int exitPopInAnim, int exitPopOutAnim, boolean addToTheBackStack) {
        
        FragmentManager fragmentManager = getSupportFragmentManager();
        
        // obtenemos el current fragment
        ZSParentFragment currentFragment = getCurrentZSFragment(fragmentContainerId);
        
        // si el curret es el mismo que el que quiero agregar, entonces evitamos procesar
        if(currentFragment == null || (currentFragment != null && !currentFragment.getTagName().equals(pFragment.getTagName()))){
        
            // The keyboard is closed before the transaction starts, so it does not stay open
            // between transitions.
            closeKeyboard(); // evitar que se muestre el teclado entre transiciones
            
            FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
    
            // agregamos fade de transicion si no es 0
            fragmentTransaction.setCustomAnimations(animEntrada, animSalida, exitPopInAnim, exitPopOutAnim);
    
            // escondo el current fragment, asi mantiene el estado
            if(currentFragment != null){
                // Hiding instead of replacing keeps the previous fragment's view and state for
                // when it comes back.
                fragmentTransaction.hide(currentFragment);
            }
            
            // si ya lo agregue, entonces hago show
            if(pFragment.isAdded()){
                // A fragment instance that was already added is shown again rather than added
                // twice.
                fragmentTransaction.show(pFragment);
            }
            else{
                // lo agrego, porque es la primera vez que lo agrego
                fragmentTransaction.add(fragmentContainerId, pFragment, pFragment.getTagName()).setBreadCrumbShortTitle(pFragment.getTagName());
            }
    
            // if no RootFragment, we don't have to add to the back stack
            if (addToTheBackStack) {
                // The entry is named by tag. Popping it reverses this hide/show and re-shows the
                // previous fragment.
                fragmentTransaction.addToBackStack(pFragment.getTagName());
            }
            else{
                // Without a back-stack entry, only this tag records which fragment is visible in
                // the container.
                this.currentFragmentTag = pFragment.getTagName();
            }
            
            // Commit/Add the fragment to the stack.
            fragmentTransaction.commit();
        
        }
        
    }
    
    
    
    /**
     * Quitar un fragment de la pila
     * @param removeFragment fragment que queremos quitar 
     */
    public void removeFragment(final ZSParentFragment removeFragment){
       
        FragmentManager fragmentManager = getSupportFragmentManager();
        
        // remover el fragment si no es null
        if(removeFragment != null){
            FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
            if(removeFragment.isAdded()){
                fragmentTransaction.remove(removeFragment);
            }
            // The transaction is committed even when the fragment was not added, in which case it
            // does nothing.
            fragmentTransaction.commit();
        }
       
    }
    
    
    
    /**
     * Obtenemos el actual fragment agregado
     * @return
     */
    public ZSParentFragment getCurrentZSFragment(int fragmentContainerId){
        
        FragmentManager fragmentManager = getSupportFragmentManager();
        
        // Assumes every fragment in the container is a ZSParentFragment, otherwise the cast fails.
        // The fragment found by id may be a hidden one.
        ZSParentFragment pFragment = (ZSParentFragment) fragmentManager.findFragmentById(fragmentContainerId);
        
        // si el fragment del contenedor esta oculto, buscamos el actual por su tag
        if(pFragment != null && pFragment.isHidden() && this.currentFragmentTag != null){
            
            pFragment = (ZSParentFragment) fragmentManager.findFragmentByTag(this.currentFragmentTag);
        
        }
        
        return pFragment;
    }

    
    
// --------- Helpers para mensajes / UI
    
    /**
     * Mostramos un dialogo con un mensaje por parametro, con el titulo generico de acuerdo a la app
     * @param idMensaje
     */
    public void showDialogMessages(final int idMensaje){
        showDialogMessages(R.string.warning, idMensaje);
    }
    
    /**
     * Mostramos un dialogo con un mensaje por parametro, con el titulo generico de acuerdo a la app
     * @param idMensaje
     * @param closeListener
     */
    public void showDialogMessages(final int idMensaje, View.OnClickListener closeListener){
        showDialogMessages(getResources().getString(R.string.warning), new String[]{getResources().getString(idMensaje)}, closeListener);
    }
    
    
    /**
     * Mostramos un dialogo con un mensaje por parametro, con el titulo por parametro
     * @param idTitulo
     * @param idMensaje
     */
    public void showDialogMessages(final int idTitulo, final int idMensaje){
        showDialogMessages(getResources().getString(idTitulo), new String[]{getResources().getString(idMensaje)});
    }
    
    
    /**
     * Mostramos un dialogo con un mensaje por parametro, con el titulo generico de acuerdo a la app
     * @param mensaje
     */
    public void showDialogMessages(final String mensaje){
        showDialogMessages(getResources().getString(R.string.warning), new String[]{mensaje});
    }
    
    
    /**
     * Mostramos un dialogo con un mensaje por parametro, con el titulo generico de acuerdo a la app
     * @param mensaje
     * @param closeListener agregar para customizar el click del boton cerrar
     */
    public void showDialogMessages(final String mensaje, View.OnClickListener closeListener){
        showDialogMessages(getResources().getString(R.string.warning),new String[]{mensaje}, closeListener);
    }
    
    
    /**
     * Mostramos un dialogo con un array de mensajes por parametro, con el titulo generico de acuerdo a la app
     * @param mensajes
     */
    public void showDialogMessages(final String[] mensajes){
        showDialogMessages(getResources().getString(R.string.warning), mensajes);
    }
    
    
    /**
     * Mostramos un dialogo con una lista de mensajes por parametro, con el titulo generico de acuerdo a la app
     * @param mensajes
     */
    public void showDialogMessages(final List<String> mensajes){
        // toArray produces Object[], which matches the parameter type the dialog takes.
        showDialogMessages(getResources().getString(R.string.warning), mensajes.toArray());
    }
    
    
    /**
     * Mostramos un dialogo con un array de mensajes por parametro, con el titulo por parametro
     * @param titulo
     * @param mensaje
     */
    public void showDialogMessages(final String titulo, final Object[] mensaje){
        showDialogMessages(titulo, mensaje, null);
    }
    
    /**
     * Mostramos un dialogo con un array de mensajes por parametro, con el titulo por parametro
     * @param titulo
     * @param mensaje
     * @param closeListener - agregar listener para customizar boton cerrar
     */
    public void showDialogMessages(final String titulo, final Object[] mensaje, View.OnClickListener closeListener){
        
        // DialogExpandable takes the messages before the title, the opposite of this method's
        // parameter order.
        DialogExpandable mDialog = new DialogExpandable(this, mensaje, titulo, closeListener);
        
        mDialog.show();
        
    }
    
    
    /**
     * Mostramos un toast generico de error
     */
    public void showToastError() {
        showToast(R.string.error);
    }
    
    /**
     * Mostramos un toast con el id del mensaje a mostrar
     */
    public void showToast(int idMensaje) {
        showToast(getResources().getString(idMensaje));
    }
    
    /**
     * Mostramos un toast con el mensaje a mostrar
     */
    public void showToast(String mensaje) {
        Toast.makeText(this, mensaje, Toast.LENGTH_SHORT).show();
    }
    
    
    /**
     * Mostramos un loading generico
     */
    public void showLoading(){
        showLoading(R.string.loading);
    }
    
    /**
     * Mostramos un loading con un mensaje por parametro
     * @param mensajeId - el ID del string a mostrar en el loading
     */
    public void showLoading(final int mensajeId){
        showLoading(getResources().getString(mensajeId));
    }
    
    /**
     * Mostramos un loading con un mensaje por parametro
     * @param mensaje - el String a mostrar en el loading
     */
    public void showLoading(final String mensaje){
        
        // The counter grows even when the dialog is already visible. Only its message is replaced.
        this.contEspere++;
        
        if (espere != null) {
            espere.setMessage(mensaje);
            if(!espere.isShowing())
                espere.show();
        } else {
            // The dialog is indeterminate and not cancelable, so only hideLoading can close it.
            espere = ProgressDialog.show(this, "", mensaje, true, false);
        }
    }

    /**
     * Ocultamos el loading
     */
    public void hideLoading(){
        
        // Extra hide calls push the counter below 0. It is clamped back to 0 below. For example,
        // two shows and three hides end at 0, and the next show displays the dialog again.
        this.contEspere--;
        
        // si los contEspere es menor igual a 0 entonce slo quitamos el espere
        if(this.contEspere <= 0){
      
            if (espere != null) {
                if(espere.isShowing()){
                    espere.dismiss();
                }
                // The reference is dropped so the next showLoading creates a new dialog.
                espere = null;
            }
            
            this.contEspere = 0;
        }
        
    }
    

    
    //objeto de la app que contiene informacion que se guarda durante todo el ciclo del juego
    public ZalriBexApplication getZalriBexApplication() {
        return ZalriBexApplication.getInstance();
    }
    
    
    /**
     * Metodo para obtener el AQuery para usar en todos los fragments
     * @return
     */
    public AQuery getAQuery(){
        
        return this.aq;
    }

    
    public void navigateBack() {
        closeKeyboard();
        // Calls FragmentActivity's back handling directly, after hiding the keyboard.
        super.onBackPressed();
    }
    
    public void onBackKeyPressed() {
        overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
    }
    
    
    // -------------- Metodos del teclado nativo
    
    /**
     * Mostrar el teclado
     */
    public void showKeyboard(int resId){
        // The id is remembered so that a later closeKeyboard() without arguments hides this field.
        this.focusedEditTextResId = resId;
        
        View mView = findViewById(resId);
        if(mView != null){
            mView.requestFocus();
            InputMethodManager mgr = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
            mgr.showSoftInput(mView, InputMethodManager.SHOW_IMPLICIT);
        }
    }

    /**
     * Cerrar el teclado del edit text con focus
     */
    public void closeKeyboard(){
        closeKeyboard(this.focusedEditTextResId);
    }
    
    /**
     * Cerrar el teclado
     */
    public void closeKeyboard(int resId){
        
        // if no tiene focus view, pedimos ocultarlo
        if(resId == 0){
            // With no tracked view, the only option is to ask the window to keep the soft input
            // hidden.
            getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
        }
        else{
            
            View mView = findViewById(resId);
            if(mView != null){
                
                if(mView.hasFocus()){
                    // Focus is cleared first so the field does not reopen the keyboard.
                    mView.clearFocus();
                    
                }
                
                // cerramos el teclado
                InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(mView.getWindowToken(), 0);
                
                
            }
        }
        
        // Tracking is reset in every case, even when the view was not found.
        this.focusedEditTextResId = 0;
    }
    
    
    
}
