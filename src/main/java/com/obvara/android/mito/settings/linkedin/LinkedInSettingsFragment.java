/*
 * Shows the LinkedIn account's name and email, embeds a privacy chooser as a child fragment, and
 * opens LinkedInChangePageActivity when the company row is tapped. onCreateView stores the
 * plugin's current "privacy" value in initialPrivacy. onDone writes the chooser's selected
 * LinkedinPrivacy name back under the same key. hasPluginPreferencesToPush then compares that
 * stored value with initialPrivacy, so it can only report a change once onCreateView has run.
 */
package com.obvara.android.mito.settings.linkedin;

import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.obvara.android.mito.plugins.MitoPlugin;
import com.obvara.android.mito.plugins.MitoPluginSettings;
import com.obvara.android.mito.plugins.impl.linkedin.LinkedInPlugin;
import com.obvara.android.mito.settings.ChangePageActivity;
import com.obvara.android.mito.settings.ChangePageFragment;
import com.obvara.android.mito.settings.PrivacyFragment;
import com.obvara.android.mito.settings.headers.HeaderFragment;
import com.obvara.android.mito.settings.headers.HeaderIconActionFragment;
import com.obvara.android.mito.util.OnDoneListener;
import com.obvara.mito.R;

public class LinkedInSettingsFragment extends ChangePageFragment implements OnDoneListener {
    /**
     * Baseline privacy value read in onCreateView; while it is null, hasPluginPreferencesToPush
     * returns false.
     */
    private String initialPrivacy;

    public enum Loaders
    {
        LOAD_USER_INFORMATION_LINKEDIN
    }

    @Override
    public boolean didSelectPage() {
        return true;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        FragmentManager fm = getChildFragmentManager();
        // After a restore the child fragment manager already holds the chooser, so a new one is
        // added only when none is found; this keeps a recreated fragment from stacking a second
        // chooser.
        Fragment privacyFragment = fm.findFragmentById(R.id.availablePrivacy);

        if (privacyFragment == null ) {
            FragmentTransaction fragmentTransaction = fm.beginTransaction();
            // The chooser enters with R.anim.start and leaves with R.anim.end when popped; the
            // zeros give no animation for the other two transitions.
            fragmentTransaction.setCustomAnimations(R.anim.start, 0, 0, R.anim.end);
            PrivacyFragment privacyFragment2 = PrivacyFragment.newInstance(true, true, getString(R.string.privacy));
            fragmentTransaction.add(R.id.availablePrivacy, privacyFragment2);
            // Because the add is on the back stack, Back removes the chooser again and plays the
            // pop animation.
            fragmentTransaction.addToBackStack( null );
            fragmentTransaction.commit();
        }
    }

    @Override
    public View onCreateView(final LayoutInflater inflater, @Nullable final ViewGroup container, @Nullable final Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.linkedin_settings_fragment, container, false);
        MitoPlugin mitoPlugin = getMitoPlugin();
        TextView displayNameTV = (TextView)view.findViewById(R.id.displayName_linkedin);
        TextView userEMailTV = (TextView)view.findViewById(R.id.userEMail_linkedin);
        MitoPluginSettings pluginSettings = new MitoPluginSettings(mitoPlugin);
        displayNameTV.setText(pluginSettings.getUsername());
        userEMailTV.setText(pluginSettings.getEmail());

        // Taken every time the view is built, so the comparison in hasPluginPreferencesToPush
        // measures changes made since this view was created.
        initialPrivacy = getMitoPlugin().valueForKey( "privacy" );

        View toSelectPageArea = view.findViewById(R.id.select_company);
        // Tapping the company row runs the inherited listener, which leads to the class returned
        // by getChangePageActivityClass.
        toSelectPageArea.setOnClickListener(toSelectPageFragmentListener);

        return view;
    }

    @Override
    public Class<? extends ChangePageActivity> getChangePageActivityClass() {
        return LinkedInChangePageActivity.class;
    }

    @Override
    public int getSelectedPageTV() {
        return R.id.select_company;
    }

    @Override
    protected HeaderFragment getCustomHeaderFragment() {
        return HeaderIconActionFragment.newInstance();
    }

    @Override
    public String getScreenName() {
        return "linkedin_settings";
    }

    @Override
    public String getTitle() {
        return getMitoPlugin().getNetworkName();
    }

    @Override
    public void onActionClicked(final View v) {

    }

    @Override
    public int getActionIcon() {
        return 0;
    }

    @Override
    public Drawable getImageDrawable() {
        return getResources().getDrawable(R.drawable.linkedin_custom_logo);
    }

    @Override
    public boolean hasPluginPreferencesToPush() {
        // Example: initialPrivacy "EVERYONE" and a stored "CONNECTIONS_ONLY" after onDone gives
        // true; an equal value, or a null baseline, gives false.
        return initialPrivacy != null && !initialPrivacy.equals(getMitoPlugin().valueForKey( "privacy" ));
    }

    @Override
    public void onDone(boolean somethingChanged) {
        // The value is written whether or not somethingChanged is set; if the chooser is not
        // present, nothing is stored.
        PrivacyFragment privacyFragment = (PrivacyFragment) getChildFragmentManager().findFragmentById(R.id.availablePrivacy);
        if (privacyFragment != null) {
            // The cast requires the chooser's selection to be a LinkedinPrivacy. name() stores the
            // constant's name, such as "EVERYONE", which is the same form that
            // hasPluginPreferencesToPush compares.
            String selectedPrivacyName = ((LinkedInPlugin.LinkedinPrivacy)privacyFragment.getSelectedPrivacy()).name();
            getMitoPlugin().setValueForKey( "privacy", selectedPrivacyName );
        }
    }

}
