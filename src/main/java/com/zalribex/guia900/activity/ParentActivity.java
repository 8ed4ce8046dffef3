/*
 * Base activity for the app's screens. On create it attaches a side menu drawer. On each start it
 * fills the banner area with ads while the application says ads are shown. The back key closes the
 * drawer before leaving the screen. It also holds the actions shared by subclasses: opening search
 * and phone lists, tinting drawables per letter, dialing, syncing the local phone tables with the
 * server, and buying or restoring the full app through the billing base class. Outcomes of both
 * buying and restoring end in compradaApp, which writes the purchase state to the application
 * object and updates the menu and banner to match.
 */
package com.zalribex.guia900.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.ColorFilter;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.android.vending.billing.IabResult;
import com.android.vending.billing.Inventory;
import com.android.vending.billing.Purchase;
import com.appbrain.AppBrainBanner;
import com.inmobi.commons.InMobi;
import com.zalribex.guia900.R;
import com.zalribex.guia900.application.ZalriBexApplication;
import com.zalribex.guia900.custom.ZSScrollView;
import com.zalribex.guia900.dto.Result;
import com.zalribex.guia900.dto.TelefonoAlternativo;
import com.zalribex.guia900.dto.TelefonoBloqueado;
import com.zalribex.guia900.fragment.ParentFragment;
import com.zalribex.guia900.fragment.PhonesListFragment;
import com.zalribex.guia900.partials.MainMenu;
import com.zalribex.zs.activity.ZSBillingActivity;
import com.zalribex.zs.utils.ZSBannerView;
import com.zalribex.zs.utils.ZSRemoteDto;
import com.zalribex.zs.utils.ZSResult;
import com.zalribex.zs.utils.ZSUtils;

import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.simonvt.menudrawer.MenuDrawer;

/**
 * Abstract base for concrete screens, which provide the content layout. The banner container with
 * id banner is optional: onStart skips all ad work when it is not found.
 */
public abstract class ParentActivity extends ZSBillingActivity{
	/** Drawer */
	protected MenuDrawer mDrawer;
	
	/** Banner */
	private AppBrainBanner bannerAppBrain;
	/**
	 * Kept across starts so the instance from an earlier start can be destroyed before a new one
	 * replaces it, and again in onDestroy.
	 */
	private ZSBannerView bannerZuinq;
	
	// Indica si la activity se para para poder saber si el usuario ha salido de la app
	private Boolean stopped;
	/**
	 * Both flags stay null until their first lifecycle callback. checkAppInBackground ignores them
	 * until both are set.
	 */
	private Boolean windowsFocusChanged;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		// compradaApp casts this menu view to MainMenu, so the root of _main_menu must be that
		// type.
		mDrawer= MenuDrawer.attach(this);
		mDrawer.setMenuView(View.inflate(this, R.layout._main_menu, null));
	}
	
	@Override
	protected void onStart() {
		super.onStart();
		
		// Reset on every start so that returning from the background clears the flag set in
		// onStop.
		stopped=false;
		
		// Comprobamos si hay que mostrar publicidad gratis
		if(this.getZalriBexApplication().getMostrarPublicidad()){
			// Capa del banner, justo por debajo del contenido
			final LinearLayout layout = (LinearLayout) findViewById(R.id.banner);
			if(layout != null){
				// onStart runs again each time the activity comes back to the foreground, so
				// clearing first keeps banners from earlier starts from piling up.
				layout.removeAllViews();
				
				layout.setBackgroundColor(ZalriBexApplication.getInstance().getResources().getColor(R.color.black));
				
				// This banner is requested up front but is only added as a fallback, when the
				// other banner reports it has nothing to show.
				bannerAppBrain = new AppBrainBanner(this);
				bannerAppBrain.requestAd();
				
				// The banner of the previous start no longer reports to its listener.
				if(bannerZuinq != null){
					bannerZuinq.destroy();
				}
	
				bannerZuinq = new ZSBannerView(this, getString(R.id.zuinq_banner_app_name),new ZSBannerView.ZSBannerViewListener() {
					@Override
					public void bannerViewLoaded(ZSBannerView banner) {
						// Exactly one banner is added per load. showBanner is called only in the
						// second branch, so in the fallback case the container keeps its current
						// visibility.
						if(!banner.getHasBanner()){
							layout.addView(bannerAppBrain);
						}else{
							layout.addView(bannerZuinq);
							showBanner();
						}
					}
				});
				bannerZuinq.loadBanner();
				
				InMobi.initialize(this, getString(R.id.inmobi_property_id));
			}
		}else{
			// With ads off the container is hidden with gone, so it takes no space in the layout.
			hideBanner();
		}
	}
	
	@Override
	public void onStop() {
		super.onStop();	
		stopped=true;
	}
	
	
	@Override
	protected void onResume() {
		super.onResume();	
	}
	
	@Override
	protected void onPause() {
		super.onPause();		
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		
		if(bannerZuinq != null){
			bannerZuinq.destroy();
		}
	}
	
	@Override
	public void onWindowFocusChanged (boolean hasFocus) {
		super.onWindowFocusChanged(hasFocus);
		
		windowsFocusChanged=hasFocus;
		
		// Called after every focus change, so the check sees the newest focus value together with
		// the stopped flag.
		checkAppInBackground();
	};
	
	/* ****************************************************************************************************************** */
	/* ************************************************	A C T I O N S ************************************************* */
	/* ****************************************************************************************************************** */

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back is consumed here (true is returned) and handled by navigateBack. Every other key
		// goes to the superclass, and its result is returned.
		boolean ret = true;
		
		if(keyCode == KeyEvent.KEYCODE_BACK){
			navigateBack();
		}else{
			ret = super.onKeyDown(keyCode, event);
		}
		
		return ret;
	}
	
	@Override
	public void navigateBack() {
		// An open drawer takes the first back press. Only the next press reaches the default back
		// behaviour.
		if(mDrawer.isMenuVisible()){
			closeMenu();
		}else{
			super.onBackPressed();
		}
	}
	
	/** Obtiene el tamaño optimo para el banner de acuerdo a las dimensiones de la pantalla
	 * 15-> Small Banner 320 x 50
	 * 12-> Medium Banner 468 x 60
	 * 11-> Large Banner 728 x 90
	 */
    private static Integer getOptimalSlotSize() {
		//Determine the density of the screen
		Display display = ((WindowManager)ZalriBexApplication.getInstance().getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
        DisplayMetrics displayMetrics = new DisplayMetrics();
        display.getMetrics(displayMetrics);
        double density = displayMetrics.density;
        double deviceWidth=displayMetrics.widthPixels;
        double deviceHeight=displayMetrics.heightPixels;
  
        //Check for coditions as per resolution
        int[][] maparray = new int[][]{
        		                      {11,728,90},//large
        		                      {12,468,60},//med
        		                      {15,320,50}//small
        		                      };
        // Rows are tried largest first, so the first one that fits in both width and height wins.
        // Example: density 2.0 on a 1080x1920 screen. The first row fails because 728*2=1456 >
        // 1080. The second fits because 468*2=936 <= 1080 and 60*2=120 <= 1920, so 12 is returned.
        for(int i=0;i<maparray.length;i++){
            if(( (maparray[i][1]*density)<=deviceWidth ) && ( (maparray[i][2]*density)<=deviceHeight )){
            return maparray[i][0];
        }
        
    }
    // Reached when not even the small size fits, e.g. density 3.0 with width 900, since 320*3=960.
    // The small code is therefore the floor.
    return 15;
    }
	
	/* ****************************************************************************************************************** */
	/* *******************************************	P U B L I C   M E T H O D S **************************************** */
	/* ****************************************************************************************************************** */
	
	public MenuDrawer getMenuDrawer(){
		return this.mDrawer;
	}
	
	public void hideBanner(){
		aq.id(R.id.banner).gone();
	}
	
	public void showBanner(){
		aq.id(R.id.banner).visible();
	}
	
	public void openMenu() {
		// Volvemos arriba del todo antes de abrir el menu
		ZSScrollView scroll = (ZSScrollView) findViewById(R.id.scrollMainMenu);
		// Resets the scroll before opening so the drawer shows its top instead of where it was
		// left.
		scroll.scrollTo(0, 0);

		mDrawer.openMenu();
	}
	
	public void openSearch() {
		ZalriBexApplication zsa = getZalriBexApplication();
		// The notice is shown only on the first search, because the flag is cleared as soon as the
		// dialog is requested. On that first search the keyboard appears only after the dialog is
		// clicked.
		if (zsa.getPrimerAccesoBuscador()) {
			showDialogMessages(R.string.aviso_buscador, new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					showKeyboard(R.id.editSearch);
				}
			});

			zsa.setPrimerAccesoBuscador(false);
		} else {
			showKeyboard(R.id.editSearch);
		}

		// The menu opens in both branches. The keyboard request can come before or after it.
		openMenu();
	}

	public void closeMenu() {
		mDrawer.closeMenu();
		// Hides the keyboard of the search field together with the drawer, so it does not stay up
		// over the content.
		closeKeyboard(R.id.editSearch);
	}

	public ParentFragment getCurrentFragment(){
		return getCurrentFragment(R.id.fragmentContentWrapper);
	}
	
	public ParentFragment getCurrentFragment(int fragmentWrapperResId){
		// Throws ClassCastException if the fragment found in that container is not a
		// ParentFragment.
		return (ParentFragment) super.getCurrentZSFragment(fragmentWrapperResId);
	}
	
	public Drawable getLetterBackground(int drawableResId,String letter){
		Drawable drawable =getResources().getDrawable(drawableResId);
		// mutate gives this drawable its own state. Without it, the color filter would tint every
		// other use of the same resource, because they share state by default.
		drawable.mutate();
		
		letter=casosEspeciales(letter);		
		// The color resource name is 'color' plus the normalized letter with hyphens removed. For
		// example, 'á' becomes 'A' and looks up colorA, while 'ñ' becomes 'NY' and looks up
		// colorNY. getIdentifier returns 0 when no such color exists, and getColor then throws
		// Resources.NotFoundException.
		int colorResId=getResources().getIdentifier("color"+letter.replace("-", ""), "color", ZalriBexApplication.getContext().getPackageName());
		ColorFilter colorFilter=ZSUtils.getColor(getResources().getColor(colorResId));
		drawable.setColorFilter(colorFilter);
		
		return drawable;
	}

	private String casosEspeciales(String letter) {
		// Uppercases first, so 'é' and 'É' both map to 'E'. Any other input is returned uppercased
		// and otherwise unchanged.
		String letterRet=letter.toUpperCase();
		
		if("Á".equals(letterRet)){
			letterRet="A";
		}else if("É".equals(letterRet)){
			letterRet="E";
		}else if("Í".equals(letterRet)){
			letterRet="I";
		}else if("Ó".equals(letterRet)){
			letterRet="O";
		}else if("Ú".equals(letterRet)){
			letterRet="U";
		}else if("Ñ".equals(letterRet)){
			letterRet="NY";
		}
		return letterRet;
	}
	
	public Drawable getBackgroundWithColor(int drawableResId,int colorResId){
		Drawable drawable =getResources().getDrawable(drawableResId);
		// Same mutate step as in getLetterBackground, so the tint stays on this copy only.
		drawable.mutate();
		ColorFilter colorFilter=ZSUtils.getColor(getResources().getColor(colorResId));
		drawable.setColorFilter(colorFilter);
		return drawable;
	}
	
	public void openPhonesList(String letter) {
		ParentFragment fragment = new PhonesListFragment();
		
		Bundle bundle = new Bundle();
		// The letter is passed to the new fragment as its 'letter' argument.
		bundle.putString("letter", letter);
		fragment.setArguments(bundle);
		
		openFragment(fragment);
	}
	
	public void setNavBarBtnRightClick(String method){
		// The one-argument overloads use this activity as the handler.
		setNavBarBtnRightClick(this,method);
	}
	
	public void setNavBarBtnLeftClick(String method){
		setNavBarBtnLeftClick(this,method);
	}
	
	public void setNavBarBtnRightClick(Object handler,String method){
		aq.id(R.id.btnNavBarRight).clicked(handler,method);
	}
	
	public void setNavBarBtnLeftClick(Object handler,String method){
		aq.id(R.id.btnNavBarLeft).clicked(handler,method);
	}
	
	/* ****************************************************************************************************************** */
	/* *******************************************	P R I V A T E   M E T H O D S ************************************** */
	/* ****************************************************************************************************************** */
	
	private void checkAppInBackground(){		
		
		// The toast appears only when both flags are set and both are true, that is, the activity
		// has been stopped while its window reports focus.
		if(this.stopped!=null && this.windowsFocusChanged!=null){
			if(this.stopped && this.windowsFocusChanged){
				Toast.makeText(ZalriBexApplication.getContext(), "Guia 902 cerrada",Toast.LENGTH_LONG).show();
			}
		}
	}

	/* ****************************************************************************************************************** */
	/* *****************************************************  MENU ACTIONS ********************************************** */
	/* ****************************************************************************************************************** */
	public void call(String phone){
		Uri tlfno = Uri.parse(phone);
		Intent intent = new Intent(Intent.ACTION_CALL);
		// NEW_TASK lets the call activity start in its own task. ACTION_CALL dials without
		// confirmation and needs the CALL_PHONE permission.
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		intent.setData(Uri.parse("tel:" + tlfno));
		openIntent(intent);
	}
	
	public void iniciarSincronizacion(final SincronizeListener synchronizeListener){
		final TelefonoBloqueado bloqueados = new TelefonoBloqueado();
		Map<String,Object> params = new HashMap<String,Object>();
		
		// With no connection only a toast is shown. The listener is never called in that case.
		if (!ZSUtils.getInstance().testConnection(this)) {
			showToast(R.string.error_sin_conexion);
		} else {
			// Sends the last local update time, which is stored in seconds further down in this
			// method.
			params.put("fecha", getZalriBexApplication().getUltimaActualizacionLocal());
			
			bloqueados.loadRemoteUrlGet("configuracion", "sincronizar", params,new ZSRemoteDto.ZSRemoteDtoResponseListener() {
				
				@Override
				public void remoteDtoServerError(String item, String action,
						String messages) {
					if(synchronizeListener!=null){
						synchronizeListener.endSynchronize();
					}
					hideLoading();
				}
				
				@Override
				public void remoteDtoServerFinish(List<Object> data, int responseCode,
						String responseInfo, String item, String action) {
					
					// Each record replaces its local row: the row is deleted by id first, then
					// reinserted unless the record is marked eliminado. A record marked that way
					// therefore only removes the row. Objects of other types are skipped.
					for (Object object : data) {
						if(object instanceof TelefonoAlternativo){
							TelefonoAlternativo tAux=(TelefonoAlternativo)object;
							tAux.delete(ParentActivity.this,"id=?",new String[]{tAux.getIdTelefonoAlternativo().toString()});
							
							if(!tAux.getEliminado()){
								tAux.insert(ParentActivity.this);
							}
						}else if(object instanceof TelefonoBloqueado){
							TelefonoBloqueado tAux=(TelefonoBloqueado)object;
							tAux.delete(ParentActivity.this,"id=?",new String[]{tAux.getIdTelefonoBloqueado().toString()});
							
							if(!tAux.getEliminado()){
								tAux.insert(ParentActivity.this);
							}
						}
					}
					
					// Integer division truncates milliseconds to whole seconds, e.g. 5250 ms is
					// stored as 5.
					long ahora=new Date().getTime();
					getZalriBexApplication().setUltimaActualizacionLocal(ahora/1000);
					
					// The reported count is data.size(), so it includes deleted records and any
					// skipped objects.
					showToast(String.format(getResources().getString(R.string.resultado_sincronizacion),data.size()));
					hideLoading();
					
					if(synchronizeListener!=null){
						synchronizeListener.endSynchronize();
					}
				}
			});
			
			// Loading is shown after the request is issued. Both callbacks hide it.
			showLoading(R.string.sincronizando);
		}
	}
	
	public void restaurarCompras(final boolean mostrarAvisos){
		showLoading();
		restorePurchases(new ZSBillingActivityRestoreListener() {
			
			@Override
			public void restoreOk(IabResult result, Inventory inventory) {
				boolean hayError=false;
				boolean noHayCompra=false;
				// Vemos si tenemos alguna compra
				if(inventory.hasDetails("purchasefullapp")){
					Purchase purchaseNoSubscripcion=inventory.getPurchase("purchasefullapp");
					
					// Estado 0: comprado
					if(purchaseNoSubscripcion.getPurchaseState()==0){
						if(mostrarAvisos){
							showDialogMessages(R.string.restaurar_ok,new View.OnClickListener() {
								@Override
								public void onClick(View v) {
									compradaApp(true);
								}
							});
						}else{
							compradaApp(true);
						}
					}else{
						// A full-app purchase in any state other than 0 marks the app as not
						// bought and flags an error for the notice below.
						compradaApp(false);		
						hayError=true;	
					}											
				}else if (inventory.hasDetails("com.zalribex.guia900.subscription")) {
					Purchase purchaseSubscripcion=inventory.getPurchase("com.zalribex.guia900.subscription");
					
					if(purchaseSubscripcion.getPurchaseState()==0){
						compradaApp(true);
					}else{
						// An unbought subscription resets the purchase state without showing any
						// dialog.
						compradaApp(false);
					}													
				}else{
					// With neither product present, compradaApp is not called, so the stored
					// purchase state stays as it was.
					noHayCompra=true;
				}
				
				// At most one dialog is shown: the error one, or the nothing-to-restore one when
				// no product was found.
				if(hayError && mostrarAvisos){
					showDialogMessages(R.string.error_compra);
				}else if (noHayCompra) {
					if(mostrarAvisos){
						showDialogMessages(R.string.restaruar_ko);
					}					
				}
				
				hideLoading();
			}
			
			@Override
			public void restoreError(IabResult result) {
				// A failed restore only hides loading and optionally warns. The purchase state is
				// left unchanged.
				hideLoading();
				if(mostrarAvisos){
					showDialogMessages(R.string.error_compra);
				}				
			}
		});
	}

	
	public void comprarApp(){
		purchaseProduct("com.zalribex.guia900.subscription", "", new ZSBillingActivityPurchaseListener() {
			
			@Override
			public void purchaseOk(IabResult result, Purchase purchase) {
				
				//Comprobamos si hemos comprado realmente la subscripcion o la app completa
				if(purchase.getSku().equals("com.zalribex.guia900.subscription")){
					showDialogMessages(R.string.compra_ok,new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							compradaApp(true);
						}
					});
				}else{
					showDialogMessages(R.string.error_compra);
				}
			}
			
			@Override
			public void purchaseError(IabResult result) {
				if(result.getResponse()==7){ // La subscripcion ya esta comprada, asique restauramos las compras
					// Restoring with notices lets restoreOk apply the purchase the store already
					// holds.
					restaurarCompras(true);
				}else{
					showDialogMessages(R.string.error_compra);
				}
				
			}
		});
	}
	
	@Override
	protected void initializedError(IabResult result) {
	}
	
	@Override
	protected void initializedOk(IabResult result) {
	}
	
	private void compradaApp(boolean compradaApp){
		final ZalriBexApplication zsa=getZalriBexApplication();
		if(compradaApp){				
			
			// Bought: ads off, automatic updates on, and both detected-call counters set to -1.
			zsa.setCompradaApp(true);
			zsa.setActualizacionesAutomaticas(true);
			zsa.setMostrarPublicidad(false);
			zsa.setNumeroLlamadasEntrantesDetectadas(-1);
			zsa.setNumeroLlamadasEnviadasDetectadas(-1);
			
			//Registramos la compra en el servidor
			final Result result=new Result();
	    	// Sent without a listener, so the local state changes whatever the server answers.
	    	result.loadRemoteUrlGet("configuracion", "compradaApp");
			
			MainMenu mainMenu=(MainMenu) getMenuDrawer().getMenuView();
			mainMenu.compradaApp();
			// The menu is switched to its bought state before the fragment stack is popped to
			// root.
			popToRootFragment();
			
			hideBanner();
		}else{
			zsa.setCompradaApp(false);
			zsa.setActualizacionesAutomaticas(false);
			zsa.setMostrarPublicidad(true);
			
			// Pedimos al servidor el numero de llamadas detectadas
			final Result result=new Result();
			// Not bought: both counters are taken from the server reply only when res is 1 and the
			// reply holds exactly two values, sent calls first and incoming second. Any other
			// reply, or a failure, sets both to 0. parseInt throws NumberFormatException if a
			// value is not numeric.
			result.loadResultRequestGet("configuracion", "noCompradaApp", new HashMap<String,Object>(), new ZSResult.ZSResultResponseListener() {
				
				@Override
				public void resultServerLoadFinish(ZSResult result) {
					if(result.res.longValue()==1L && result.responseData.size()==2){
						zsa.setNumeroLlamadasEnviadasDetectadas(Integer.parseInt(result.responseData.get(0).toString()));
						zsa.setNumeroLlamadasEntrantesDetectadas(Integer.parseInt(result.responseData.get(1).toString()));
					}else{
						zsa.setNumeroLlamadasEntrantesDetectadas(0);
						zsa.setNumeroLlamadasEnviadasDetectadas(0);
					}
				}
				
				@Override
				public void resultServerLoadFail(ZSResult result) {
					zsa.setNumeroLlamadasEntrantesDetectadas(0);
					zsa.setNumeroLlamadasEnviadasDetectadas(0);
				}
			});
			
			MainMenu mainMenu=(MainMenu) getMenuDrawer().getMenuView();
			mainMenu.noCompradaApp();
			// Menu, fragment stack and banner are updated at once. The counters arrive later
			// through the callback.
			popToRootFragment();
			
			showBanner();
		}
	}
	
	/* ****************************************************************************************************************** */
	/* **************************************************** AUX METHODS ********************************************** */
	/* ****************************************************************************************************************** */
	
	@Override
	protected String getBase64EncodedPublicKey() {
		return "YOUR_BASE64_ENCODED_PUBLIC_KEY";
	}
	
	/* ****************************************************************************************************************** */
	/* ************************************************  INTERFACE LISTENERS ******************************************** */
	/* ****************************************************************************************************************** */
	
	public interface SincronizeListener{
		/**
		 * Called after a sync attempt that reached the server, on both error and success, but not
		 * when there is no connection.
		 */
		void endSynchronize();
	}
}
