/*
 * Base fragment that sends a Google Analytics screen view on each start, registers itself as an
 * observer with its host activity, and turns menu visibility changes into onResumeFragment and
 * onPauseFragment calls. The host must implement Observable, as MitoActionBarActivity does, or the
 * casts in onStart and onDestroy throw ClassCastException. update is the hook the host calls on a
 * back press.
 */
package com.obvara.android.mito;

import android.support.v4.app.Fragment;
import android.util.Log;

import com.obvara.android.mito.widgets.Observable;
import com.obvara.android.mito.widgets.Observer;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;

public abstract class MitoFragment extends Fragment implements MitoFragmentLifeCycle, Observer {

    @Override
    public void onStart() {
        super.onStart();
        sendGAIScreenView();
        ((Observable) getActivity()).addObserver(this);
    }

    /**
     * The hit is skipped when the subclass returns null from getScreenName.
     */
    private void sendGAIScreenView() {
        if(getScreenName()!=null) {
            MitoApplication m= (MitoApplication) getActivity().getApplication();
            Tracker t = m.getTracker();
            t.setScreenName(getScreenName());
            t.send(new HitBuilders.AppViewBuilder().build());
        }
    }


    public abstract String getScreenName();

    /**
     * Pagers such as FragmentPagerAdapter call setMenuVisibility when a page becomes or stops
     * being the current one, so these hooks follow page switches rather than the fragment
     * lifecycle.
     */
    @Override
    public void setMenuVisibility(boolean menuVisible) {
        super.setMenuVisibility(menuVisible);

        Log.i(getClassTag(), "setMenuVisibility " + menuVisible);
        if (menuVisible) {
            onResumeFragment();
        } else {
            onPauseFragment();
        }
    }

    /**
     * retrieves the name of the class based on the derived instance
     *
     * @return returns the class name of the current instance
     */
    public final String getClassTag() {
        return this.getClass().getSimpleName();
    }

    @Override
    public void onPauseFragment() {
        Log.i(getClassTag(), "onPauseFragment");
    }

    @Override
    public void onResumeFragment() {
        Log.i(getClassTag(), "onResumeFragment");
    }

    /**
     * A no-op by default; the host's notifyObservers calls it before the default back handling.
     */
    @Override
    public void update() {
        // To be implemented on subclass
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        ((Observable) getActivity()).removeOnBackPressedListener(this);
    }
}
