/*
 * Shows the detail screen for one phone record, which is either an alternative-number record or a
 * blocked (reported) number record, set through its setter before the view is built. onCreateView
 * styles the labels, fills in the company name and update date, and inflates detail rows into the
 * layout's wrapper sections. onShowView sets the header from the same record, the search flag and
 * the letter worked out in setTelefonoAternativo. The two buttons go back to the list or open a
 * more-info fragment that receives the record, company name, letter and search flag.
 */
package com.zalribex.guia900.fragment;

import android.graphics.Typeface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.zalribex.guia900.R;
import com.zalribex.guia900.activity.ParentActivity;
import com.zalribex.guia900.application.ZalriBexApplication;
import com.zalribex.guia900.dto.TelefonoAlternativo;
import com.zalribex.guia900.dto.TelefonoBloqueado;
import com.zalribex.guia900.enumeration.Font;
import com.zalribex.guia900.partials.PhoneHeader;
import com.zalribex.guia900.partials.RowDetailPhone;
import com.zalribex.zs.utils.ZSUtils;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class PhoneDetailFragment extends ParentFragment {
	
	/**
	 * Argument key for a boolean that marks this screen as reached from a search; it changes the
	 * header style and is passed on to the more-info screen.
	 */
	public static final String PARAM_BUSQUEDA = "busqueda";
	
	private TelefonoAlternativo telefonoAternativo;
	private TelefonoBloqueado telefonoBloqueado;
	/**
	 * First character of the alternative record's company name, or "0-9"; it is set only in
	 * setTelefonoAternativo, so it stays null for blocked numbers.
	 */
	private String letter;
	/**
	 * Boxed so it can stay null when there are no arguments; every check below treats null the
	 * same as false.
	 */
	private Boolean busqueda;

	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = super.onCreateView(inflater, container, savedInstanceState, R.layout._phone_detail);
		
		Bundle args = getArguments();
		if(args!=null){
			this.busqueda = args.getBoolean(PhoneDetailFragment.PARAM_BUSQUEDA);
		}
		
		Typeface tftitulos = Font.OPEN_SANS_COND_BOLD.getTypeface();
		this.aq.id(R.id.textEmpresa).typeface(tftitulos);
		this.aq.id(R.id.textFechaActualizTitulo).typeface(tftitulos);

		Typeface tf = Font.OPEN_SANS_LIGHT.getTypeface();
		this.aq.id(R.id.textNombreEmpresa).typeface(tf);
		this.aq.id(R.id.textFechaActualizac).typeface(tf);
		
		Typeface tfresto = Font.OPEN_SANS_REGULAR.getTypeface();
		this.aq.id(R.id.textDatoIncorrecto).typeface(tfresto);
		
		// The alternative record wins if both are set; otherwise the blocked record is used, so
		// one of the two must be set before the view is created.
		if(telefonoAternativo!=null){
			this.aq.id(R.id.textNombreEmpresa).text(telefonoAternativo.getEmpresa());
			this.aq.id(R.id.textFechaActualizac).text(telefonoAternativo.getFechaUltimaActualizacionFormateado());
			
			this.cargaRowsTelefonoAlternativo(view);
		}else{
			this.aq.id(R.id.textNombreEmpresa).text(telefonoBloqueado.getEmpresa());
			this.aq.id(R.id.textFechaActualizac).text(telefonoBloqueado.getFechaUltimaActualizacionFormateado());
			
			this.cargaRowsTelefonoDenunciado(view);
		}
		
		// The handlers are given by name as strings, so openPhonesList and openMasInfo must keep
		// these exact public names.
		this.aq.id(R.id.btnLetter).clicked(this, "openPhonesList");
		this.aq.id(R.id.btnMasInfo).clicked(this, "openMasInfo");
		
		return view;
	}

	/**
	 * In search mode, or for a blocked number, the header shows only the company name as a blue
	 * title; for a normal alternative record it shows the company name next to its letter.
	 */
	protected void onShowView() {
		super.onShowView();
		PhoneHeader header = (PhoneHeader) this.getView().findViewById(R.id.header);
		if(telefonoAternativo!=null){
			if (this.busqueda!=null && this.busqueda.booleanValue()) {
				header.setupLetterTitleBlue(telefonoAternativo.getEmpresa());
			} else {
				header.setupLetter(telefonoAternativo.getEmpresa(), this.letter);
			}
		}else{
			header.setupLetterTitleBlue(telefonoBloqueado.getEmpresa());
		}
	}
	
	@Override
	public void onResume() {
		super.onResume();
		
		ParentActivity activity = this.getParentActivity();
		if(activity!=null) {
			activity.closeMenu();
		}
	}
	
	public void openPhonesList(){
		ParentActivity activity = this.getParentActivity();
		if(activity!=null) {
			activity.navigateBack();
		}
	}
	
	/**
	 * The company name is read back from the text view filled in onCreateView, so it comes from
	 * whichever record is shown.
	 */
	public void openMasInfo(){
		MasInformacionFragment fragment = new MasInformacionFragment();
		Bundle bundle = new Bundle();
		String nombreEmpresa = this.aq.id(R.id.textNombreEmpresa).getText().toString();
		bundle.putString("empresa", nombreEmpresa);
		bundle.putString("letter", letter);
		// The search key is added only when the flag is true; in every other case it is left out
		// of the bundle.
		if (this.busqueda!=null && this.busqueda.booleanValue()) {
			bundle.putBoolean(PhonesListFragment.PARAM_BUSQUEDA, true);
		}
		fragment.setArguments(bundle);
		if(telefonoAternativo!=null){
			fragment.setTelefonoAlternativo(telefonoAternativo);
		}else if(telefonoBloqueado!=null){
			fragment.setTelefonoBloqueado(telefonoBloqueado);
		}
		
		// Opened through the application's current activity rather than through getParentActivity.
		ZalriBexApplication.getInstance().getCurrentActivity().openFragment(fragment);
	}
	
	/**
	 * Also works out the header letter from the company name: "Ñandú" gives "Ñ", which is kept,
	 * while "3M" gives "3", which becomes "0-9". It expects a non-empty company name, because
	 * substring(0, 1) throws on an empty string.
	 */
	public void setTelefonoAternativo(TelefonoAlternativo telefonoAternativo) {
		this.telefonoAternativo = telefonoAternativo;
		if(telefonoAternativo!=null){
			this.letter = this.telefonoAternativo.getEmpresa().substring(0, 1);
			// anything that is not a (Spanish) letter is grouped under "0-9"
			Pattern p = Pattern.compile("[^A-Za-zÁáÉéÍíÓóÚúÑñ]");
			Matcher m = p.matcher(this.letter);
			// The string has exactly one character, so a match means that character is outside the
			// allowed letter set.
			if(m.find()) {
				this.letter = "0-9";
			}
		}
	}

	public void setTelefonoBloqueado(TelefonoBloqueado telefonoDenunciado) {
		this.telefonoBloqueado = telefonoDenunciado;
	}
	
	/**
	 * Adds one row to the 902 section for each number, with flag false, and one row to the
	 * alternatives section for each alternative, with flag true. It then adds department and
	 * subdepartment rows only when their values are non-null and non-empty.
	 */
	private void cargaRowsTelefonoAlternativo(View view){
		LinearLayout wrapper902 = (LinearLayout) view.findViewById(R.id.wrapperDetailTelefonos902);
		for ( String tel : telefonoAternativo.getListaTelefonos()) {
			RowDetailPhone rowAgencia = (RowDetailPhone) ZSUtils.getInstance().getInflater().inflate(R.layout._row_detail_phone, null);
			rowAgencia.setTelefonoAlternativo(telefonoAternativo, R.string.tlfno902, tel, false);
			wrapper902.addView(rowAgencia);
		}
		LinearLayout wrapperAlternativos = (LinearLayout) view.findViewById(R.id.wrapperDetailTelefonosAlternativos);
		for ( String tel : telefonoAternativo.getListaAlternativas()) {
			RowDetailPhone rowAgencia = (RowDetailPhone) ZSUtils.getInstance().getInflater().inflate(R.layout._row_detail_phone, null);
			rowAgencia.setTelefonoAlternativo(telefonoAternativo, R.string.tlfnoAlternativo, tel, true);
			wrapperAlternativos.addView(rowAgencia);
		}
		LinearLayout wrapperDepartamentos = (LinearLayout) view.findViewById(R.id.wrapperDetailDepartamentos);
		if(telefonoAternativo.getDepartamento()!=null && !telefonoAternativo.getDepartamento().equals("")){
			RowDetailPhone rowDepartamento = (RowDetailPhone) ZSUtils.getInstance().getInflater().inflate(R.layout._row_detail_phone, null);
			rowDepartamento.setDepartamento(R.string.departamento, telefonoAternativo.getDepartamento());
			wrapperDepartamentos.addView(rowDepartamento);
		}
		if(telefonoAternativo.getSubdepartamento()!=null && !telefonoAternativo.getSubdepartamento().equals("")){
			RowDetailPhone rowSubDepartamento = (RowDetailPhone) ZSUtils.getInstance().getInflater().inflate(R.layout._row_detail_phone, null);
			rowSubDepartamento.setDepartamento(R.string.subdepartamento, telefonoAternativo.getSubdepartamento());
			wrapperDepartamentos.addView(rowSubDepartamento);
		}
	}
	
	/**
	 * A blocked number always gets one phone row; a comment row is added only when the comments
	 * are non-empty. Here rows are inflated with the view's context, while the alternative path
	 * uses the shared inflater.
	 */
	private void cargaRowsTelefonoDenunciado(View view){
		LinearLayout wrapper902 = (LinearLayout) view.findViewById(R.id.wrapperDetailTelefonos902);
		RowDetailPhone rowDenuncia = (RowDetailPhone) View.inflate(view.getContext(), R.layout._row_detail_phone, null);
		rowDenuncia.setTelefonoBloqueado(R.string.telefono, telefonoBloqueado.getTelefono(), telefonoBloqueado.getEmpresa(), true);
		wrapper902.addView(rowDenuncia);
		
		if(telefonoBloqueado.getComentarios()!=null && !telefonoBloqueado.getComentarios().equals("")){
			LinearLayout wrapperNotas = (LinearLayout) view.findViewById(R.id.wrapperDetailNotas);
			RowDetailPhone rowNota = (RowDetailPhone) View.inflate(view.getContext(), R.layout._row_detail_phone, null);
			rowNota.setTelefonoBloqueado(R.string.comentario, telefonoBloqueado.getComentarios(), telefonoBloqueado.getEmpresa(), false);
			wrapperNotas.addView(rowNota);
		}
	}
	
}
