package com.obvara.android.obvara;

import android.app.Activity;
import android.os.Bundle;

/**
 * Activity displaying an error message if there is an internal error on server side
 */
public class ServerErrorActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.internal_server_error);
    }

    /**
     * Left empty so back cannot return the user to the screen behind this error page.
     */
    @Override
    public void onBackPressed() {
        //Prevents back press
    }
}
