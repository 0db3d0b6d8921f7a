/*
 * Footer bar of a post screen whose icon buttons are handled by the parent fragment. On start,
 * every EVPStatusBarIcon with an id anywhere in the footer view gets this fragment as its click
 * listener. A click first lets the button handle itself, then forwards to the parent, which must
 * implement View.OnClickListener. After its view is built, the footer hands it to the parent
 * SliderFragmentManager. The getters expose the icon image of particular buttons, or null when the
 * view or the button is absent.
 */
package com.obvara.android.obvara.plugins.ui.custompost;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.View;
import android.view.ViewGroup;

import com.obvara.android.obvara.R;
import com.obvara.android.obvara.SliderFragmentManager;
import com.obvara.android.obvara.widgets.views.EVPStatusBarIcon;

public abstract class PostFooterFragment extends Fragment implements View.OnClickListener {
    @Override
    public void onStart() {
        super.onStart();
        // Runs on every start; setOnClickListener replaces any earlier listener, so repeated
        // starts leave one listener per button.
        setListeners();
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The parent fragment must implement SliderFragmentManager, or this cast throws
        // ClassCastException.
        SliderFragmentManager fragmentManager = (SliderFragmentManager) getParentFragment();
        fragmentManager.onFooterViewCreated(view, savedInstanceState);
    }

    private void setListeners() {
        if (getView() != null) {
            ViewGroup groupView = (ViewGroup) getView();
            setListenerToAllButtonsWithID(groupView);
        }
    }

    public View getMentionsButton() {
        if (getView() != null) {
            // Each getter returns the icon's inner image view rather than the button itself.
            EVPStatusBarIcon buttonMentions = (EVPStatusBarIcon) getView().findViewById(R.id.buttonShowMentions);

            if (buttonMentions != null) {
                return buttonMentions.getIconImage();
            }
        }

        return null;
    }

    public View getHashTagButton() {
        if ((getView() != null) && (getView().findViewById(R.id.buttonShowHashTags) != null)) {
            EVPStatusBarIcon buttonMentions = (EVPStatusBarIcon) getView().findViewById(R.id.buttonShowHashTags);
            return buttonMentions.getIconImage();
        } else {
            return null;
        }
    }

    public View getPlaceButton() {
        if ((getView() != null) && (getView().findViewById(R.id.buttonPlace) != null)) {
            EVPStatusBarIcon buttonMentions = (EVPStatusBarIcon) getView().findViewById(R.id.buttonPlace);
            return buttonMentions.getIconImage();
        } else {
            return null;
        }
    }

    public View getFriendsButton() {
        if ((getView() != null) && (getView().findViewById(R.id.buttonFriends) != null)) {
            EVPStatusBarIcon buttonMentions = (EVPStatusBarIcon) getView().findViewById(R.id.buttonFriends);
            return buttonMentions.getIconImage();
        } else {
            return null;
        }
    }

    private void setListenerToAllButtonsWithID(ViewGroup parent) {
        for (int i = 0; i < parent.getChildCount(); i++) {
            View v = parent.getChildAt(i);

            // Descends into every nested group first. A view that is both a group and an icon is
            // searched and also wired.
            if (v instanceof ViewGroup) {
                setListenerToAllButtonsWithID((ViewGroup) v);
            }

            // Icons without an id get no listener, so clicks on them never reach this onClick or
            // the parent.
            if (v instanceof EVPStatusBarIcon && v.getId() != View.NO_ID) {
                v.setOnClickListener(this);
            }
        }
    }

    @Override
    public void onClick(View view) {
        // Only icons are wired above, so this cast holds. The button reacts first, then the parent
        // receives the same view.
        EVPStatusBarIcon button = (EVPStatusBarIcon) view;
        button.onClick(view);
        ((View.OnClickListener) getParentFragment()).onClick(view);
    }
}
