/*
 * Shows a server-chosen image as a tappable banner. loadBanner builds a request URL from the
 * screen size, orientation and app name and starts DownloadJsonTask. On a background thread, the
 * task fetches a JSON reply, reads its img, link and percentage fields, downloads the image and
 * returns it as a Drawable. onPostExecute, on the UI thread, marks the view loaded, shows the
 * image if one came back and calls the listener. The click handler and getHasBanner both read
 * isLoaded and hasBanner, which the task clears when it starts and sets when it ends. onMeasure
 * sizes the view to the image's aspect ratio.
 */
package com.zalribex.zs.utils;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.util.Log;
import android.view.Display;
import android.view.View;
import android.widget.ImageView;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.URL;
import java.util.Date;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.StatusLine;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.json.JSONObject;

/**
 * Implementación de un banner publicitario descargado desde un servidor de anuncios.
 * Una imagen descargada desde internet en base a las medidas del dispositivo, la orientación y el nombre de la aplicación.
 * La imagen (si existe), puede ser enviada a un link recibido desde el servidor.
 * Las medidas de la imagen son calculadas según el width del componente.
 * Los parametros más importantes son: width del device, height del device (ambos en píxeles).
 * Si la imagen no es descargada, el banner no es mostrado.
 */
public class ZSBannerView extends ImageView {

	/**
	 * Base of the ad request; loadBanner appends the query parameters to it.
	 */
	private static String IADS_BASE_URL = "http://ads.example/request.php";
	
	private String bannerImageUrl = null;	// URL con la imagen a cargar
	private String bannerLinkUrl = null;	// URL que será abierta cuando el usuario haga click
	private int bannerPercentage = 100;		// Porcentaje recibido en la respuesta del servidor
	private Activity activity = null;
	/**
	 * True once a download attempt has ended, whether or not it produced an image.
	 */
	private boolean isLoaded = false;
	/**
	 * True only when the last finished attempt produced an image.
	 */
	private boolean hasBanner = false;
	private String appName = null;
	/**
	 * May be null; destroy clears it so no callback is made.
	 */
	private ZSBannerViewListener listener = null;
	
	public ZSBannerView(Activity activity, String appName, ZSBannerViewListener listener) {
			
		super(activity);
		
		// Full width, with the height from content; onMeasure then replaces the height to follow
		// the image.
		setLayoutParams(new android.view.ViewGroup.LayoutParams(
				android.view.ViewGroup.LayoutParams.MATCH_PARENT,
				android.view.ViewGroup.LayoutParams.WRAP_CONTENT));
		
		setAdjustViewBounds(true);
		setScaleType(ScaleType.FIT_CENTER);
		
		setOnClickListener(new OnClickListener() {
		    @Override
		    public void onClick(View v) {
		    	// Taps open the link only after a finished load that gave an image and a non-empty
		    	// link; before that or after a failure they do nothing.
		    	if(isLoaded && (hasBanner == true) && (bannerLinkUrl != null) && !bannerLinkUrl.equals("")) {
			        Intent browserIntent = new Intent("android.intent.action.VIEW", Uri.parse(bannerLinkUrl));
			        browserIntent.addCategory(Intent.CATEGORY_BROWSABLE);
			        ZSBannerView.this.activity.startActivity(browserIntent);
		    	}
		    }
		});
		
		this.listener = listener;
		hasBanner = false;
		isLoaded = false;
		bannerPercentage = 100;
		this.appName = appName;
		this.activity = activity;
		
	}
	
	public ZSBannerView(Activity activity, String appName) {
		// No listener; setListener can add one later.
		this(activity, appName, null);
	}
	
	@Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
    	super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    	// Before any image is set getDrawable returns null, so the default measurement stands.
    	BitmapDrawable bd = (BitmapDrawable)getDrawable();
    	if(bd != null) {
	    	int imageH = bd.getBitmap().getHeight();
	        int imageW = bd.getBitmap().getWidth();
	        int imageViewW = getMeasuredWidth();
	        // Keeps the image ratio at the view's width: a 640x100 image in a 320-wide view gives
	        // 320*100/640 = 50, and integer division truncates any remainder.
	        int newHeight = ((int)(imageH * imageViewW)) / imageW;
	        setMeasuredDimension(imageViewW, newHeight);
    	}
    }
	
	/**
	 * A destroyed banner no longer calls its listener.
	 */
	public void destroy() {
		listener = null;
	}
	
	public void loadBanner() {
		// isLoaded turns true only in onPostExecute. After that, calls do nothing, but calls made
		// while a request is still running each start a new task.
		if(!isLoaded) {
			Display display = activity.getWindowManager().getDefaultDisplay();
			String orientation = (activity.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) ? "portrait" : "landscape";
			// The nocache timestamp makes every request URL distinct, so a cache cannot return an
			// earlier reply.
			String reqUrl = IADS_BASE_URL + "?device=android&width=" + display.getWidth() + "&height=" + display.getHeight() + "&orientation=" + orientation + "&app=" + appName + "&nocache=" + (new Date()).getTime();
			Log.d("ZSBannerView", reqUrl);
			new DownloadJsonTask().execute(reqUrl);
		}
	}
	
	public boolean getHasBanner() {
		return (isLoaded && hasBanner);
	}
	
	public String getAppName() {
		return appName;
	}
	
	public String getBannerImageUrl() {
		return bannerImageUrl;
	}
	public String getBannerLinkUrl() {
		return bannerLinkUrl;
	}
	public int getBannerPercentage() {
		return bannerPercentage;
	}
	
	/**
	 * Inner class, so it writes the banner's fields and calls its view methods directly.
	 */
	public class DownloadJsonTask extends AsyncTask<String, Void, Drawable> {
	    protected Drawable doInBackground(String...request) {

	    	// Cleared first so getHasBanner and clicks report no banner while the request runs.
	    	hasBanner = false;
	    	isLoaded = false;
	    	
	    	try {
		    	HttpClient httpclient = new DefaultHttpClient();
	            HttpResponse response = httpclient.execute(new HttpGet(request[0]));
	            StatusLine statusLine = response.getStatusLine();
	            // Any status other than 200 closes the body and falls through to return null.
	            if(statusLine.getStatusCode() == HttpStatus.SC_OK){
	                ByteArrayOutputStream out = new ByteArrayOutputStream();
	                response.getEntity().writeTo(out);
	                out.close();
	                String result = out.toString();
	                
                    JSONObject json = new JSONObject(result);
                    // A missing img key gives null, which makes new URL throw; the catch turns
                    // that into a null result, so no banner is shown.
                    String urlImagen = json.optString("img", null);
                    String linkImagen = json.optString("link", null);
                    // A missing percentage defaults to 100.
                    int percen = json.optInt("percentage", 100);
  
                    URL imageURL = new URL(urlImagen);
                    InputStream imagen = imageURL.openStream();
                    Drawable drawable = Drawable.createFromStream(imagen, "src");
                    imagen.close();
                    
                    // The fields change only after the image has been decoded, so a failed attempt
                    // keeps the earlier values.
                    bannerImageUrl = urlImagen;
                    bannerLinkUrl = linkImagen;
                    bannerPercentage = percen;
                    
                    return drawable;
	            }else{
	                response.getEntity().getContent().close();
	            }
	    	} catch(Exception e) { }

	    	// Network, JSON and image errors all end here, because the empty catch swallows them.
	    	return null;
	    }

	    protected void onPostExecute(Drawable drawable) {
	    	
	    	// Set even on failure, so later loadBanner calls do nothing and no retry happens.
	    	isLoaded = true;
	    	
	    	if(drawable != null) {
	    		hasBanner = true;
	    		setImageDrawable(drawable);
	    	}
	    	
	    	// Called on success and on failure alike; the listener can tell them apart with
	    	// getHasBanner.
	    	if(listener != null) listener.bannerViewLoaded(ZSBannerView.this);
	        
	    }
	}

	public void setListener(ZSBannerViewListener listener) {
		this.listener = listener;
	}

	public interface ZSBannerViewListener {
		public void bannerViewLoaded(ZSBannerView zsBannerView);
	}
	
}
