/*
 * Runs the Google+ post editor and keeps the footer buttons in step with the account's
 * GooglePlusPostCustomizations. Location and circles clicks copy button state into the
 * customizations and open or toggle slider child fragments, which are found again by tag. Mentions
 * are shown or dismissed according to the mentions button. When a child panel appears,
 * onChildFragmentShow decides whether the keyboard stays up and loads the circles panel with the
 * post's circles. Focusing the text field closes the map and circles panels, and it, onShow and
 * handleBackPressed re-highlight the buttons from the customizations.
 */
package com.obvara.android.obvara.plugins.impl.googleplus.ui;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.view.View;

import com.obvara.android.obvara.R;
import com.obvara.android.obvara.UserProfileManager;
import com.obvara.android.obvara.model.Group;
import com.obvara.android.obvara.model.socialaccounts.GooglePlusAccount;
import com.obvara.android.obvara.plugins.impl.googleplus.GooglePlusPostCustomizations;
import com.obvara.android.obvara.plugins.ui.custompost.CustomPostFragment;
import com.obvara.android.obvara.plugins.ui.custompost.MitoChildFragment;
import com.obvara.android.obvara.plugins.ui.custompost.PostFooterFragment;
import com.obvara.android.obvara.plugins.ui.custompost.ShareYourLocationFragment;
import com.obvara.android.obvara.settings.googleplus.GooglePlusCirclesFragment;
import com.obvara.android.obvara.util.ViewUtils;
import com.obvara.android.obvara.widgets.MapSupporter;
import com.obvara.android.obvara.widgets.OnChildFragmentShowCallBack;
import com.obvara.android.obvara.widgets.ShowableItem;

public class GooglePlusPostFragment extends CustomPostFragment implements MapSupporter, OnChildFragmentShowCallBack {

    /**
     * Tags for the map and circles panels in the child fragment manager; clicks, focus changes and
     * onTurnOffLocation locate the panels by these.
     */
    private static final String MAP_GOOGLEPLUS_FRAGMENT = "map_googleplus_fragment";
    private static final String CIRCLES_FRAGMENT = "circles_fragment";

    /**
     * Only gaining focus matters: the map fragment is removed outright, while the circles fragment
     * is only hidden, so a later circles click finds and reuses the same instance by tag.
     */
    private View.OnFocusChangeListener onFocusChangeListener = new View.OnFocusChangeListener() {
        @Override
        public void onFocusChange(View v, boolean hasFocus) {
            if (hasFocus) {
                removeFragmentByTag(MAP_GOOGLEPLUS_FRAGMENT);
                hideFragmentByTag(CIRCLES_FRAGMENT);
                View view = getView();
                updateCirclesButtonsStatus(view);
                updateLocationIcon(view);
            }
        }
    };

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        postEditText.setOnFocusChangeListener(onFocusChangeListener);
        // Fixes the limit shown by the inherited length view at 280 rather than reading it from
        // the account.
        obvaraTextLenghtView.setMaxText(280);
    }

    @Override
    public void onFooterViewCreated(View parentView, Bundle savedInstanceState) {
        super.onFooterViewCreated(parentView, savedInstanceState);
        // The circles button is visible only if the active profile's group may change group
        // preferences; otherwise GONE removes it from the layout entirely.
        Group currentGroup = UserProfileManager.getInstance(getActivity()).getCurrentProfile().getGroup();
        View circlesBtn = parentView.findViewById(R.id.buttonCircles);
        if (currentGroup.canChangeGroupPreferences()) {
            circlesBtn.setVisibility(View.VISIBLE);
        } else {
            circlesBtn.setVisibility(View.GONE);
        }
    }

    /**
     * Selects the circles button exactly when the customizations report changed circles; the view
     * passed in must be this fragment's root, which holds the footer.
     */
    private void updateCirclesButtonsStatus(View view) {
        view.findViewById(R.id.buttonCircles).setSelected(getCustomPostObject().isCirclesHasChanged());
    }

    private void updateLocationIcon(View parentView) {
        parentView.findViewById(R.id.buttonLocation).setSelected(getCustomPostObject().isShareLocation());
    }

    @Override
    public void onShow() {
        // Re-syncs both footer highlights from the customizations whenever the screen is shown
        // again.
        super.onShow();
        View view = getView();
        updateLocationIcon(view);
        updateCirclesButtonsStatus(view);
    }

    @Override
    protected GooglePlusPostCustomizations getCustomPostObject() {
        // Narrows the inherited customization to the Google+ type; an account carrying another
        // type would make this cast throw ClassCastException.
        return (GooglePlusPostCustomizations) mSocialAccount.getCustomPostCustomization();
    }

    @Override
    public void onClick(View v) {
        int i = v.getId();
        if (i == R.id.buttonShowMentions) {
            // The mentions panel follows the button's current selected state: selected shows it,
            // unselected dismisses it.
            PostFooterFragment footerFragment = (PostFooterFragment) getChildFragmentManager().findFragmentById(R.id.customFooter);
            boolean selected = footerFragment.getMentionsButton().isSelected();
            if (selected) {
                showMentionsFragment();
            } else {
                dismissMentionFragment();
            }
        } else if (i == R.id.buttonLocation) {
            FragmentManager childFragmentManager = getChildFragmentManager();
            PostFooterFragment footerFragment = (PostFooterFragment) childFragmentManager.findFragmentById(R.id.customFooter);
            // Nothing happens until the footer has a view; the button's selected state is written
            // to the customizations before any panel work.
            if (footerFragment.getView() != null) {
                View locationButton = footerFragment.getView().findViewById(R.id.buttonLocation);
                getCustomPostObject().setShareLocation(locationButton.isSelected());
                Fragment locationFragment = childFragmentManager.findFragmentByTag(MAP_GOOGLEPLUS_FRAGMENT);
                if (locationFragment == null) {
                    showSliderFragment(ShareYourLocationFragment.class, MAP_GOOGLEPLUS_FRAGMENT, this);
                } else {
                    // True exactly when the button state and the map's visibility disagree, for
                    // example selected but hidden, which calls showSliderFragment; selected and
                    // already visible leaves the map alone.
                    if ((locationButton.isSelected() && !locationFragment.isVisible()) || (!locationButton.isSelected() && locationFragment.isVisible())) {
                        showSliderFragment(ShareYourLocationFragment.class, MAP_GOOGLEPLUS_FRAGMENT, this);
                    }
                }
            }
        } else if (i == R.id.buttonCircles) {
            // The circles panel is built once with the circles_for_this_post title and registered
            // under CIRCLES_FRAGMENT; later clicks reuse that instance.
            GooglePlusCirclesFragment circlesFragment = (GooglePlusCirclesFragment) getChildFragmentManager().findFragmentByTag(CIRCLES_FRAGMENT);
            if (circlesFragment == null) {
                circlesFragment = GooglePlusCirclesFragment.newInstance(true, false, getString(R.string.circles_for_this_post));
                addSelectionFragment(circlesFragment, CIRCLES_FRAGMENT);
            }

            // Runs on both paths, for a freshly added or a reused circles panel.
            handleFragmentsSlides(this, circlesFragment, CIRCLES_FRAGMENT);
        } else {
            super.onClick(v);
        }
    }

    @Override
    public Class<? extends PostFooterFragment> getCustomFooterClass() {
        return GooglePlusFooterFragment.class;
    }

    @Override
    public void onTurnOffLocation() {
        showSliderFragment(ShareYourLocationFragment.class, MAP_GOOGLEPLUS_FRAGMENT, this);
        getCustomPostObject().setShareLocation(false);
        if (getView() != null) {
            View buttonLocation = getView().findViewById(R.id.buttonLocation);
            buttonLocation.setSelected(false);
        }
    }

    @Override
    public void onChildFragmentShow(MitoChildFragment showingFragment) {
        // Mention and hashtag panels need typing, so the field keeps focus and the keyboard;
        // requestFocus also fires the focus listener if focus was elsewhere, closing the map and
        // hiding circles, while clearFocus does not, since the listener acts only on gaining
        // focus.
        if (showingFragment.getButtonID() == R.id.buttonShowMentions
                || showingFragment.getButtonID() == R.id.buttonShowHashTags) {
            postEditText.requestFocus();
            ViewUtils.showKeyboard(getActivity(), postEditText);
        } else {
            postEditText.clearFocus();
            ViewUtils.hideKeyboard(getActivity(), postEditText);
        }
        // The circles panel is loaded with the post's current circles each time it appears, so
        // earlier choices carry over.
        if (showingFragment.getButtonID() == R.id.buttonCircles) {
            ((GooglePlusCirclesFragment) showingFragment).loadCircles(((GooglePlusPostCustomizations) mSocialAccount.getCustomPostCustomization()).getCircles());
        }
    }

    @Override
    public void handleBackPressed() {
        super.handleBackPressed();
        // Refreshes the circles highlight after the base class has handled back.
        updateCirclesButtonsStatus(getView());
    }

    @Override
    public void onItemSelected(ShowableItem showableItem) {
        super.onItemSelected(showableItem);
        // Besides the base handling, each picked item is recorded as a mention in the
        // customizations by its ID and shown name.
        getCustomPostObject().addMention(showableItem.getID(), showableItem.getShowableName());
    }

    @Override
    public GooglePlusAccount getSocialAccount() {
        // Cast fails with ClassCastException if the account is not a GooglePlusAccount.
        return (GooglePlusAccount) mSocialAccount;
    }

    @Override
    public String getScreenName() {
        return "googleplus_custom_post";
    }

}
