/*
 * Twitter compose screen built on the shared custom-post fragment. It caps text at 140 characters,
 * plugs in the Twitter footer, and manages two sliding child panels, a location map and an
 * accounts list, which are found by the two tag constants. Focusing the text field hides whichever
 * panel is visible. Showing a panel reaches onShow(MitoChildFragment), because this fragment is
 * passed as the callback, and that hides the keyboard and clears focus, so the keyboard and the
 * panels take turns. The location choice lives in the location button's selected state: it is
 * copied into TwitterPostCustomizations in onPause and read back in onShow.
 */
package com.obvara.android.mito.plugins.impl.twitter.ui;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.View;

import com.obvara.android.mito.plugins.impl.twitter.TwitterPostCustomizations;
import com.obvara.android.mito.plugins.ui.custompost.CustomPostFooterFragment;
import com.obvara.android.mito.plugins.ui.custompost.CustomPostFragment;
import com.obvara.android.mito.plugins.ui.custompost.MitoChildFragment;
import com.obvara.android.mito.plugins.ui.custompost.ShareYourLocationFragment;
import com.obvara.android.mito.post.MitoNetworkPostCustomizations;
import com.obvara.android.mito.post.MitoPostObject;
import com.obvara.android.mito.settings.twitter.TwitterAccountsFragment;
import com.obvara.android.mito.util.ViewUtils;
import com.obvara.android.mito.widgets.MapSupporter;
import com.obvara.android.mito.widgets.OnShowCallBack;
import com.obvara.mito.R;

public class TwitterPostFragment extends CustomPostFragment implements MapSupporter, OnShowCallBack {

    /**
     * Tag for the location map child fragment; the same value is passed to showSliderFragment and
     * used to look the fragment up again.
     */
    public static final String MAP_TWITTER_FRAGMENT = "map_twitter_fragment";
    public static final String ACCOUNTS_FRAGMENT = "accounts_fragment";

    @Override
    public String getScreenName() {
        return "twitter_settings";
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Hides any open panel when the user returns to typing, so a panel and the keyboard are
        // not on screen together.
        postEditText.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    FragmentManager childFragmentManager = getChildFragmentManager();
                    Fragment mapFragment = childFragmentManager.findFragmentByTag(MAP_TWITTER_FRAGMENT);
                    Fragment accountsListFragment = childFragmentManager.findFragmentByTag(ACCOUNTS_FRAGMENT);
                    // A panel that exists but is hidden does not count; the code acts only when a
                    // panel is actually visible.
                    if ((mapFragment != null && mapFragment.isVisible())
                            || (accountsListFragment != null && accountsListFragment.isVisible())) {
                        CustomPostFooterFragment customPostFooterFragment = (CustomPostFooterFragment) getChildFragmentManager()
                                .findFragmentById(R.id.customFooter);
                        // Nothing is hidden until the footer has a view.
                        if (customPostFooterFragment != null && customPostFooterFragment.getView() != null) {
                            FragmentManager fragmentManager = childFragmentManager;
                            FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
                            fragmentTransaction.setCustomAnimations(R.anim.start, R.anim.end, R.anim.start, R.anim.end);
                            // If both panels are visible, only the accounts list is hidden on this
                            // focus change.
                            if (accountsListFragment != null && accountsListFragment.isVisible()) {
                                fragmentTransaction.hide(accountsListFragment);
                            } else {
                                fragmentTransaction.hide(mapFragment);
                            }
                            fragmentTransaction.commit();
                            // Runs the hide at once rather than on a later loop, so isVisible
                            // checks made right after see the panel as hidden.
                            childFragmentManager.executePendingTransactions();
                        }
                    }
                }
            }
        });
        // Twitter's 140-character limit for the length indicator.
        obvaraTextLenghtView.setMaxText(140);
    }

    /**
     * Sets the button's selected state from the stored share-location flag; the passed view must
     * not be null.
     */
    private void updateLocationIcon(View view) {
        View locationButton = view.findViewById(R.id.buttonLocation);
        locationButton.setSelected(((TwitterPostCustomizations) getCustomPostObject()).isShareLocation());

    }

    @Override
    public void onShow() {
        super.onShow();
        updateLocationIcon(getView());
        MitoPostObject mitoGeneralPostObject = MitoPostObject.getInstance(getActivity().getApplicationContext());
        // Short-tweet mode is turned on exactly when the shared post object does not limit text
        // length.
        obvaraTextLenghtView.setActiveShortTweets(!mitoGeneralPostObject.isPostTextLimited());
        obvaraTextLenghtView.showInfinitDrawableIfEnable();
    }

    @Override
    public void onPause() {
        super.onPause();
        // Stores the button state back into the customizations; skipped when the view or
        // customization object is gone.
        if (getView() != null) {
            View locationButton = getView().findViewById(R.id.buttonLocation);
            MitoNetworkPostCustomizations customPostObject = getCustomPostObject();
            if (customPostObject != null) {
                ((TwitterPostCustomizations) customPostObject).setShareLocation(locationButton.isSelected());
            }
        }
    }

    @Override
    public void onClick(View view) {
        int viewId = view.getId();
        if (viewId == R.id.buttonShowHashTags) {
            CustomPostFooterFragment customPostFooterFragment = (CustomPostFooterFragment) getChildFragmentManager().findFragmentById(
                    R.id.customFooter);
            // The footer runs the icon's own onClick before forwarding here, so this selected
            // state already reflects the current tap.
            if (customPostFooterFragment.getHashTagButton().isSelected()) {
                dismissMentionFragment();
                showHashtagFragment();
            } else {
                dismissHashtagFragment();
            }
        } else if (viewId == R.id.buttonShowMentions) {
            CustomPostFooterFragment customPostFooterFragment = (CustomPostFooterFragment) getChildFragmentManager().findFragmentById(
                    R.id.customFooter);
            if (customPostFooterFragment.getMentionsButton().isSelected()) {
                dismissHashtagFragment();
                showMentionsFragment();
            } else {
                dismissMentionFragment();
            }
        } else if (viewId == R.id.buttonLocation) {
            CustomPostFooterFragment customPostFooterFragment = (CustomPostFooterFragment) getChildFragmentManager().findFragmentById(
                    R.id.customFooter);
            if (customPostFooterFragment.getView() != null) {
                View locationButton = customPostFooterFragment.getView().findViewById(R.id.buttonLocation);
                Fragment fragmentByTag = getChildFragmentManager().findFragmentByTag(MAP_TWITTER_FRAGMENT);
                // Toggles the map panel when no map fragment exists yet, or when the button state
                // and the panel disagree (selected but hidden, or deselected but visible); when
                // they already match, nothing happens.
                if (fragmentByTag == null || (locationButton.isSelected() && !fragmentByTag.isVisible()) || (!locationButton.isSelected() && fragmentByTag.isVisible())) {
                    showSliderFragment(ShareYourLocationFragment.class, MAP_TWITTER_FRAGMENT, this);
                }
            }
        } else if (viewId == R.id.buttonChangeAccount) {
            // The accounts list is created once, with the available-accounts title, and added
            // under its tag; later taps reuse it and only slide it in or out.
            MitoChildFragment fragmentChild = (MitoChildFragment) getChildFragmentManager().findFragmentByTag(ACCOUNTS_FRAGMENT);
            if (fragmentChild == null) {
                fragmentChild = TwitterAccountsFragment.newInstance(true, false, getString(R.string.available_accounts));
                addSelectionFragment(fragmentChild, ACCOUNTS_FRAGMENT);
            }
            handleFragmentsSlides(this, fragmentChild, ACCOUNTS_FRAGMENT);
        } else {
            // Any other footer id is handled by the base fragment.
            super.onClick(view);
        }
    }

    @Override
    public Class<? extends CustomPostFooterFragment> getCustomFooterClass() {
        // The base fragment builds its footer from this class.
        return TwitterFooterFragment.class;
    }

    @Override
    public void onTurnOffLocation() {
        // Toggles the map panel, then deselects the button so that onPause stores location sharing
        // as off.
        showSliderFragment(ShareYourLocationFragment.class, MAP_TWITTER_FRAGMENT, this);
        if (getView() != null) {
            View view = getView().findViewById(R.id.buttonLocation);
            view.setSelected(false);
        }
    }

    @Override
    public void onShow(MitoChildFragment fragmentToShow) {
        // Clearing focus means the next tap in the text field fires the focus listener again,
        // which hides the panel.
        ViewUtils.hideKeyboard(getActivity(), postEditText);
        postEditText.clearFocus();
    }
}
