/*
 * Base footer for post screens. After its view is created it notifies the parent
 * CustomPostFragment, and on each start it walks its view tree to register itself as the click
 * listener of every EVPStatusBarIcon that has an id. A click goes first to the icon itself and
 * then to the parent fragment, which must implement View.OnClickListener. The getters return the
 * inner icon image of a given footer icon, or null when the view or that icon is missing.
 */
package com.obvara.android.mito.plugins.ui.custompost;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.View;
import android.view.ViewGroup;

import com.obvara.android.obvara.widgets.views.EVPStatusBarIcon;
import com.obvara.mito.R;
import com.obvara.android.obvara.plugins.ui.custompost.CustomPostFragment;

public abstract class CustomPostFooterFragment extends Fragment implements View.OnClickListener {

    @Override
    public void onStart() {
        super.onStart();
        // onStart runs after onViewCreated, so the view tree normally exists here.
        setListeners();
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        ((CustomPostFragment) getParentFragment()).onFooterViewCreated(view, savedInstanceState);
    }

    private void setListeners() {
        if (getView() != null) {
            setListenerToAllButtonsWithID((ViewGroup) getView());
        }
    }

    /**
     * Returns the icon's inner image, not the EVPStatusBarIcon itself; parent fragments read its
     * selected state to decide which panel to show.
     */
    public View getMentionsButton() {
        View button = null;
        if (getView() != null) {
            EVPStatusBarIcon statusBarIcon = (EVPStatusBarIcon) getView().findViewById(R.id.buttonShowMentions);
            if (statusBarIcon != null) {
                button = statusBarIcon.getIconImage();
            }
        }

        return button;
    }

    public View getHashTagButton() {
        View button = null;
        if (getView() != null && getView().findViewById(R.id.buttonShowHashTags) != null) {
            button = ((EVPStatusBarIcon) getView().findViewById(R.id.buttonShowHashTags)).getIconImage();
        }

        return button;
    }

    public View getPlaceButton() {
        View button = null;
        if (getView() != null && getView().findViewById(R.id.buttonPlace) != null) {
            button = ((EVPStatusBarIcon) getView().findViewById(R.id.buttonPlace)).getIconImage();
        }

        return button;
    }

    public View getFriendsButton() {
        View button = null;
        if (getView() != null && getView().findViewById(R.id.buttonFriends) != null) {
            button = ((EVPStatusBarIcon) getView().findViewById(R.id.buttonFriends)).getIconImage();
        }

        return button;
    }

    /**
     * Set listener to all buttons with defined id over post object
     *
     * @param parentView view that contains all child buttons
     */
    private void setListenerToAllButtonsWithID(ViewGroup parentView) {
        ViewGroup view;
        // Recurses into nested groups first. The child is then checked on its own, so an
        // EVPStatusBarIcon that is itself a ViewGroup also gets the listener.
        for (int i = 0; i < parentView.getChildCount(); i++) {
            View child = parentView.getChildAt(i);
            if (child instanceof ViewGroup) {
                view = (ViewGroup) child;
                setListenerToAllButtonsWithID(view);
            }
            // -1 is View.NO_ID, so icons without an id get no listener.
            if (child instanceof EVPStatusBarIcon && child.getId() != -1) {
                child.setOnClickListener(this);
            }
        }
    }

    /**
     * The icon handles the click first, so any state change it makes is in place before the parent
     * fragment reacts.
     */
    @Override
    public void onClick(View v) {
        ((EVPStatusBarIcon) v).onClick(v);
        ((View.OnClickListener) getParentFragment()).onClick(v);
    }
}
