/*
 * Fragment for composing a Facebook post, holding the chosen place and tagged friends and letting
 * the user change the post's privacy. The place and friend lists live in two fields that mirror
 * the shared custom post object: onResume copies from it, onPause and onActivityResult copy back.
 * Place and friend pickers run as separate activities whose results come back through request
 * codes 404 and 405. Privacy is chosen in a child fragment: onShow(MitoChildFragment) loads it
 * with the post's current value, and onDone writes the choice back to the post.
 */
package com.obvara.android.mito.plugins.impl.facebook.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.widget.Toast;

import com.obvara.android.mito.MitoEngine;
import com.obvara.android.mito.plugins.impl.facebook.FacebookPlugin;
import com.obvara.android.mito.plugins.impl.facebook.FacebookPostCustomizations;
import com.obvara.android.mito.plugins.impl.facebook.ui.friends.FacebookFriend;
import com.obvara.android.mito.plugins.impl.facebook.ui.friends.FacebookFriendSelectionActivity;
import com.obvara.android.mito.plugins.impl.facebook.ui.places.FacebookPlace;
import com.obvara.android.mito.plugins.impl.facebook.ui.places.FacebookPlaceSelectionActivity;
import com.obvara.android.mito.plugins.ui.custompost.CustomPostFooterFragment;
import com.obvara.android.mito.plugins.ui.custompost.CustomPostFragment;
import com.obvara.android.mito.plugins.ui.custompost.MitoChildFragment;
import com.obvara.android.mito.post.MitoMediaObject;
import com.obvara.android.mito.post.MitoPostObject;
import com.obvara.android.mito.settings.PrivacyFragment;
import com.obvara.android.mito.ui.MitoAnimationHelper;
import com.obvara.android.mito.util.OnDoneListener;
import com.obvara.android.mito.util.ViewUtils;
import com.obvara.android.mito.widgets.OnShowCallBack;
import com.obvara.mito.R;

import java.util.ArrayList;

public class FacebookPostFragment extends CustomPostFragment implements OnShowCallBack, OnDoneListener {
    /**
     * Tag under which the privacy child fragment is added and later found again by the click
     * handler, the focus listener and onDone, so all three reach the same instance.
     */
    public static final String PRIVACY_FACEBOOK_FRAGMENT = "privacy_facebook_fragment";

    @Override
    public String getScreenName() {
        return "facebook_custom_post";
    }

    /**
     * Null means no place is chosen.
     */
    private FacebookPlace selectedPlace;
    /**
     * Friends tagged in the post; the button states treat an empty list as no friends.
     */
    private ArrayList<FacebookFriend> selectedFriends;

    /**
     * Starts from an empty list so later size() calls have a list, then restores from the "PLACE"
     * and "FRIENDS" keys. The friends key is absent unless a place was saved, so a missing list
     * falls back to empty.
     */
    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        selectedFriends = new ArrayList<>();
        selectedPlace = null;
        if (savedInstanceState != null) {
            selectedPlace = savedInstanceState.getParcelable("PLACE");
            selectedFriends = savedInstanceState.getParcelableArrayList("FRIENDS");
            if (selectedFriends == null) {
                selectedFriends = new ArrayList<>();
            }
        }
    }

    /**
     * Friends are written only when a place is set and the list is non-empty; otherwise onCreate
     * restores an empty list.
     */
    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        if (selectedPlace != null) {
            outState.putParcelable("PLACE", selectedPlace);
            if (selectedFriends.size() > 0) {
                outState.putParcelableArrayList("FRIENDS", selectedFriends);
            }
        }
    }

    /**
     * The custom post object wins over anything restored in onCreate: each resume replaces both
     * fields from it, or clears them when there is no object.
     */
    @Override
    public void onResume() {
        super.onResume();
        FacebookPostCustomizations customPostObject = (FacebookPostCustomizations) getCustomPostObject();
        if (customPostObject != null) {
            selectedPlace = customPostObject.getPlace();
            selectedFriends = customPostObject.getFriends();
        } else {
            selectedFriends = null;
            selectedPlace = null;
        }
        updatePlaceButtonState();
        updateFriendsButtonState();
    }

    /**
     * Copies the local selections back so the post object holds them while the fragment is away.
     */
    @Override
    public void onPause() {
        super.onPause();
        FacebookPostCustomizations customPostObject = (FacebookPostCustomizations) getCustomPostObject();
        if (customPostObject != null) {
            customPostObject.setPlace(selectedPlace);
            customPostObject.setFriends(selectedFriends);
        }
    }

    @Override
    public void onViewCreated(final View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // When the text field gains focus, a visible privacy panel is hidden with the slide
        // animations, and the privacy button state is refreshed.
        postEditText.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    FragmentManager fragmentManager = getChildFragmentManager();
                    Fragment privacyFragment = fragmentManager.findFragmentByTag(PRIVACY_FACEBOOK_FRAGMENT);
                    if (privacyFragment != null && privacyFragment.isVisible()) {
                        CustomPostFooterFragment customFooter = (CustomPostFooterFragment) getChildFragmentManager()
                                .findFragmentById(R.id.customFooter);
                        // The hide runs only when the footer fragment and its view exist.
                        if (customFooter != null && customFooter.getView() != null) {
                            FragmentTransaction trans = fragmentManager.beginTransaction();
                            trans.setCustomAnimations(R.anim.start, R.anim.end, R.anim.start, R.anim.end);
                            trans.hide(privacyFragment);
                            trans.commit();
                            // Runs the hide at once, so setButtonStates below sees the finished
                            // state.
                            fragmentManager.executePendingTransactions();
                        }
                    }
                    setButtonStates();
                }
            }
        });
    }


    @Override
    public void onShow() {
        super.onShow();
        setButtonStates();
    }

    /**
     * Marks the privacy button selected when the post's privacy differs from the plugin's stored
     * default, e.g. default "A" with post "B" gives selected, "A" with "A" gives not selected. A
     * post with no privacy set leaves the button unselected.
     */
    private void setButtonStates() {
        View v = getView();
        if (v != null && v.findViewById(R.id.buttonPrivacy) != null) {
            FacebookPostCustomizations post = (FacebookPostCustomizations) getCustomPostObject();
            String postPrivacy = post != null ? post.getPrivacy() : null;
            if (postPrivacy != null) {
                FacebookPlugin plugin = (FacebookPlugin) MitoEngine.getInstance(getActivity()).getPluginByKind("facebook");
                String privacy = plugin.valueForKey("privacy", FacebookPlugin.DEFAULT_PRIVACY_PREF.name());
                v.findViewById(R.id.buttonPrivacy).setSelected(!postPrivacy.equals(privacy));
            } else {
                v.findViewById(R.id.buttonPrivacy).setSelected(false);
            }
        }
    }

    @Override
    public void onClick(View view) {
        int id = view.getId();
        if (id == R.id.buttonPrivacy) {
            // Reuses the privacy fragment if it was already added under the tag, and creates and
            // adds it only on first use, so repeated clicks never stack copies.
            MitoChildFragment privacy = (MitoChildFragment) getChildFragmentManager().findFragmentByTag(PRIVACY_FACEBOOK_FRAGMENT);
            if (privacy == null) {
                privacy = PrivacyFragment.newInstance(true, false, getString(R.string.privacy));
                addSelectionFragment(privacy, PRIVACY_FACEBOOK_FRAGMENT);
            }
            handleFragmentsSlides(this, privacy, PRIVACY_FACEBOOK_FRAGMENT);
        } else if (id == R.id.buttonPlace) {
            // Place and friends buttons show whether a value is set before their picker opens;
            // onActivityResult refreshes them after a result.
            view.setSelected(selectedPlace != null);
            selectAPlaceActivity();
        } else if (id == R.id.buttonFriends) {
            view.setSelected(selectedFriends.size() > 0);
            selectFriends();
        } else {
            super.onClick(view);
        }
    }

    /**
     * Expects the footer fragment to be attached under R.id.customFooter; the button reflects the
     * post object, not the local list.
     */
    private void updateFriendsButtonState() {
        CustomPostFooterFragment customFooter = (CustomPostFooterFragment) getChildFragmentManager().findFragmentById(R.id.customFooter);
        View friendsButton = customFooter.getFriendsButton();
        FacebookPostCustomizations customPostObject = (FacebookPostCustomizations) getCustomPostObject();
        boolean hasFriends = customPostObject != null && customPostObject.hasFriends();
        friendsButton.setSelected(hasFriends);

    }

    /**
     * Like the friends button, selected only when the post object reports a place.
     */
    private void updatePlaceButtonState() {
        CustomPostFooterFragment customFooter = (CustomPostFooterFragment) getChildFragmentManager().findFragmentById(R.id.customFooter);
        FacebookPostCustomizations customPostObject = (FacebookPostCustomizations) getCustomPostObject();
        boolean hasPlace = customPostObject != null && customPostObject.hasPlace();
        customFooter.getPlaceButton().setSelected(hasPlace);
    }

    private void selectFriends() {
        MitoPostObject post = MitoPostObject.getInstance(getActivity().getApplicationContext());
        // friends can only be tagged when there is a place or a local photo
        if (selectedPlace == null && !post.hasMediaOfType(MitoMediaObject.MediaType.LOCAL_PHOTO)) {
            Toast.makeText(getActivity(), R.string.facebook_add_friends_restriction, Toast.LENGTH_SHORT).show();
        } else {
            Intent intent = new Intent(getActivity(), FacebookFriendSelectionActivity.class);
            if (selectedFriends != null && selectedFriends.size() > 0) {
                // Passes the current selection only when non-empty, so the picker can start with
                // these friends chosen.
                intent.putExtra("FRIENDS", selectedFriends);
            }
            // Code 405 is matched in onActivityResult to read the "FRIENDS" result.
            startActivityForResult(intent, 405);
            MitoAnimationHelper.fade(getActivity());
        }
    }

    private void selectAPlaceActivity() {
        Intent intent = new Intent(getActivity(), FacebookPlaceSelectionActivity.class);
        // Code 404 is matched in onActivityResult to read the "PLACE" result.
        startActivityForResult(intent, 404);
        MitoAnimationHelper.fade(getActivity());
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Cancelled pickers change nothing; on success the value goes both to the field and to the
        // post object, then both buttons are refreshed.
        if (resultCode == Activity.RESULT_OK) {
            if (requestCode == 404) {
                selectedPlace = data.getParcelableExtra("PLACE");
                ((FacebookPostCustomizations) getCustomPostObject()).setPlace(selectedPlace);
            } else if (requestCode == 405) {
                selectedFriends = data.getParcelableArrayListExtra("FRIENDS");
                ((FacebookPostCustomizations) getCustomPostObject()).setFriends(selectedFriends);
            }
            updateFriendsButtonState();
            updatePlaceButtonState();
        }
    }

    @Override
    public Class<? extends CustomPostFooterFragment> getCustomFooterClass() {
        return FacebookFooterFragment.class;
    }

    @Override
    public void onShow(MitoChildFragment fragmentToShow) {
        // Hiding the keyboard and clearing focus lets the focus listener fire again when the user
        // returns to the text field.
        ViewUtils.hideKeyboard(getActivity(), postEditText);
        postEditText.clearFocus();
        if (fragmentToShow.getButtonID() == R.id.buttonPrivacy) {
            PrivacyFragment privacy = (PrivacyFragment) fragmentToShow;
            // Loads the privacy options for "facebook" with the post's current privacy as the
            // preselected item.
            privacy.loadItems("facebook",
                    ((FacebookPostCustomizations) getCustomPostObject()).getPrivacy());
        }
    }

    @Override
    public void onDone(boolean selectionChanged) {
        // Trace with default "A": custom null and choice "A" leaves the post unchanged; choice "B"
        // stores "B". With custom "B" and choice "A", the first test fails but the second holds,
        // so "A" is stored.
        if (selectionChanged) {
            PrivacyFragment privacyFragment = (PrivacyFragment) getChildFragmentManager().findFragmentByTag(PRIVACY_FACEBOOK_FRAGMENT);
            if (privacyFragment != null) {
                FacebookPlugin facebook = (FacebookPlugin) MitoEngine.getInstance(getActivity()).getPluginByKind("facebook");
                String privacyStr = ((FacebookPlugin.FacebookPrivacy) privacyFragment.getSelectedPrivacy()).name();
                FacebookPostCustomizations post = (FacebookPostCustomizations) getCustomPostObject();
                String defaultPrivacy = facebook.valueForKey("privacy", FacebookPlugin.DEFAULT_PRIVACY_PREF.name());
                String customPrivacy = post.getPrivacy();
                if (!privacyStr.equals(defaultPrivacy)
                        || customPrivacy != null && !privacyStr.equals(customPrivacy)) {
                    post.setPrivacy(privacyStr);
                }
            }
        }
    }
}
