/*
 * Startup screen that prepares crash reporting, the push channel, stored login state and
 * analytics, then sends the user on after a delay. onCreate reads a widget action from the launch
 * intent, or restores it after recreation. It requests user information when the user is logged
 * in. It then posts a runnable that opens the tour or welcome screen for logged-out users and the
 * main activity for logged-in ones. Before the main activity starts, content sent by another app
 * through ACTION_SEND is copied into the shared PostObject; the pending runnable is cancelled in
 * onDestroy, and every routing path finishes this activity.
 */
package com.obvara.android.obvara;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;

import com.crashlytics.android.Crashlytics;
import com.obvara.android.obvara.api.services.GetUserInformationWS;
import com.obvara.android.obvara.authentication.AuthenticationManager;
import com.obvara.android.obvara.authentication.AuthenticationManagerFactory;
import com.obvara.android.obvara.authentication.BasicAuthenticationManager;
import com.obvara.android.obvara.helpers.AppHelper;
import com.obvara.android.obvara.post.MediaObject;
import com.obvara.android.obvara.post.PostObject;
import com.obvara.android.obvara.pusher.PusherImpl;
import com.obvara.android.obvara.ui.MitoAnimationHelper;
import com.obvara.android.obvara.ui.WelcomeActivity;
import com.obvara.android.obvara.ui.tour.TourActivity;
import com.obvara.android.obvara.util.ShareExternalMediaHelper;
import com.obvara.android.obvara.util.VersionUtils;
import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;

public class SplashActivity extends MitoActionBarActivity {

    public enum Loaders
    {
        LOAD_USER_INFORMATION
    }

    /**
     * Milliseconds to wait before routing on a normal start; postDelayed takes its delay in
     * milliseconds.
     */
    private static final int DELAY_TO_NEXT_ACTIVITY = 2000;
    /**
     * Shorter wait used only when a valid widget action arrived, so 500 ms instead of 2000 ms.
     */
    private static final int FAST_DELAY_TO_NEXT_ACTIVITY = 500;

    /**
     * Saved-state key for the action text; the boolean is saved under the separate key
     * "widgetAction", so the two values never overwrite each other in the bundle.
     */
    private static final String WIDGET_ACTION_NAME = "widgetActionName";
    /**
     * True only for the actions compose, takePicture or search from a logged-in user. It selects
     * the short delay and decides whether the action is forwarded to the main activity.
     */
    private boolean hasValidWidgetAction;
    /**
     * Raw action text from the intent; it may hold an unrecognised value, which showMainActivity
     * then ignores because the flag stays false.
     */
    private String widgetAction;

    /**
     * Created while the activity is constructed on the main thread, so the delayed runnable also
     * runs there and can start activities.
     */
    private Handler handler = new Handler();

    /**
     * Builds the routing step that runs once the splash delay expires; login state is checked when
     * it runs, not when onCreate posted it.
     */
    private Runnable toNextActivityRunnable()
    {
        return new Runnable()
        {
            @Override
            public void run()
            {
                if(!isUserLoggedIn())
                {
                    // Logged-out users see the tour on the first start-up and the welcome screen
                    // on later ones.
                    if(isFirstStart())
                    {
                        startTour();
                    }
                    else
                    {
                        showWelcome();
                    }

                    // Finishing removes the splash from the back stack, so Back from the next
                    // screen does not return here.
                    finish();

                }
                else
                {

                    UserProfileManager userProfileManager = UserProfileManager.getInstance(SplashActivity.this);

                    // The singleton profile may be empty, so it is rebuilt from the stored active
                    // group before the main screen opens.
                    if(userProfileManager.getCurrentProfile() == null){
                        userProfileManager.createFromDatabase();
                    }

                    // Runs before showMainActivity so any shared text, image or video is already
                    // in PostObject when the main activity starts; its boolean result is not used
                    // here.
                    handleSharedItem();
                    showMainActivity();
                    finish();
                }
            }
        };
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_splash);


        setupCrashlytics();

        setupPusher();


        // Runs before the widget check and the loadUserInformation call, so those isUserLoggedIn
        // checks see the state after any clearing done here.
        setupAuthenticationManager();

        setupGAI();

        hasValidWidgetAction = false;

        // A null bundle means a fresh launch, so the widget action comes from the intent; after
        // recreation it comes from the saved state instead.
        if(savedInstanceState == null)
        {
            Intent passedIntent = getIntent();
            if(passedIntent != null && passedIntent.hasExtra("widgetAction"))
            {
                widgetAction = passedIntent.getStringExtra("widgetAction");

                // The three comparisons are ORed together, and calling equals on the constant also
                // copes with a null extra. Example: "search" from a logged-out user gives true,
                // then the AND with isUserLoggedIn makes it false and the 2000 ms delay applies.
                hasValidWidgetAction = "compose".equals(widgetAction);
                hasValidWidgetAction |= "takePicture".equals(widgetAction);
                hasValidWidgetAction |= "search".equals(widgetAction);

                hasValidWidgetAction &= isUserLoggedIn();
            }
        }
        else
        {
            // Restored values are used as saved, and login is not checked again for them.
            hasValidWidgetAction = savedInstanceState.getBoolean("widgetAction", false);
            widgetAction = savedInstanceState.getString(WIDGET_ACTION_NAME, null);
        }

        if (isUserLoggedIn()){
            loadUserInformation();
        }

        // A valid widget action waits 500 ms; any other start waits 2000 ms.
        handler.postDelayed(toNextActivityRunnable(),  hasValidWidgetAction ? FAST_DELAY_TO_NEXT_ACTIVITY : DELAY_TO_NEXT_ACTIVITY);

    }

    /**
     * Renews the push channel for the stored user and device only when logged in; the instance is
     * fetched either way.
     */
    private void setupPusher() {
        PusherImpl instance = PusherImpl.getInstance(getApplicationContext());
        if(isUserLoggedIn()) {
            // String concatenation turns whatever getDeviceId returns into text before it is
            // passed on.
            String deviceId = "" + AuthenticationManagerFactory.getAuthenticationManager(getApplicationContext()).getDeviceId();
            instance.renewChannel(AuthenticationManagerFactory.getAuthenticationManager(getApplicationContext()).getUserID(), deviceId);
        }
    }

    private void setupCrashlytics() {
        // Any failure here, including a null user from getUser, is caught and reported, so startup
        // carries on.
        try{
            if(isUserLoggedIn()) {
                String userId = AuthenticationManagerFactory.getAuthenticationManager(getApplicationContext()).getUserID();
                BasicAuthenticationManager.User user = AuthenticationManagerFactory.getAuthenticationManager(this).getUser();
                String userEmail = user.getEmail(),
                        userName = user.getName();

                // Each field is set only when present, so a missing email or name does not block
                // the others.
                if (userId != null) Crashlytics.getInstance().core.setUserIdentifier(userId);
                if (userEmail != null) Crashlytics.getInstance().core.setUserEmail(userEmail);
                if (userName != null) Crashlytics.getInstance().core.setUserName(userName);
            }
        }
        catch (Exception e)
        {
            Crashlytics.getInstance().core.logException(e);
        }
    }


    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Saves both values so onCreate can restore them without reading the intent again; the
        // string is stored only when not null, and restoring then falls back to null.
        outState.putBoolean("widgetAction", hasValidWidgetAction);
        if(widgetAction != null)
        {
            outState.putString(WIDGET_ACTION_NAME, widgetAction);
        }
    }


    /**
     * Configures the application's shared tracker for exception reporting, automatic screen
     * tracking and the app version, and sets the analytics logger level to INFO.
     */
    private void setupGAI() {
        ObvaraApplication application = (ObvaraApplication) getApplication();
        Tracker gaiTracker = application.getTracker();
        gaiTracker.enableExceptionReporting(true);
        gaiTracker.enableAutoActivityTracking(true);
        gaiTracker.setAppVersion(VersionUtils.getAppVersion(this));
        gaiTracker.setSessionTimeout(15L);
        GoogleAnalytics.getInstance(this).getLogger().setLogLevel(com.google.android.gms.analytics.Logger.LogLevel.INFO);
    }


    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onDestroy() {
        // A null token removes every pending callback, so the delayed routing does not start
        // activities after the user leaves the splash early.
        handler.removeCallbacksAndMessages(null);
        super.onDestroy();
    }

    private void setupAuthenticationManager()
    {
        AuthenticationManager authenticationManager =
                AuthenticationManagerFactory.getAuthenticationManager(getApplicationContext());
        boolean isLoggedIn = authenticationManager.isUserLoggedIn();
        boolean isVerified = authenticationManager.getUser().isUserVerified();
        // Stored account data is wiped unless the user is both logged in and verified; for
        // example, a logged-in but unverified user is cleared.
        if(!isLoggedIn || !isVerified) {
            authenticationManager.removeAllInformation();
        }
    }

    private boolean isFirstStart()
    {
        AppHelper appHelper = AppHelper.getInstance(this);
        return appHelper.isFirstStartUp();
    }

    private boolean isUserLoggedIn()
    {
        return AuthenticationManagerFactory.getAuthenticationManager(getApplicationContext())
                .isUserLoggedIn();
    }

    private void startTour()
    {
        startActivity(new Intent(SplashActivity.this, TourActivity.class));
        MitoAnimationHelper.fade(SplashActivity.this);
    }

    private void showWelcome()
    {
        startActivity(new Intent(SplashActivity.this, WelcomeActivity.class));
        MitoAnimationHelper.fade(SplashActivity.this);
    }

    private void showMainActivity()
    {

        // The extras bundle stays empty unless a valid widget action is forwarded.
        Intent intent = new Intent(SplashActivity.this, ObvaraMainActivity.class);
        Bundle extras = new Bundle();
        if(hasValidWidgetAction && widgetAction != null)
        {
            extras.putString("widgetAction", widgetAction);

            // setFlags replaces any earlier flags on this intent with this single one.
            intent.setFlags(Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);

            // Discard the post currently being composed
            PostObject.getInstance(getApplicationContext()).delete();

            // Track the widget open event
            trackOpenByWidget(widgetAction);

        }
        intent.putExtras(extras);

        // The main activity is always told to load user information, even though onCreate already
        // requested it for logged-in users.
        intent.putExtra("shouldLoadUserInformation", true);

        startActivity(intent);

        MitoAnimationHelper.slideIn(this);
    }

    /**
     * Sends one analytics event in the OpenByWidget category, with the widget action as the event
     * action.
     */
    private void trackOpenByWidget(String action)
    {
        Tracker tracker = ((ObvaraApplication)getApplication()).getTracker();
        tracker.send(new HitBuilders.EventBuilder()
            .setCategory("OpenByWidget")
            .setAction(action)
            .build());
    }

    @Override
    public String getScreenName()
    {
        return "splash";
    }

    /**
     * Starts the user-information request, passing the application context rather than this
     * activity.
     */
    public void loadUserInformation()
    {
        GetUserInformationWS.doRequest(getApplicationContext());
    }


    /**
     * Handles a shared object with Obvara
     */
    private boolean handleSharedItem() {
        Intent intent = getIntent();
        String action = intent.getAction();
        String type = intent.getType();

        // Only ACTION_SEND intents with a MIME type are handled; any other action or type leaves
        // PostObject untouched and returns false.
        boolean isSendAction = Intent.ACTION_SEND.equals(action);

        if (isSendAction && type != null) {
            // text/plain must match exactly, while images and videos match by prefix, so
            // "image/png" takes the image branch and "text/html" falls through to false. Each
            // branch first deletes the current post, so the shared item starts a new one.
            if ("text/plain".equals(type)) {
                deletePostObject();
                handleSharedText(intent);
                return true;
            } else if (type.startsWith("image/")) {
                deletePostObject();
                handleSharedImage(intent);
                return true;
            }
            else if (type.startsWith("video/")) {
                deletePostObject();
                handleSharedVideo(intent);
                return true;
            }
        }

        return false;

    }

    public void deletePostObject() {
        PostObject.getInstance(getApplicationContext()).delete();
    }

    /**
     * Handles an external video
     *
     * @param intent
     *            intent
     */
    private void handleSharedVideo(Intent intent) {
        // If the helper returns null, nothing is added and the post stays empty after the earlier
        // delete.
        MediaObject mediaObject = ShareExternalMediaHelper.handleSharedVideo(this, intent);
        if (mediaObject != null) {
            PostObject postObject = PostObject.getInstance(getApplicationContext());
            postObject.addMediaObject(mediaObject);
        }
    }

    /**
     * Tries to get MediaObject from shared text and if not, setup the text of
     * the post
     *
     * @param intent
     *            intent
     */
    private void handleSharedText(Intent intent) {
        // A media object found in the text takes priority; only when none is found does the plain
        // EXTRA_TEXT become the post's default text.
        MediaObject mediaObject = ShareExternalMediaHelper.handleSharedText(intent);
        if (mediaObject != null) {
            PostObject postObject = PostObject.getInstance(getApplicationContext());
            postObject.addMediaObject(mediaObject);
        } else {
            try {
                // Triggered when the app receives content from another app
                String intentSharedText = intent.getStringExtra(Intent.EXTRA_TEXT);
                // Null or empty text leaves the post unchanged.
                if (!TextUtils.isEmpty(intentSharedText)) {
                    PostObject postObject = PostObject.getInstance(getApplicationContext());
                    postObject.setDefaultText(intentSharedText);
                }
            } catch (Exception e) {
                // Failures are logged to Logcat and Crashlytics instead of being thrown, so the
                // main activity still opens.
                Log.e("OBVARA ANDROID ",  "Caught Exception", e);
                Crashlytics.getInstance().core.logException(e);
            }
        }
    }

    /**
     * Handles an external image
     *
     * @param intent
     *            intent
     */
    private void handleSharedImage(Intent intent) {
        // As with video, a null result adds nothing to the post.
        MediaObject mediaObject = ShareExternalMediaHelper.handleSharedImage(this, intent);
        if (mediaObject != null) {
            PostObject postObject = PostObject.getInstance(getApplicationContext());
            postObject.addMediaObject(mediaObject);
        }
    }

}
