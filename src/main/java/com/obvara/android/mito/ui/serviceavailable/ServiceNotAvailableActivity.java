/*
 * Shows the service-not-available layout and ignores the back button while the serviceAvailable
 * flag is false, which onCreate sets.
 */
package com.obvara.android.mito.ui.serviceavailable;

import android.os.Bundle;

import com.obvara.android.mito.MitoActionBarActivity;
import com.obvara.mito.R;

public class ServiceNotAvailableActivity extends MitoActionBarActivity {

    boolean serviceAvailable;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.service_not_available_activity);
        serviceAvailable = false;
    }

    @Override
    public void onBackPressed() {
        // Back navigation reaches the superclass only when the flag is true; otherwise the press
        // is swallowed and the user stays on this screen.
        if (serviceAvailable) {
            super.onBackPressed();
        }
    }

    @Override
    public String getScreenName() {
        return "service_unavailable";
    }

    @Override
    public void onServiceAvailableStatusUpdate(boolean serviceAvailable) {
    }
}
