/*
 * Shows a form for sending a comment about a phone entry and posts it to the server. onCreateView
 * sets up the header and the company name from the fragment arguments and binds the buttons. The
 * send button checks the comment, then sendToServer posts it together with whichever phone id was
 * set through the setters. ResultResponse turns the server reply into a dialog and hides the
 * loading indicator. The setters must be called before sending for an id to be included.
 */
package com.zalribex.guia900.fragment;

import android.graphics.Typeface;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.zalribex.guia900.R;
import com.zalribex.guia900.dto.Result;
import com.zalribex.guia900.dto.TelefonoAlternativo;
import com.zalribex.guia900.dto.TelefonoBloqueado;
import com.zalribex.guia900.enumeration.Font;
import com.zalribex.guia900.partials.PhoneHeader;
import com.zalribex.zs.utils.ZSResult;

import java.util.HashMap;
import java.util.Map;

public class MasInformacionFragment 
	extends ParentFragment{

	/**
	 * Set from outside through setTelefonoBloqueado; when present, its id is sent instead of the
	 * alternative phone's id.
	 */
	private TelefonoBloqueado telefonoBloqueado;
	/**
	 * Its id is only sent when telefonoBloqueado is null.
	 */
	private TelefonoAlternativo telefonoAlternativo;
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = super.onCreateView(inflater, container, savedInstanceState, R.layout._mas_informacion);
		
		Typeface boldCondensedFont = Font.OPEN_SANS_COND_BOLD.getTypeface();
		Typeface lightFont = Font.OPEN_SANS_LIGHT.getTypeface();
		Typeface regularFont = Font.OPEN_SANS_REGULAR.getTypeface();
		
		PhoneHeader header = (PhoneHeader) view.findViewById(R.id.header);
		Boolean esBusqueda = false;
		
		Bundle arguments = this.getArguments();
		if(arguments != null){
			String letter = arguments.getString("letter");
			esBusqueda = arguments.getBoolean("busqueda");
			
			// A letter-style header is used only when a letter was passed and the screen was not
			// opened from a search; otherwise the plain blue title is shown. getBoolean returns
			// false when "busqueda" is absent.
			if(letter != null && (esBusqueda == null || !esBusqueda)){
				header.setupLetter(getResources().getString(R.string.mas_informacion), letter);
			} else {
				header.setupLetterTitleBlue(getResources().getString(R.string.mas_informacion));
			}
			
			header.setupSizeLetter(TypedValue.COMPLEX_UNIT_PX, this.getResources().getDimension(R.dimen.textSize40));
			
			String empresa = arguments.getString("empresa");
			this.aq.id(R.id.textNombreEmpresa).text(empresa);
		}
		
		this.aq.id(R.id.textEmpresa).typeface(boldCondensedFont);
		this.aq.id(R.id.textComentario).typeface(boldCondensedFont);
		this.aq.id(R.id.textNombreEmpresa).typeface(lightFont);
		// Handlers are named by string, so renaming enviarMasInfo or openPhonesList also requires
		// changing these literals.
		this.aq.id(R.id.btnEnviar).typeface(regularFont).clicked(this, "enviarMasInfo");
		this.aq.id(R.id.btnLetter).clicked(this, "openPhonesList");
		
		return view;
	}
	
	@Override
	public void onResume(){
		super.onResume();
		getParentActivity().closeMenu();
	}
	
	public void openPhonesList(){
		this.getParentActivity().navigateBack();
	}
	
	public void enviarMasInfo(){	
		// Only a completely empty comment is rejected; text made of spaces is sent.
		boolean hayError = aq.id(R.id.editTextComentario).getText().toString().equals("");
		if(hayError){
			getParentActivity().showDialogMessages(R.string.aviso_mas_info);
		} else {
			this.sendToServer();
		}
	}
	
	private void sendToServer() {
		String comentario = aq.id(R.id.editTextComentario).getText().toString();
		Map<String, Object> params = new HashMap<String, Object>();
		Result resultRequest = new Result();
		
		// With neither phone set, the request carries only the comment.
		if(telefonoBloqueado != null){
			params.put("idTelefonoBloqueado", telefonoBloqueado.getIdTelefonoBloqueado());
		} else if(telefonoAlternativo != null){
			params.put("idTelefonoAlternativo", telefonoAlternativo.getIdTelefonoAlternativo());
		}
		
		params.put("comentario", comentario);
		
		resultRequest.loadResultRequestPost(
				"telefonoalternativo", 
				"masInfo", 
				new ResultResponse(), 
				params);
		
		// The loading indicator is shown after the request is started and is hidden by either
		// callback in ResultResponse.
		this.showLoading();
	}
	
	class ResultResponse implements ZSResult.ZSResultResponseListener {

		@Override
		public void resultServerLoadFinish(ZSResult response) {
			// Any result code other than 1 is handled as a failure, so the error dialog and the
			// hiding of the loading indicator are shared with the failure path.
			if (response.res.longValue() != 1L) {
				resultServerLoadFail(response);
				return;
			}
			getParentActivity().showDialogMessages(R.string.envio_ok, new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					// The fragment is removed only when the user dismisses the success dialog.
					getParentActivity().popFragment();
				}
			});
			hideLoading();
		}

		@Override
		public void resultServerLoadFail(ZSResult response) {
			getParentActivity().showDialogMessages(R.string.envio_error);
			hideLoading();
		}
		
	}
	
	public void setTelefonoBloqueado(TelefonoBloqueado telefonoBloqueado){
		this.telefonoBloqueado = telefonoBloqueado;
	}
	
	public void setTelefonoAlternativo(TelefonoAlternativo telefonoAlternativo){
		this.telefonoAlternativo = telefonoAlternativo;
	}
	
}
