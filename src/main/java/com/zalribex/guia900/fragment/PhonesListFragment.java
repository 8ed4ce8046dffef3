/*
 * Lists phone records of one kind: alternatives whose name starts with a letter, alternatives
 * matching a search term, or reported (blocked) numbers. The kind is chosen by the "letter",
 * "reported" and "busqueda" arguments. onCreateView reads these arguments, sets up the header and
 * builds the list view. That list view's data source, row binding and page loading all branch on
 * the reported flag, and each page request appends results from the record types' static queries.
 * onStart shows a notice on the first visit to the reported list and reloads the list.
 */
package com.zalribex.guia900.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.androidquery.AQuery;
import com.zalribex.guia900.R;
import com.zalribex.guia900.application.ZalriBexApplication;
import com.zalribex.guia900.dto.TelefonoAlternativo;
import com.zalribex.guia900.dto.TelefonoBloqueado;
import com.zalribex.guia900.partials.PhoneHeader;
import com.zalribex.guia900.partials.RowPhone;
import com.zalribex.zs.components.ZSListView;

import java.util.LinkedList;
import java.util.List;

public class PhonesListFragment extends ParentFragment {
	
	public static final String PARAM_BUSQUEDA = "busqueda";
	
	/**
	 * True selects the blocked-number list for the data, row binding, loading and the first-visit
	 * notice; it stays null when there are no arguments.
	 */
	private Boolean reported;
	// letter owing to this variable we can control the header of the current view 
	private String letter;
	/**
	 * When true, letter holds the search text rather than a single letter, because it is passed to
	 * search() and shown as the title.
	 */
	private Boolean busqueda;
	private ZSListView listView;
	/**
	 * Two lists are kept, but each instance only uses the one chosen by reported; they are typed
	 * Object to match getData.
	 */
	private List<Object> listaTelefonosAlternativos = new LinkedList<Object>();
	private List<Object> listaTelefonosBloqueados = new LinkedList<Object>();

	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = super.onCreateView(inflater, container, savedInstanceState, R.layout._phones_list);
		
		Bundle args = getArguments();
		if (args != null) {
			this.letter = args.getString("letter");
			this.reported = args.getBoolean("reported");
			this.busqueda = args.getBoolean(PhonesListFragment.PARAM_BUSQUEDA);
			
			PhoneHeader header = (PhoneHeader) view.findViewById(R.id.header);
			
			// The reported flag takes priority over search mode when the header is chosen.
			if(this.reported!=null && this.reported.booleanValue()) {
				header.setupLetterTitleBlue(getResources().getString(R.string.reported));
			}else{
				if (this.busqueda!=null && this.busqueda.booleanValue()) {
					header.setupLetterTitleBlue(this.letter);
				} else {
					header.setupLetter(this.letter);
				}
			}
		}
		
		// Configuración ListView
		this.listView = new ZSListView(view.getContext()) {
			@Override
			public void onSelectedItem(Object itemData, View container, int position, long id) {
			}

			@Override
			public void loadNextPageList(Object refresh, int total) {
				// Each page request appends the whole query result to the list that getData
				// returns.
				loadTelefonos(total);
			}

			@Override
			public void onRefresh(ZSListView listView) {
			}

			@Override
			public RelativeLayout getRelativeLayoutWrapper() {
				return (RelativeLayout) view.findViewById(R.id.rowsList);
			}
			
			@Override
			public int[] getListViewItemLayoutIds() {
				return new int[] {R.layout._row_phone};
			}
			
			@Override
			public List<Object> getData() {
				// This must agree with bindDataList: the reported list holds TelefonoBloqueado
				// items and the other holds TelefonoAlternativo items, matching the casts below.
				if(reported!=null && reported.booleanValue()) {
					return listaTelefonosBloqueados;
				}else{
					return listaTelefonosAlternativos;
				}
			}
			
			@Override
			public void bindDataList(AQuery aq, Object oValue, int position, View container, ViewGroup parent) {
				RowPhone rowPhone = (RowPhone) container;
				if(reported!=null && reported.booleanValue()) {
					TelefonoBloqueado telefonoBloqueado = (TelefonoBloqueado) oValue;
					rowPhone.setTelefonoBloqueado(telefonoBloqueado);
				}else{
					TelefonoAlternativo telefonoAlternativo = (TelefonoAlternativo) oValue;
					rowPhone.setTelefonoAlternativo(telefonoAlternativo);
					if (busqueda!=null && busqueda.booleanValue()) {
						rowPhone.setBusqueda(true);
					}
				}
			}
		};
		
		// With auto-loading on, the list itself calls loadNextPageList to fill its data.
		this.listView.setAutoLoadItems(true);
		
		this.listView.setDivider(null);

		this.aq.id(R.id.btnLetter).clicked(this, "openLettersList");
		
		return view;
	}
	
	/**
	 * Appends to the existing list and never clears it; search mode queries by the search text
	 * held in letter.
	 */
	private void loadTelefonos(int total) {
		if(reported!=null && reported.booleanValue()) {
			listaTelefonosBloqueados.addAll(TelefonoBloqueado.getReportedPhones());
		}else{
			if (this.busqueda!=null && this.busqueda.booleanValue()) {
				listaTelefonosAlternativos.addAll(TelefonoAlternativo.search(letter));
			} else {
				listaTelefonosAlternativos.addAll(TelefonoAlternativo.getPhonesBeginWithLetter(letter));
			}
		}
	}
	
	@Override
	public void onStart() {
		super.onStart();
		ZalriBexApplication zsa = this.getZalriBexApplication();
		// The first-visit flag is stored on the application and cleared right after the notice, so
		// later visits to the reported list skip it.
		if(reported!=null && reported.booleanValue() && zsa.getPrimerAccesoNumerosBloqueados()){
			this.getParentActivity().showDialogMessages(R.string.aviso_bloqueados);
			zsa.setPrimerAccesoNumerosBloqueados(false);
		}
		
		// Reloads on every start, so the list shows current data each time the screen comes back.
		this.listView.reloadContenidos();
	}
	
	@Override
	public void onResume() {
		super.onResume();
		this.getParentActivity().closeMenu();
	}
	
	public void openLettersList(){
		// Goes back to the root fragment of the parent activity's stack instead of stepping back
		// once.
		this.getParentActivity().popToRootFragment();
	}

	public Boolean getReported() {
		return reported;
	}
	
}
