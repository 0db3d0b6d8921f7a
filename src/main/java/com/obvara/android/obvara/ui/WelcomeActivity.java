/*
 * Welcome screen that wires five views to navigation listeners. The two social buttons open the
 * social registration screen with a network extra, the mail button opens email registration, the
 * existing-account text opens login, and the more-about text opens the tour with the boolean extra
 * extra_from_welcome set to true. Each navigation is followed by a transition: a fade for the tour
 * and a slide-in for all the others. Listeners are fields created with the activity and attached
 * in onCreate. The screen reports its name as welcome.
 */
package com.obvara.android.obvara.ui;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.obvara.android.obvara.MitoActionBarActivity;
import com.obvara.android.obvara.R;
import com.obvara.android.obvara.ui.login.ObvaraLoginActivity;
import com.obvara.android.obvara.ui.registration.ObvaraUserRegistrationActivity;
import com.obvara.android.obvara.ui.registration.SocialNetworkRegistrationActivity;
import com.obvara.android.obvara.ui.tour.TourActivity;

/**
 * The welcome screen offering registration, login and the tour
 *
 */
public class WelcomeActivity extends MitoActionBarActivity {

    /**
     * Each social listener differs only in the network string it passes to startLogin.
     */
    private View.OnClickListener onClickTwitterLoginListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            startLogin("twitter");
        }
    };

    private View.OnClickListener onClickFacebookLoginListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            startLogin("facebook");
        }
    };

    private View.OnClickListener onClickEmailLoginListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            startEmailRegistration();
        }
    };

    private View.OnClickListener onClickLoginEvpListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            Intent intent = new Intent(WelcomeActivity.this,
                    ObvaraLoginActivity.class);
            startActivity(intent);

            // The slide-in runs after startActivity so it applies to the transition into the login
            // screen.
            MitoAnimationHelper.slideIn(WelcomeActivity.this);
        }
    };

    private View.OnClickListener onClickMoreAboutEvpListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            Intent intent = new Intent(WelcomeActivity.this,
                    TourActivity.class);

            // This boolean extra is the only data the tour receives from this screen.
            intent.putExtra("extra_from_welcome", true);
            startActivity(intent);

            MitoAnimationHelper.fade(WelcomeActivity.this);
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.welcome_activity);

        // The casts require these IDs to be of these view types in welcome_activity; a different
        // type would throw ClassCastException here.
        LinearLayout twitterButton = (LinearLayout) findViewById(R.id.twitter_button_welcome);
        LinearLayout facebookButton = (LinearLayout) findViewById(R.id.facebook_button_welcome);
        LinearLayout email = (LinearLayout) findViewById(R.id.mail_button_welcome);
        TextView moreAboutEvp = (TextView) findViewById(R.id.more_about_obvara_welcome);
        TextView loginEvpButton = (TextView) findViewById(R.id.already_have_account_button);

        // Each view gets its own listener instance, created with the activity's fields before
        // onCreate runs.
        twitterButton.setOnClickListener(onClickTwitterLoginListener);
        facebookButton.setOnClickListener(onClickFacebookLoginListener);
        email.setOnClickListener(onClickEmailLoginListener);
        moreAboutEvp.setOnClickListener(onClickMoreAboutEvpListener);
        loginEvpButton.setOnClickListener(onClickLoginEvpListener);
    }

    /*
     *
     * Inner Methods
     *
     */

    /**
     * Initiates the login for the app for the specified network
     *
     * @param network the network to register with
     */
    private void startLogin(String network) {

        Intent intent = new Intent(WelcomeActivity.this,
                SocialNetworkRegistrationActivity.class);

        // The network value is passed through unchanged under the key network, so only the two
        // strings from the listeners above reach the registration screen from here.
        intent.putExtra("network", network);
        startActivity(intent);

        MitoAnimationHelper.slideIn(this);
    }

    /**
     * Initiates the registration
     */
    private void startEmailRegistration() {
        // Email registration needs no extras, unlike the social path, which names a network.
        Intent intent = new Intent(WelcomeActivity.this,
                ObvaraUserRegistrationActivity.class);

        startActivity(intent);

        MitoAnimationHelper.slideIn(this);
    }

    @Override
    public String getScreenName() {
        // Fixed name this screen returns from getScreenName.
        return "welcome";
    }
}
