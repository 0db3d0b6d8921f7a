/*
 * Base for child fragments that start hidden and keep their visibility across recreation. mVisible
 * is saved in the instance state and restored in onCreate, where the fragment hides itself unless
 * it was visible, and onHiddenChanged keeps the flag in step with later show and hide calls. Each
 * instance registers as an observer of its activity in onStart and gets a cancelable activity
 * indicator once the activity exists.
 */
package com.obvara.android.mito.plugins.ui.custompost;

import android.app.Activity;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;

import com.obvara.android.mito.ui.MitoActivityIndicator;
import com.obvara.android.mito.widgets.Observable;
import com.obvara.android.mito.widgets.Observer;
import com.obvara.mito.R;

/**
 * This abstract class extends fragments common behavior
 */
public abstract class MitoChildFragment extends Fragment implements Observer {

    private final String VISIBLE = "mVisible";
    protected boolean mVisible;
    /**
     * The attached activity, set in onAttach; MentionsFragment uses it as the Toast context.
     */
    protected Activity listener;
    protected MitoActivityIndicator activityIndicator;

    public MitoChildFragment() {
        // Required empty public constructor
    }

    @Override
    public void onAttach(Activity context) {
        super.onAttach(context);
        listener = context;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (savedInstanceState != null) {
            mVisible = savedInstanceState.getBoolean(VISIBLE);
        }
        FragmentTransaction ft = getFragmentManager().beginTransaction();
        ft.setCustomAnimations(R.anim.start, R.anim.end, R.anim.start, R.anim.end);

        // A fragment created with no saved state and no earlier setVisible(true) has mVisible
        // false, so it is hidden here using the custom animations.
        if (!mVisible) {
            ft.hide(this).commit();
        }

    }

    @Override
    public void onStart() {
        super.onStart();
        ((Observable) getActivity()).addObserver(this);

    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        activityIndicator = new MitoActivityIndicator(getActivity());
        activityIndicator.setCancelable(true);
    }

    /**
     * Subclasses return a view id here; MentionsFragment returns R.id.buttonShowMentions.
     */
    public abstract int getButtonID();

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        mVisible = !hidden;
    }

    public String getScreenName() {
        return null;
    }

    @Override
    public void update() {
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        if (outState != null) {
            outState.putBoolean(VISIBLE, mVisible);
        }
    }

    public void setVisible(boolean visible) {
        mVisible = visible;
    }
}
