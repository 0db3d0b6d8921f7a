/*
 * Settings page for the Google Plus plugin: it shows the account email, a location-sharing switch
 * tied to a sliding map panel, a Facebook check-in switch, and a child fragment listing circles.
 * onCreateView snapshots the starting share flag, check-in flag and selected circle ids, while the
 * switch listeners write changes straight into the plugin's key-value store. onPause stops
 * location updates, copies the child's circle selection into the plugin and persists it, then
 * compares the plugin against the snapshot and asks the activity to push preferences only if
 * something differs. A pages loader result replaces the plugin's circles and reloads the child
 * list.
 */
package com.obvara.android.mito.settings.googleplus;

import android.graphics.drawable.Drawable;
import android.location.Location;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.Loader;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.TextView;

import com.crashlytics.android.Crashlytics;
import com.obvara.android.mito.helpers.MitoLocationManager;
import com.obvara.android.mito.http.ObvaraResponse;
import com.obvara.android.mito.model.Circle;
import com.obvara.android.mito.plugins.MitoPluginSettings;
import com.obvara.android.mito.plugins.impl.googleplus.GooglePlusPlugin;
import com.obvara.android.mito.settings.ChangePageActivity;
import com.obvara.android.mito.settings.ChangePageFragment;
import com.obvara.android.mito.settings.MitoPluginSettingsActivity;
import com.obvara.android.mito.widgets.ExpandablePanel;
import com.obvara.mito.R;
import com.google.android.gms.maps.CameraUpdate;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.LatLng;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class GooglePlusSettingsFragment extends ChangePageFragment implements LoaderManager.LoaderCallbacks<ObvaraResponse>, MitoLocationManager.MitoLocationObserver
{

    /**
     * Snapshot values set in onCreateView; hasPluginPreferencesToPush compares the plugin's
     * current values against them.
     */
    private boolean initialShareYourLocation;
    private boolean initiahUsingFacebookCheckin;
    /**
     * Ids of the circles that were selected when the view was created, used to detect selection
     * changes.
     */
    private ArrayList<String> initialCircles;
    /**
     * Stays null when the map fragment yields no map, so every caller checks it before moving the
     * camera.
     */
    private GoogleMap googleMap;
    /**
     * Assigned in onViewCreated; prepareSlidePanel needs it set before it runs.
     */
    private ExpandablePanel slideMapPanel;

    @Override
    public boolean didSelectPage()
    {
        return true;
    }

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        // The circles fragment goes into the child fragment manager under R.id.circlesFragment,
        // and onStart, onLoadFinished and onPause all find it again by that id.
        FragmentManager fm = getChildFragmentManager();
        FragmentTransaction ft = fm.beginTransaction();
        ft.setCustomAnimations(R.anim.start, 0, 0, R.anim.end);
        GooglePlusCirclesFragment circlesFragment = GooglePlusCirclesFragment.newInstance(true, true, getString(R.string.your_posts_circles));
        ft.replace(R.id.circlesFragment, circlesFragment);
        ft.commit();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState)
    {
        View view = inflater.inflate(R.layout.google_plus_settings_fragment, container, false);
        TextView userEMail = (TextView) view.findViewById(R.id.userEMail);
        MitoPluginSettings mitoPluginSettings = new MitoPluginSettings(getMitoPlugin());
        userEMail.setText(mitoPluginSettings.getEmail());
        // The map fragment is looked up in the activity's fragment manager, not the child one;
        // with no map the my-location layer is simply not enabled.
        googleMap = ((SupportMapFragment) getActivity().getSupportFragmentManager().findFragmentById(R.id.map)).getMap();
        if (googleMap != null)
            googleMap.setMyLocationEnabled(true);

        initialShareYourLocation = getMitoPlugin().valueForKey("shareYourLocation", false);
        initiahUsingFacebookCheckin = ((GooglePlusPlugin) getMitoPlugin()).isUsingFacebookCheckIn();


        initialCircles = new ArrayList<String>();
        // Builds the initial selection from stored circles, keeping only selected ones. If parsing
        // throws partway, the exception is logged and the ids added so far remain; with three
        // circles where the second fails, only the first id is kept.
        if (getMitoPlugin().hasValueForKey("circlesList"))
        {
            try
            {
                JSONArray ja = getMitoPlugin().jsonArrayForKey("circlesList");
                if (ja != null)
                {
                    for (int i = 0; i < ja.length(); i++)
                    {
                        JSONObject jo = ja.getJSONObject(i);
                        Circle c = Circle.createCircleFromJSON(jo);
                        if (c != null && c.isSelected())
                        {
                            initialCircles.add(c.getCircleId());
                        }
                    }
                }
            }
            catch (Exception e)
            {
                Crashlytics.logException(e);
            }
        }

        return view;
    }

    @Override
    public void onStart()
    {
        super.onStart();
        // Reloads the child list from the plugin's circles each time the page starts; the cast
        // expects the child added in onCreate to be present.
        GooglePlusCirclesFragment circlesFragment = (GooglePlusCirclesFragment) getChildFragmentManager().findFragmentById(R.id.circlesFragment);
        circlesFragment.loadCircles(((GooglePlusPlugin) getMitoPlugin()).getCirclesList());
    }

    @Override
    public void onLocationUpdated(Location location)
    {
        if (location != null && googleMap != null)
        {
            // Centers the camera on the reported position at zoom level 15.
            CameraUpdate myLocation = CameraUpdateFactory.newLatLngZoom(new LatLng(location.getLatitude(), location.getLongitude()), 15);
            if (googleMap != null)
            {
                googleMap.animateCamera(myLocation);
            }
        }
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState)
    {
        super.onViewCreated(view, savedInstanceState);
        final CompoundButton shareSwitchGP = (CompoundButton) getView().findViewById(R.id.shareSwitchGP);
        CompoundButton useFBCheckInSwitch = (CompoundButton) getView().findViewById(R.id.useFBCheckInSwitch);
        slideMapPanel = (ExpandablePanel) getView().findViewById(R.id.slideLocationMap);
        // The check-in switch is restored before its listener is attached, so restoring the saved
        // value does not write it back.
        useFBCheckInSwitch.setChecked(getMitoPlugin().valueForKey("usingFacebookCheckin", false));
        useFBCheckInSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener()
        {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b)
            {
                getMitoPlugin().setValueForKey("usingFacebookCheckin", b);
            }
        });

        // After 1000 ms the share switch is restored from the plugin, and only then is its
        // listener attached, so the restore neither stores the value nor triggers the map
        // animation through the listener.
        new Handler().postDelayed(new Runnable()
        {

            @Override
            public void run()
            {
                boolean shareYourLocation = getMitoPlugin().valueForKey("shareYourLocation", false);
                shareSwitchGP.setChecked(shareYourLocation);
                prepareSlidePanel(shareYourLocation);

                // Once the page is paused, onPause has already removed the location observer, so
                // none is registered again.
                if (shareYourLocation && googleMap != null && isResumed())
                {
                    animateToMyLocation();
                }

                shareSwitchGP.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener()
                {
                    @Override
                    public void onCheckedChanged(CompoundButton compoundButton, boolean b)
                    {
                        // Stores the new flag and opens or collapses the map panel;
                        // animateToMyLocation runs for either state whenever a map exists, which
                        // also registers this fragment as a location observer.
                        getMitoPlugin().setValueForKey("shareYourLocation", b);
                        prepareSlidePanel(b);
                        if (googleMap != null)
                        {
                            animateToMyLocation();
                        }
                    }
                });
            }
        }, 1000);

    }

    @Override
    public boolean hasPluginPreferencesToPush()
    {
        // Passing the snapshot as the default makes a missing key count as unchanged. The checks
        // run in order, share flag, then check-in, then circles, and the first difference returns
        // true.
        if (initialShareYourLocation != getMitoPlugin().valueForKey("shareYourLocation", initialShareYourLocation))
        {
            return true;
        }
        else if (initiahUsingFacebookCheckin != ((GooglePlusPlugin) getMitoPlugin()).isUsingFacebookCheckIn())
        {
            return true;
        }
        else
        {
            if (getMitoPlugin().hasValueForKey("circlesList"))
            {
                try
                {
                    JSONArray circles = getMitoPlugin().jsonArrayForKey("circlesList");
                    // A missing circles array counts as no change.
                    if (circles == null)
                    {
                        return false;
                    }

                    if (initialCircles == null)
                    {
                        return true;
                    }

                    // Flags a change when a circle is selected now but was not at the start, or is
                    // unselected now but was. Example: initial [a]; now a is unselected and b
                    // selected, so a's entry hits the second test. Initial ids absent from the
                    // current array are not checked, and any exception is logged and yields false.
                    for (int i = 0; i < circles.length(); i++)
                    {
                        JSONObject jo = circles.getJSONObject(i);
                        Circle c = Circle.createCircleFromJSON(jo);

                        if (c != null && c.isSelected() && !initialCircles.contains(c.getCircleId()))
                        {
                            return true;
                        }

                        if (c != null && !c.isSelected() && initialCircles.contains(c.getCircleId()))
                        {
                            return true;
                        }
                    }
                }
                catch (Exception e)
                {
                    Crashlytics.logException(e);
                }
            }
        }
        return false;
    }

    @Override
    public boolean isPullEnabled()
    {
        return true;
    }

    @Override
    public void onRefresh()
    {
        refreshPages();
    }

    /**
     * true opens the map panel, false collapses it.
     */
    private void prepareSlidePanel(boolean b)
    {
        if (b)
        {
            slideMapPanel.open();
        }
        else
        {
            slideMapPanel.collapse();
        }
    }

    private void animateToMyLocation()
    {
        // Jumps to the last known location if there is one, then registers as an observer so
        // onLocationUpdated keeps following new fixes until onPause removes it. Callers must
        // ensure googleMap is non-null, because it is used here unchecked.
        MitoLocationManager mitoLocationManager = MitoLocationManager.getInstance(getActivity().getApplicationContext());
        Location myLocation = mitoLocationManager.getLastLocation();

        //Fallo al obtener el location anterior
        if (myLocation != null)
        {
            CameraUpdate position = CameraUpdateFactory.newLatLngZoom(new LatLng(myLocation.getLatitude(), myLocation.getLongitude()), 15);
            googleMap.animateCamera(position);
        }
        mitoLocationManager.addObserver(this);

    }

    @Override
    public void onLoadFinished(Loader<ObvaraResponse> loader, ObvaraResponse response)
    {
        super.onLoadFinished(loader, response);
        // Only the pages loader is handled here; other loader ids are left to the superclass.
        if (loader.getId() == Loaders.LOAD_PAGES.ordinal())
        {
            GooglePlusPlugin googlePlusPlugin = (GooglePlusPlugin) getMitoPlugin();
            // The response data replaces the plugin's circles and pages, and the child list is
            // reloaded from the new circles.
            googlePlusPlugin.overrideCirclesAndPages(response.getData());
            GooglePlusCirclesFragment circlesFragment = (GooglePlusCirclesFragment) getChildFragmentManager().findFragmentById(R.id.circlesFragment);
            circlesFragment.loadCircles(googlePlusPlugin.getCirclesList());
        }
    }

    @Override
    public void onPause()
    {
        super.onPause();
        MitoLocationManager mitoLocationManager = MitoLocationManager.getInstance(getActivity().getApplicationContext());
        // The observer is removed first, so no camera updates arrive while the page is paused.
        mitoLocationManager.removeObserver(this);

        // The circle selection is saved before hasPluginPreferencesToPush runs, so the comparison
        // sees the user's latest choices rather than stale plugin data.
        GooglePlusCirclesFragment circlesFragment = (GooglePlusCirclesFragment) getChildFragmentManager().findFragmentById(R.id.circlesFragment);
        ((GooglePlusPlugin) getMitoPlugin()).setCirclesList(circlesFragment.getCircles());
        ((GooglePlusPlugin) getMitoPlugin()).persistCirclesList();
        // Preferences are pushed only on a real change; the activity must be a
        // MitoPluginSettingsActivity for the cast.
        if (hasPluginPreferencesToPush())
        {
            ((MitoPluginSettingsActivity) getActivity()).pushPluginPreferences(getActivity());
        }
    }

 

    @Override
    public String getScreenName() {
        // Fixed name that identifies this screen.
        return "googleplus_settings";
    }

    @Override
    public String getTitle()
    {
        return getMitoPlugin().getNetworkName();
    }


    @Override
    public void onActionClicked(View v)
    {
        //Do nothing
    }

    @Override
    public int getActionIcon()
    {
        // 0 means no action icon; the header skips loading a drawable in that case.
        return 0;
    }

    @Override
    public Drawable getImageDrawable()
    {
        return getResources().getDrawable(R.drawable.googleplus_custom_logo);
    }

    @Override
    public Class<? extends ChangePageActivity> getChangePageActivityClass()
    {
        return GooglePlusChangePageActivity.class;
    }

    @Override
    public int getSelectedPageTV()
    {
        return R.id.select_page_googleplus;
    }




    /**
     * Called once the child has loaded its circles: refreshes the selected-page label, then calls
     * stopRefresh.
     */
    public void onLoadCirclesFinished()
    {
        updateSelectedPageText();
        stopRefresh();
    }
}
