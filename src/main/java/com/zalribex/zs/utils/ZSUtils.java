/*
 * Groups Android helpers used across the app: remote image loading through AQuery, colour filters
 * built from RGBA values or hex strings, network and foreground checks, an e-mail chooser, process
 * exit and resource access. The singleton is created on the first getInstance call. The colour and
 * string helpers are static and need no instance. Helpers without a context parameter take the
 * application context or the current activity from ZalriBexApplication.
 */
package com.zalribex.zs.utils;

import android.app.ActivityManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.graphics.ColorFilter;
import android.graphics.ColorMatrixColorFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.text.Html;
import android.text.Spanned;
import android.view.LayoutInflater;

import com.androidquery.AQuery;
import com.zalribex.guia900.R;
import com.zalribex.guia900.application.ZalriBexApplication;

import java.util.List;

public class ZSUtils {

	private static ZSUtils singleton;
	
	private ZSUtils() {
		init(ZalriBexApplication.getContext());
	}
	
	public static ZSUtils getInstance() {
		if (singleton == null) {
			singleton = new ZSUtils();
		}
		return singleton;
	}		
	
	public void init(Context context) { }

	/**
	 * Requests both memory and file caching. When presetImageId is positive, that resource's
	 * cached bitmap is shown until the download fades in; otherwise no placeholder is used.
	 */
	public void loadRemoteImage(AQuery aq, int imageViewId, String imageUrl, int presetImageId) {
		AQuery obj = aq.id(imageViewId);
		if(presetImageId > 0){ 
			obj.image(imageUrl, true, true, 0, 0, aq.getCachedImage(presetImageId), AQuery.FADE_IN);
		} else {
			obj.image(imageUrl, true, true, 0, 0, null, AQuery.FADE_IN);
		}
	}
	
	/**
	 * Builds a colour matrix that multiplies each source channel by value/255, so a white image
	 * takes on the given colour. For example, (255,128,0,255) keeps red, scales green to about 0.5
	 * and removes blue.
	 */
	public static ColorFilter getColor(int r, int g, int b, int a) {
		float red = r / 255f;
		float green = g / 255f;
		float blue = b / 255f;
		float alpha = a / 255f;
		float[] colorMatrix = new float[]
		                 	                  {
		                 	                	  red, 0, 0, 0, 0,
		                 	                	  0, green, 0, 0, 0,
		                 	                	  0, 0, blue, 0, 0,
		                 	                	  0, 0, 0, alpha, 0,
		                 	                  };
		ColorFilter colorFilter = new ColorMatrixColorFilter(colorMatrix);
		return colorFilter;
	}
	
	public boolean testConnection(Context context) {
		boolean b = true;
		ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo networkInfo = cm.getActiveNetworkInfo();
		// Gives true only when an active network exists and is connected or connecting.
		if (networkInfo == null || !networkInfo.isConnectedOrConnecting()) b = false;
		return b;
	}	
	
	/**
	 * asunto and mensaje are string resource ids, not text. The address goes in as a one-element
	 * array, and the user picks the mail app from a chooser.
	 */
	public void enviarEmail(Context context, int asunto, int mensaje, String email) {
		Intent msg=new Intent(android.content.Intent.ACTION_SEND);
		msg.setType("text/plain");
		msg.putExtra(android.content.Intent.EXTRA_EMAIL, new String[] {email});
		msg.putExtra(android.content.Intent.EXTRA_TEXT, context.getResources().getText(mensaje));
		msg.putExtra(android.content.Intent.EXTRA_SUBJECT, context.getResources().getText(asunto));
		context.startActivity(Intent.createChooser(msg,context.getResources().getText(R.string.seleccione_app_email)));		
	}
	
    /**
     * Compares the package of the top activity in the most recent task with this app's package. An
     * empty task list counts as foreground.
     */
    public boolean isApplicationSentToBackground(Context context) {
    	ActivityManager am = (ActivityManager)context.getSystemService(Context.ACTIVITY_SERVICE);
    	List<ActivityManager.RunningTaskInfo> tasks = am.getRunningTasks(1);
    	if (!tasks.isEmpty()) {
    	    ComponentName topActivity = tasks.get(0).topActivity;
    	    if (!topActivity.getPackageName().equals(context.getPackageName())) {
    	        return true;
    	    }
    	}
    	return false;
    }
    
    /**
     * Kills the current process directly, so no activity or service lifecycle callbacks run.
     */
    public void exitApp() {
    	android.os.Process.killProcess(android.os.Process.myPid());    	
    }
    
    /**
     * Strips any "#" and parses the rest as hexadecimal in AARRGGBB order. "#FF8000" gives {255,
     * 128, 0, 255} and "80FF0000" gives {255, 0, 0, 128}.
     */
    public static int[] hexToRgb(String colorString) {
    	String hex = colorString.replaceAll("#","");
    	int color = (int)Long.parseLong(hex, 16);
    	// Six digits carry no alpha: the colour is opaque
    	if (hex.length() <= 6) color |= 0xFF000000;
    	return hexToRgb(color);
    }
    
	/**
	 * Returns {red, green, blue, alpha}, the order the array-based getColor overload reads.
	 */
	public static int[] hexToRgb(int color) {
		int[] res = {(color >> 16 & 0xFF),(color >> 8 & 0xFF),(color >> 0 & 0xFF),(color >> 24 & 0xFF)};
		return res;
	}
	
	public static ColorFilter getColor(int color) {
		return getColor(hexToRgb(color));
	}

	public static ColorFilter getColor(String color) {
		return getColor(hexToRgb(color));
	}
	
	public static ColorFilter getColor(int[] color) {
		return getColor(color[0], color[1], color[2], color[3]);
	}	

	@SuppressWarnings("deprecation")
	public static Spanned getString(int resId) {		
		return Html.fromHtml(ZalriBexApplication.getContext().getResources().getString(resId));
	}
	
	/**
	 * Takes the inflater from the activity the application reports as current, not from the
	 * application context.
	 */
	public LayoutInflater getInflater() {
		return (LayoutInflater)ZalriBexApplication.getInstance().getCurrentActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}
	
}
