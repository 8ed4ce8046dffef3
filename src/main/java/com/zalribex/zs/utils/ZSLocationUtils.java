/*
 * Gives the device's last known location from the best enabled provider that meets fine accuracy
 * at low power. The singleton takes its LocationManager from the application's current activity
 * when it is first created. It picks the provider during construction and looks again in
 * getLastLocation while none has been found.
 */
package com.zalribex.zs.utils;

import android.content.Context;
import android.location.Criteria;
import android.location.Location;
import android.location.LocationManager;

import com.zalribex.guia900.application.ZalriBexApplication;

public class ZSLocationUtils {
	
	private static ZSLocationUtils singleton;
	
	/**
	 * Runs on first getInstance, so a current activity must exist at that point.
	 */
	private LocationManager locationManager = (LocationManager) ZalriBexApplication.getInstance().getCurrentActivity().getSystemService(Context.LOCATION_SERVICE);
	private Criteria criteria = new Criteria();
	private String provider;
	
	public static ZSLocationUtils getInstance() {
		if(singleton == null) singleton = new ZSLocationUtils();
		return singleton;
	}
	
	private ZSLocationUtils() {
		setDefaultCriteria();
		setProvider();
	}

	public Criteria getCriteria() {
		return criteria;
	}

	public void setDefaultCriteria() {
		criteria.setAccuracy(Criteria.ACCURACY_FINE);
        criteria.setPowerRequirement(Criteria.POWER_LOW);
	}

	public void setProvider() {
		// true limits the choice to enabled providers; with none enabled, provider stays null.
		provider = locationManager.getBestProvider(criteria, true);
	}
	
	/**
	 * Without a provider (location was off when this was created) it looks for one again, and
	 * without any there is no location: null.
	 */
	public Location getLastLocation() {
		if(provider == null) setProvider();
		return (provider != null) ? locationManager.getLastKnownLocation(provider) : null;
	}
}
