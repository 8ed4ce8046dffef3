/*
 * Builds API request URLs from a process-wide singleton that holds the device id and the language.
 * init sets the id; if getInstance runs first, it creates an instance with an empty id. Each init
 * call replaces the instance and reads the default language again. getUrlBase joins the fixed
 * query fields with the caller's form-encoded parameters.
 */
package com.zalribex.zs.utils;

import android.os.Build;
import android.util.Log;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

import org.apache.http.NameValuePair;
import org.apache.http.client.utils.URLEncodedUtils;
import org.apache.http.message.BasicNameValuePair;

public class ZSUrlUtils {
	
	private String locale;
	private String urlPeticiones;
	private String androidId;
	private static ZSUrlUtils singleton = null;
	
	private ZSUrlUtils() {
		this.urlPeticiones = "http://www.service.example";
	}
	
	public static ZSUrlUtils getInstance() {
		if (singleton == null) {
			init("");
		}
		return singleton;
	}
	
    public static void init(String aid) {
    	singleton = new ZSUrlUtils();
    	singleton.androidId = aid;
    	singleton.locale = Locale.getDefault().getLanguage();
    }
    
    public String getUrlBase(String item, String action) {
    	return getUrlBase(item, action, new HashMap<String, Object>());
    }
    
    /**
     * item, action and the device id are inserted unencoded, while params are form-encoded as
     * UTF-8. Every part ends in "&", so the URL always ends with one. nocache takes the current
     * time in milliseconds so that each URL differs.
     */
    public String getUrlBase(String item, String action, Map<String, Object> params) {
    	String url = this.urlPeticiones + "/api-1-0/" + item + ".php?";
    	url += "uuid=" + androidId + "&version=" + "2.0.6" + "&";
    	url += "device=android&locale=" + locale + "&output=json&";	
    	url += "systemversion=" + Build.VERSION.RELEASE + "&"; 
    	url += "action=" + action + "&nocache=" + new Date().getTime() + "&";
    	
    	if(params != null && params.size() > 0) {
	    	List<NameValuePair> paramsRequest = new LinkedList<NameValuePair>();
	    	
	    	Set<String> keys = params.keySet();
	    	// Keys follow HashMap order. A list repeats its key for each element and null sends an
	    	// empty value, so {q="a b", tag=[x,y]} adds "q=a+b", "tag=x" and "tag=y" in some
	    	// order.
	    	for(String key : keys) {
	    		Object valor = params.get(key);
				if(!key.equals(ZSRemoteDto.FORM_URL) && !key.equals(ZSRemoteDto.FORM_METHOD)){
					if(valor instanceof List<?> ) {
						@SuppressWarnings("unchecked")
						List<String> lista = (List<String>)valor;
						for(String str : lista) {
							paramsRequest.add(new BasicNameValuePair(key, str));
						}
					}else if(valor != null){
						paramsRequest.add(new BasicNameValuePair(key, valor.toString()));
					}else{
						paramsRequest.add(new BasicNameValuePair(key, ""));
					}
				}
	    	}
	        String paramsContent = URLEncodedUtils.format(paramsRequest, "utf-8");
			url += paramsContent + "&";
    	}
    	return url;
    }
    
    /**
     * Form-encodes one value as UTF-8, turning spaces into "+". If the encoding throws, the input
     * is returned unchanged.
     */
    public static String encode(String param) {
    	try {
			param= URLEncoder.encode(param,"utf-8");
		} catch (UnsupportedEncodingException e) {
			Log.d("guia_902", "Error al hacer encoding del parametro: " + e.getMessage());
		}
    	return param;
    } 
}
