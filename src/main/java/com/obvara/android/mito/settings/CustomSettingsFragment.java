/*
 * Base class for the plugin-specific fragment shown inside MitoPluginSettingsActivity. On attach
 * it casts the host to that activity, takes the plugin from it and creates a cancelable activity
 * indicator. onCreate then asks the host to set up pull-to-refresh and to install this fragment's
 * custom header. Subclasses decide whether a page was selected and supply the header; they may
 * also turn on pull-to-refresh, handle refreshes or push preferences.
 */
package com.obvara.android.mito.settings;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;

import com.obvara.android.mito.MitoFragment;
import com.obvara.android.mito.plugins.MitoPlugin;
import com.obvara.android.mito.settings.headers.HeaderFragment;
import com.obvara.android.mito.settings.headers.HeaderIconActionInterface;
import com.obvara.android.mito.ui.MitoActivityIndicator;
import com.obvara.android.mito.util.binder.Container;
import com.obvara.android.mito.widgets.MitoPluginContainer;

public abstract class CustomSettingsFragment extends MitoFragment implements MitoPluginContainer, Container, HeaderIconActionInterface {

    protected MitoPluginSettingsActivity listener;
    public static final String ACCOUNTS = "accounts", KIND="name", ACTIVE_USER = "activeUser",
                                NETWORKS = "networks";
    private MitoPlugin mitoPlugin;
    protected MitoActivityIndicator activityIndicator;

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        activityIndicator = new MitoActivityIndicator(getActivity());
        activityIndicator.setCancelable(true);
        // The host must be a MitoPluginSettingsActivity; attaching to any other activity makes
        // this cast throw.
        listener = (MitoPluginSettingsActivity) activity;
        mitoPlugin = listener.getMitoPlugin();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Order matters: onCustomSettingsCreated reads isPullEnabled from the fragment in the
        // settings container, and inflateCustomHeader then calls getCustomHeaderFragment on this
        // fragment.
        listener.onCustomSettingsCreated();
        listener.inflateCustomHeader(this);


    }
    
    public abstract boolean didSelectPage();

    protected void stopRefresh() {
        ((MitoPluginSettingsActivity)getActivity()).stopRefresh();
    }

    public void onRefresh() {

    }

    public View getContentView()
    {
        return getView();
    }

    public View findViewById(int id)
    {
        // Valid only once the view exists, because getView returns null before onCreateView.
        return getView().findViewById(id);
    }

    public HeaderFragment getHeader() {
        return  ((MitoPluginSettingsActivity)getActivity()).getHeaderFragment() ;
    }
    
    public boolean isPullEnabled()
    {
        return false;   
    }

    public boolean hasPluginPreferencesToPush()
    {
        return false;
    }

    public MitoPlugin getMitoPlugin()
    {
        return mitoPlugin;
    }

    public void onHeaderFragmentAttached()
    {

    }

    protected abstract HeaderFragment getCustomHeaderFragment();

}
