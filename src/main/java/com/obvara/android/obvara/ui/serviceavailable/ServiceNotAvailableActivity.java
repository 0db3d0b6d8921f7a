/*
 * Shows a fixed notice screen that ignores the back button unless serviceAvailable is true.
 * onCreate sets the flag to false, and the availability update callback here leaves it unchanged.
 */
package com.obvara.android.obvara.ui.serviceavailable;

import android.os.Bundle;

import com.obvara.android.obvara.MitoActionBarActivity;
import com.obvara.android.obvara.R;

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
        if(serviceAvailable) {
            super.onBackPressed();
        }
    }

    @Override
    public void onServiceAvailableStatusUpdate(boolean isAvailable) {

    }

    @Override
    public String getScreenName() {
        return "service_unavailable";
    }

}
