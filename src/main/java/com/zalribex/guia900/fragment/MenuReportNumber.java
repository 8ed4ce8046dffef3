/*
 * Lets the user report a phone number for a company and posts the report to the server.
 * onCreateView styles the form and binds the buttons by method name. onStart shows a one-time
 * notice controlled by an application flag. enviarTelefono checks the required fields before
 * sendToServer posts them, and ResultResponse reports the outcome and pops this fragment after a
 * successful send.
 */
package com.zalribex.guia900.fragment;

import android.graphics.Typeface;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.zalribex.guia900.R;
import com.zalribex.guia900.application.ZalriBexApplication;
import com.zalribex.guia900.dto.Result;
import com.zalribex.guia900.enumeration.Font;
import com.zalribex.guia900.partials.PhoneHeader;
import com.zalribex.zs.utils.ZSResult;

import java.util.HashMap;
import java.util.Map;

public class MenuReportNumber 
	extends ParentFragment{

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = super.onCreateView(inflater, container, savedInstanceState, R.layout._menu_report_number);
		
		PhoneHeader header = (PhoneHeader) view.findViewById(R.id.header);
       
		Typeface boldCondensedFont = Font.OPEN_SANS_COND_BOLD.getTypeface();
		Typeface lightFont = Font.OPEN_SANS_LIGHT.getTypeface();
		Typeface regularFont = Font.OPEN_SANS_REGULAR.getTypeface();
		
        header.setupLetterTitleBlue(getResources().getString(R.string.report_number));
        // The header letter size is set in pixels from a dimension resource.
        header.setupSizeLetter(TypedValue.COMPLEX_UNIT_PX, this.getResources().getDimension(R.dimen.textSize37));
        
        this.aq.id(R.id.textEmpresa).typeface(boldCondensedFont);
        this.aq.id(R.id.textNumeroTlfno).typeface(boldCondensedFont);
        this.aq.id(R.id.textComentario).typeface(boldCondensedFont);
        
        this.aq.id(R.id.editTextEmpresa).typeface(lightFont);
        this.aq.id(R.id.editTextNumeroTlfno).typeface(lightFont);
       
        // Handlers are named by string, so renaming enviarTelefono or openPhonesList needs these
        // literals changed as well.
        this.aq.id(R.id.btnEnviar).typeface(regularFont).
        	clicked(this, "enviarTelefono");
        this.aq.id(R.id.btnLetter).
        	clicked(this, "openPhonesList");
        
        return view;
	}

	@Override
	public void onStart() {
		super.onStart();
        ZalriBexApplication zsa = this.getZalriBexApplication();
        
        // The flag is cleared right after the notice is shown, so the notice is not shown again
        // while the flag stays false.
        if(zsa.getPrimerAccesoBloquearNumero()){
        	this.getParentActivity().showDialogMessages(R.string.aviso_nuevo_bloqueado);
        	zsa.setPrimerAccesoBloquearNumero(false);
        }
	}
	
	@Override
	public void onResume(){
		super.onResume();
		getParentActivity().closeMenu();
	}
	
	public void openPhonesList(){
		this.getParentActivity().navigateBack();
	}
	
	public void enviarTelefono(){
			
			String nombreEmpresa = aq.id(R.id.editTextEmpresa).getText().toString();
			String numero902 = aq.id(R.id.editTextNumeroTlfno).getText().toString();
			
			// The company and the phone number are required and the comment is optional; only
			// exactly empty strings fail.
			boolean hayError = (nombreEmpresa.equals("") ||
					numero902.equals("")) ? true : false;

			if(hayError){
				getParentActivity().showDialogMessages(R.string.desc_aviso_report_number);
			} else {
				this.sendToServer();
			}
	}
	
	private void sendToServer() {
		String comentario = aq.id(R.id.editTextComentario).getText().toString();
		String telefono = aq.id(R.id.editTextNumeroTlfno).getText().toString();
		String empresa = aq.id(R.id.editTextEmpresa).getText().toString();
		Map<String, Object> params = new HashMap<String, Object>();
		Result resultRequest = new Result();
		
		params.put("empresa", empresa);
		params.put("telefono", telefono);
		params.put("comentario", comentario);
		
		// Uses the "telefonobloqueado" target with "anyadir", while the other two forms post to
		// "telefonoalternativo".
		resultRequest.loadResultRequestPost(
				"telefonobloqueado", 
				"anyadir", 
				new ResultResponse(), 
				params);
		
		// Shown after the request is started; both callbacks hide it.
		this.showLoading();
	}
	
	class ResultResponse implements ZSResult.ZSResultResponseListener {

		@Override
		public void resultServerLoadFinish(ZSResult response) {
			// Any result code other than 1 is treated as a failure and reuses the failure path.
			if (response.res.longValue() != 1L) {
				resultServerLoadFail(response);
				return;
			}
			getParentActivity().showDialogMessages(R.string.envio_ok, new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					// Pops only this fragment, once the success dialog is dismissed.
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
	
}
