/*
 * Builds the home screen: on create it loads stored preferences, registers for GCM push when no
 * registration id is stored, shows the letters list and checks the intent for a detected phone
 * number. With a connection it fetches the server configuration, stores the nine returned values
 * in the application object, then runs comprobarSincronizacion, which may synchronize before
 * showing the rating or full-version prompts. The accesoDesdeLlamada flag ties these together:
 * once set by a matching call intent, it keeps the no-connection screen from opening and holds
 * back sync and prompts until the user picks a number in the call dialog.
 */
package com.zalribex.guia900.activity;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;

import com.android.vending.billing.IabResult;
import com.google.android.gcm.GCMRegistrar;
import com.zalribex.guia900.R;
import com.zalribex.guia900.application.ZalriBexApplication;
import com.zalribex.guia900.dto.Result;
import com.zalribex.guia900.dto.TelefonoAlternativo;
import com.zalribex.guia900.fragment.DialogConfirm;
import com.zalribex.guia900.fragment.LettersListFragment;
import com.zalribex.guia900.fragment.ParentFragment;
import com.zalribex.guia900.fragment.ProVersionFragment;
import com.zalribex.guia900.partials.MainMenu;
import com.zalribex.guia900.receivers.CallDurationReceiver;
import com.zalribex.zs.utils.ZSResult;
import com.zalribex.zs.utils.ZSUtils;

public class MainActivity extends ParentActivity {
	
	/**
	 * True while a detected-call dialog is pending; it is set only in avisoTelefonoEncontrado and
	 * cleared by either dialog button.
	 */
	private boolean accesoDesdeLlamada = false;
	
	
	@Override
	public void onCreate(Bundle savedInstanceState){
		super.onCreate(savedInstanceState);
		 
		// Preferences must be loaded before anything below reads the application object's flags
		// and counters.
		ZalriBexApplication.getInstance().cargaPreferencias();

		// Incialización del servicio de notificación push 
		GCMRegistrar.checkDevice(this);
		GCMRegistrar.checkManifest(this);
		
		final String notificationToken = GCMRegistrar.getRegistrationId(this);
		// An empty id means no registration is stored yet, so registration is requested; otherwise
		// the stored id is handed to the application object.
		if (notificationToken.equals("")) {
			GCMRegistrar.register(this, "YOUR_GCM_SENDER_ID");
		} else {
			ZalriBexApplication.getInstance().setNotificationToken(notificationToken);
			Log.v("guia_902","Already registered: " + notificationToken);
		}
		
		mDrawer.setContentView(R.layout.template_nav_bar);
		
		
		
		aq.id(R.id.textTitle).text(ZSUtils.getString(R.string.guia902));

		setNavBarBtnLeftClick("openMenu");
		setNavBarBtnRightClick("openSearch");
		openNumbersList();
		
		// Runs before the connection check so that a matching call intent can set
		// accesoDesdeLlamada and keep the no-connection screen from opening.
		avisoTelefonoEncontrado(getIntent());
		
		// Without a connection the configuration request is skipped, so comprobarSincronizacion is
		// not reached from here.
		if (ZSUtils.getInstance().testConnection(this)){
			cargaConfiguracionServer();
		}else if (!accesoDesdeLlamada){
			startActivity(new Intent(this, NoConnectionActivity.class));
		}
		
	}
	
	@Override
	public void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		// A call intent delivered to an already running instance gets the same check and dialog.
		avisoTelefonoEncontrado(intent);
	}
	
	
	@Override
	protected void initializedOk(IabResult result) {
		super.initializedOk(result);
		// Purchases are restored only after billing setup reports success.
		restaurarCompras(false);
	}
	

	public void openNumbersList(){
		ParentFragment fragment = new LettersListFragment();
		openFragment(fragment, false);
	}	
	
	/**
	 * Both extras must be present and non-empty, and the original number must resolve to a
	 * TelefonoAlternativo with an id; otherwise nothing happens and the flag keeps its value.
	 */
	private void avisoTelefonoEncontrado(Intent intent){
		String idTelefono = intent.getStringExtra("id_telefono_econtrado");
		String telefonoOriginal = intent.getStringExtra("numero_telefono_original");
		
		if (idTelefono != null && !idTelefono.equals("") && telefonoOriginal != null && !telefonoOriginal.equals("")){
			TelefonoAlternativo telefono = TelefonoAlternativo.searchTelefono(telefonoOriginal);
			if (telefono != null && telefono.getIdTelefonoAlternativo() != null){
				accesoDesdeLlamada = true;
				showAlertaLlamadaDetectada(telefono);
			}
		}
		
	}

		private void cargaConfiguracionServer(){
			Result conf = new Result();
			
			// Both the finish and fail callbacks end in comprobarSincronizacion, so sync and
			// prompts run whether or not the configuration loaded.
			conf.loadResultRequestGet("configuracion", "configuracion", new ZSResult.ZSResultResponseListener() {
				@Override
				public void resultServerLoadFinish(ZSResult result) {
					// The response is used only when res is 1 and exactly nine values come back,
					// read by position: flags at 0 to 3 compared with the string "1", floats at 4
					// and 5, a long timestamp at 6 and int counters at 7 and 8.
					if (result.res.longValue() == 1L && result.responseData.size() == 9){
						// Cargamos las preferencias de la aplicación
						ZalriBexApplication zsa = getZalriBexApplication();
						boolean actualizacionesAutomaticas = result.responseData.get(0).toString().equals("1");
						boolean mostrarPublicidad = result.responseData.get(1).toString().equals("1");
						boolean limitacionLlamadas = result.responseData.get(2).toString().equals("1");
						boolean compradaApp = result.responseData.get(3).toString().equals("1");
						float totalAhorroApp = Float.parseFloat(result.responseData.get(4).toString());
						float totalTuAhorro = Float.parseFloat(result.responseData.get(5).toString());
						long fechaUltimaActualizacion = Long.parseLong(result.responseData.get(6).toString());
						int totalLlamadasEntrantesDetect = Integer.parseInt(result.responseData.get(7).toString());
						int totalLlamadasSalientesDetect = Integer.parseInt(result.responseData.get(8).toString());
						
						// A purchase overrides the server flags: updates on, ads off, and both
						// call counters set to -1, the value showAlertaLlamadaDetectada treats as
						// having no limit.
						if (compradaApp){
							zsa.setCompradaApp(true);
							zsa.setActualizacionesAutomaticas(true);
							zsa.setMostrarPublicidad(false);
							zsa.setNumeroLlamadasEntrantesDetectadas(-1);
							zsa.setNumeroLlamadasEnviadasDetectadas(-1);
							((MainMenu) getMenuDrawer().getMenuView()).compradaApp();
						}else{
							zsa.setActualizacionesAutomaticas(actualizacionesAutomaticas);
							zsa.setMostrarPublicidad(mostrarPublicidad);
							// With call limiting the local counters only grow: local 3 and server
							// 5 gives 5, while server 2 leaves 3. Without limiting they become -1.
							if (limitacionLlamadas && totalLlamadasEntrantesDetect > zsa.getNumeroLlamadasEntrantesDetectadas()){
								// Actualizamos el número de llamadas entrantes
								zsa.setNumeroLlamadasEntrantesDetectadas(totalLlamadasEntrantesDetect);
							}else if (!limitacionLlamadas){
								zsa.setNumeroLlamadasEntrantesDetectadas(-1);
							}
							
							if (limitacionLlamadas && totalLlamadasSalientesDetect > zsa.getNumeroLlamadasEnviadasDetectadas()){
								// Actualizamos el número de llamadas salientes
								zsa.setNumeroLlamadasEnviadasDetectadas(totalLlamadasSalientesDetect);
							}else if (!limitacionLlamadas){
								zsa.setNumeroLlamadasEnviadasDetectadas(-1);
							}
						}
						// These are stored whether or not the app is purchased and then persisted;
						// the server timestamp is what comprobarSincronizacion compares with the
						// local one.
						zsa.setUltimaActualizacionServer(fechaUltimaActualizacion);
						zsa.setTotalAhorroApp(totalAhorroApp);
						zsa.setTotalTuAhorro(totalTuAhorro);
						zsa.guardaPreferencias();
						// Recargamos los totales si estamos en el listado de números
						if (getCurrentFragment() instanceof LettersListFragment){
							LettersListFragment letterList = (LettersListFragment) getCurrentFragment();
							letterList.reloadTotales();
						}
					}
					
					comprobarSincronizacion();
				}
				
				@Override
				public void resultServerLoadFail(ZSResult result) {
					comprobarSincronizacion();
				}
			});
			
			
		}
	
	/**
	 * Called after the configuration request and from either call-dialog button, once
	 * accesoDesdeLlamada has been cleared.
	 */
	public void comprobarSincronizacion() {
		ZalriBexApplication zsa = this.getZalriBexApplication();

		if (accesoDesdeLlamada){
			// No hay que hacer nada porque venimos desde una llamada.
		}else {
			// Synchronizes only when this is not the first access, automatic updates are on and
			// the local timestamp is older than the server's; the prompts then run after sync
			// ends, or at once otherwise.
			if (!zsa.getPrimerAcceso() && zsa.getActualizacionesAutomaticas()  && zsa.getUltimaActualizacionLocal() < zsa.getUltimaActualizacionServer()) {	
				iniciarSincronizacion(new SincronizeListener() {
					@Override
					public void endSynchronize() {
						muestraAvisoValoracionYCompraVersionCompleta();
					}
				});
			}else{
				muestraAvisoValoracionYCompraVersionCompleta();
			}
		}
		
	}
	
	
	private void muestraAvisoValoracionYCompraVersionCompleta(){
		ZalriBexApplication zsa = getZalriBexApplication();
		int numeroVecesAbiertaApp = zsa.getNumeroVecesAppAbierta();
		// The open counter picks the prompt: 1, 11, 21 and so on ask for a rating, and other
		// values of 1 modulo 5 (6, 16, 26) offer the full version. Because 1 and 11 also satisfy
		// the modulo 5 test, the rating branch wins there. Purchased apps get neither.
		if (numeroVecesAbiertaApp%10 == 1 && !zsa.getCompradaApp()){
			String titulo = getResources().getString(R.string.aviso);
			String mensaje = getResources().getString(R.string.mensaje_valoracion);
			String positiveButton = getResources().getString(R.string.ahora);
			String negativeButton = getResources().getString(R.string.mas_tarde);
			
			
			// DialogConfirm receives the negative label before the positive one, so Btn2 is the
			// accepting button in both prompts.
			new DialogConfirm(MainActivity.this, titulo, mensaje,	negativeButton, positiveButton , true, new DialogConfirm.DialogConfirmListener() {
				@Override
				public void Btn1ClickListener(DialogConfirm dialog) {
					dialog.dismiss();
				}
				@Override
				public void Btn2ClickListener(DialogConfirm dialog) {
					dialog.dismiss();
					Intent intent = new Intent(Intent.ACTION_VIEW);
					intent.setData(Uri.parse("https://market.android.com/details?id=com.zalribex.guia900"));
					startActivity(intent);
					// The app is marked as rated as soon as its store page is opened.
					getZalriBexApplication().setValoradaApp(true);
				}
			}).show();
		}else if (numeroVecesAbiertaApp%5 == 1 && !zsa.getCompradaApp()){
			String titulo = getResources().getString(R.string.aviso);
			String mensaje = getResources().getString(R.string.aviso_comprar_version_completa);
			String positiveButton = getResources().getString(R.string.comprar_ahora);
			String negativeButton = getResources().getString(R.string.mas_tarde);
			
			
			new DialogConfirm(MainActivity.this, titulo, mensaje,	negativeButton, positiveButton , true, new DialogConfirm.DialogConfirmListener() {
				@Override
				public void Btn1ClickListener(DialogConfirm dialog) {
					dialog.dismiss();
				}
				@Override
				public void Btn2ClickListener(DialogConfirm dialog) {
					dialog.dismiss();
					openFragment(new ProVersionFragment());
				}
			}).show();	
		}
		// The counter advances and the first-access flag clears on every run, whether or not a
		// prompt was shown, which makes later runs eligible for sync.
		zsa.setNumeroVecesAppAbierta(numeroVecesAbiertaApp+1);
		zsa.setPrimerAcceso(false);
	}
	

	
	/**
	 * Offers to call either the main number or its alternative.
	 */
	private void showAlertaLlamadaDetectada(final TelefonoAlternativo telefono){
		String mensaje;
		int numeroLlamadasRealizadas = getZalriBexApplication().getNumeroLlamadasEnviadasDetectadas();
		// -1 means no call limit, so the plain message is used; otherwise the lite message gets a
		// limit of 10 and the calls left, so 7 placed calls leaves 3.
		if (numeroLlamadasRealizadas == -1){
			mensaje = getResources().getString(R.string.confirme_alternativa,telefono.getAlternativaPrincipal(),telefono.getTelefonoPrincipal());
		}else{
			mensaje = getResources().getString(R.string.confirme_alternativa_lite,10,(10-numeroLlamadasRealizadas),telefono.getAlternativaPrincipal(),telefono.getTelefonoPrincipal());
		}

		// Shown on the activity the application reports as current rather than on this one.
		new DialogConfirm(ZalriBexApplication.getInstance().getCurrentActivity(), 
				getResources().getString(R.string.aviso), 
				mensaje, 
				telefono.getTelefonoPrincipal(), 
				telefono.getAlternativaPrincipal(), 
				true, 
				new DialogConfirm.DialogConfirmListener() {
					@Override
					public void Btn1ClickListener(DialogConfirm dialog) {
						dialog.dismiss();
						call(telefono.getTelefonoPrincipal());
						accesoDesdeLlamada = false;
						comprobarSincronizacion();
						ZalriBexApplication zsa = getZalriBexApplication();
						zsa.setTelefonoAlternativoSeleccionado(telefono);
						zsa.setLlamadoTelefonoAlternativo(false);
						zsa.setNumeroTelefonoSeleccionado(telefono.getTelefonoPrincipal());
						CallDurationReceiver.contabilizaLlamada();
					}



					@Override
					public void Btn2ClickListener(DialogConfirm dialog) {
						dialog.dismiss();
						call(telefono.getAlternativaPrincipal());
						accesoDesdeLlamada = false;
						comprobarSincronizacion();
						ZalriBexApplication zsa = getZalriBexApplication();
						zsa.setTelefonoAlternativoSeleccionado(telefono);
						zsa.setLlamadoTelefonoAlternativo(true);
						zsa.setNumeroTelefonoSeleccionado(telefono.getAlternativaPrincipal());
						CallDurationReceiver.contabilizaLlamada();
					}
				}).show();
	}
	
	


}
