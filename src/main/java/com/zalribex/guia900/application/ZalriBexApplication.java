/*
 * Application-wide singleton that holds user settings, call counters and the current call
 * selection, and starts the URL helper and Parse push notifications when the process starts.
 * Settings are mirrored to the private "preferencias" SharedPreferences file: cargaPreferencias
 * reads every key into the fields and guardaPreferencias writes every field back at once. Some
 * setters save straight away, while others only change memory and are written the next time
 * anything saves. The push token reaches the server either through setNotificationToken or after a
 * successful Parse broadcast subscription, and both paths go through sendNotificationToken.
 */
package com.zalribex.guia900.application;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.telephony.TelephonyManager;
import android.util.Log;

import com.parse.Parse;
import com.parse.ParseACL;
import com.parse.ParseException;
import com.parse.ParseInstallation;
import com.parse.ParsePush;
import com.parse.ParseUser;
import com.parse.SaveCallback;
import com.zalribex.guia900.R;
import com.zalribex.guia900.activity.ParentActivity;
import com.zalribex.guia900.dto.Result;
import com.zalribex.guia900.dto.TelefonoAlternativo;
import com.zalribex.guia900.fragment.DialogConfirm;
import com.zalribex.guia900.fragment.ProVersionFragment;
import com.zalribex.guia900.receivers.CallDurationReceiver;
import com.zalribex.zs.application.ZSApplication;
import com.zalribex.zs.utils.ZSUrlUtils;

import java.util.HashMap;

public class ZalriBexApplication extends ZSApplication {

    /**
     * Assigned in the constructor, so the static accessors return null until the platform has
     * created the Application object.
     */
    private static ZalriBexApplication instance;

    private boolean primerAcceso;
    private long ultimaActualizacionLocal;
    private long ultimaActualizacionServer;
    private int numeroVecesAppAbierta;
    private boolean valoradaApp;
    private boolean mostrarPublicidad;
    private boolean actualizacionesAutomaticas;
    /**
     * A negative value means the preferences have not been loaded yet, and the getters below use
     * that to trigger a lazy load.
     */
    private int numeroLlamadasEntrantesDetectadas;
    private int numeroLlamadasEnviadasDetectadas;
    private boolean compradaApp;
    private boolean bloquearLlamadas;
    private float totalAhorroApp;
    private float totalTuAhorro;
    private boolean primerAccesoNumerosBloqueados;
    private boolean primerAccesoBloquearNumero;
    private boolean primerAccesoBuscador;

    /**
     * Held only in memory. It is filled either by the setter or by registerToken, and both send it
     * to the server.
     */
    private String notificationToken;
    /**
     * Whether this is null decides whether CallDurationReceiver is told to count the next call.
     */
    private String numeroTelefonoSeleccionado;
    private boolean llamadoTelefonoAlternativo;
    private TelefonoAlternativo telefonoAlternativoSeleccionado;

    /**
     * These in-memory defaults do not all match the fallbacks in cargaPreferencias. For example,
     * numeroVecesAppAbierta starts at 1 here but loads as 0, and actualizacionesAutomaticas starts
     * true here but loads as false when the key is absent.
     */
    public ZalriBexApplication() {
        instance = this;
        primerAcceso = true;
        ultimaActualizacionLocal = 0;
        ultimaActualizacionServer = 0;
        numeroVecesAppAbierta = 1;
        valoradaApp = false;
        mostrarPublicidad = true;
        actualizacionesAutomaticas = true;
        numeroLlamadasEntrantesDetectadas = -1;
        numeroLlamadasEnviadasDetectadas = -1;
        compradaApp = false;
        bloquearLlamadas = false;
        totalAhorroApp = 0;
        totalTuAhorro = 0;
        primerAccesoNumerosBloqueados = true;
        primerAccesoBloquearNumero = true;
        primerAccesoBuscador = true;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // The telephony device id is handed to ZSUrlUtils before Parse is set up, so the URL
        // helper is ready first in onCreate.
        TelephonyManager tm = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
        String deviceId  = tm.getDeviceId();
        ZSUrlUtils.init(deviceId);

        enableParse();
    }

    @Override
    public void onTerminate() {
        super.onTerminate();

        Log.d("guia_902", "onTerminate");
    }

    @Override
    public void onAppGoBackground() {
        Log.d("guia_902", "onAppGoBackground");
    }

    @Override
    public void onAppGoForeground() {
        Log.d("guia_902", "onAppGoForeground");
    }

    public static ZalriBexApplication getInstance() {
        return instance;
    }

    /**
     * Returns the Application itself, which is a Context, so callers without an activity can still
     * reach resources and preferences.
     */
    public static Context getContext() {
        // Return the application context
        return instance;
    }

    public String getNotificationToken() {
        return notificationToken;
    }

    @Override
    public ParentActivity getCurrentActivity() {
        // Narrows the base class result. A null activity passes through as null, but an activity
        // that is not a ParentActivity throws ClassCastException.
        return (ParentActivity) super.getCurrentActivity();
    }

    /**
     * Every call sends the token to the server immediately, even when the value has not changed.
     */
    public void setNotificationToken(String notificationToken) {
        this.notificationToken = notificationToken;

        sendNotificationToken();
    }

    /**
     * cargaPreferencias reloads all fields, not just this counter. If compradaApp is stored as
     * true, the load resets both counters to -1, so this getter returns -1 and reloads the
     * preferences on each call.
     */
    public int getNumeroLlamadasEntrantesDetectadas() {
        if (numeroLlamadasEntrantesDetectadas < 0) {
            cargaPreferencias();
        }
        return numeroLlamadasEntrantesDetectadas;
    }

    public void setNumeroLlamadasEntrantesDetectadas(int numeroLlamadasEntrantesDetectadas) {
        this.numeroLlamadasEntrantesDetectadas = numeroLlamadasEntrantesDetectadas;
        guardaPreferencias();
    }

    public int getNumeroLlamadasEnviadasDetectadas() {
        if (numeroLlamadasEnviadasDetectadas < 0) {
            cargaPreferencias();
        }
        return numeroLlamadasEnviadasDetectadas;
    }

    public void setNumeroLlamadasEnviadasDetectadas(int numeroLlamadasEnviadasDetectadas) {
        this.numeroLlamadasEnviadasDetectadas = numeroLlamadasEnviadasDetectadas;
        guardaPreferencias();
    }

    public boolean getPrimerAcceso() {
        return primerAcceso;
    }

    /**
     * Saves only when the flag is cleared. Setting it to true changes memory only, and
     * guardaPreferencias stores false for this key in any case.
     */
    public void setPrimerAcceso(boolean primerAcceso) {
        this.primerAcceso = primerAcceso;
        if (!primerAcceso) {
            guardaPreferencias();
        }
    }

    public boolean getValoradaApp() {
        return valoradaApp;
    }

    public void setValoradaApp(boolean valoradaApp) {
        this.valoradaApp = valoradaApp;
        guardaPreferencias();
    }

    public long getUltimaActualizacionLocal() {
        return ultimaActualizacionLocal;
    }

    public void setUltimaActualizacionLocal(long ultimaActualizacionLocal) {
        this.ultimaActualizacionLocal = ultimaActualizacionLocal;
        guardaPreferencias();
    }

    public long getUltimaActualizacionServer() {
        return ultimaActualizacionServer;
    }

    /**
     * Memory only. The value reaches storage only when some other setter or caller runs
     * guardaPreferencias.
     */
    public void setUltimaActualizacionServer(long ultimaActualizacionServer) {
        this.ultimaActualizacionServer = ultimaActualizacionServer;
    }

    public int getNumeroVecesAppAbierta() {
        return numeroVecesAppAbierta;
    }

    public void setNumeroVecesAppAbierta(int numeroVecesAppAbierta) {
        this.numeroVecesAppAbierta = numeroVecesAppAbierta;
        guardaPreferencias();
    }

    public boolean getMostrarPublicidad() {
        return mostrarPublicidad;
    }

    /**
     * Memory only. Note that cargaPreferencias forces this to false whenever the app is marked as
     * purchased.
     */
    public void setMostrarPublicidad(boolean mostrarPublicidad) {
        this.mostrarPublicidad = mostrarPublicidad;
    }

    public boolean getActualizacionesAutomaticas() {
        return actualizacionesAutomaticas;
    }

    public void setActualizacionesAutomaticas(boolean actualizacionesAutomaticas) {
        this.actualizacionesAutomaticas = actualizacionesAutomaticas;
    }

    public boolean getCompradaApp() {
        return compradaApp;
    }

    public void setCompradaApp(boolean compradaApp) {
        this.compradaApp = compradaApp;
        guardaPreferencias();
    }

    public boolean getBloquearLlamadas() {
        return bloquearLlamadas;
    }

    public void setBloquearLlamadas(boolean bloquearLlamadas) {
        // Not persisted, so it returns to the constructor default of false in a new process.
        this.bloquearLlamadas = bloquearLlamadas;
    }

    public float getTotalAhorroApp() {
        return totalAhorroApp;
    }

    /**
     * The savings totals are saved and loaded by the preference methods, but these setters do not
     * save them.
     */
    public void setTotalAhorroApp(float totalAhorroApp) {
        this.totalAhorroApp = totalAhorroApp;
    }

    public float getTotalTuAhorro() {
        return totalTuAhorro;
    }

    public void setTotalTuAhorro(float totalTuAhorro) {
        this.totalTuAhorro = totalTuAhorro;
    }

    public boolean getLlamadoTelefonoAlternativo() {
        return llamadoTelefonoAlternativo;
    }

    public void setLlamadoTelefonoAlternativo(boolean llamadoTelefonoAlternativo) {
        this.llamadoTelefonoAlternativo = llamadoTelefonoAlternativo;
    }

    public String getNumeroTelefonoSeleccionado() {
        return numeroTelefonoSeleccionado;
    }

    /**
     * Setting null tells CallDurationReceiver not to count the call, and any non-null number tells
     * it to count. The field is assigned before the receiver is notified.
     */
    public void setNumeroTelefonoSeleccionado(String numeroTelefonoSeleccionado) {
        this.numeroTelefonoSeleccionado = numeroTelefonoSeleccionado;

        if (numeroTelefonoSeleccionado == null) {
            CallDurationReceiver.noContabilizaLlamada();
        } else {
            CallDurationReceiver.contabilizaLlamada();
        }
    }

    public TelefonoAlternativo getTelefonoAlternativoSeleccionado() {
        return telefonoAlternativoSeleccionado;
    }

    public void setTelefonoAlternativoSeleccionado(TelefonoAlternativo telefonoAlternativoSeleccionado) {
        this.telefonoAlternativoSeleccionado = telefonoAlternativoSeleccionado;
    }

    public boolean getPrimerAccesoNumerosBloqueados() {
        return primerAccesoNumerosBloqueados;
    }

    public void setPrimerAccesoNumerosBloqueados(boolean primerAccesoNumerosBloqueados) {
        this.primerAccesoNumerosBloqueados = primerAccesoNumerosBloqueados;
        guardaPreferencias();
    }

    public boolean getPrimerAccesoBloquearNumero() {
        return primerAccesoBloquearNumero;
    }

    public void setPrimerAccesoBloquearNumero(boolean primerAccesoBloquearNumero) {
        this.primerAccesoBloquearNumero = primerAccesoBloquearNumero;
        guardaPreferencias();
    }

    public boolean getPrimerAccesoBuscador() {
        return primerAccesoBuscador;
    }

    public void setPrimerAccesoBuscador(boolean primerAccesoBuscador) {
        this.primerAccesoBuscador = primerAccesoBuscador;
        guardaPreferencias();
    }

    public SharedPreferences getPreferencias() {
        // Uses the same file name and mode as guardaPreferencias, which opens the file directly
        // instead of calling this method.
        return getSharedPreferences("preferencias", Context.MODE_PRIVATE);
    }

    public void cargaPreferencias() {
        SharedPreferences prefs = getPreferencias();
        // Each read falls back to the given default when the key is absent, which is what happens
        // on a fresh install.
        primerAcceso = prefs.getBoolean("primerAcceso", true);
        totalAhorroApp = prefs.getFloat("totalAhorroApp", 0);
        totalTuAhorro = prefs.getFloat("totalTuAhorro", 0);
        // A fresh install starts from this fixed constant rather than from 0 like the server
        // timestamp.
        ultimaActualizacionLocal = prefs.getLong("ultimaActualizacionLocal", 1383356862L);
        ultimaActualizacionServer = prefs.getLong("ultimaActualizacionServer", 0);
        numeroVecesAppAbierta = prefs.getInt("numeroVecesAppAbierta", 0);
        valoradaApp = prefs.getBoolean("valoradaApp", false);
        actualizacionesAutomaticas = prefs.getBoolean("actualizacionesAutomaticas", false);
        mostrarPublicidad = prefs.getBoolean("mostrarPublicidad", true);
        compradaApp = prefs.getBoolean("compradaApp", false);
        numeroLlamadasEntrantesDetectadas = prefs.getInt("numero_llamadas_entrantes_detectadas", 0);
        numeroLlamadasEnviadasDetectadas = prefs.getInt("numero_llamadas_detectadas", 0);
        primerAccesoNumerosBloqueados = prefs.getBoolean("primerAccesoNumerosBloqueados", true);
        primerAccesoBloquearNumero = prefs.getBoolean("primerAccesoBloquearNumero", true);
        primerAccesoBuscador = prefs.getBoolean("primerAccesoBuscador", true);

        // A purchased app overrides the stored values: updates are forced on, ads off, and both
        // call counters go back to -1. That last step makes the lazy getters keep reloading.
        if (compradaApp) {
            actualizacionesAutomaticas = true;
            mostrarPublicidad = false;
            numeroLlamadasEntrantesDetectadas = -1;
            numeroLlamadasEnviadasDetectadas = -1;
        }

        // Runs the welcome dialog and then saves. Because guardaPreferencias always stores
        // primerAcceso as false, later loads skip this branch. The in-memory field stays true
        // until setPrimerAcceso(false) is called.
        if (primerAcceso) {
            primerAcceso();
            guardaPreferencias();
        }
    }

    /**
     * Writes every persisted field in one editor. commit runs synchronously on the calling thread.
     */
    public void guardaPreferencias() {
        SharedPreferences.Editor preferencesEditor = getSharedPreferences("preferencias", Context.MODE_PRIVATE).edit();
        preferencesEditor.putBoolean("primerAcceso", primerAcceso);
        preferencesEditor.putFloat("totalAhorroApp", totalAhorroApp);
        preferencesEditor.putFloat("totalTuAhorro", totalTuAhorro);
        preferencesEditor.putLong("ultimaActualizacionLocal", ultimaActualizacionLocal);
        preferencesEditor.putLong("ultimaActualizacionServer", ultimaActualizacionServer);
        preferencesEditor.putInt("numeroVecesAppAbierta", numeroVecesAppAbierta);
        preferencesEditor.putBoolean("valoradaApp", valoradaApp);
        preferencesEditor.putBoolean("actualizacionesAutomaticas", actualizacionesAutomaticas);
        preferencesEditor.putBoolean("mostrarPublicidad", mostrarPublicidad);
        preferencesEditor.putBoolean("compradaApp", compradaApp);
        // The same key was already put a few lines above. This later put wins, so the stored value
        // is always false after any save.
        preferencesEditor.putBoolean("primerAcceso", false);
        preferencesEditor.putInt("numero_llamadas_entrantes_detectadas", numeroLlamadasEntrantesDetectadas);
        preferencesEditor.putInt("numero_llamadas_detectadas", numeroLlamadasEnviadasDetectadas);
        preferencesEditor.putBoolean("primerAccesoNumerosBloqueados", primerAccesoNumerosBloqueados);
        preferencesEditor.putBoolean("primerAccesoBloquearNumero", primerAccesoBloquearNumero);
        preferencesEditor.putBoolean("primerAccesoBuscador", primerAccesoBuscador);
        preferencesEditor.commit();
    }

    /**
     * Needs a current activity, because getCurrentActivity is passed to the dialog without a null
     * check. Both listener callbacks dismiss the dialog and start synchronisation, and
     * Btn2ClickListener also opens ProVersionFragment first.
     */
    public void primerAcceso() {
        String title = getResources().getString(R.string.hola);
        String mensaje = getResources().getString(R.string.aviso_guia902);
        String btn1Text = getResources().getString(R.string.comprar_ahora);
        String btn2Text = getResources().getString(R.string.mas_tarde);

        DialogConfirm.DialogConfirmListener dialogConfirmListener = new DialogConfirm.DialogConfirmListener() {
            @Override
            public void Btn1ClickListener(DialogConfirm customDialog) {
                customDialog.dismiss();
                // Goes through the singleton rather than the enclosing instance. Both are the same
                // object once the constructor has run.
                ZalriBexApplication.getInstance().iniciarSincronizacion();
            }

            @Override
            public void Btn2ClickListener(DialogConfirm customDialog) {
                customDialog.dismiss();
                ZalriBexApplication.getInstance().getCurrentActivity().openFragment(new ProVersionFragment());
                ZalriBexApplication.getInstance().iniciarSincronizacion();
            }
        };

        // The two button texts are passed in the order btn2Text, btn1Text. The listener methods
        // are tied to the dialog's own button numbering, not to these local variable names.
        new DialogConfirm(ZalriBexApplication.getInstance().getCurrentActivity(), title, mensaje, btn2Text, btn1Text, true, dialogConfirmListener).show();
    }

    public void iniciarSincronizacion() {
        // The null check lets this be called safely from the dialog listeners when no activity is
        // in front.
        if (getCurrentActivity() != null) {
            getCurrentActivity().iniciarSincronizacion(null);
        }
    }

    private void sendNotificationToken() {
        // Sends the current token under the parameter "nt" as a GET to the
        // "configuracion"/"notificationToken" endpoint, passing null as the final argument.
        Result result = new Result();
        HashMap<String, Object> parametros = new HashMap<String, Object>();
        parametros.put("nt", notificationToken);
        result.loadRemoteUrlGet("configuracion", "notificationToken", parametros, null);
    }

    public void exitApp() {
        // Starts the home screen in a new task instead of finishing activities, so the app only
        // moves to the background.
        Intent i = new Intent(Intent.ACTION_MAIN);
        i.addCategory(Intent.CATEGORY_HOME);
        i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(i);
    }

    // notificaciones

    private void enableParse() {
        // Parse requires the local datastore to be enabled before initialize is called, so this
        // order must be kept.
        Parse.enableLocalDatastore(this);
        Parse.initialize(this, "YOUR_PARSE_APPLICATION_ID",
                "YOUR_PARSE_CLIENT_KEY");

        // Turns on automatic anonymous users. New objects get a default ACL with public read, and
        // the true argument also grants the current user access.
        ParseUser.enableAutomaticUser();
        ParseACL defaultACL = new ParseACL();
        defaultACL.setPublicReadAccess(true);
        ParseACL.setDefaultACL(defaultACL, true);

        // The empty channel name is the broadcast channel, as the success log states. The token is
        // looked up only after the subscription succeeds, and a failure is only logged.
        ParsePush.subscribeInBackground("", new SaveCallback() {
            @Override
            public void done(ParseException e) {
                if (e != null) {
                    Log.e("com.parse.push", "failed to subscribe for push", e);
                } else {
                    Log.d("com.parse.push", "successfully subscribed to the broadcast channel.");
                    registerToken();
                }
            }
        });
    }

    private void registerToken() {
        // Reads the "deviceToken" value from the current installation. A null installation, or a
        // null or empty token, leaves the stored token unchanged and sends nothing.
        ParseInstallation installation = ParseInstallation.getCurrentInstallation();

        if (installation != null) {
            try {
                String androidTokenId = (String) installation.get("deviceToken");
                if (androidTokenId != null && !"".equals(androidTokenId)) {
                    notificationToken = androidTokenId;
                    sendNotificationToken();
                }
            } catch (Exception ex) {
                Log.e("guia_902", "Error al recuperar el notificationTokenAndroid: " + ex);
            }
        }
    }
}
