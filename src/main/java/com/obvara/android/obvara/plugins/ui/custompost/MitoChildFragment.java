/*
 * Base for child panels that the parent post screen hides and shows in place. Visibility is held
 * in mVisible, kept in step through onHiddenChanged and saved across recreation. onCreate commits
 * a hide transaction whenever that value is false, so a new instance starts hidden unless
 * setVisible(true) runs before onCreate. While resumed, the fragment is registered with the
 * activity as a back-press observer. getButton finds this panel's footer button by the id that a
 * subclass returns from getButtonID.
 */
package com.obvara.android.obvara.plugins.ui.custompost;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;

import com.obvara.android.obvara.R;
import com.obvara.android.obvara.ui.MitoActivityIndicator;
import com.obvara.android.obvara.widgets.Observable;
import com.obvara.android.obvara.widgets.Observer;
import com.obvara.android.obvara.widgets.views.EVPStatusBarIcon;

public abstract class MitoChildFragment extends Fragment implements Observer {
    protected boolean mVisible;
    protected MitoActivityIndicator activityIndicator;
    /**
     * Bundle key under which mVisible is saved and restored.
     */
    private final String VISIBLE = "mVisible";
    protected Activity listener;

    public boolean hasAnimations() {
        return true;
    }

    public void onCloseFragment() {}

    public String getScreenName() {
        return null;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // Kept for subclasses; HashtagsMentionsFragment resolves its social account from it in
        // onCreate.
        listener = activity;
        activityIndicator = new MitoActivityIndicator(activity);
        activityIndicator.setCancelable(true);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        if (savedInstanceState != null) {
            mVisible = savedInstanceState.getBoolean(VISIBLE);
        }

        FragmentTransaction transaction = getFragmentManager().beginTransaction();
        // The animations are set before hide is added, so the hide uses them.
        transaction.setCustomAnimations(R.anim.start, R.anim.end, R.anim.start,
                R.anim.end);

        if (!mVisible) {
            transaction.hide(this).commit();
        }
    }

    @Override
    public void onResume() {
        // The hosting activity must implement Observable. This registration is undone in onPause
        // and again in onDestroy.
        super.onResume();
        ((Observable) getActivity()).addOnBackPressedObserver(this);
    }

    @Override
    public void onPause() {
        super.onPause();
        ((Observable) getActivity()).removeOnBackPressedListener(this);
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        mVisible = !hidden;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        if (outState != null) {
            outState.putBoolean(VISIBLE, mVisible);
        }
    }

    public void setVisible(boolean mVisible) {
        this.mVisible = mVisible;
    }

    @Override
    public void update() {

    }

    public abstract int getButtonID();

    public EVPStatusBarIcon getButton() {
        // Looks up the footer in the same fragment manager under R.id.customFooter, and returns
        // null when the footer or its view is absent.
        Fragment fragment = getFragmentManager().findFragmentById(R.id.customFooter);

        if ((fragment != null) && (fragment.getView() != null)) {
            return (EVPStatusBarIcon) fragment.getView().findViewById(getButtonID());
        }

        return null;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        ((Observable) getActivity()).removeOnBackPressedListener(this);
    }
}
