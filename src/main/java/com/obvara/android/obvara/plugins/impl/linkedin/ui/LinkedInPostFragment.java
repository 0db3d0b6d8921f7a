/*
 * Custom post screen for one LinkedIn account. It limits the text counter to MAX_POST_SIZE and
 * uses a footer whose privacy button opens a PrivacyFragment child panel. When the panel shows, it
 * receives the stored privacy key converted to an enum name. When a selection is done, the chosen
 * name is converted back to a key and stored on the LinkedinPostCustomizations. The button's
 * selected state mirrors whether the privacy was explicitly changed, and it is refreshed on show,
 * on text focus and on back press. The button is hidden when the current group cannot change
 * preferences.
 */
package com.obvara.android.obvara.plugins.impl.linkedin.ui;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;

import com.obvara.android.obvara.R;
import com.obvara.android.obvara.UserProfileManager;
import com.obvara.android.obvara.model.Group;
import com.obvara.android.obvara.model.socialaccounts.LinkedinAccount;
import com.obvara.android.obvara.plugins.impl.linkedin.LinkedInPlugin;
import com.obvara.android.obvara.plugins.impl.linkedin.LinkedinPostCustomizations;
import com.obvara.android.obvara.plugins.ui.custompost.CustomPostFragment;
import com.obvara.android.obvara.plugins.ui.custompost.MitoChildFragment;
import com.obvara.android.obvara.plugins.ui.custompost.PostFooterFragment;
import com.obvara.android.obvara.settings.PrivacyFragment;
import com.obvara.android.obvara.util.OnPrivacyChangeListener;
import com.obvara.android.obvara.util.ViewUtils;
import com.obvara.android.obvara.widgets.OnChildFragmentShowCallBack;

public class LinkedInPostFragment extends CustomPostFragment implements OnPrivacyChangeListener, OnChildFragmentShowCallBack {



    /**
     * Tag used to find an existing privacy panel so that it is reused instead of added again.
     */
    public static final String PRIVACY_LINKEDIN_FRAGMENT = "privacy_linkedin_fragment";

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Focusing the text hides the privacy panel and refreshes the button.
        postEditText.setOnFocusChangeListener(onFocusChangeListener);
        // The counter is set to count non-incrementally, with MAX_POST_SIZE (700) as its limit.
        obvaraTextLenghtView.setCountDirectionIncremental(false);
        obvaraTextLenghtView.setMaxText(LinkedInPlugin.MAX_POST_SIZE);
    }

    @Override
    public Class<? extends PostFooterFragment> getCustomFooterClass() {
        return LinkedinFooterFragment.class;
    }

    @Override
    public void onClick(View view) {
        if(view.getId() == R.id.buttonPrivacy){
            // Focus is cleared here so that a later tap into the text regains focus, which fires
            // the listener and hides the panel.
            ViewUtils.hideKeyboard(getActivity(),postEditText);
            postEditText.clearFocus();
            MitoChildFragment fragment = (MitoChildFragment) getChildFragmentManager().findFragmentByTag(PRIVACY_LINKEDIN_FRAGMENT);
            // The panel is created and added only once; after that the tagged instance is reused.
            if(fragment==null){
                fragment = PrivacyFragment.newInstance(true,false,getString(R.string.privacy));
                addSelectionFragment(fragment,PRIVACY_LINKEDIN_FRAGMENT);
            }
            handleFragmentsSlides(this,fragment,PRIVACY_LINKEDIN_FRAGMENT);
        }
        else{

            super.onClick(view);
        }
    }

    @Override
    public void onShow() {
        super.onShow();
        updateButtonStates();
    }

    @Override
    protected LinkedinPostCustomizations getCustomPostObject() {
        return (LinkedinPostCustomizations)mSocialAccount.getCustomPostCustomization();
    }

    @Override
    public LinkedinAccount getSocialAccount() {
        return (LinkedinAccount)mSocialAccount;
    }

    private View.OnFocusChangeListener onFocusChangeListener = new View.OnFocusChangeListener() {
        @Override
        public void onFocusChange(View v, boolean hasFocus) {
            if(hasFocus) {
                hideFragmentByTag(PRIVACY_LINKEDIN_FRAGMENT);
                updateButtonStates();
            }
        }
    };

    /**
     * The button is selected only when the view exists, a privacy value is set and the user
     * changed it explicitly. Without a view nothing is touched.
     */
    private void updateButtonStates() {
        String privacy = getCustomPostObject().getPrivacy();
        View privacyButton = (getView()!=null ?
                getView().findViewById(R.id.buttonPrivacy):
                null);
        if (privacy==null || privacyButton==null) {
            if (privacyButton != null) {
                privacyButton.setSelected(false);
            }
        }
        else {
            privacyButton.setSelected(getCustomPostObject().isPrivacyHasChanged());
        }
    }

    @Override
    public void onChildFragmentShow(MitoChildFragment mitoFragment) {

            // Only the privacy panel is loaded here; other child fragments are left as they are.
            if (mitoFragment.getButtonID() == R.id.buttonPrivacy) {
                String privacy = getCustomPostObject().getPrivacy();
                // The stored key is turned back into an enum name for the panel, so
                // "connections-only" becomes "CONNECTIONS_ONLY". Null is passed when there is no
                // privacy.
                String privacyName = privacy != null ?
                        LinkedInPlugin.getNameForKey(privacy) :
                        null;
                ((PrivacyFragment) mitoFragment).loadItems(LinkedInPlugin.KIND, privacyName);
            }

    }

    @Override
    public void onPrivacyChanged(boolean selectionDone) {
        // Nothing is stored until the selection is complete.
        if (selectionDone) {
            // we need to see that this is new settings otherwise we should not mark the dirty
            PrivacyFragment fragment = (PrivacyFragment) getChildFragmentManager().findFragmentByTag(PRIVACY_LINKEDIN_FRAGMENT);
            if(fragment!=null) {
                // Assumes the panel's selection is a LinkedinPrivacy.
                String newPrivacy = ((LinkedInPlugin.LinkedinPrivacy) fragment.getSelectedPrivacy()).name();
                LinkedinPostCustomizations linkedinPostCustomizations = getCustomPostObject();
                String accountSelection = getSocialAccount().getPrivacy();
                String oldSelection = linkedinPostCustomizations.getPrivacy();
                String oldPrivacy = (oldSelection != null ? LinkedInPlugin.getNameForKey(oldSelection) : null);
                // Stores the selection when it differs from the account's privacy string, or from
                // the previous post selection. For example, an old value of "connections-only"
                // (name "CONNECTIONS_ONLY") and a new EVERYONE stores "anyone".
                if (!newPrivacy.equals(accountSelection) ||
                        (oldSelection != null && !newPrivacy.equals(oldPrivacy))) {
                    // setPrivacy also marks the change as explicit, so the button becomes selected
                    // on the next refresh.
                    linkedinPostCustomizations.setPrivacy((LinkedInPlugin.getPrivacyKey(newPrivacy)));
                }
            }
        }
    }

    @Override
    public void onFooterViewCreated(View footerView, Bundle savedInstanceState) {
        super.onFooterViewCreated(footerView, savedInstanceState);

        Group currentGroup = UserProfileManager.getInstance(getActivity()).getCurrentProfile().getGroup();

        View privacyButton = footerView.findViewById(R.id.buttonPrivacy);
        // Group permission decides whether privacy can be overridden per post at all.
        if(currentGroup.canChangeGroupPreferences()){
            privacyButton.setVisibility(View.VISIBLE);
        }
        else{
            privacyButton.setVisibility(View.GONE);
        }
    }

    @Override
    public void handleBackPressed() {
        super.handleBackPressed();
        // Refreshes the button after the back press is handled.
        updateButtonStates();
    }

    @Override
    public String getScreenName() {
        return "linkedin_custom_post";
    }

}
