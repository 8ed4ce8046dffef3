/*
 * A list row for one phone entry, in one of two modes set by which setter is called. With an
 * alternative phone it shows the company, the original number and the alternative number, and its
 * call button confirms, then dials the alternative. With a blocked phone it hides the alternative
 * and swaps the icon. A tap on the row opens a detail screen for whichever record is set.
 */
package com.zalribex.guia900.partials;

import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Bundle;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

import com.androidquery.AQuery;
import com.zalribex.guia900.R;
import com.zalribex.guia900.application.ZalriBexApplication;
import com.zalribex.guia900.dto.TelefonoAlternativo;
import com.zalribex.guia900.dto.TelefonoBloqueado;
import com.zalribex.guia900.enumeration.Font;
import com.zalribex.guia900.fragment.DialogConfirm;
import com.zalribex.guia900.fragment.DialogParent;
import com.zalribex.guia900.fragment.PhoneDetailFragment;

public class RowPhone extends RelativeLayout {

	AQuery aq = new AQuery(this);

	private DialogParent dp;
	private TelefonoAlternativo telefonoAlternativo;
	private TelefonoBloqueado telefonoBloqueado;
	/**
	 * Only matters for alternative-phone rows; it must not be null, since openPhoneDetail unboxes
	 * it.
	 */
	private Boolean busqueda = false;

	public RowPhone(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	public void onFinishInflate() {
		super.onFinishInflate();

		if (!isInEditMode()) {
			aq.id(R.id.btnRow).clicked(this, "openPhoneDetail");

			Typeface fontOpenSansCondensed = Font.OPEN_SANS_COND_BOLD
					.getTypeface();
			Typeface fontOpenSansLight = Font.OPEN_SANS_LIGHT
					.getTypeface();

			aq.id(R.id.textEmpresa)
					.typeface(fontOpenSansCondensed);
			aq.id(R.id.textOriginalPhone)
					.typeface(fontOpenSansLight);
			aq.id(R.id.textOriginalPhone).textColor(getResources().getColor(R.color.gray));

			aq.id(R.id.textAlternativePhone)
					.typeface(fontOpenSansLight);
			aq.id(R.id.textAlternativePhone)
					.textColor(getResources().getColor(R.color.gray_light));

			aq.id(R.id.btnRow).clicked(this, "openPhoneDetail");
		}
	}

	/**
	 * Dials the alternative-number text. It records the number, the alternative flag (true only
	 * for an alternative row) and the stored record on the application before the intent is sent.
	 */
	public void call() {
		String telefono = aq.id(R.id.textAlternativePhone).getText().toString();
		// Uri.toString gives back the same text, so the dial URI is "tel:" plus the shown number.
		Uri number = Uri.parse(telefono);

		Intent intent = new Intent(Intent.ACTION_CALL);
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		intent.setData(Uri.parse("tel:" + number));

		ZalriBexApplication.getInstance().setNumeroTelefonoSeleccionado(
				telefono);
		// For a blocked row the flag is false and the selected record is set to null, replacing
		// any earlier selection.
		ZalriBexApplication.getInstance().setLlamadoTelefonoAlternativo(
				telefonoAlternativo != null);
		ZalriBexApplication.getInstance()
				.setTelefonoAlternativoSeleccionado(telefonoAlternativo);

		ZalriBexApplication.getInstance()
				.getCurrentActivity().openIntent(intent);
	}

	/**
	 * Reads the number and company from the views, so it reflects the latest
	 * setTelefonoAlternativo.
	 */
	public void dialogPreguntaLladada() {
		String mensaje = getResources().getString(
				R.string.confirmacion_llamada,
				aq.id(R.id.textAlternativePhone)
						.getText().toString(),
				aq.id(R.id.textEmpresa).getText()
						.toString());

		dp = new DialogConfirm(ZalriBexApplication.getInstance()
				.getCurrentActivity(), getResources().getString(R.string.confirme), mensaje,
				new DialogConfirm.DialogConfirmListener() {

					@Override
					public void Btn2ClickListener(DialogConfirm dialog) {
						if (dp != null) {
							dp.dismiss();
							call();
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
	 * Needs setTelefonoBloqueado to have run first; otherwise the null record throws when the
	 * message is built.
	 */
	public void dialogPreguntaLladadaReported() {
		String mensaje = getResources().getString(
				R.string.confirmacion_llamada_reported,
				telefonoBloqueado.getTelefono(),
				telefonoBloqueado.getEmpresa());

		dp = new DialogConfirm(ZalriBexApplication.getInstance()
				.getCurrentActivity(), getResources().getString(R.string.confirme), mensaje,
				new DialogConfirm.DialogConfirmListener() {

					@Override
					public void Btn2ClickListener(DialogConfirm dialog) {
						if (dp != null) {
							dp.dismiss();
							call();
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
	 * telefono must not be null. Each call replaces the texts and rebinds the call button to the
	 * normal confirmation.
	 */
	public void setTelefonoAlternativo(TelefonoAlternativo telefono) {
		this.telefonoAlternativo = telefono;

		aq.id(R.id.textEmpresa).text(telefono.getEmpresa());
		aq.id(R.id.textOriginalPhone).text(telefono
				.getTelefonoPrincipal());
		aq.id(R.id.textAlternativePhone).text(telefono
				.getAlternativaPrincipal());

		aq.id(R.id.btnCall).clicked(this, "dialogPreguntaLladada");
	}

	/**
	 * Hides the alternative number and its separator, and swaps the call icon. The hidden
	 * alternative-number text holds the reported number, which call() dials.
	 */
	public void setTelefonoBloqueado(TelefonoBloqueado telefono) {
		this.telefonoBloqueado = telefono;

		aq.id(R.id.textEmpresa).text(telefono.getEmpresa());
		aq.id(R.id.textOriginalPhone).text(telefono.getTelefono());
		aq.id(R.id.textAlternativePhone).text(telefono.getTelefono()).gone();
		aq.id(R.id.separadorTelefonos).gone();

		aq.id(R.id.btnCall).image(R.drawable.icon_forbidden_phone)
				.clicked(this, "dialogPreguntaLladadaReported");
	}

	/**
	 * The alternative record wins when set; otherwise the blocked record is passed, which is null
	 * if neither setter ran.
	 */
	public void openPhoneDetail() {
		PhoneDetailFragment fragment = new PhoneDetailFragment();

		if (telefonoAlternativo != null) {
			// A search-result row, with busqueda true, gets the arguments {"busqueda": true};
			// other rows get no arguments.
			if (busqueda) {
				Bundle b = new Bundle();
				b.putBoolean("busqueda", true);

				fragment.setArguments(b);
			}
			fragment.setTelefonoAternativo(telefonoAlternativo);
		} else {
			fragment.setTelefonoBloqueado(telefonoBloqueado);
		}

		ZalriBexApplication.getInstance()
				.getCurrentActivity().openFragment(fragment);
	}

	/**
	 * Takes effect on the next row tap and affects only alternative-phone rows.
	 */
	public void setBusqueda(Boolean busqueda) {
		this.busqueda = busqueda;
	}
}
