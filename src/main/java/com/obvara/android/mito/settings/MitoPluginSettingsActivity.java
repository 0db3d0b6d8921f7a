/*
 * Hosts the settings screen for one plugin, chosen by the kind passed in the "name" extra and
 * looked up through MitoEngine. onCreate puts the plugin's settings fragment into the custom
 * container, and that fragment's onCreate calls back here to wire pull-to-refresh and install its
 * header. The remove button logs the plugin out and sends update broadcasts before leaving. On
 * back, the result code shows whether the fragment selected a page; observers are then notified,
 * broadcasts go out and plugin preferences may be stored.
 */
package com.obvara.android.mito.settings;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.widget.SwipeRefreshLayout;
import android.util.Log;
import android.view.View;

import com.crashlytics.android.Crashlytics;
import com.obvara.android.mito.MitoActionBarActivity;
import com.obvara.android.mito.MitoEngine;
import com.obvara.android.mito.helpers.MitoBroadcastSender;
import com.obvara.android.mito.plugins.MitoPlugin;
import com.obvara.android.mito.settings.headers.HeaderFragment;
import com.obvara.android.mito.ui.MitoAnimationHelper;
import com.obvara.android.mito.widgets.Observable;
import com.obvara.android.mito.widgets.Observer;
import com.obvara.mito.R;

public class MitoPluginSettingsActivity extends MitoActionBarActivity implements Observable {
    private MitoPlugin mitoPlugin;

    private SwipeRefreshLayout pullToRefreshView;
    private String mFrom;

    @Override
    public String getScreenName() {
        // Falls back to a generic screen name when no plugin was found for the kind.
        return mitoPlugin != null ? "settings-" + mitoPlugin.kind() : "settings-plugin";
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.settings_generic);
        String kind = getIntent().getStringExtra("name");
        // The "from" extra decides in onBackPressed whether the slide-out animation runs; only
        // "settings_from" plays it.
        mFrom = getIntent().getStringExtra("from");
        mitoPlugin = MitoEngine.getInstance(this).getPluginByKind(kind);
        inflateCustomFragment();
        findViewById(R.id.removeAccount).setOnClickListener(removeClickListener);
    }

    View.OnClickListener removeClickListener  = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // The indicator stays up until the logout callback runs. The callback broadcasts
            // updates for plugin images, settings and the header bar, then leaves through
            // onBackPressed.
            MitoPluginSettingsActivity.this.getActivityIndicator().show();
            mitoPlugin.logout(false, getInstance(), new MitoPlugin.LogoutCallback() {

                @Override
                public void onPluginDidLogout() {
                    MitoBroadcastSender.updatePluginsImgUrl(getApplicationContext());
                    MitoBroadcastSender.updateSettings(getApplicationContext());
                    MitoBroadcastSender.redrawHeaderBar(getApplicationContext());
                    MitoPluginSettingsActivity.this.getActivityIndicator().hide();
                    MitoPluginSettingsActivity.this.onBackPressed();
                }
            });
        }
    };

    public void onCustomSettingsCreated(){

        // Runs from the settings fragment's onCreate, so the lookup of the container fragment
        // below depends on that fragment already being registered with the fragment manager.
        pullToRefreshView = (SwipeRefreshLayout) findViewById(R.id.pullToRefresh);

        pullToRefreshView.setEnabled(getCustomSettingsFragment().isPullEnabled());
        pullToRefreshView.setColorSchemeColors(Color.BLUE, Color.WHITE, Color.BLUE, Color.WHITE);
        pullToRefreshView.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // Passes each swipe to whichever fragment is in the container at that moment.
                getCustomSettingsFragment().onRefresh();
            }
        });
    }

    /**
     * Settings fragments call this through CustomSettingsFragment.stopRefresh once their reload
     * has finished.
     */
    protected void stopRefresh() {
        pullToRefreshView.setRefreshing(false);
    }

    private void inflateCustomFragment(){
        Class<? extends CustomSettingsFragment> settingsActivityClass = mitoPlugin.getSettingsFragmentClass();


        // A plugin with no settings fragment class leaves the container empty.
        if(settingsActivityClass != null){
            CustomSettingsFragment fragment = null;
            try {
                fragment = settingsActivityClass.newInstance();
            } catch (InstantiationException e) {
                Log.e("OBVARA ANDROID ", "Caught Exception", e);
                Crashlytics.logException(e);
            } catch (IllegalAccessException e) {
                Log.e("OBVARA ANDROID ", "Caught Exception", e);
                Crashlytics.logException(e);
            }

            // The class name is also the fragment tag. If a fragment with that tag already exists,
            // as after recreation, the new instance is dropped and the restored one is kept.
            String className = fragment.getClass().getName();

            FragmentManager fm = getSupportFragmentManager();
            Fragment fr = fm.findFragmentByTag(className);

            if(fr==null)
            {
                FragmentTransaction ft = fm.beginTransaction();
                ft.replace(R.id.customPluginSettings, fragment, className);
                ft.commit();
                // Runs the transaction at once, so the fragment's lifecycle, including its
                // onCreate callbacks into this activity, starts while this activity is still in
                // onCreate.
                fm.executePendingTransactions();
            }
        }
    }

    protected void inflateCustomHeader(CustomSettingsFragment fragment){
        FragmentManager fm = getSupportFragmentManager();
        FragmentTransaction ft = fm.beginTransaction();
        // Puts the header supplied by the fragment into settings_header, replacing whatever header
        // was there.
        ft.replace(R.id.settings_header, fragment.getCustomHeaderFragment());
        ft.commit();
    }

    public HeaderFragment getHeaderFragment(){
        return (HeaderFragment) getSupportFragmentManager().findFragmentById(R.id.settings_header);
    }

    public CustomSettingsFragment getCustomSettingsFragment()
    {
        return (CustomSettingsFragment) getSupportFragmentManager().findFragmentById(R.id.customPluginSettings);
    }

    @Override
    public void onBackPressed() {
        final Intent data = new Intent();
        data.putExtra("KIND", getMitoPlugin().kind());
        CustomSettingsFragment fragment = getCustomSettingsFragment();
        // RESULT_OK only when the fragment reports a selected page; either way the plugin kind
        // goes back under "KIND".
        if(fragment != null && fragment.didSelectPage())
        {
            setResult(Activity.RESULT_OK, data);
        }    else {
            setResult(Activity.RESULT_CANCELED, data);
        }

        // Observers and broadcasts are triggered after super.onBackPressed, once the result has
        // already been set.
        super.onBackPressed();
        notifyObservers();
        MitoBroadcastSender.updateSettings(getApplicationContext());
        MitoBroadcastSender.redrawHeaderBar(getInstance());

        if(mFrom.equals("settings_from")) {
            MitoAnimationHelper.slideOut(this);
        }

        if(fragment != null && fragment.hasPluginPreferencesToPush()){
            pushPluginPreferences(this);
        }
    }

    @Override
    public void addObserver(Observer observer) {
        // Observers are keyed by class name, so a second observer of the same class is ignored,
        // and removal drops whichever instance of that class is registered.
        if(!mObservers.containsKey(observer.getClass().getName()))
            mObservers.put(observer.getClass().getName(), observer);
    }

    @Override
    public void removeOnBackPressedListener(Observer observer) {
        mObservers.remove(observer.getClass().getName());
    }

    public MitoPlugin getMitoPlugin() {
        return mitoPlugin;
    }

    public void pushPluginPreferences(Context context) {
        if(mitoPlugin != null){
            mitoPlugin.storePluginPreferences(context);
        }
    }

    @Override
    public void notifyObservers() {
        for(Observer o:mObservers.values())
            o.update();
    }

    public void hideRemoveAccountButton()
    {
        findViewById(R.id.removeAccount).setVisibility(View.GONE);
    }

    public void onHeaderFragmentAttached(HeaderFragment headerFragment) {
        // Links the header to the current settings fragment before telling that fragment its
        // header is attached.
        headerFragment.setHostFragment(getCustomSettingsFragment());
        getCustomSettingsFragment().onHeaderFragmentAttached();
    }
}
