package com.obvara.android.mito;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.util.Log;
import android.view.View;
import android.widget.EditText;

import com.crashlytics.android.Crashlytics;
import com.obvara.android.mito.plugins.ui.custompost.HashtagMentionInterface;
import com.obvara.android.mito.plugins.ui.custompost.HashtagsFragment;
import com.obvara.android.mito.plugins.ui.custompost.HashtagsMentionsFragment;
import com.obvara.android.mito.plugins.ui.custompost.MentionsFragment;
import com.obvara.android.mito.plugins.ui.custompost.MitoChildFragment;
import com.obvara.android.mito.widgets.OnShowCallBack;
import com.obvara.mito.R;

import java.util.ArrayList;
import java.util.List;

/**
 * Base class for the fragments that show slide-up child fragments.
 * 
 */
public abstract class SliderFragmentManager extends MitoFragment implements
		OnShowCallBack, HashtagMentionInterface {

	/**
	 * Tags
	 */
	protected static final String MENTIONS_FRAGMENT = "mentions_fragment";
	private static final String HASHTAGS_FRAGMENT = "hashtags_fragment";

	/**
	 * List of the Fragment tags.
	 */
	public List<String> fragmentsTags = new ArrayList<>();
	/**
	 * Edit text that gets the focus when the requested fragment is already visible.
	 */
	protected EditText postEditText;

	/**
	 * Add fragment to SliderFragment keeping it in backstack and adds the tag
	 * 
	 * @param fragment
	 *            MitoChild fragment
	 * @param src
	 *            container id, 0 for the default slider container
	 * @param tag
	 *            String tag
	 */
	protected void addSelectionFragmentToBackStack(MitoChildFragment fragment,
			int src, String tag) {
		addSelectionFragment(fragment, tag, src, true);
	}

	/**
	 * Add fragment to SliderFragment NOT keeping it in backstack and adds the
	 * tag
	 * 
	 * @param fragment
	 * @param tag
	 */
	protected void addSelectionFragment(MitoChildFragment fragment, String tag) {
		addSelectionFragment(fragment, tag, 0, false);
	}

	protected void addSelectionFragment(MitoChildFragment fragment, String tag,
			int src, boolean backStack) {
		FragmentManager fm = getChildFragmentManager();
		FragmentTransaction ft = fm.beginTransaction();
		// animations
		ft.setCustomAnimations(R.anim.start, R.anim.end, R.anim.start,
				R.anim.end);
		// add fragment
		ft.add(src == 0 ? R.id.sliderContainter : src, fragment, tag);
		// Added and hidden in one transaction, so the fragment is attached without being shown;
		// handleFragmentsSlides reveals it with the animation and hides the others at the same
		// time.
		ft.hide(fragment);
		if (backStack)
			ft.addToBackStack(null);
		// end of transaction
		ft.commit();
		// Runs the commit at once, so findFragmentByTag finds the new fragment right after this
		// returns.
		fm.executePendingTransactions();
		// add tag
		addFragmentTag(tag);
	}

	/**
	 * Show a slide fragment in the default container.
	 * 
	 * @param c
	 *            - the {@link Class} instance of the element
	 * @param tag
	 *            - the tag for this slide element
	 * @param onShowCallBack
	 *            - an instance of the {@link OnShowCallBack} that will be
	 *            called once the fragment has been shown.
	 * @return the fragment shown.
	 */
	protected MitoChildFragment showSliderFragment(
			Class<? extends MitoChildFragment> c, String tag,
			OnShowCallBack onShowCallBack) {
		return showSliderFragment(c, tag, onShowCallBack, 0);

	}

	/**
	 * Method to show a slide fragment in the given container
	 * 
	 * @param c
	 *            custom fragment
	 * @param tag
	 *            tag for the fragment
	 * @param onShowCallBack
	 * @param src
	 *            layout container, 0 for the default slider container
	 * @return the fragment shown
	 */
	protected MitoChildFragment showSliderFragment(
			Class<? extends MitoChildFragment> c, String tag,
			OnShowCallBack onShowCallBack, int src) {
		FragmentManager fm = getChildFragmentManager();
		MitoChildFragment fragmentToShow = (MitoChildFragment) fm
				.findFragmentByTag(tag);
		// Reuses the fragment already attached under this tag. Otherwise it creates one through
		// the class's no-argument constructor.
		try {
			if (fragmentToShow == null) {
				fragmentToShow = c.newInstance();
				fragmentToShow.setVisible(true);
				// add to slider passing the container id
				addSelectionFragment(fragmentToShow, tag, src, false);
			} else {
				// addFragmentTag ignores duplicates, so registering an existing tag again is
				// harmless.
				addFragmentTag(tag);
			}

		} catch (InstantiationException | IllegalAccessException e) {
			Log.e("OBVARA ANDROID ", "Caught Exception", e);
			Crashlytics.logException(e);
		}
		return handleFragmentsSlides(onShowCallBack, fragmentToShow, tag);
	}

	/**
	 * Shows the given fragment and hides the other slide fragments, or
	 * focuses the post text when it is already visible.
	 * 
	 * @param onShowCallBack
	 * @param fragmentToShow
	 * @param tag
	 * @return the fragment shown
	 */
	protected MitoChildFragment handleFragmentsSlides(
			OnShowCallBack onShowCallBack, MitoChildFragment fragmentToShow,
			String tag) {
		// An already visible fragment is not shown again; focus moves to postEditText instead, so
		// that field must be set before this branch can run.
		if (!fragmentToShow.isVisible()) {

			FragmentManager fm = getChildFragmentManager();
			FragmentTransaction ft = fm.beginTransaction();
			ft.setCustomAnimations(R.anim.start, R.anim.end, R.anim.start,
					R.anim.end);
			fragmentToShow.setVisible(true);
			// show fragment
			ft.show(fragmentToShow);
			// Called before the transaction commits, so the callback receives the fragment while
			// it is still hidden on screen.
			onShowCallBack.onShow(fragmentToShow);
			// The other slide fragments are hidden in the same transaction, so switching panels is
			// one animated step.
			for (String fragmentTag : fragmentsTags) {
				// every other slide fragment
				if (!fragmentTag.equals(tag)) {
					MitoChildFragment fragment = (MitoChildFragment) fm
							.findFragmentByTag(fragmentTag);
					// If fragment is found hide
					if (fragment != null) {
						hideFragment(ft, fragment);
					}
				}
			}
			ft.commit();
			fm.executePendingTransactions();
		} else
			postEditText.requestFocus();
		// add tag
		addFragmentTag(tag);
		// return fragment
		return fragmentToShow;
	}

	/**
	 * Method to verify if the slide fragments are visible
	 * 
	 * @return true if any slide fragment is visible
	 */
	public boolean isAnyFragmentVisible() {
		boolean isAnyFragmentOpen = false;
		FragmentManager fm = getChildFragmentManager();
		// Only tags registered in fragmentsTags are checked; with an empty list this returns
		// false.
		for (String fragmentTag : fragmentsTags) {
			MitoChildFragment fragment = (MitoChildFragment) fm
					.findFragmentByTag(fragmentTag);
			if (fragment != null && fragment.isVisible()) {
				isAnyFragmentOpen = true;
				break;
			}
		}
		return isAnyFragmentOpen;
	}

	/**
	 * Hides All the slide fragment present
	 */
	public void hideAllFragments() {
		FragmentManager fm = getChildFragmentManager();
		FragmentTransaction ft = fm.beginTransaction();
		// A failed lookup is logged, and the transaction is still committed with any hides already
		// queued.
		try {
			for (String fragmentTag : fragmentsTags) {
				MitoChildFragment fragment = (MitoChildFragment) fm
						.findFragmentByTag(fragmentTag);
				// If fragment is found hide
				if (fragment != null
						&& fragment.isVisible()) {
					hideFragment(ft, fragment);
				}

			}
		} catch (Exception e) {
			Crashlytics.logException(e);
		}
		ft.commit();
		fm.executePendingTransactions();
	}

	/**
	 * Remove tag from fragments list
	 *
	 */
	private void removeFragmentTag(String tag) {
		fragmentsTags.remove(tag);
	}

	/**
	 * Adds tag to fragments list
	 *
	 */
	private void addFragmentTag(String tag) {
		// Keeps tags unique, so each fragment is visited once by the loops over fragmentsTags.
		if (!fragmentsTags.contains(tag))
			fragmentsTags.add(tag);

	}

	private void removeFragment(FragmentTransaction ft,
			MitoChildFragment fragment) {
		// Only a visible fragment is removed and has its button deselected.
		if (fragment.isVisible()){
			ft.setCustomAnimations(R.anim.start, R.anim.end, R.anim.start,
					R.anim.end);
			ft.remove(fragment);
			desselectButton(fragment);
		}
	}

	/**
	 * Clears the selected state of the button whose id the fragment reports, looked up in the
	 * parent's view. Nothing happens if the parent, its view or the button is missing.
	 */
	private void desselectButton(MitoChildFragment fragment) {
		int buttonId = fragment.getButtonID();
		Fragment parent = fragment.getParentFragment();
		if (parent != null && parent.getView() != null) {
			View buttonModified = parent.getView().findViewById(buttonId);
			if (buttonModified != null)
				buttonModified.setSelected(false);
		}
	}

	private void hideFragment(FragmentTransaction ft,
			MitoChildFragment fragment) {
		// A fragment that is already hidden is left alone, with its button state unchanged.
		if (fragment.isVisible()){
			ft.setCustomAnimations(R.anim.start, R.anim.end, R.anim.start,
					R.anim.end);
			ft.hide(fragment);
			desselectButton(fragment);
		}
	}

	/**
	 * Method to remove the Slide fragment.
	 *
	 * @param tag
	 * @return the removed fragment, or null if none has the tag
	 */
	protected MitoChildFragment removeFragmentByTag(String tag) {
		FragmentManager fm = getChildFragmentManager();
		MitoChildFragment fragment = (MitoChildFragment) fm
				.findFragmentByTag(tag);
		if (fragment != null) {
			FragmentTransaction ft = fm.beginTransaction();
			removeFragment(ft, fragment);
			// Allows removal after the host's state has been saved; the removal may then not be
			// restored with that state.
			ft.commitAllowingStateLoss();
			fm.executePendingTransactions();
			removeFragmentTag(tag);
		}
		return fragment;
	}

	/**
	 * Returns the fragment even if it was already hidden; returns null when no fragment has the
	 * tag.
	 */
	protected MitoChildFragment hideFragmentByTag(String tag) {
		FragmentManager fm = getChildFragmentManager();
		MitoChildFragment fragment = (MitoChildFragment) fm
				.findFragmentByTag(tag);
		// If fragment is not null
		if (fragment != null) {
			FragmentTransaction ft = fm.beginTransaction();
			hideFragment(ft, fragment);
			ft.commit();
			fm.executePendingTransactions();
		}
		return fragment;
	}

	/**
	 * Uses R.id.container rather than the default slider container. The cast requires
	 * HashtagsFragment to be a HashtagsMentionsFragment.
	 */
	public void showHashtagFragment() {
		HashtagsMentionsFragment fragment = (HashtagsMentionsFragment) showSliderFragment(
				HashtagsFragment.class, HASHTAGS_FRAGMENT, this,
				R.id.container);
		fragment.onClickHashTagButton();

	}

	public void showMentionsFragment() {
		HashtagsMentionsFragment fragment = (HashtagsMentionsFragment) showSliderFragment(
				MentionsFragment.class, MENTIONS_FRAGMENT, this, R.id.container);
		fragment.onClickMentionsButton();
	}

	/**
	 * resetViewState runs only when a fragment with that tag exists.
	 */
	@Override
	public void dismissHashtagFragment() {
		HashtagsMentionsFragment fragment = (HashtagsMentionsFragment) hideFragmentByTag(HASHTAGS_FRAGMENT);
		if (fragment != null)
			fragment.resetViewState();
	}

	@Override
	public void dismissMentionFragment() {
		HashtagsMentionsFragment fragment = (HashtagsMentionsFragment) hideFragmentByTag(MENTIONS_FRAGMENT);
		if (fragment != null)
			fragment.resetViewState();
	}



}
