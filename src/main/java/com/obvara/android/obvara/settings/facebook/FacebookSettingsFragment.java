/*
 * Shows the connected Facebook account's display name and email and hosts a child PrivacyFragment
 * for choosing post privacy. onCreateView records the account's privacy as a baseline. When the
 * child reports a change, onPrivacyChanged writes the chosen FacebookPrivacy's enum name onto the
 * shared account object. hasAccountPreferencesToPush then compares the baseline with the account's
 * current value, so the settings flow can tell whether anything needs sending. Page selection and
 * loading come from PagesSettingsFragment.
 */
package com.obvara.android.obvara.settings.facebook;

import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.content.Loader;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.obvara.android.obvara.R;
import com.obvara.android.obvara.http.HttpResponse;
import com.obvara.android.obvara.model.socialaccounts.FacebookAccount;
import com.obvara.android.obvara.plugins.impl.facebook.FacebookPlugin;
import com.obvara.android.obvara.settings.PagesSettingsFragment;
import com.obvara.android.obvara.settings.PrivacyFragment;
import com.obvara.android.obvara.util.OnPrivacyChangeListener;

public class FacebookSettingsFragment extends PagesSettingsFragment implements OnPrivacyChangeListener{


    /**
     * Privacy string captured when the view is built. It stays null until onCreateView runs, and
     * while null hasAccountPreferencesToPush reports no changes.
     */
    private String initialPrivacy;
    /**
     * Returns icon id of the action; none here
     */
    public int getActionIcon() {
        // Zero tells the caller there is no action icon for this network.
        return 0;
    }

    /**
     * Returns the fragment title
     */
    @Override
    public String getHeaderTitle() {
        return getMitoPlugin().getNetworkName();
    }

    @Override
    public Drawable getImageDrawable() {
        return getResources().getDrawable(R.drawable.logo_facebook);
    }

    @Override
    public void onActionClicked(View view) {

    }

    /**
     * Method to notify User that there are Account Preferences to change.
     * @return  True   if the privacy of the account was changed.
     *          False  otherwise.
     */
    @Override
    public boolean hasAccountPreferencesToPush()
    {
        // Example: the baseline is "EVERYONE" and the user picks SELF, so the account holds "SELF"
        // and this returns true. Picking EVERYONE again returns false.
        return initialPrivacy != null && ! initialPrivacy.equals(getSocialAccount().getPrivacy());
    }

    @Override
    public FacebookAccount getSocialAccount() {
        return (FacebookAccount)mSocialAccount;
    }



    /**
     * Instantiate the network settings layout
     */
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.facebook_settings_fragment, container, false);

        // Taken each time the view is created, so rebuilding the view resets the baseline to
        // whatever the account holds at that moment.
        initialPrivacy = getSocialAccount().getPrivacy();

        TextView userDisplayName = (TextView) view.findViewById(R.id.displayName);
        TextView userEMail = (TextView) view.findViewById(R.id.userEMail);
        userDisplayName.setText(getSocialAccount().getDisplay_name());
        userEMail.setText(getSocialAccount().getEmail());

        return view;
    }

    /**
     * Instantiate the available privacy fragment
     */
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        FragmentManager fragmentManager = getChildFragmentManager();
        // After recreation the child manager can already hold a restored PrivacyFragment. Adding
        // one only when none is found avoids placing a second one in the same container.
        Fragment fragment = fragmentManager.findFragmentById(R.id.availablePrivacy);

        if(fragment == null) {
            FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
            PrivacyFragment privacy = PrivacyFragment.newInstance(true, true, getString(R.string.privacy));
            fragmentTransaction.add(R.id.availablePrivacy, privacy);
            fragmentTransaction.addToBackStack(null);
            fragmentTransaction.commit();
        }
    }

    @Override
    public void onLoaderReset(Loader<HttpResponse> listLoader) {

    }

    @Override
    public void onPrivacyChanged(boolean selected) {
        PrivacyFragment privacyFragment = (PrivacyFragment) getChildFragmentManager().findFragmentById(R.id.availablePrivacy);
        // If no PrivacyFragment is in the container, the change is ignored and the account keeps
        // its value.
        if (privacyFragment != null) {
            // The selection is cast to FacebookPrivacy and stored by enum name, the same string
            // form that hasAccountPreferencesToPush compares against.
            String privacy = ((FacebookPlugin.FacebookPrivacy) privacyFragment.getSelectedPrivacy()).name();
            getSocialAccount().setPrivacy(privacy);
        }
    }

    @Override
    public int getSelectedPageTV() { return R.id.select_page_facebook; }


    @Override
    public String getScreenName() {
        return "facebook_settings";
    }
}
