/*
 * Pager adapter that creates page fragments through getItem and adds and removes them in one
 * fragment transaction per pager update, committed in finishUpdate. Two lists indexed by page
 * position are shared by every method: mFragments holds the live fragment of each page, and
 * mSavedState holds the instance state saved when a page was destroyed. instantiateItem reuses a
 * live fragment or creates one seeded with its saved state, and destroyItem saves that state and
 * empties the live slot. saveState and restoreState carry both lists through a Bundle.
 */
package com.obvara.android.obvara.widgets.android;

import android.os.Bundle;
import android.os.Parcelable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;

/**
 * Pager adapter that keeps one fragment per live page and the saved state of pages scrolled away,
 * as FragmentStatePagerAdapter does, and also hands out the live fragment of a page and can drop
 * the saved states so pages come back fresh.
 */
public abstract class CustomFragmentStatePagerAdapter extends PagerAdapter {

    private final FragmentManager mFragmentManager;
    /**
     * Opened lazily by instantiateItem or destroyItem and committed then cleared by finishUpdate,
     * so all page changes in one update share one transaction.
     */
    private FragmentTransaction mCurTransaction;
    private final ArrayList<Fragment.SavedState> mSavedState = new ArrayList<>();
    private final ArrayList<Fragment> mFragments = new ArrayList<>();
    /**
     * The page last made current; only it has its menu and user visible hint on.
     */
    private Fragment mCurrentPrimaryItem;

    public CustomFragmentStatePagerAdapter(FragmentManager fm) {
        mFragmentManager = fm;
    }

    public abstract Fragment getItem(int position);

    /**
     * The fragment the pager currently holds at this position, or null when that page is not
     * instantiated.
     */
    public Fragment getFragmentForPosition(int position, ViewPager pager) {
        // Reads only the live list, so a page scrolled away gives null even though its saved state
        // is still kept.
        return position >= 0 && position < mFragments.size() ? mFragments.get(position) : null;
    }

    /**
     * Forgets the saved states, so pages created again start from their arguments.
     */
    public void removeFragmentStates() {
        // Live fragments stay as they are; only pages that are destroyed and then created again
        // lose their earlier state.
        mSavedState.clear();
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        // A fragment still live at this position, such as one put back by restoreState, is
        // returned instead of creating a second one.
        if (mFragments.size() > position && mFragments.get(position) != null) {
            return mFragments.get(position);
        }
        if (mCurTransaction == null) {
            mCurTransaction = mFragmentManager.beginTransaction();
        }
        Fragment fragment = getItem(position);
        // The initial saved state has to be set before the fragment is added; a null slot means
        // the page has nothing saved.
        if (mSavedState.size() > position && mSavedState.get(position) != null) {
            fragment.setInitialSavedState(mSavedState.get(position));
        }
        // Pads with nulls so set can reach the position: with 2 entries and position 4, three
        // nulls are added, covering indices 0 to 4.
        while (mFragments.size() <= position) {
            mFragments.add(null);
        }
        // New pages start hidden; setPrimaryItem turns the menu and the hint on for the current
        // page only.
        fragment.setMenuVisibility(false);
        fragment.setUserVisibleHint(false);
        mFragments.set(position, fragment);
        mCurTransaction.add(container.getId(), fragment);
        return fragment;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        Fragment fragment = (Fragment) object;
        if (mCurTransaction == null) {
            mCurTransaction = mFragmentManager.beginTransaction();
        }
        while (mSavedState.size() <= position) {
            mSavedState.add(null);
        }
        // A fragment that is not added has no state to save, so its slot is set to null.
        mSavedState.set(position, fragment.isAdded() ? mFragmentManager.saveFragmentInstanceState(fragment) : null);
        if (position < mFragments.size()) {
            mFragments.set(position, null);
        }
        mCurTransaction.remove(fragment);
    }

    @Override
    public void setPrimaryItem(ViewGroup container, int position, Object object) {
        Fragment fragment = (Fragment) object;
        // Acts only on a change of page: the old primary loses menu and hint, and the new one
        // gains them; a null object just clears the old one.
        if (fragment != mCurrentPrimaryItem) {
            if (mCurrentPrimaryItem != null) {
                mCurrentPrimaryItem.setMenuVisibility(false);
                mCurrentPrimaryItem.setUserVisibleHint(false);
            }
            if (fragment != null) {
                fragment.setMenuVisibility(true);
                fragment.setUserVisibleHint(true);
            }
            mCurrentPrimaryItem = fragment;
        }
    }

    @Override
    public void finishUpdate(ViewGroup container) {
        if (mCurTransaction != null) {
            // Commits synchronously, so the adds and removes are done when the update ends;
            // allowing state loss keeps a commit made after the state was saved from throwing.
            mCurTransaction.commitNowAllowingStateLoss();
            mCurTransaction = null;
        }
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return ((Fragment) object).getView() == view;
    }

    @Override
    public Parcelable saveState() {
        Bundle state = new Bundle();
        // Saved states go under "states"; each added live fragment is stored by the fragment
        // manager under "f" plus its position, e.g. "f2".
        state.putParcelableArray("states", mSavedState.toArray(new Fragment.SavedState[mSavedState.size()]));
        for (int i = 0; i < mFragments.size(); i++) {
            Fragment f = mFragments.get(i);
            if (f != null && f.isAdded()) {
                mFragmentManager.putFragment(state, "f" + i, f);
            }
        }
        return state;
    }

    @Override
    public void restoreState(Parcelable state, ClassLoader loader) {
        if (state == null) {
            return;
        }
        Bundle bundle = (Bundle) state;
        bundle.setClassLoader(loader);
        mSavedState.clear();
        mFragments.clear();
        Parcelable[] states = bundle.getParcelableArray("states");
        if (states != null) {
            for (Parcelable savedState : states) {
                mSavedState.add((Fragment.SavedState) savedState);
            }
        }
        // Only keys beginning with f are fragments; the text after f is the position, so "f2" puts
        // the fragment back at index 2.
        for (String key : bundle.keySet()) {
            if (key.startsWith("f")) {
                int index = Integer.parseInt(key.substring(1));
                Fragment f = mFragmentManager.getFragment(bundle, key);
                if (f != null) {
                    while (mFragments.size() <= index) {
                        mFragments.add(null);
                    }
                    // Restored fragments start with their menu hidden until setPrimaryItem picks
                    // the current page.
                    f.setMenuVisibility(false);
                    mFragments.set(index, f);
                }
            }
        }
    }
}
