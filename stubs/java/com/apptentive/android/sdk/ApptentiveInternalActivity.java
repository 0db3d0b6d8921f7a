// Stand-in for Apptentive 2.x com.apptentive.android.sdk.ApptentiveInternalActivity (unserved).
package com.apptentive.android.sdk;

import android.support.v7.app.AppCompatActivity;

/**
 * Base of the SDK's own screens.
 */
public class ApptentiveInternalActivity extends AppCompatActivity {
}
