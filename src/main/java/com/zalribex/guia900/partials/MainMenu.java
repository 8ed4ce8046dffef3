/*
 * A menu panel that, once inflated, sets a light font on its texts and wires up every control.
 * Letter buttons open the phone list for their own label. The add, report and buy buttons each
 * open their screen, or just close the menu if that screen is already showing. The
 * reported-numbers button does the same for a reported-only list, and sync closes the menu and
 * starts a synchronization. A search box with at least three characters clears the screen stack
 * and opens a results list. Every action goes through the application's current activity.
 */
package com.zalribex.guia900.partials;

import android.content.Context;
import android.graphics.Typeface;
import android.os.Bundle;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.androidquery.AQuery;
import com.zalribex.guia900.R;
import com.zalribex.guia900.activity.ParentActivity;
import com.zalribex.guia900.application.ZalriBexApplication;
import com.zalribex.guia900.enumeration.Font;
import com.zalribex.guia900.fragment.MenuAddNumberFragment;
import com.zalribex.guia900.fragment.MenuReportNumber;
import com.zalribex.guia900.fragment.ParentFragment;
import com.zalribex.guia900.fragment.PhonesListFragment;
import com.zalribex.guia900.fragment.ProVersionFragment;
import com.zalribex.guia900.utils.Constants;

public class MainMenu extends LinearLayout {

	/**
	 * Lookups by id are made from this layout, so they find children only after inflation has
	 * finished.
	 */
	AQuery aq = new AQuery(this);

	public MainMenu(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	public void onFinishInflate() {
		super.onFinishInflate();

		// In the layout editor's preview, none of the font, listener or purchase setup below runs.
		if (!isInEditMode()) {
			LinearLayout wrapperLetters = (LinearLayout) findViewById(R.id.wrapperLetters);

			Typeface sansLight = Font.OPEN_SANS_LIGHT.getTypeface();

			aq.id(R.id.editSearch).typeface(sansLight);
			aq.id(R.id.textOptions).typeface(sansLight);
			aq.id(R.id.btnAddNumber).typeface(sansLight);
			aq.id(R.id.btnReportedNumbers).typeface(sansLight);
			aq.id(R.id.btnReportNumber).typeface(sansLight);
			aq.id(R.id.textGuide).typeface(sansLight);
			aq.id(R.id.btnBuyApp).typeface(sansLight);
			aq.id(R.id.btnSynchronize).typeface(sansLight);

			aq.id(R.id.btnAddNumber).clicked(btnAddNumberClickListener);
			aq.id(R.id.btnReportedNumbers).clicked(
					btnReportedNumbersClickListener);
			aq.id(R.id.btnReportNumber).clicked(btnReportNumberClickListener);
			aq.id(R.id.btnBuyApp).clicked(btnBuyAppListener);
			aq.id(R.id.btnSynchronize).clicked(btnSynchronizeListener);

			// The buy button is hidden only when the purchase flag is set; otherwise it keeps its
			// inflated visibility until noCompradaApp or compradaApp is called.
			if (ZalriBexApplication.getInstance().getCompradaApp())
				compradaApp();

			searchListener();
			setupFonts();

			// Assumes every child of wrapperLetters is a LinearLayout row whose children are all
			// Buttons; any other child type throws ClassCastException here.
			for (int i = 0; i < wrapperLetters.getChildCount(); i++) {
				LinearLayout row = (LinearLayout) wrapperLetters.getChildAt(i);
				Button button;
				for (int j = 0; j < row.getChildCount(); j++) {
					button = (Button) row.getChildAt(j);
					button.setOnClickListener(btnLetterClickListener);
				}
			}
		}
	}

	private OnClickListener btnLetterClickListener = new OnClickListener() {

		@Override
		public void onClick(View v) {
			// The button's visible label is the letter passed on, so changing a button's text
			// changes which list it opens.
			ZalriBexApplication.getInstance()
					.getCurrentActivity().openPhonesList(((Button) v).getText()
					.toString());
		}
	};

	private OnClickListener btnAddNumberClickListener = new OnClickListener() {

		@Override
		public void onClick(View v) {
			ParentActivity activity = ZalriBexApplication
					.getInstance().getCurrentActivity();

			// Opens a new instance only when this screen isn't already on top; tapping again while
			// it shows just closes the menu.
			if (!(activity.getCurrentFragment() instanceof MenuAddNumberFragment)) {
				ParentFragment fragment = new MenuAddNumberFragment();

				activity.openFragment(fragment);
			} else {
				activity.closeMenu();
			}
		}

	};

	private OnClickListener btnReportedNumbersClickListener = new OnClickListener() {

		@Override
		public void onClick(View v) {
			ParentActivity activity = ZalriBexApplication
					.getInstance().getCurrentActivity();

			// An open phone list counts as the reported list only when its reported flag is set;
			// an ordinary letter list is replaced by a new list with "reported" true.
			if (activity.getCurrentFragment() instanceof PhonesListFragment) {
				PhonesListFragment phonesListFragment = (PhonesListFragment) ZalriBexApplication
						.getInstance().getCurrentActivity()
						.getCurrentFragment();

				if (!phonesListFragment.getReported()) {
					ParentFragment fragment = new PhonesListFragment();

					Bundle b = new Bundle();
					b.putBoolean("reported", true);

					fragment.setArguments(b);
					activity.openFragment(fragment);
				} else {
					activity.closeMenu();
				}
			} else {
				ParentFragment fragment = new PhonesListFragment();

				Bundle b = new Bundle();
				b.putBoolean("reported", true);

				fragment.setArguments(b);
				activity.openFragment(fragment);
			}
		}

	};

	private OnClickListener btnReportNumberClickListener = new OnClickListener() {

		@Override
		public void onClick(View v) {
			ParentActivity activity = ZalriBexApplication
					.getInstance().getCurrentActivity();

			if (!(activity.getCurrentFragment() instanceof MenuReportNumber)) {
				ParentFragment fragment = new MenuReportNumber();

				activity.openFragment(fragment);
			} else {
				activity.closeMenu();
			}
		}

	};

	private OnClickListener btnBuyAppListener = new OnClickListener() {

		@Override
		public void onClick(View v) {
			ParentActivity activity = ZalriBexApplication
					.getInstance().getCurrentActivity();

			if (!(activity.getCurrentFragment() instanceof ProVersionFragment)) {
				ParentFragment fragment = new ProVersionFragment();

				activity.openFragment(fragment);
			} else {
				activity.closeMenu();
			}
		}

	};

	private OnClickListener btnSynchronizeListener = new OnClickListener() {

		@Override
		public void onClick(View v) {
			ParentActivity activity = ZalriBexApplication
					.getInstance().getCurrentActivity();

			// The menu closes before synchronization starts, and the completion callback takes no
			// action here.
			activity.closeMenu();
			activity.iniciarSincronizacion(new ParentActivity.SincronizeListener() {
				
				@Override
				public void endSynchronize() {
				}
			});
		}

	};

	/**
	 * Uses gone rather than invisible so the button and its separator take no space; noCompradaApp
	 * reverses both.
	 */
	public void compradaApp() {
		aq.id(R.id.btnBuyApp).gone();
		aq.id(R.id.btnBuyAppSeparator).gone();
	}

	public void noCompradaApp() {
		aq.id(R.id.btnBuyApp).visible();
		aq.id(R.id.btnBuyAppSeparator).visible();
	}

	private void setupFonts() {
		Typeface sansLight = Font.OPEN_SANS_LIGHT.getTypeface();

		String aux = "btn";
		int resId;
		// Each button id is found by name at run time, as "btn" plus the letter: an entry "A"
		// would resolve "btnA" in this app's package.
		for (int i = 0; i < Constants.letters.length; i++) {
			aux += Constants.letters[i];
			resId = getResources().getIdentifier(aux, "id",
					ZalriBexApplication.getContext().getPackageName());
			aq.id(resId).typeface(sansLight);

			// Resetting the prefix each pass keeps names from piling up, as "btnAB" would be.
			aux = "btn";
		}
	}

	private void searchListener() {

		EditText editSearch = (EditText) findViewById(R.id.editSearch);
		editSearch.setOnEditorActionListener(new TextView.OnEditorActionListener() {

			@Override
			public boolean onEditorAction(TextView v, int actionId,
					KeyEvent event) {
				// Only the search action is handled, and returning false leaves the action
				// unconsumed so the editor's default handling still runs.
				if (actionId == EditorInfo.IME_ACTION_SEARCH) {
					// Queries shorter than three characters don't search; the keyboard is closed
					// and a hint shown, and only if a current activity exists.
					if (v.getText().length() >= 3) {
						search(v.getText().toString());
					} else {
						ParentActivity activity = ZalriBexApplication
								.getInstance().getCurrentActivity();

						if (activity != null) {
							activity.closeKeyboard(R.id.editSearch);
							activity.showToast(R.string.min_caracteres_search);
						}
					}
				}
				return false;
			}
		});
	}

	private void search(String query) {
		ParentActivity activity = ZalriBexApplication
				.getInstance().getCurrentActivity();

		if (query != null && !query.equals("") && activity != null) {
			// Popping to the root first puts the results directly above the root screen rather
			// than on top of earlier screens.
			activity.popToRootFragment();
			ParentFragment fragment = new PhonesListFragment();

			Bundle b = new Bundle();
			b.putBoolean("busqueda", true);
			// The query travels under the "letter" key, with "busqueda" true marking it as a
			// search instead of a letter.
			b.putString("letter", query);

			fragment.setArguments(b);

			activity.openFragment(fragment);
			activity.closeMenu();
		}
	}
}
