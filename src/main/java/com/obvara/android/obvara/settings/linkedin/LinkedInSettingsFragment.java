/*
 * Shows the LinkedIn account's settings: the user name and email, a tappable company selector, and
 * a child PrivacyFragment for choosing post privacy. The privacy value read when the view is built
 * is kept as a baseline. onPrivacyChanged writes the fragment's selection into the account, and
 * hasAccountPreferencesToPush compares the account's current privacy with that baseline. The
 * header comes from HeaderIconActionFragment, and this class reports no action icon and does
 * nothing when the action is clicked.
 */
package com.obvara.android.obvara.settings.linkedin;

import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.obvara.android.obvara.R;
import com.obvara.android.obvara.model.socialaccounts.LinkedinAccount;
import com.obvara.android.obvara.plugins.impl.linkedin.LinkedInPlugin;
import com.obvara.android.obvara.settings.PagesSettingsFragment;
import com.obvara.android.obvara.settings.PrivacyFragment;
import com.obvara.android.obvara.settings.headers.HeaderFragment;
import com.obvara.android.obvara.settings.headers.HeaderIconActionFragment;
import com.obvara.android.obvara.util.OnPrivacyChangeListener;

/**
 * This Fragments handles Linkedin post settings
 */
public class LinkedInSettingsFragment extends PagesSettingsFragment implements
        OnPrivacyChangeListener {

    /**
     * Privacy string captured in onCreateView, used as the baseline for detecting an unsaved
     * change.
     */
    private String initialPrivacy;

    public enum Loaders {
        LOAD_USER_INFORMATION_LINKEDIN
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        FragmentManager childFragmentManager = getChildFragmentManager();
        // Child fragments are restored by the framework after re-creation, so this check stops a
        // second PrivacyFragment from being stacked into the same container.
        if (childFragmentManager.findFragmentById(R.id.availablePrivacy) == null) {
            FragmentTransaction fragmentTransaction = childFragmentManager.beginTransaction();
            fragmentTransaction.add(R.id.availablePrivacy,
                    PrivacyFragment.newInstance(true, true, getString(R.string.privacy)));
            // The add is recorded on the child back stack, so a back press can pop the privacy
            // fragment.
            fragmentTransaction.addToBackStack(null);
            fragmentTransaction.commit();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.linkedin_settings_fragment, container, false);
        TextView displayNameTitle = ((TextView) view.findViewById(R.id.displayName_linkedin));
        TextView userEMailTitle = ((TextView) view.findViewById(R.id.userEMail_linkedin));

        displayNameTitle.setText(getSocialAccount().getUser_name());
        userEMailTitle.setText(getSocialAccount().getEmail());

        // Taken after the views are filled, so each new view resets the baseline to whatever
        // privacy the account holds at that moment.
        this.initialPrivacy = getSocialAccount().getPrivacy();

        final View company = view.findViewById(R.id.select_company);
        // The click handler comes from PagesSettingsFragment, which opens the company selection.
        company.setOnClickListener(toSelectPageFragmentListener);
        return view;
    }

    @Override
    protected HeaderFragment getCustomHeaderFragment() {
        return HeaderIconActionFragment.newInstance();
    }

    @Override
    public void onActionClicked(View view) {

    }

    @Override
    public int getActionIcon() {
        return 0;
    }

    @Override
    public String getHeaderTitle() {
        return "LinkedIn";
    }

    @Override
    public Drawable getImageDrawable() {
        return getResources().getDrawable(R.drawable.logo_linkedin);
    }

    /**
     * True only when a baseline exists and differs from the current value. For example, baseline
     * "EVERYONE" and current "CONNECTIONS_ONLY" give true. A null baseline always gives false, and
     * a null current value against a non-null baseline gives true.
     */
    @Override
    public boolean hasAccountPreferencesToPush() {
        String privacy = getSocialAccount().getPrivacy();
        return initialPrivacy != null && !initialPrivacy.equals(privacy);
    }

    @Override
    public LinkedinAccount getSocialAccount() {
        return (LinkedinAccount) mSocialAccount;
    }

    @Override
    public int getSelectedPageTV() {
        return R.id.select_company;
    }

    @Override
    public String getScreenName() {
        return "linkedin_settings";
    }

    /**
     * The visibilityChanged flag is not used. The selection is cast to LinkedinPrivacy and stored
     * by its enum constant name, the same form hasAccountPreferencesToPush compares with equals.
     * If the privacy fragment is not in the container, nothing is written.
     */
    @Override
    public void onPrivacyChanged(boolean visibilityChanged) {
        FragmentManager childFragmentManager = getChildFragmentManager();
        PrivacyFragment privacyFragment = (PrivacyFragment) childFragmentManager.findFragmentById(R.id.availablePrivacy);
        if (privacyFragment != null) {
            LinkedInPlugin.LinkedinPrivacy selectedPrivacy = (LinkedInPlugin.LinkedinPrivacy) privacyFragment.getSelectedPrivacy();
            String name = selectedPrivacy.name();
            getSocialAccount().setPrivacy(name);
        }
    }
}
