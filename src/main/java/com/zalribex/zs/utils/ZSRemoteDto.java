/*
 * Fetches a JSON reply from the API over HTTP GET or multipart POST on an AsyncTask and turns it
 * into Java objects. The load methods resolve item and action into a URL through ZSUrlUtils, store
 * url, item, action and listener in fields, clear data and start a CargaRemotaServer task. Its
 * onPostExecute hands the body to procesaRespuesta on the UI thread, and procesaRespuesta reads
 * those same fields. Each reply carries response_code, response_info and a data array, whose
 * elements parseJsonObject and parseJsonArray decode recursively into reflected dto instances or
 * plain values. Only one load may run per instance at a time, because a second call overwrites the
 * shared fields and clears data before the first reply arrives.
 */
package com.zalribex.zs.utils;

import android.os.AsyncTask;
import android.util.Log;

import com.zalribex.guia900.application.ZalriBexApplication;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.charset.Charset;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

import org.apache.http.client.HttpClient;
import org.apache.http.client.ResponseHandler;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.mime.MultipartEntity;
import org.apache.http.entity.mime.content.FileBody;
import org.apache.http.entity.mime.content.StringBody;
import org.apache.http.impl.client.BasicResponseHandler;
import org.apache.http.impl.client.DefaultHttpClient;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ZSRemoteDto {
	/**
	 * Reserved keys in the request map. They carry the target URL and method into the task and are
	 * skipped when the map is turned into form fields, so callers must not use them as parameter
	 * names.
	 */
	public static String FORM_URL = "FORM_URL";
	public static String FORM_METHOD = "FORM_METHOD";
	public static String FORM_METHOD_GET = "FORM_METHOD_GET";
	public static String FORM_METHOD_POST = "FORM_METHOD_POST";

	public interface ZSRemoteDtoResponseListener {
		public void remoteDtoServerFinish(List<Object> data, int responseCode, String responseInfo, String item, String action);
		public void remoteDtoServerError(String item, String action, String messages);
	}
	
	protected String respuesta;
	protected String url;
	protected String action;
	protected String item;
	protected ZSRemoteDtoResponseListener listener;
	protected Integer responseCode;
	protected String responseInfo;
	/**
	 * Holds the decoded top-level elements of the latest reply. The same list object is passed to
	 * the listener and is cleared when the next load starts, so keep a copy if it is needed later.
	 */
	protected List<Object> data = new LinkedList<Object>();


	public void loadRemoteUrlGet(String item, String action){
		loadRemoteUrlGet(item, action, null);
	}
	
	public void loadRemoteUrlGet(String item, String action, ZSRemoteDtoResponseListener listener){
		loadRemoteUrlGet(item, action, new HashMap<String, Object>(), listener);
	}
	
	/**
	 * Params go only into the query string built by completeUrl. The task receives a fresh empty
	 * map, so nothing is sent as a body.
	 */
	public void loadRemoteUrlGet(String item, String action, Map<String, Object> params, ZSRemoteDtoResponseListener listener){
		String url = completeUrl(action, item, params);
		this.item = item;
		this.action = action;
		loadRemoteUrlGet(url, new HashMap<String, Object>(), listener);
	}
	
	/**
	 * The caller's params map receives FORM_URL and FORM_METHOD here. For GET no other entry
	 * reaches the server, because only the POST branch attaches the built entity.
	 */
	public void loadRemoteUrlGet(String urlBase, Map<String, Object> params, ZSRemoteDtoResponseListener listener){
		this.url = urlBase;
		this.listener = listener;
		this.data.clear();
		CargaRemotaServer carga = new CargaRemotaServer();
		params.put(FORM_URL, url);
		params.put(FORM_METHOD, FORM_METHOD_GET);
		carga.execute(params);
	}
	
	public void loadRemoteUrlPost(String item, String action){
		loadRemoteUrlPost(item, action, new HashMap<String, Object>(), null);
	}
	
	public void loadRemoteUrlPost(String item, String action, Map<String, Object> params, ZSRemoteDtoResponseListener listener){
		loadRemoteUrlPost(item, action, new HashMap<String, Object>(), params, listener);
	}
	
	/**
	 * paramsGet is encoded into the URL while params becomes the multipart body. For example,
	 * paramsGet {id=5} and params {photo=File} give a URL ending in "id=5&" and a body with one
	 * file part.
	 */
	public void loadRemoteUrlPost(String item, String action, Map<String, Object> paramsGet, Map<String, Object> params, ZSRemoteDtoResponseListener listener){
		String url = completeUrl(action, item, paramsGet);
		this.item = item;
		this.action = action;
		loadRemoteUrlPost(url, params, listener);
	}
	
	public void loadRemoteUrlPost(String urlBase, Map<String, Object> params, ZSRemoteDtoResponseListener listener){
		this.url = urlBase;
		this.listener = listener;
		this.data.clear();
		// A new map keeps the caller's params unchanged. putAll runs last, so a caller key named
		// FORM_URL or FORM_METHOD replaces the values set here.
		Map<String, Object> datos = new HashMap<String, Object>();
		CargaRemotaServer carga = new CargaRemotaServer();
		datos.put(FORM_URL, url);
		datos.put(FORM_METHOD, FORM_METHOD_POST);
		datos.putAll(params);
		carga.execute(datos);
	}
	
	private class CargaRemotaServer extends AsyncTask<Map<String, Object>, Void, String> {

		/**
		 * Runs on a worker thread. Any exception, including the HttpResponseException that
		 * BasicResponseHandler throws for a status of 300 or above, is logged and leaves result
		 * empty, which procesaRespuesta then reports as an empty reply.
		 */
		protected String doInBackground(Map<String, Object>... params) {

			String result = "";
			HttpClient httpclient = new DefaultHttpClient();

			try {
				Map<String, Object> datos = params[0];
				String url = datos.get(FORM_URL).toString();
				String tipoPeticion;
				// A map without FORM_METHOD is treated as GET.
				if (datos.containsKey(FORM_METHOD)) tipoPeticion = datos.get(FORM_METHOD).toString();
				else tipoPeticion = ZSRemoteDto.FORM_METHOD_GET;
				boolean esPost = tipoPeticion.equals(ZSRemoteDto.FORM_METHOD_POST);
				ResponseHandler<String> handler = new BasicResponseHandler();
				MultipartEntity entity = new MultipartEntity();
				Set<String> keys = datos.keySet();
	
				// Each remaining key becomes one or more UTF-8 text parts. A list adds one part
				// per element under the same key, a File becomes a file part only for POST, and
				// null becomes an empty string.
				for(String key: keys) {
					Object valor = datos.get(key);
					if(!key.equals(ZSRemoteDto.FORM_URL) && !key.equals(ZSRemoteDto.FORM_METHOD)){
						if(valor instanceof List<?> ) {
							@SuppressWarnings("unchecked")
							List<String> lista = (List<String>)valor;
							for(String item: lista){
								entity.addPart(key, new StringBody(item, Charset.forName("UTF-8")));
							}
						}else if(valor instanceof File && esPost) {
							entity.addPart(key, new FileBody((File)valor));
						}else if(valor != null){
							entity.addPart(key, new StringBody(valor.toString(), Charset.forName("UTF-8")));
						} else {
							entity.addPart(key, new StringBody("", Charset.forName("UTF-8")));
						}
					}
				}
	
				if(esPost){
		            HttpPost request = new HttpPost(url);
		            request.setEntity(entity);
		            result = httpclient.execute(request, handler);
				}else{
		            HttpGet request = new HttpGet(url);
		            result = httpclient.execute(request, handler);
				}
	
			} catch (Exception e) {
				Log.e("guia_902", "Error al traer o convertir el contenido remoto " + e.toString());
			} finally {
	            // A new client is made for each request, so its connection manager is shut down
	            // here on success and failure alike.
	            httpclient.getConnectionManager().shutdown();
			}			
			return result;
		}

		@Override
		protected void onPreExecute() {
		}

		protected void onProgressUpdate(Void... values) {
		}

		@Override
		protected void onPostExecute(String result) {
			procesaRespuesta(result);
		}
	}
	
	/**
	 * Reports each reply once: remoteDtoServerFinish on success, or remoteDtoServerError on an
	 * empty body or malformed JSON. With no listener, the outcome is kept only in the fields and
	 * the log.
	 */
	private void procesaRespuesta(String contenido) {
		if (contenido != null && !contenido.equals("")) {
			this.respuesta = contenido;
			try {
				JSONObject j = new JSONObject(this.respuesta);
				String jsonResponseInfo = j.optString("response_info","");
				Integer jsonResponseCode = j.optInt("response_code",0);
				// "data" is required, and a reply without it throws JSONException into the error
				// path. Missing response_code and response_info default to 0 and "".
				JSONArray jsonData = j.getJSONArray("data");
				this.responseCode = jsonResponseCode;
				this.responseInfo = jsonResponseInfo;
				// parseJsonArray builds its own list first, so a reply that fails to parse adds
				// nothing and data stays empty after the clear at load time.
				this.data.addAll(parseJsonArray(jsonData));
				if(this.listener != null && this.listener instanceof ZSRemoteDtoResponseListener) 
					this.listener.remoteDtoServerFinish(this.data, responseCode, responseInfo, item, action);
			} catch (JSONException e) {
				Log.e("guia_902","Error al parsear el json " + e.toString());
				if(this.listener != null && this.listener instanceof ZSRemoteDtoResponseListener) 
					this.listener.remoteDtoServerError(item, action, "Error al parsear el json " + e.toString());
			}
		} else {
			this.respuesta = "";
			if(this.listener != null && this.listener instanceof ZSRemoteDtoResponseListener)
				this.listener.remoteDtoServerError(item, action, "Respuesta vacía");			
			Log.d("guia_902", "Error al recuperar los datos remotos");
		}		
	}
	
	/**
	 * Decodes one element of the form {"a": attributes, "v": value}. When a.class is set, it
	 * builds a dto by reflection; otherwise a.type, defaulting to "str", picks how v is converted.
	 * Returns null when the class cannot be found or created, or when a date is empty or
	 * unparseable.
	 */
	private Object parseJsonObject(JSONObject jsonObject) throws JSONException {
		Object o = null;
		JSONObject attrs = jsonObject.optJSONObject("a") == null ? new JSONObject() : jsonObject.optJSONObject("a");
		String className = attrs.optString("class","");
		if(!className.equals("")) {
			try {
				// The class is looked up in the dto subpackage of the current application package,
				// so class "user_profile" resolves to ".dto.UserProfile". It needs a no-argument
				// constructor that newInstance can reach.
				Class<?> theClass = Class.forName(ZalriBexApplication.getInstance().getCurrentPackage() + ".dto." + ucWords(className,true));
				// A missing "v" throws JSONException out of this method, since only the reflection
				// exceptions below are caught at this level.
				JSONObject vals = jsonObject.getJSONObject("v");
				Iterator<?> keys = vals.keys();
				o = theClass.newInstance();
				while(keys.hasNext()) {
					String key = (String)keys.next();
					// Only nested JSONObject values are assigned. Plain strings, numbers and
					// arrays directly under v are skipped, so each dto field must arrive in the
					// wrapped {"a","v"} form.
					if(vals.get(key) instanceof JSONObject) {
						try {
							JSONObject atributo = vals.getJSONObject(key);
							// getField finds only public fields. The key is camel-cased with a
							// lower-case first word, so "first_name" becomes firstName. Any
							// failure here, including a nested parse error, skips only this field.
							Field fld = theClass.getField(ucWords(key,false));
							fld.set(o, parseJsonObject(atributo));
						}catch(SecurityException ex) {
							Log.d("guia_902","SecurityException (" + className + "," + key + "): " + ex.getMessage());
						}catch(NoSuchFieldException e2) {
							Log.d("guia_902","NoSuchFieldException (" + className + "," + key + "): " + e2.getMessage());
						}catch(Exception e3) {
							Log.d("guia_902","Exception (" + className + "," + key + "): " + e3.getMessage());
						}
					}
				}
			} catch (ClassNotFoundException e1) {
				Log.d("guia_902",e1.getMessage());
			} catch (IllegalAccessException e2) {
				Log.d("guia_902",e2.getMessage());
			} catch (InstantiationException e3) {
				Log.d("guia_902",e3.getMessage());
			}
		} else {
			JSONObject attrsAttr = jsonObject.optJSONObject("a") == null ? new JSONObject() : jsonObject.optJSONObject("a");
			String tipo = attrsAttr.optString("type","str");
			SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss z", Locale.ENGLISH);
			// An "array" type whose v is not a JSON array falls through to the final string
			// branch.
			if(tipo.equals("array") && jsonObject.get("v") instanceof JSONArray) o = parseJsonArray(jsonObject.getJSONArray("v"));
			else if(tipo.equals("obj")) o = parseJsonObject(jsonObject.getJSONObject("v"));
			else if(tipo.equals("bool")) {
				String boolTmp = jsonObject.optString("v","false");
				// Only the text "true", in any letter case, gives true; anything else, including a
				// missing v, gives false.
				o = (boolTmp.toLowerCase().equals("true") ? true : false);				
			}else if(tipo.equals("int")) {
				String intTmp = jsonObject.optString("v","0");
				try {  
			        // Values are Long, but an unparseable number leaves the Integer 0 instead.
			        o = Long.parseLong(intTmp);  
			    } catch (NumberFormatException e) {  
			    	o = 0;
			    }  				
			}else if(tipo.equals("dt") || tipo.equals("datetime")) {
				String strFecha = jsonObject.optString("v","");
				if(strFecha.equals("")) {
					o = null;
				} else {
					try {
						// The text must end with a time-zone token to match the pattern. A parse
						// failure leaves o at null.
						o = format.parse(strFecha);
					} catch (ParseException e) {
					}
				}
			}else if(tipo.equals("img")) {
				// An "img" value is not decoded; it becomes an empty string.
				o = "";
			}else {
				o = jsonObject.optString("v","");
			}
		}
		return o;		
	}
	
	/**
	 * Keeps only the elements that are JSON objects, in their order. Strings, numbers or nulls in
	 * the array are dropped.
	 */
	private List<Object> parseJsonArray(JSONArray jsonArray) throws JSONException {
		List<Object> res = new LinkedList<Object>();
		try {
			for (int i = 0; i < jsonArray.length(); i++) {
				if(jsonArray.get(i) instanceof JSONObject) {
					res.add(parseJsonObject(jsonArray.getJSONObject(i)));
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
			// A broken element fails the whole answer, not only its part of the list.
			throw e;
		}
		return res;
	}
	
	private String completeUrl(String action, String item, Map<String, Object> params) {
		return ZSUrlUtils.getInstance().getUrlBase(item, action, params);
	}

    /**
     * Lower-cases the input, splits it on underscores and capitalises each part, leaving the first
     * part lower-case when fistWord is false; "ORDER_LINE" gives "OrderLine" or "orderLine". An
     * empty string is returned as it is, and an empty part from a doubled underscore makes charAt
     * throw.
     */
    private static String ucWords(String input, boolean fistWord) {
    	if(input.length() > 0) {
	        String res = "";
	        String[] tmp = input.toLowerCase().split("_");
	        for(int i = 0; i < tmp.length; i++){
	            String str = tmp[i];
	            if(!fistWord && i == 0) {
	            	res += str;
	            } else {
	            	res += Character.toUpperCase(str.charAt(0)) + str.substring(1);
	            }
	        }
	        input = res;
    	}
    	return input;
    }

	// Getters & Setters ###################################
	
	public String getUrl() {
		return url;
	}

	public String getItem() {
		return item;
	}

	public String getAction() {
		return action;
	}

	public Integer getResponseCode() {
		return responseCode;
	}

	public String getResponseInfo() {
		return responseInfo;
	}

	/**
	 * Returns the live list, which the next load clears.
	 */
	public List<Object> getData() {
		return data;
	}

	public Object getListener() {
		return this.listener;
	}

	public String getRespuesta() {
		return respuesta;
	}

	public void setRespuesta(String respuesta) {
		this.respuesta = respuesta;
	}
	
	
}
