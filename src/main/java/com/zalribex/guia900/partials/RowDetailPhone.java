/*
 * A detail-screen row that shows a title resource and a value. Each of its three setters fills it
 * differently. The alternative-phone and blocked-phone setters can enable a call button that asks
 * for confirmation before dialing the shown number. The department setter never shows one.
 */
package com.zalribex.guia900.partials;

import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.net.Uri;
import android.util.AttributeSet;
import android.widget.LinearLayout;

import com.androidquery.AQuery;
import com.zalribex.guia900.R;
import com.zalribex.guia900.application.ZalriBexApplication;
import com.zalribex.guia900.dto.TelefonoAlternativo;
import com.zalribex.guia900.enumeration.Font;
import com.zalribex.guia900.fragment.DialogConfirm;
import com.zalribex.guia900.fragment.DialogParent;
import com.zalribex.guia900.receivers.OutgoingCallReceiver;

public class RowDetailPhone extends LinearLayout {

	AQuery aq = new AQuery(this);
	/**
	 * Kept in a field so the dialog's button callbacks can close the dialog they belong to.
	 */
	private DialogParent dp;
	private TelefonoAlternativo telefonoAlternativo;
	private boolean esAlternativo = false;
	/**
	 * Company name inserted into the call confirmation message.
	 */
	private String empresa;

	public RowDetailPhone(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	public void onFinishInflate() {
		super.onFinishInflate();

		if (!isInEditMode()) {
			Typeface fontOpenSansCondensed = Font.OPEN_SANS_COND_BOLD
					.getTypeface();

			aq.id(R.id.textRowTitlePhoneDetail)
					.typeface(fontOpenSansCondensed);

			Typeface fontOpenSansLight = Font.OPEN_SANS_LIGHT.getTypeface();
			aq.id(R.id.textNumeroTlfnoRow)
					.typeface(fontOpenSansLight);
		}
	}

	public void putCallImages() {
		// Binds the click by method name, so dialogPreguntaLladada must keep that public name for
		// the button to work.
		aq.id(R.id.btnCallDetail).visible().clicked(this,
				"dialogPreguntaLladada");

		aq.id(R.id.separadorVertical).visible();
	}

	public void llama() {
		String telefono = aq.id(R.id.textNumeroTlfnoRow)
				.getText().toString();
		Uri number = Uri.parse(telefono);
		Intent intent = new Intent(Intent.ACTION_CALL);
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

		// Uri.toString returns the parsed text unchanged, so "900123456" becomes "tel:900123456".
		intent.setData(Uri.parse("tel:" + number));

		// Runs before the call intent is sent.
		OutgoingCallReceiver.noMuestraMensajeLlamada();

		// Only rows filled with an alternative phone record the call on the application;
		// blocked-phone rows leave earlier selections as they were.
		if (telefonoAlternativo != null) {
			ZalriBexApplication.getInstance()
					.setTelefonoAlternativoSeleccionado(telefonoAlternativo);
			ZalriBexApplication.getInstance().setLlamadoTelefonoAlternativo(
					esAlternativo);
			ZalriBexApplication.getInstance().setNumeroTelefonoSeleccionado(
					telefono);
		}

		ZalriBexApplication.getInstance()
				.getCurrentActivity().openIntent(intent);
	}

	public void dialogPreguntaLladada() {
		// Uses the number as currently shown plus empresa, which is null if neither phone setter
		// has run.
		String mensaje = getResources().getString(
				R.string.confirmacion_llamada,
				aq.id(R.id.textNumeroTlfnoRow)
						.getText().toString(), empresa);

		dp = new DialogConfirm(ZalriBexApplication.getInstance()
				.getCurrentActivity(), getResources().getString(R.string.confirme), mensaje,
				new DialogConfirm.DialogConfirmListener() {

					@Override
					public void Btn2ClickListener(DialogConfirm dialog) {
						// The second button confirms: it closes the dialog, then dials; the first
						// only cancels.
						if (dp != null) {
							dp.dismiss();
							llama();
						}
					}

					@Override
					public void Btn1ClickListener(DialogConfirm dialog) {
						if (dp != null)
							dp.cancel();
					}
				}, false);
		dp.show();
	}

	/**
	 * telefonoAlternativo must not be null, because its company is read right away; the number
	 * shown and dialed is telefono, not a field of that record.
	 */
	public void setTelefonoAlternativo(TelefonoAlternativo telefonoAlternativo,
			int titleRow, String telefono, boolean esAlternativo) {

		this.telefonoAlternativo = telefonoAlternativo;
		this.esAlternativo = esAlternativo;
		this.empresa = telefonoAlternativo.getEmpresa();

		aq.id(R.id.textRowTitlePhoneDetail)
				.text(getResources().getString(titleRow));
		aq.id(R.id.textNumeroTlfnoRow).text(telefono);

		putCallImages();
	}
	
	public void setDepartamento(int resTitulo, String subtitulo){
		aq.id(R.id.textRowTitlePhoneDetail)
		.text(getResources().getString(resTitulo));
		aq.id(R.id.textNumeroTlfnoRow).text(subtitulo);
	}
	
	/**
	 * With esFilaTelefono false, the row is information only and no call button is enabled.
	 */
	public void setTelefonoBloqueado(int titleRow, String telefono, String empresa, boolean esFilaTelefono){
		this.empresa = empresa;
		
		aq.id(R.id.textRowTitlePhoneDetail)
		.text(getResources().getString(titleRow));
		aq.id(R.id.textNumeroTlfnoRow).text(telefono);
		
		if(esFilaTelefono)
			putCallImages();
	}
}
