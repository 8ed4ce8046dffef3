/*
 * Base application class that holds the activity currently in front and offers app-wide helpers:
 * that activity's content view, the package name, the version name, the OS release and a private
 * preferences file. The activity reference is only what callers last passed to setCurrentActivity,
 * so it stays null until something sets it. Subclasses must supply the background and foreground
 * callbacks.
 */
package com.zalribex.zs.application;

import android.app.Activity;
import android.app.Application;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.view.View;

import com.zalribex.zs.activity.ZSParentActivity;

public abstract class ZSApplication extends Application {
	
	// activity actual
	private ZSParentActivity currentActivity;
    
    @Override
    public void onCreate() {
        super.onCreate();
    }
    
    @Override
    public void onTerminate() {
        super.onTerminate();
    }
    
    public ZSParentActivity getCurrentActivity() { return currentActivity; }
    
    public void setCurrentActivity(ZSParentActivity a) { currentActivity = a; }
    
    /**
     * Returns the activity's content root (android.R.id.content), or null while no activity is
     * set.
     */
    public View getCurrentView() { return (currentActivity != null) ? currentActivity.getWindow().getDecorView().findViewById(android.R.id.content) : null; }
    
    public String getCurrentPackage() { return getPackageName(); }
    
    public String getAppVersion() {
        // obtenemos el package actual
    	String package_name = getCurrentPackage();
        
        // obtenemos la versión
        try {
			// Flag 0 asks for no extra package data; the version name is returned, or null if the
			// lookup throws.
			PackageInfo pInfo = getPackageManager().getPackageInfo(package_name, 0);
	        return pInfo.versionName;
		} catch (PackageManager.NameNotFoundException e) { return null; }
    }
    
    public String getOsVersion() { return android.os.Build.VERSION.RELEASE; }
    
    public SharedPreferences getSharedPreferences() {
        return getSharedPreferences("preferencias", Activity.MODE_PRIVATE);
    }
    
    public abstract void onAppGoBackground();
    public abstract void onAppGoForeground();
}
