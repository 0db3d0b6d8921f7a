/*
 * Shows the LinkedIn post editor with a privacy picker added as a child fragment. The privacy
 * button creates or reuses a PrivacyFragment under PRIVACY_LINKEDIN_FRAGMENT and slides it in.
 * onShow(f) hides the keyboard and loads the picker with the post's current privacy name. onDone
 * writes the chosen privacy back to the LinkedinPostCustomizations as a key. setButtonStates marks
 * the button selected when the post's privacy differs from the plugin's stored default. It runs
 * when the screen is shown and whenever the text field gains focus.
 */
package com.obvara.android.mito.plugins.impl.linkedin.ui;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.View;

import com.obvara.android.mito.MitoEngine;
import com.obvara.android.mito.plugins.impl.linkedin.LinkedInPlugin;
import com.obvara.android.mito.plugins.impl.linkedin.LinkedinPostCustomizations;
import com.obvara.android.mito.plugins.ui.custompost.CustomPostFooterFragment;
import com.obvara.android.mito.plugins.ui.custompost.CustomPostFragment;
import com.obvara.android.mito.plugins.ui.custompost.MitoChildFragment;
import com.obvara.android.mito.settings.PrivacyFragment;
import com.obvara.android.mito.util.OnDoneListener;
import com.obvara.android.mito.util.ViewUtils;
import com.obvara.android.mito.widgets.OnShowCallBack;
import com.obvara.mito.R;

public class LinkedInPostFragment extends CustomPostFragment implements OnDoneListener, OnShowCallBack {
    public static final String PRIVACY_LINKEDIN_FRAGMENT = "privacy_linkedin_fragment";

    @Override
    public String getScreenName() {
        return "linkedin_custom_post";
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        postEditText.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    FragmentManager fmg = getChildFragmentManager();
                    //hide privacy fragment if is open
                    Fragment privacy = fmg.findFragmentByTag(PRIVACY_LINKEDIN_FRAGMENT);
                    if (privacy != null && privacy.isVisible()) {
                        // The hide runs only when the footer fragment exists and has a view.
                        // Otherwise the picker stays visible, and only the button state is
                        // refreshed.
                        CustomPostFooterFragment fragment = (CustomPostFooterFragment) getChildFragmentManager().findFragmentById(R.id.customFooter);
                        if (fragment != null && fragment.getView() != null) {
                            FragmentTransaction transaction = fmg.beginTransaction();
                            transaction.setCustomAnimations(R.anim.start, R.anim.end, R.anim.start, R.anim.end);
                            transaction.hide(privacy);
                            transaction.commit();
                            // Runs the queued hide right away instead of waiting for the next pass
                            // of the fragment manager.
                            fmg.executePendingTransactions();
                        }
                    }
                    setButtonStates();
                }
            }
        });
        // Sets the length counter not to count incrementally and caps it at 700 characters.
        obvaraTextLenghtView.setCountDirectionIncremental(false);
        obvaraTextLenghtView.setMaxText(700);
    }

    @Override
    public Class<? extends CustomPostFooterFragment> getCustomFooterClass() {
        return LinkedinFooterFragment.class;
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.buttonPrivacy) {
            MitoChildFragment privacyFragment = (MitoChildFragment) getChildFragmentManager().findFragmentByTag(PRIVACY_LINKEDIN_FRAGMENT);
            // The fragment is looked up by tag first, so repeated clicks reuse one picker instead
            // of adding another.
            if (privacyFragment == null) {
                privacyFragment = PrivacyFragment.newInstance(true, false, getString(R.string.privacy));
                addSelectionFragment(privacyFragment, PRIVACY_LINKEDIN_FRAGMENT);
            }
            handleFragmentsSlides(this, privacyFragment, PRIVACY_LINKEDIN_FRAGMENT);
        } else {
            super.onClick(v);
        }
    }

    @Override
    public void onShow() {
        super.onShow();
        setButtonStates();
    }

    /**
     * Set the privacy button state to reflect whether the post privacy
     * differs from the plugin's default privacy
     */
    private void setButtonStates() {
        boolean hasPrivacy = false;
        String privateKey = ((LinkedinPostCustomizations) getCustomPostObject()).getPrivacy();
        View v = null;

        if (getView() != null) {
            v = getView().findViewById(R.id.buttonPrivacy);
        }
        // With no privacy key on the post, or no button view, the button shows as unselected.
        if (privateKey != null && v != null) {

            LinkedInPlugin plugin = (LinkedInPlugin) MitoEngine.getInstance(getActivity()).getPluginByKind("linkedin");
            String defaultPrivacyName = plugin.valueForKey("privacy", LinkedInPlugin.DEFAULT_PRIVACY_PREF.name());


            // Names are compared, not keys, because the stored preference holds a name. For
            // example, a key that maps to the same name as the stored default leaves the button
            // unselected, and any other name selects it.
            if (plugin.getNameForKey(privateKey).equals(defaultPrivacyName)) {
                hasPrivacy = false;
            } else {
                hasPrivacy = true;
            }

            v.setSelected(hasPrivacy);
        } else if (v != null) {
            v.setSelected(false);
        }
    }

    @Override
    public void onShow(MitoChildFragment f) {
        ViewUtils.hideKeyboard(getActivity(), postEditText);
        postEditText.clearFocus();
        // Only the privacy child needs its items loaded; other child fragments get just the
        // keyboard and focus handling above.
        if (f.getButtonID() == R.id.buttonPrivacy) {
            LinkedInPlugin plugin = (LinkedInPlugin) MitoEngine.getInstance(getActivity()).getPluginByKind("linkedin");

            String privateKey = ((LinkedinPostCustomizations) getCustomPostObject()).getPrivacy();
            String privateName = null;
            // When the post has no privacy yet, a null name is passed to loadItems.
            if (privateKey != null)
                privateName = plugin.getNameForKey(privateKey);

            ((PrivacyFragment) f).loadItems("linkedin", privateName);
        }
    }

    @Override
    public void onDone(boolean save) {
        // With save false, the post's privacy is left untouched.
        if (save) {
            PrivacyFragment pf = (PrivacyFragment) getChildFragmentManager().findFragmentByTag(PRIVACY_LINKEDIN_FRAGMENT);
            if (pf != null) {
                LinkedInPlugin plugin = (LinkedInPlugin) MitoEngine.getInstance(getActivity()).getPluginByKind("linkedin");
                String selectedName = ((LinkedInPlugin.LinkedinPrivacy) pf.getSelectedPrivacy()).name();
                LinkedinPostCustomizations cpo = (LinkedinPostCustomizations) getCustomPostObject();
                String defaultName = plugin.valueForKey("privacy", LinkedInPlugin.DEFAULT_PRIVACY_PREF.name());
                String currentName = null;
                String currentKey = cpo.getPrivacy();

                if (currentKey != null) {
                    currentName = plugin.getNameForKey(currentKey);
                }

                // A choice other than the default is always stored. Choosing the default is stored
                // only when the post already held a key with a different name, which switches it
                // back. Choosing the default on a post with no key stores nothing, so preprocess
                // later fills in the default anyway.
                if (!selectedName.equals(defaultName) ||
                        ((currentKey != null) && !selectedName.equals(currentName))) {
                    cpo.setPrivacy(plugin.getPrivacyKey(selectedName));
                }
            }
        }
    }
}
