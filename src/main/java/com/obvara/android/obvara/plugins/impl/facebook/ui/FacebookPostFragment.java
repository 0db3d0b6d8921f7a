/*
 * Drives the Facebook post editor. Three footer buttons open the privacy panel (a child fragment
 * slid in over the editor), a place picker and a friend picker (separate activities started for a
 * result). Each choice is written into the FacebookPostCustomizations held by the account.
 * updateButtonStates then marks a button selected when its customization holds a value, and it
 * runs after each change, on show, on back and on text focus. The privacy button is hidden when
 * the current profile's group may not change preferences.
 */
package com.obvara.android.obvara.plugins.impl.facebook.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.Toast;

import com.obvara.android.obvara.R;
import com.obvara.android.obvara.UserProfileManager;
import com.obvara.android.obvara.model.Group;
import com.obvara.android.obvara.model.socialaccounts.FacebookAccount;
import com.obvara.android.obvara.model.socialaccounts.SocialAccountIdentifier;
import com.obvara.android.obvara.plugins.impl.facebook.FacebookPlugin;
import com.obvara.android.obvara.plugins.impl.facebook.FacebookPostCustomizations;
import com.obvara.android.obvara.plugins.impl.facebook.ui.friends.FacebookFriend;
import com.obvara.android.obvara.plugins.impl.facebook.ui.friends.FacebookFriendSelectionActivity;
import com.obvara.android.obvara.plugins.impl.facebook.ui.places.FacebookPlace;
import com.obvara.android.obvara.plugins.impl.facebook.ui.places.FacebookPlaceSelectionActivity;
import com.obvara.android.obvara.plugins.ui.custompost.CustomPostFragment;
import com.obvara.android.obvara.plugins.ui.custompost.MitoChildFragment;
import com.obvara.android.obvara.plugins.ui.custompost.PostFooterFragment;
import com.obvara.android.obvara.post.MediaObject;
import com.obvara.android.obvara.post.PostObject;
import com.obvara.android.obvara.settings.PrivacyFragment;
import com.obvara.android.obvara.ui.MitoAnimationHelper;
import com.obvara.android.obvara.util.OnPrivacyChangeListener;
import com.obvara.android.obvara.util.ViewUtils;
import com.obvara.android.obvara.widgets.OnChildFragmentShowCallBack;

import java.util.ArrayList;

public class FacebookPostFragment extends CustomPostFragment implements OnChildFragmentShowCallBack, OnPrivacyChangeListener {

    /**
     * Tag under which the privacy panel is added, so it is found and reused instead of being added
     * twice, and can be hidden by tag.
     */
    public static final String PRIVACY_FACEBOOK_FRAGMENT = "privacy_facebook_fragment";

    @Override
    protected FacebookPostCustomizations getCustomPostObject() {
        return (FacebookPostCustomizations) mSocialAccount.getCustomPostCustomization();
    }

    @Override
    public void onViewCreated(final View view, @Nullable final Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Lets a tap back into the text field close the privacy panel.
        postEditText.setOnFocusChangeListener(onFocusChangeListener);
    }

    @Override
    public void onShow() {
        super.onShow();
        updateButtonStates();
    }

    private void updateButtonStates() {
        // getView is null before the view exists or after it is destroyed, so the states are then
        // left alone.
        View view = getView();
        if(view != null) {
            // Privacy is marked only after an explicit choice; a privacy equal to the account
            // default from clear() leaves the button unselected.
            view.findViewById(R.id.buttonPrivacy).setSelected(getCustomPostObject().isPrivacyChanged());
            view.findViewById(R.id.buttonFriends).setSelected(getCustomPostObject().hasFriends());
            view.findViewById(R.id.buttonPlace).setSelected(getCustomPostObject().hasPlace());
        }
    }

    private View.OnFocusChangeListener onFocusChangeListener = new View.OnFocusChangeListener() {
        @Override
        public void onFocusChange(final View v, final boolean hasFocus) {

            // Only gaining focus closes the panel; losing focus does nothing.
            if (hasFocus) {
                hideFragmentByTag(PRIVACY_FACEBOOK_FRAGMENT);
                updateButtonStates();
            }
        }
    };

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.buttonPrivacy:
                // Hiding the keyboard and clearing focus first matters: leftover focus would fire
                // the focus listener later and hide the panel that is being opened.
                ViewUtils.hideKeyboard(getActivity(), postEditText);
                postEditText.clearFocus();
                MitoChildFragment privacyFragment = (MitoChildFragment) getChildFragmentManager().findFragmentByTag(PRIVACY_FACEBOOK_FRAGMENT);
                // The panel is created and added only on first use; later taps slide the existing
                // fragment in again.
                if(privacyFragment == null) {
                    privacyFragment = PrivacyFragment.newInstance(true, false, getString(R.string.privacy));
                    addSelectionFragment(privacyFragment, PRIVACY_FACEBOOK_FRAGMENT);
                }
                handleFragmentsSlides(this, privacyFragment, PRIVACY_FACEBOOK_FRAGMENT);
                break;
            case R.id.buttonPlace:
                ViewUtils.hideKeyboard(getActivity(), postEditText);
                postEditText.clearFocus();
                selectAPlaceActivity();
                break;
            case R.id.buttonFriends:
                ViewUtils.hideKeyboard(getActivity(), postEditText);
                postEditText.clearFocus();
                selectFriends();
                break;
            default:
                super.onClick(view);
        }
    }

    private void selectFriends() {
        PostObject postObject = PostObject.getInstance(getActivity().getApplicationContext());

        // Friends may be tagged only when a place is set or the post holds a local photo; for
        // example, a text-only post with no place gets the restriction toast.
        if (getCustomPostObject().hasPlace() || postObject.hasMediaOfType(MediaObject.MediaType.LOCAL_PHOTO.name())) {
            // The current friends go along so the picker can start from them; the ArrayList cast
            // holds because the customization only ever stores ArrayLists.
            Intent intent = new Intent(getActivity(), FacebookFriendSelectionActivity.class)
                    .putExtra("account_identifier", mSocialAccount.key())
                    .putExtra("FRIENDS", (ArrayList<FacebookFriend>) getCustomPostObject().getFriends());
            startActivityForResult(intent, FacebookFriendSelectionActivity.SELECT_FRIENDS);
            MitoAnimationHelper.slideInFromBottom(getActivity());
        } else {
            Toast.makeText(getActivity(), R.string.facebook_add_friends_restriction, Toast.LENGTH_SHORT).show();
        }
    }

    private void selectAPlaceActivity() {
        Intent intent = new Intent(getActivity(), FacebookPlaceSelectionActivity.class)
                .putExtra("account_identifier", SocialAccountIdentifier.buildFromSocialAccount(mSocialAccount));
        startActivityForResult(intent, FacebookPlaceSelectionActivity.SELECT_A_PLACE);
        MitoAnimationHelper.slideInFromBottom(getActivity());
    }

    @Override
    public void onActivityResult(final int requestCode, final int resultCode, final Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // A cancelled picker leaves the customizations unchanged, and the request code decides
        // which extra is read.
        if (resultCode == Activity.RESULT_OK) {
            FacebookPostCustomizations customizations = getCustomPostObject();

            if (requestCode == FacebookPlaceSelectionActivity.SELECT_A_PLACE) {
                customizations.setPlace((FacebookPlace) data.getParcelableExtra("PLACE"));
            } else if (requestCode == FacebookFriendSelectionActivity.SELECT_FRIENDS) {
                // The list from the intent is stored directly; a missing extra stores null, which
                // hasFriends treats as no friends.
                customizations.setFriends(data.<FacebookFriend>getParcelableArrayListExtra("FRIENDS"));
            }

            updateButtonStates();
        }
    }

    @Override
    public Class<? extends PostFooterFragment> getCustomFooterClass() {
        return FacebookFooterFragment.class;
    }

    @Override
    public void onChildFragmentShow(MitoChildFragment mitoChildFragment) {
        // Only the privacy panel needs loading; it gets the Facebook items and the post's current
        // privacy as the preselected value.
        if(mitoChildFragment.getButtonID() == R.id.buttonPrivacy) {
            final PrivacyFragment privacyFragment = (PrivacyFragment) mitoChildFragment;
            privacyFragment.loadItems(FacebookPlugin.KIND, getCustomPostObject().getPrivacy());
        }
    }

    @Override
    public void handleBackPressed() {
        // The parent decides what back closes; refreshing afterwards keeps the button marks in
        // step with any panel that was dismissed.
        super.handleBackPressed();
        updateButtonStates();
    }

    @Override
    public FacebookAccount getSocialAccount() {
        return (FacebookAccount) this.mSocialAccount;
    }

    @Override
    public void onPrivacyChanged(boolean hasChanged) {
        // A change is applied only while the privacy panel exists under its tag.
        PrivacyFragment privacyFragment = (PrivacyFragment) getChildFragmentManager().findFragmentByTag(PRIVACY_FACEBOOK_FRAGMENT);
        if(privacyFragment != null) {
            String entityPrivacy = getSocialAccount().getPrivacy();
            // The selection is read as a FacebookPrivacy and compared through its constant name.
            String currentSelectedPrivacy = ((FacebookPlugin.FacebookPrivacy) privacyFragment.getSelectedPrivacy()).name();

            FacebookPostCustomizations customizations = getCustomPostObject();
            String postPrivacy = customizations.getPrivacy();

            // The choice is stored when it differs from the account default or from a non-null
            // post privacy. For example, with account ALL_FRIENDS and post SELF, picking
            // ALL_FRIENDS matches the account but differs from the post, so it is stored. Picking
            // the value both already hold stores nothing.
            if (!currentSelectedPrivacy.equals(entityPrivacy) || (postPrivacy != null && !currentSelectedPrivacy.equals(postPrivacy))) {
                customizations.setPrivacy(currentSelectedPrivacy);
            }
        }
    }

    @Override
    public String getScreenName() {
        return "facebook_custom_post";
    }

    @Override
    public void onFooterViewCreated(View view, Bundle savedInstanceState) {
        super.onFooterViewCreated(view, savedInstanceState);
        UserProfileManager userProfileManager = UserProfileManager.getInstance(getActivity());
        // Visibility follows the group of the currently selected user profile.
        Group group = userProfileManager.getCurrentProfile().getGroup();

        View privacy = view.findViewById(R.id.buttonPrivacy);
        // Without permission to change group preferences the privacy button is removed from layout
        // with GONE, so it also takes no space.
        if(group.canChangeGroupPreferences()) {
            privacy.setVisibility(View.VISIBLE);
        } else {
            privacy.setVisibility(View.GONE);
        }
    }
}
