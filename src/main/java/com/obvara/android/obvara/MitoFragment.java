/*
 * Base fragment that, each time it starts, sends an analytics screen view through the
 * application's tracker and notifies Apptentive, and notifies Apptentive again on stop. While
 * resumed it registers itself as a back-press observer on the hosting activity, so the activity
 * must implement Observable; it unregisters on pause and again on destroy. A custom ID string
 * survives recreation through the saved-instance bundle under the key "id".
 */
package com.obvara.android.obvara;

import android.os.Bundle;
import android.support.v4.app.Fragment;

import com.apptentive.android.sdk.Apptentive;
import com.obvara.android.obvara.widgets.Observable;
import com.obvara.android.obvara.widgets.Observer;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;

public abstract class MitoFragment extends Fragment implements Observer {

    /**
     * Returning null here skips the analytics screen view for this fragment.
     */
    public abstract String getScreenName();

    private final String ID = "id";
    private String customID;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        if (savedInstanceState != null) {
            // Restored only when a saved bundle exists; on a first creation customID stays null
            // until setCustomID is called.
            customID = savedInstanceState.getString(ID);
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        sendGAIScreenView();
        Apptentive.onStart(getActivity());
    }

    private void sendGAIScreenView() {

        String name = getScreenName();

        if(name == null) return;

        // The cast assumes the application class is ObvaraApplication.
        ObvaraApplication application = (ObvaraApplication) getActivity().getApplication();
        Tracker mTracker = application.getTracker();
        mTracker.setScreenName(name);
        mTracker.send(new HitBuilders.AppViewBuilder().build());
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // A null customID is saved as is and read back as null in onCreate.
        outState.putString(ID, customID);
    }

    @Override
    public void onResume() {
        super.onResume();
        ((Observable) getActivity()).addOnBackPressedObserver(this);
    }

    @Override
    public void onPause() {
        super.onPause();
        ((Observable) getActivity()).removeOnBackPressedListener(this);
    }

    @Override
    public void onStop() {
        super.onStop();
        Apptentive.onStop(getActivity());
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        ((Observable) getActivity()).removeOnBackPressedListener(this);
    }

    @Override
    public void update() {

    }

    public String getCustomID() {
        return customID;
    }

    public void setCustomID(String customID) {
        this.customID = customID;
    }
}
