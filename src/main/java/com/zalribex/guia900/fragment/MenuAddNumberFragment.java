/*
 * Collects a company name, one or more 902 numbers, one or more alternative numbers and an
 * optional department, subdepartment and notes, and posts them to the server as a new entry.
 * onCreateView styles the fixed fields and binds the buttons by method name. add902Number and
 * addAlternativeNumber append extra phone inputs to their wrappers at runtime, and sendToServer
 * later reads every child of those wrappers back. enviarNumero checks the required fields before
 * sendToServer runs, and ResultResponse reports the outcome and returns to the root fragment on
 * success.
 */
package com.zalribex.guia900.fragment;

import android.graphics.Typeface;
import android.os.Bundle;
import android.text.InputType;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TableLayout;

import com.zalribex.guia900.R;
import com.zalribex.guia900.application.ZalriBexApplication;
import com.zalribex.guia900.dto.Result;
import com.zalribex.guia900.enumeration.Font;
import com.zalribex.guia900.partials.PhoneHeader;
import com.zalribex.zs.utils.ZSResult;

import java.util.HashMap;
import java.util.Map;

public class MenuAddNumberFragment 
	extends ParentFragment{

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = super.onCreateView(inflater, container, savedInstanceState, R.layout._menu_add_number);
		
		PhoneHeader header = (PhoneHeader) view.findViewById(R.id.header);
       
		Typeface regularFont = Font.OPEN_SANS_REGULAR.getTypeface();
		Typeface lightFont = Font.OPEN_SANS_LIGHT.getTypeface();
		Typeface boldCondensedFont = Font.OPEN_SANS_COND_BOLD.getTypeface();
		
        header.setupLetterTitleBlue(getResources().getString(R.string.add_number));
        
        this.aq.id(R.id.textEmpresa).typeface(boldCondensedFont);
        this.aq.id(R.id.textNumero902).typeface(boldCondensedFont);
        this.aq.id(R.id.textDepartamento).typeface(boldCondensedFont);
        this.aq.id(R.id.textSubdepartamento).typeface(boldCondensedFont);
        this.aq.id(R.id.textNotas).typeface(boldCondensedFont);
        this.aq.id(R.id.textNumeroAlternativo).typeface(boldCondensedFont);
        
        this.aq.id(R.id.editTextEmpresa).typeface(lightFont);
        this.aq.id(R.id.editTextNumero902).typeface(lightFont);
        this.aq.id(R.id.editTextDepartamento).typeface(lightFont);
        this.aq.id(R.id.editTextSubdepartamento).typeface(lightFont);
        this.aq.id(R.id.editTextNotas).typeface(lightFont);
        this.aq.id(R.id.editTextNumeroAlternativo).typeface(lightFont);
        
        // Handler methods are referenced by name strings, so renaming any of these four public
        // methods needs the matching literal updated too.
        this.aq.id(R.id.btnEnviar).typeface(regularFont).
        	clicked(this, "enviarNumero");
        this.aq.id(R.id.btnLetter).
        	clicked(this, "openPhonesList");
        this.aq.id(R.id.btnAddNumero902).
        	clicked(this, "add902Number");
        this.aq.id(R.id.btnAddNumeroAlternativo).
        	clicked(this, "addAlternativeNumber");
        
        return view;
	}
	
	@Override
	public void onResume(){
		super.onResume();
		getParentActivity().closeMenu();
	}
	
	public void openPhonesList(){
		getParentActivity().navigateBack();
	}
	
	public void enviarNumero(){
		
		String nombreEmpresa = aq.id(R.id.editTextEmpresa).getText().toString();
		String numero902 = aq.id(R.id.editTextNumero902).getText().toString();
		String numeroAlternativo= aq.id(R.id.editTextNumeroAlternativo).getText().toString();
		
		// Only the company, the main 902 number and the main alternative number are required.
		// Department, subdepartment and notes may be empty, and the added extra fields are not
		// checked.
		boolean hayError = (nombreEmpresa.equals("") ||
			numero902.equals("") ||
			numeroAlternativo.equals("")) ? true : false;

		if(hayError){
			getParentActivity().showDialogMessages(R.string.desc_aviso_add_number);
		} else {
			this.sendToServer();
		}
	}
	
	public void add902Number(){
		
		LinearLayout wrapper902 = (LinearLayout) getView().findViewById(R.id.wrapper902Phones);
		// Built with the application context rather than the activity's.
		EditText editText902 = new EditText(ZalriBexApplication.getContext());
		
		// Despite the variable name, the light font is applied here, matching the fixed edit
		// fields.
		Typeface regularFont = Font.OPEN_SANS_LIGHT.getTypeface();
		// TableLayout.LayoutParams extends LinearLayout.LayoutParams, and its default constructor
		// gives match-parent width and wrap-content height, so the LinearLayout wrapper accepts
		// it.
		TableLayout.LayoutParams params = new TableLayout.LayoutParams();
		
		editText902.setHint(getResources().getString(R.string.insertaNumero902));
		editText902.setTypeface(regularFont);
		editText902.setBackgroundDrawable(getResources().getDrawable(
				R.drawable.bg_edit_text_add_number));
		editText902.setInputType(InputType.TYPE_CLASS_PHONE);
		// Padding and the margin below are in pixels, not dp.
		editText902.setPadding(10, 20, 0, 20);
        params.setMargins(0, 10, 0, 0);
        editText902.setLayoutParams(params);
        
        // Appending at the child count keeps the fields in the order they were added, which is the
        // order sendToServer reads them back.
        wrapper902.addView(editText902, wrapper902.getChildCount());
	}
	
	public void addAlternativeNumber(){
		// Same construction as add902Number, but for the alternative numbers wrapper.
		LinearLayout wrapperAlternativos = (LinearLayout) getView().findViewById(R.id.wrapperAlternativePhones);
		EditText editTextAlternativo = new EditText(ZalriBexApplication.getContext());
		
		Typeface regularFont = Font.OPEN_SANS_LIGHT.getTypeface();
		TableLayout.LayoutParams params = new TableLayout.LayoutParams();
		
		editTextAlternativo.setHint(getResources().getString(R.string.numero_alternativo));
		editTextAlternativo.setTypeface(regularFont);
		editTextAlternativo.setBackgroundDrawable(getResources().getDrawable(
				R.drawable.bg_edit_text_add_number));
		editTextAlternativo.setInputType(InputType.TYPE_CLASS_PHONE);
		editTextAlternativo.setPadding(10, 20, 0, 20);
        params.setMargins(0, 10, 0, 0);
        editTextAlternativo.setLayoutParams(params);
        
        wrapperAlternativos.addView(editTextAlternativo, wrapperAlternativos.getChildCount());
	}
	
	private void sendToServer() {
		String nombreEmpresa = aq.id(R.id.editTextEmpresa).getText().toString();
		String departamento = aq.id(R.id.editTextDepartamento).getText().toString();
		String notas= aq.id(R.id.editTextNotas).getText().toString();
		String subDepartamento= aq.id(R.id.editTextSubdepartamento).getText().toString();
		Map<String, Object> params = new HashMap<String, Object>();
		Result resultRequest = new Result();
		
		// The list is comma-delimited with a leading and a trailing comma. For example, a main
		// field of "902111" plus added fields "902222" and an empty one gives ",902111,902222,,".
		String telefonos902 = "," + aq.id(R.id.editTextNumero902).getText().toString() + ",";
		LinearLayout wrapper902 = (LinearLayout) getView().findViewById(R.id.wrapper902Phones);
		EditText editText902;
		for(int i=0; i<wrapper902.getChildCount(); i++){
			// Every child of the wrapper is cast to EditText, so any other view placed in it would
			// throw a ClassCastException.
			editText902 = (EditText) wrapper902.getChildAt(i);
			telefonos902+= editText902.getText().toString() + ",";
		}
		
		// Built the same way as telefonos902, starting from the main alternative number field.
		String telefonosAlternativos = "," + aq.id(R.id.editTextNumeroAlternativo).getText().toString() + ",";
		LinearLayout wrapperAlternativos = (LinearLayout) getView().findViewById(R.id.wrapperAlternativePhones);
		EditText editTextAlternativo;
		for(int i=0; i<wrapperAlternativos.getChildCount(); i++){
			editTextAlternativo = (EditText) wrapperAlternativos.getChildAt(i);
			telefonosAlternativos+= editTextAlternativo.getText().toString() + ",";
		}
		
		params.put("empresa", nombreEmpresa);
		params.put("telefonos902", telefonos902);
		params.put("telefonosAlt", telefonosAlternativos);
		params.put("departamento", departamento);
		params.put("subdepartamento", subDepartamento);
		params.put("notas", notas);
		
		resultRequest.loadResultRequestPost(
				"telefonoalternativo", 
				"anyadir", 
				new ResultResponse(), 
				params);
		
		// Shown after the request is started; both callbacks hide it.
		this.showLoading();
	}
	
	class ResultResponse implements ZSResult.ZSResultResponseListener {

		@Override
		public void resultServerLoadFinish(ZSResult response) {
			// Any result other than 1 takes the failure path.
			if (response.res.longValue() != 1L) {
				resultServerLoadFail(response);
				return;
			}
			getParentActivity().showDialogMessages(R.string.envio_ok, new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					// Unlike the other forms, a successful send returns to the root fragment once
					// the dialog is dismissed.
					getParentActivity().popToRootFragment();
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
