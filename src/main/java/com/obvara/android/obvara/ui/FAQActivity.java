package com.obvara.android.obvara.ui;

import android.os.Bundle;
import android.view.View;

import com.apptentive.android.sdk.Apptentive;
import com.obvara.android.obvara.MitoActionBarActivity;
import com.obvara.android.obvara.R;

import java.util.HashMap;

/**
 * Help screen opened from the drawer's feedback row: a button that opens the message center to
 * write to the team.
 */
public class FAQActivity extends MitoActionBarActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_faq);

        findViewById(R.id.faq_contact_us).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Apptentive.showMessageCenter(FAQActivity.this, new HashMap<String, Object>());
            }
        });
    }

    @Override
    public void onBackPressed() {
        finishWithSlideFromTop();
    }

    @Override
    public String getScreenName() {
        return "faq";
    }
}
