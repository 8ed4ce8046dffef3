/*
 * Base fragment that inflates a given layout and binds an AQuery to it, closes the keyboard each
 * time it becomes visible, and swaps child fragments inside a container. Visibility arrives
 * through onResume and onHiddenChanged, which both route to onShowView so subclasses can extend
 * it. openFragment hides the current child instead of removing it, finding that child through the
 * container lookup on the back-stack path or through currentFragmentTag otherwise. The loading and
 * keyboard helpers forward to the hosting ParentActivity and do nothing while the fragment is
 * detached.
 */
package com.zalribex.zs.fragment;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.androidquery.AQuery;
import com.zalribex.guia900.R;
import com.zalribex.guia900.activity.ParentActivity;
import com.zalribex.guia900.application.ZalriBexApplication;
import com.zalribex.guia900.fragment.ParentFragment;
import com.zalribex.zs.utils.ZSImageUtils;

/**
 * Fragment which inflates its layout and holds an {@link AQuery} that is used to retrieve views from it.
 * 
 * See the Android Training lesson <a href=
 * "http://developer.android.com/training/basics/fragments/index.html"
 * >Building a Dynamic UI with Fragments</a> for more information about
 * using fragments. </p>
 */

public class ZSParentFragment extends Fragment
{		
	/**
	 * Platform assisted class for making it easier to program.
	 */
	protected AQuery aq;
	/**
	 * Tag of the last child opened without the back stack; openFragment uses it to find which
	 * child to hide next time.
	 */
	private String currentFragmentTag;
	
	@Override
	public void onCreate(Bundle savedInstanceState)
	{	
		super.onCreate(savedInstanceState);
	}
	
	/**
	 * Inflates the layout (do not forget to call this method when you override
	 * this method).
	 *
	 * @param  inflater  Standard param
	 * @param  container Standard param
	 * @param  savedInstanceState Standard param
	 * @param  layoutResId layout to inflate
	 * @return the view created
	 */

	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState, int layoutResId)
	{
		// Subclasses call this from their own onCreateView with a layout id; aq stays null until
		// it runs.
		View view = inflater.inflate(layoutResId, container, false);
		aq = new AQuery(getActivity(), view);
		
		return view;
	}

	@Override
	public void onHiddenChanged(boolean hidden)
	{
		super.onHiddenChanged(hidden);
		// Only a reveal triggers onShowView; hiding does nothing.
		if (!hidden)
		{
			onShowView();
		}
	}

	@Override
	public void onResume()
	{
		super.onResume();
		
		// Dejar que otra capa de la clase vuelva a cargar los datos
		if (!this.isHidden())
		{
			onShowView();
		}
	}
	
	/**
	 * Bitmap of the view with id 0, captured in onPause and set as that view's background in
	 * onDestroyView.
	 */
	private Bitmap snapshot = null;
	
	@Override
	public void onPause()
	{
		View v = getView().findViewById(0);
		if (v != null)
		{
			snapshot = ZSImageUtils.loadBitmap(v);
		}
		super.onPause();
	}
	
	@Override
	public void onDestroyView()
	{
		// The snapshot is drawn as that view's background while the view is torn down. The
		// reference is then cleared so the fragment no longer holds the bitmap.
		BitmapDrawable snapshotDrawable = new BitmapDrawable(getResources(), snapshot);
		View v = getView().findViewById(0);
		if (v != null)
		{
			v.setBackgroundDrawable(snapshotDrawable);
		}
		snapshot = null;
		
		super.onDestroyView();
	}

	protected void onShowView()
	{
		closeKeyboard();
	}
	
	protected ParentActivity getParentActivity()
	{
		return  (ParentActivity) getActivity();
	}
	
	
	public void openFragment(ZSParentFragment fragment)
	{
		// With only a fragment given: fade animations, no back stack, into fragmentContentWrapper.
		openFragment(fragment, R.id.fragmentContentWrapper, R.anim.fade_in, R.anim.fade_out, R.anim.fade_in, R.anim.fade_out, false);
	}
	
	public void openFragment(ZSParentFragment fragment, boolean addToBackStack)
	{
		// Zeros mean no animation.
		openFragment(fragment, R.id.fragmentContentWrapper, 0, 0, 0, 0, addToBackStack);
	}
	
	public void openFragment(ZSParentFragment fragment, int fragmentWrapperResId)
	{
		openFragment(fragment, fragmentWrapperResId, R.anim.slide_left_in, R.anim.slide_left_out, R.anim.slide_right_in, R.anim.slide_right_out, false);
	}
	
	public void openFragment(ZSParentFragment fragment, int fragmentWrapperResId, int inAnimResId, int outAnimResId, int popInAnimResId, int popOutAnimResId, boolean addToBackStack)
	{
		FragmentManager fragmentManager = getChildFragmentManager();
		ZSParentFragment currentFragment = null;
		
		if (addToBackStack)
		{
			currentFragment = getCurrentFragment();
		}
		else if (currentFragmentTag != null)
		{
			currentFragment = (ZSParentFragment) fragmentManager.findFragmentByTag(currentFragmentTag);
		}
		
		// Tag names combine the class name with the identity hash, so the transaction is skipped
		// only when the instance being opened is already the current one.
		if (currentFragment == null || !currentFragment.getTagName().equals(fragment.getTagName()))
		{
			FragmentTransaction transaction = fragmentManager.beginTransaction();
			transaction.setCustomAnimations(inAnimResId, outAnimResId, popInAnimResId, popOutAnimResId);
			if (currentFragment != null)
			{
				// Hiding keeps the previous child added, so opening it again later takes the show
				// branch instead of adding it a second time.
				transaction.hide(currentFragment);
			}
			
			if (fragment.isAdded())
			{
				transaction.show(fragment);
			}
			else
			{
				transaction.add(fragmentWrapperResId, fragment, fragment.getTagName()).setBreadCrumbShortTitle(fragment.getTagName());
			}
			
			if (addToBackStack)
			{
				// Back-stack entries are named by tag and leave currentFragmentTag unchanged;
				// popping the entry reverses this hide and add.
				transaction.addToBackStack(fragment.getTagName());
			}
			else
			{
				currentFragmentTag = fragment.getTagName();
			}
			
			// commit() only schedules the transaction, so isAdded and findFragmentByTag may not
			// reflect it until it executes.
			transaction.commit();
		}	
	}
	
	public ParentFragment getCurrentFragment()
	{
		return (ParentFragment) getChildFragmentManager().findFragmentById(R.id.fragmentContentWrapper);
	}
	
	public String getTagName()
	{
		// For example, a class named HomeFragment with identity hash 12345 yields
		// HomeFragment12345.
		return new StringBuilder(getClass().getSimpleName()).append(System.identityHashCode(this)).toString();
	}
	
	public ZalriBexApplication getZalriBexApplication()
	{
		return ZalriBexApplication.getInstance();
	}
	
	// Loading wrappers
	
	public void showLoading()
	{
		// getActivity() returns null while the fragment is not attached, which is why each of
		// these wrappers checks for null.
		ParentActivity activity = getParentActivity();
		if (activity != null)
		{
			activity.showLoading();
		}
		
	}
	
	public void hideLoading()
	{
		ParentActivity activity = getParentActivity();
		if (activity != null)
		{
			activity.hideLoading();
		}
	}
	
	public void showKeyboard(int editTextResId)
	{
		ParentActivity activity = getParentActivity();
		if (activity != null)
		{
			activity.showKeyboard(editTextResId);
		}
	}
	
	public void closeKeyboard(int editTextResId)
	{
		ParentActivity activity = getParentActivity();
		if (activity != null)
		{
			activity.closeKeyboard(editTextResId);
		}
	}
	
	public void closeKeyboard()
	{
		ParentActivity activity = getParentActivity();
		if (activity != null)
		{
			activity.closeKeyboard();
		}
	}
}
