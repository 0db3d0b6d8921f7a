/*
 * Base class for plugin settings fragments that live inside AccountSettingsActivity. On attach it
 * casts the host and copies its plugin and social account. Once its view exists, it asks the host
 * to set up pull-to-refresh and then to add this fragment's header. Subclasses supply the header
 * fragment and the account, and the defaults opt out of pull-to-refresh and preference pushing.
 */
package com.obvara.android.obvara.settings;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;

import com.obvara.android.obvara.MitoFragment;
import com.obvara.android.obvara.model.socialaccounts.SocialAccount;
import com.obvara.android.obvara.plugins.MitoPlugin;
import com.obvara.android.obvara.settings.headers.HeaderFragment;
import com.obvara.android.obvara.settings.headers.HeaderIconActionInterface;
import com.obvara.android.obvara.ui.MitoActivityIndicator;
import com.obvara.android.obvara.util.Refreshable;
import com.obvara.android.obvara.util.binder.Container;
import com.obvara.android.obvara.widgets.SocialAccountContainer;

public abstract class CustomSettingsFragment extends MitoFragment implements SocialAccountContainer, Container, HeaderIconActionInterface, Refreshable {

    public static final String KIND = "name";
    public static final String SELECTED = "selected";

    protected MitoActivityIndicator activityIndicator;
    protected AccountSettingsActivity listener;
	private MitoPlugin mitoPlugin;
    protected SocialAccount mSocialAccount;

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        activityIndicator = new MitoActivityIndicator(getActivity());
        activityIndicator.setCancelable(true);
        // Any other host activity makes this cast throw a ClassCastException.
        listener = (AccountSettingsActivity) activity;
        mitoPlugin = listener.getMitoPlugin();
        // Read at attach time, after the host has built the account; a later setSocialAccount on
        // the host does not update this field.
        mSocialAccount = listener.getSocialAccount();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Pull-to-refresh is set up before the header, and both steps need this view to exist.
        listener.onCustomSettingsCreated();
        listener.inflateCustomHeader(this);
    }

    protected abstract HeaderFragment getCustomHeaderFragment();

    public void stopRefresh(){
        ((AccountSettingsActivity)getActivity()).stopRefresh();
    }
    /**
     * Hook run by the host after a header fragment attaches and its parent has been set to this
     * fragment.
     */
    public void onHeaderFragmentAttached(){}

    @Override
    public void onRefresh() {

    }

    @Override
    public View getContentView() {
        return getView();
    }

    @Override
    public View findViewById(int id) {
        // Valid only while the fragment's view exists, since getView is null before it is created
        // and after it is destroyed.
        return getView().findViewById(id);
    }

    public HeaderFragment getHeader(){
        return ((AccountSettingsActivity)getActivity()).getHeaderFragment();
    }

    @Override
    public abstract SocialAccount getSocialAccount();

    public MitoPlugin getMitoPlugin() {
        return mitoPlugin;
    }

    /**
     * Returning true makes the host push account preferences in onStop.
     */
    public boolean hasAccountPreferencesToPush(){
        return false;
    }

    /**
     * Returning true enables the pull-to-refresh gesture when the host runs
     * onCustomSettingsCreated.
     */
    public boolean isPullEnabled() {
        return false;
    }

}
