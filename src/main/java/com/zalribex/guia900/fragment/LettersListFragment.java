/*
 * Shows a list whose first row is a savings summary and whose remaining rows hold one entry of
 * Constants.letters each. Tapping a letter row opens the phone list for that letter. The data is
 * built once in onCreateView, with an EmptyView marker at position 0 that getItemViewType maps to
 * type 0 and every letter to type 1. reloadTotales reloads the list so the summary row rebinds
 * with the application's current totals.
 */
package com.zalribex.guia900.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.androidquery.AQuery;
import com.zalribex.guia900.R;
import com.zalribex.guia900.partials.RowLetter;
import com.zalribex.guia900.partials.RowSavingInfo;
import com.zalribex.guia900.utils.Constants;
import com.zalribex.zs.components.ZSListView;

import java.util.ArrayList;
import java.util.List;

public class LettersListFragment extends ParentFragment
{
	private ZSListView						listView			= null;
	private List <Object>					letters;
	
	
	
	@Override
	public View onCreateView (LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		final View view = super.onCreateView (inflater, container, savedInstanceState, R.layout._letters_list);

		
		letters = new ArrayList <Object> ();
		// Marker that takes position 0 and becomes the savings-summary row.
		letters.add (new ZSListView.EmptyView ());
		
		for (int i = 0; i < Constants.letters.length; i++)
			letters.add (Constants.letters [i]);
		
		
		listView = new ZSListView (view.getContext())
		{
			@Override
			public void onSelectedItem (Object item, View view, int position, long lng)
			{
				// Only letter rows react; a tap on the summary row is ignored.
				if (view instanceof RowLetter)
				{
					RowLetter row = (RowLetter) view;
					getParentActivity().openPhonesList(row.getText ());
				}
			}
			
			
			
			@Override
			public void onRefresh (ZSListView listView)
			{
			}



			@Override
			public void loadNextPageList (Object item, int page)
			{
				// no tenemos ninguna paginacion
			}



			@Override
			public RelativeLayout getRelativeLayoutWrapper ()
			{
				return (RelativeLayout) view.findViewById (R.id.rows);
			}



			@Override
			public int [] getListViewItemLayoutIds ()
			{
				// Kept in the same order as the types from getItemViewType: 0 is the savings row
				// and 1 a letter row.
				return new int [] {
						R.layout._row_saving_info,
						R.layout._row_letter
				};
			}



			@Override
			public List <Object> getData ()
			{
				return LettersListFragment.this.letters;
			}



			@Override
			public void bindDataList (AQuery aq, Object item, int position, View view, ViewGroup parent)
			{
				if (item instanceof EmptyView)
				{
					RowSavingInfo savingInfo = (RowSavingInfo)  view;
					savingInfo.setTotales(getZalriBexApplication ().getTotalTuAhorro (), getZalriBexApplication ().getTotalAhorroApp ());
				}
				else
				{
					RowLetter rowLetter = (RowLetter)  view;
					// Position indexes the same list that includes the marker, so position 1 shows
					// Constants.letters[0].
					String letter =  letters.get(position).toString();
					rowLetter.setText(letter);
					rowLetter.setButtonBackground(getParentActivity ().getLetterBackground (R.drawable.bg_letter_list, letter));
				}
			}



			@Override
			public int getItemViewType (int position)
			{
				Object o = this.getData ().get (position);
				if (o instanceof ZSListView.EmptyView)
					return 0;
				else
					return 1;
			}
		};
		
		
		
		listView.reloadContenidos ();
		
		
		
		return view;
	}
	
	
	
	/**
	 * Depends on onCreateView having run first, since listView is still null before it.
	 */
	public void reloadTotales ()
	{
		listView.reloadContenidos ();
        
	}
}
