/*
 * Wraps a load whose reply should decode into a single ZSResult dto and reports it to a
 * ZSResultResponseListener. Each loadResultRequest method stores that listener in elemento and
 * starts the base load with this object as the low-level listener. The two callbacks then turn the
 * outcome into resultServerLoadFinish with the decoded object, or into resultServerLoadFail with
 * this instance.
 */
package com.zalribex.zs.utils;

import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

public class ZSResult extends ZSRemoteDto implements ZSRemoteDto.ZSRemoteDtoResponseListener{ 

	public interface ZSResultResponseListener {
		public void resultServerLoadFinish(ZSResult result);
		public void resultServerLoadFail(ZSResult result);
	}
	
	public Long code;
	public Long res;
	public String info;
	public List<Object> responseData;

	public ZSResultResponseListener elemento;
	
	/**
	 * The decoded object is also built by this constructor, so these defaults stay for any field
	 * the reply does not carry under v.
	 */
	public ZSResult() {
		this.code = -1L;
		this.res = -1L;
		this.info = "";
		this.responseData = new LinkedList<Object>();
	}
	
	public void loadResultRequestGet(String item, String action, ZSResultResponseListener elemento) {
		this.elemento = elemento;
		loadRemoteUrlGet(item, action, new HashMap<String, Object>(), this);
	}

	public void loadResultRequestGet(String item, String action, Map<String, Object> params, ZSResultResponseListener elemento) {
		this.elemento = elemento;
		loadRemoteUrlGet(item, action, params, this);
	}
	
	public void loadResultRequestPost(String item, String action, ZSResultResponseListener elemento) {
		loadResultRequestPost(item, action, elemento, new HashMap<String, Object>());
	}
	
	public void loadResultRequestPost(String item, String action, ZSResultResponseListener elemento, Map<String, Object> params) {
		this.elemento = elemento;
		loadRemoteUrlPost(item, action, params, this);
	}
	
	@Override
	public void remoteDtoServerFinish(List<Object> data, int responseCode, String responseInfo, String item, String action) {
		// Success needs exactly one top-level element, and it must decode to ZSResult or a
		// subclass or the cast throws. Zero or several elements count as failure.
		if(data.size() == 1) {
			if(this.elemento != null && this.elemento instanceof ZSResultResponseListener) {
				// The listener gets a new object built from the reply, not this instance, so item
				// and action are copied onto it here.
				ZSResult result = (ZSResult)data.get(0);
				result.item = item;
				result.action = action;
				this.elemento.resultServerLoadFinish(result);
			}
		}else{
			// On failure the listener receives this loader, whose code, res and info keep their
			// constructor defaults.
			if(this.elemento != null && this.elemento instanceof ZSResultResponseListener)
				this.elemento.resultServerLoadFail(this);
		}
	}
	
	@Override
	public void remoteDtoServerError(String item, String action, String messages) {
		if(this.elemento != null && this.elemento instanceof ZSResultResponseListener)
			this.elemento.resultServerLoadFail(this);
	}	

	public String toString() {
		String string = "\nResponse={";
		string += "\tCode=" + code + "\n";
		string += "\tRes=" + res + "\n";
		string += "\tInfo=" + info + "\n";
		string += "\tResponseData={";
		// Lists the inherited data list, one element per line.
		for(Object obj : data ) {
			string += "\t\t" + obj.toString() + "\n";
		}
		string += "\t}\n";
		string += "}\n";
		return string;
	}
}
