/*
 * Shows a two-button "do you love this app" dialog inside an Apptentive internal activity.
 * onCreate builds a MyEnjoymentDialogInteractionView from the "vendor_uri" intent extra and hands
 * it the activity, and the resume, pause, back-press and state callbacks are passed on to that
 * content object when it exists. The No button opens the Apptentive message center with the
 * signed-in user and device identifiers attached. The Yes button opens the vendor URI in a new
 * task. Either button finishes the activity, and finish plays a slide-down exit animation.
 */
package com.obvara.android.obvara.ui.settings;

import android.app.Activity;
import android.content.Intent;
import android.graphics.PixelFormat;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import com.apptentive.android.sdk.AboutModule;
import com.apptentive.android.sdk.Apptentive;
import com.apptentive.android.sdk.ApptentiveInternalActivity;
import com.apptentive.android.sdk.Log;
import com.apptentive.android.sdk.model.Configuration;
import com.apptentive.android.sdk.module.ActivityContent;
import com.apptentive.android.sdk.module.engagement.interaction.view.common.ApptentiveDialogButton;
import com.apptentive.android.sdk.module.metric.MetricModule;
import com.apptentive.android.sdk.util.Util;
import com.crashlytics.android.Crashlytics;
import com.obvara.android.obvara.R;
import com.obvara.android.obvara.authentication.AuthenticationManager;
import com.obvara.android.obvara.authentication.AuthenticationManagerFactory;

import java.util.HashMap;

public class RatingActivity extends ApptentiveInternalActivity implements ActivityCompat.OnRequestPermissionsResultCallback {
    /**
     * Dialog content whose two buttons decide where the user goes next; the vendor URI it holds is
     * read only when Yes is tapped.
     */
    public class MyEnjoymentDialogInteractionView extends ActivityContent {

        private final String vendorUri;

        public MyEnjoymentDialogInteractionView(String vendorUri) {
            this.vendorUri = vendorUri;
        }

        @Override
        public void onCreate(final Activity activity, Bundle savedInstanceState) {
            // Delegates to doOnCreate, so the view building can be called directly as well as
            // through the ActivityContent callback.
            doOnCreate(activity, savedInstanceState);
        }

        public void doOnCreate(final Activity activity, Bundle savedInstanceState) {

            // The layout must be set before the findViewById calls below, which look up the title,
            // no and yes views inside it.
            activity.setContentView(R.layout.apptentive_enjoyment_dialog_interaction);

            TextView title = (TextView) activity.findViewById(R.id.title);
            // The title string is formatted with the app display name taken from the stored
            // Apptentive configuration.
            title.setText(activity.getResources().getString(R.string.apptentive_do_you_love_this_app, Configuration.load(activity).getAppDisplayName()));
            String no = activity.getResources().getString(R.string.apptentive_no);

            ApptentiveDialogButton noBtn = (ApptentiveDialogButton) activity.findViewById(R.id.no);
            if (no != null) {
                noBtn.setText(no);
            }
            noBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Any failure while gathering identifiers or opening the message center is
                    // reported to Crashlytics instead of being thrown, so the activity still
                    // finishes afterwards.
                    try {
                        HashMap<String, Object> customData = new HashMap<String, Object>();
                        // The custom data sent with the message center carries the user ID and
                        // device ID from the app's authentication manager.
                        AuthenticationManager am = AuthenticationManagerFactory.getAuthenticationManager(getApplicationContext());
                        customData.put("userId", am.getUserID());
                        customData.put("deviceId", am.getDeviceId());
                        Apptentive.showMessageCenter(activity, customData );

                    } catch (Exception e) {
                        Crashlytics.getInstance().core.logException(e);
                    }
                    activity.finish();
                }
            });
            String yes = activity.getResources().getString(R.string.apptentive_yes);
            ApptentiveDialogButton yesBtn = (ApptentiveDialogButton) activity.findViewById(R.id.yes);
            if (yes != null) {
                yesBtn.setText(yes);
            }
            yesBtn.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    Intent intent = new Intent(Intent.ACTION_VIEW);
                    // NEW_TASK combined with CLEAR_TASK starts the viewer in its own cleared task
                    // instead of stacking it on this activity.
                    intent.addFlags( Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                    // vendorUri comes from the "vendor_uri" intent extra that the outer onCreate
                    // reads.
                    intent.setData(Uri.parse(vendorUri));
                    activity.startActivity(intent);
                    activity.finish();
                }

            });

        }

        @Override
        public boolean onBackPressed(Activity activity) {
            // Returning true tells the outer onBackPressed that finishing is allowed, so Back
            // closes the dialog.
            return true;
        }

        /**
         * Nothing is saved or restored here; the content is rebuilt from the intent on each
         * onCreate.
         */
        @Override
        public void onSaveInstanceState(Bundle outState) {
        }

        @Override
        public void onRestoreInstanceState(Bundle savedInstanceState) {
        }

    }

    private boolean activityExtraBoolean;
    private ActivityContent.Type activeContentType;
    private ActivityContent activityContent;

    public ActivityContent getActivityContent() {
        return activityContent;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        try {
            Log.v("Started ViewActivity normally for %s.", activityContent);

            // Resolved before any theme change below and used only to color the status bar.
            int colorPrimaryDark = Util.getThemeColorFromAttrOrRes(this, R.attr.colorPrimaryDark, R.color.apptentive_transparency);

            // If the toolbar_foreground color is undefined, set the theme
            // to be ApptentiveTheme.
            int themeColorToolbarFg = Util.getThemeColor(this, R.attr.apptentive_material_toolbar_foreground);
            // A value of 0 means the attribute gave no color, so the Apptentive theme is applied;
            // setTheme has to run before super.onCreate and setContentView to take effect.
            if (themeColorToolbarFg == 0) {
                this.setTheme(R.style.ApptentiveTheme);
            }

            String vendorUri = getIntent().getStringExtra("vendor_uri");
            activityContent = new MyEnjoymentDialogInteractionView(vendorUri);

            setStatusBarColor(colorPrimaryDark);

            // super.onCreate runs after the theme and status bar are set, and the content's
            // onCreate runs after it, so setContentView is called on an initialized activity.
            super.onCreate(savedInstanceState);
            activityContent.onCreate(this, savedInstanceState);
        } catch (Exception e) {
            // A setup error is logged and sent as an Apptentive error metric instead of crashing
            // the screen; activityContent can stay null if the failure came before it was
            // assigned, which is why the callbacks below check it.
            Log.e("Error creating ViewActivity.", e);
            MetricModule.sendError(this, e, null, null);
        }

        // This must always happen.
        Window window = getWindow();
        // Runs whether or not the try block succeeded: the window uses a 32-bit RGBA format with
        // dithering turned on.
        window.setFormat(PixelFormat.RGBA_8888);
        window.addFlags(WindowManager.LayoutParams.FLAG_DITHER);

    }

    @Override
    protected void onStart() {
        super.onStart();

    }

    @Override
    protected void onStop() {
        super.onStop();

    }

    @Override
    public void onBackPressed() {
        // Defaults to true, so Back still closes the screen when no content was created.
        boolean okToFinish = true;
        if (activityContent != null) {
            okToFinish = activityContent.onBackPressed(this);
        }
        if (okToFinish) {
            // Going through finish() also applies the slide-down exit transition defined below.
            finish();
            super.onBackPressed();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

    }

    @Override
    protected void onResume() {
        super.onResume();
        if (activityContent != null) {
            activityContent.onResume();
        }

    }

    @Override
    protected void onPause() {
        super.onPause();
        if (activityContent != null) {
            activityContent.onPause();
        }

    }

    public void showAboutActivity(View v) {
        AboutModule.getInstance().show(this, true);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        if (activityContent != null) {
            activityContent.onSaveInstanceState(outState);
        }
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        if (activityContent != null) {
            activityContent.onRestoreInstanceState(savedInstanceState);
        }
    }

    //region Activity Transitions

    @Override
    public void finish() {
        super.finish();
        // Replaces the default exit animation: the activity underneath gets no enter animation
        // (0), and this one slides down.
        overridePendingTransition(0, R.anim.slide_down_out);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // When an existing instance receives a new intent, it slides up, with no exit animation
        // for the outgoing screen.
        overridePendingTransition(R.anim.slide_up_in, 0);
    }

    //endregion

    /**
     * Set status bar color.
     */
    private void setStatusBarColor(int colorPrimaryDark) {
        // Window.setStatusBarColor exists only from API 21, so older devices keep the default
        // status bar.
        if (Build.VERSION.SDK_INT >= 21) {
            int activityFrameColor = ContextCompat.getColor(this, R.color.apptentive_activity_frame);
            // The status bar shows the theme's dark primary color alpha-mixed with the activity
            // frame color.
            getWindow().setStatusBarColor(Util.alphaMixColors(colorPrimaryDark, activityFrameColor));
        }
    }

    // ============================================================================================
    // ActivityCompat.OnRequestPermissionsResultCallback
    // ============================================================================================

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        /* Nothing to do here. */
    }

}
