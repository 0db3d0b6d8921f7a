/*
 * Runs the Google+ account settings screen: it shows the account email, a map, a location-sharing
 * switch that opens or collapses the map panel, a Facebook check-in switch, and a child circles
 * fragment. onCreateView snapshots the account's share and check-in flags and clones of its
 * circles, and hasAccountPreferencesToPush compares the current state with that snapshot.
 * Pull-to-refresh restarts the pages loader, and onLoadFinished writes the returned circles and
 * pages into the account, reloads the circles child and stops the refresh. Map setup depends on
 * the location permission: onMapReady requests it when missing, and onRequestPermissionsResult
 * finishes the setup once it is granted.
 */
package com.obvara.android.obvara.settings.googleplus;

import android.content.pm.PackageManager;
import android.graphics.drawable.Drawable;
import android.location.Location;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.Loader;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.TextView;

import com.crashlytics.android.Crashlytics;
import com.obvara.android.obvara.R;
import com.obvara.android.obvara.UserProfileManager;
import com.obvara.android.obvara.api.RequestsHelper;
import com.obvara.android.obvara.authentication.AuthenticationManager;
import com.obvara.android.obvara.authentication.AuthenticationManagerFactory;
import com.obvara.android.obvara.helpers.LocationManager;
import com.obvara.android.obvara.http.HttpResponse;
import com.obvara.android.obvara.model.Circle;
import com.obvara.android.obvara.model.socialaccounts.GooglePlusAccount;
import com.obvara.android.obvara.settings.PagesSettingsFragment;
import com.obvara.android.obvara.widgets.MitoExpandablePanel;
import com.google.android.gms.maps.CameraUpdate;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.LatLng;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GooglePlusSettingsFragment extends PagesSettingsFragment implements LoaderManager.LoaderCallbacks<HttpResponse>, OnMapReadyCallback {


    /**
     * Baseline of circles as they were when the view was built, held as clones so it shares no
     * Circle instances with the account.
     */
    private List<Circle> initialCircles = new ArrayList<Circle>();
    private boolean initialShareYourLocation;
    private boolean initialUsingFacebookCheckin;
    /**
     * Request code for the location permission request, matched again in
     * onRequestPermissionsResult; it is only an identifier.
     */
    private static final int ACCESS_FINE_LOCATION = 101;

    /**
     * Null until onMapReady runs, which is why code that moves the camera checks it first.
     */
    private GoogleMap googleMap;

    private MitoExpandablePanel slideMapPanel;



    /**
     * Puts the circles child fragment into the circlesFragment container; onStart,
     * hasAccountPreferencesToPush, processCirclesAndPages and update all find it there by id and
     * cast it.
     */
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        FragmentManager childFragmentManager = getChildFragmentManager();
        FragmentTransaction transaction = childFragmentManager.beginTransaction();
        transaction.replace(R.id.circlesFragment, GooglePlusCirclesFragment.newInstance(true, true, getString(R.string.your_posts_circles)));
        transaction.commit();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.google_plus_settings_fragment, container, false);
        TextView email = (TextView) v.findViewById(R.id.userEMail);
        email.setText(getSocialAccount().getEmail());

        SupportMapFragment mapFragment = (SupportMapFragment) getChildFragmentManager().findFragmentById(R.id.map);

        // The map is delivered later to onMapReady on this fragment.
        mapFragment.getMapAsync(this);
        // Baseline for change detection; a circle that fails to clone is logged and left out,
        // which can make the later list comparison report a change.
        initialShareYourLocation = getSocialAccount().isShareYourLocation();
        initialUsingFacebookCheckin = getSocialAccount().isFacebookCheckin();
        for(Circle circle : getSocialAccount().getCircles()) {
            try {
                initialCircles.add(circle.clone());
            } catch (CloneNotSupportedException e) {
                Log.e("OBVARA ANDROID ", "Caught Exception", e);
                Crashlytics.getInstance().core.logException(e);
            }
        }

        return v;
    }

    @Override
    public void onMapReady(GoogleMap googleMap) {

        this.googleMap = googleMap;
        // Without fine location, both fine and coarse are requested and setup continues in
        // onRequestPermissionsResult; with it, the my-location layer and button are enabled and
        // the camera moves straight away.
        if (googleMap != null) {
            if (ContextCompat.checkSelfPermission(getActivity(), android.Manifest.permission.ACCESS_FINE_LOCATION)!= PackageManager.PERMISSION_GRANTED){
                requestPermissions(new String[]{android.Manifest.permission.ACCESS_FINE_LOCATION, android.Manifest.permission.ACCESS_COARSE_LOCATION}, ACCESS_FINE_LOCATION);

            } else {
                googleMap.setMyLocationEnabled(true);
                googleMap.getUiSettings().setMyLocationButtonEnabled(true);
                animateToMyLocation();
            }
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        if(requestCode == ACCESS_FINE_LOCATION) {
            // Only the first result, fine location, decides; an empty result array, as from a
            // cancelled request, counts as denied.
            if(grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                if (googleMap != null) {
                    try {
                        // setMyLocationEnabled throws SecurityException when the permission is
                        // missing, so the call is guarded even after a grant.
                        googleMap.setMyLocationEnabled(true);
                    } catch (SecurityException se) {
                        se.printStackTrace();
                    }
                    animateToMyLocation();
                    googleMap.getUiSettings().setMyLocationButtonEnabled(true);
                }
            }
        }
        // Passes every request code on, so the parent still gets the ones this class does not
        // handle.
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    @Override
    public void onStart() {
        super.onStart();
        ((GooglePlusCirclesFragment)getChildFragmentManager().findFragmentById(R.id.circlesFragment)).reloadCircles();
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        final CompoundButton shareSwitchGP = (CompoundButton) getView().findViewById(R.id.shareSwitchGP);
        CompoundButton facebookCheckinSwitch = (CompoundButton) getView().findViewById(R.id.useFBCheckInSwitch);
        slideMapPanel = (MitoExpandablePanel) getView().findViewById(R.id.slideLocationMap);

        // Set before the listener is attached, so the initial value is not written back to the
        // account.
        facebookCheckinSwitch.setChecked(getSocialAccount().isFacebookCheckin());
        facebookCheckinSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                getSocialAccount().setFacebookCheckin(isChecked);
            }
        });

        // Runs the block about 1000 ms later on the thread that created the Handler; the share
        // switch's listener is attached only after its setChecked, so the restored state neither
        // writes to the account nor reopens the panel a second time.
        Handler fadeHandler = new Handler();

        fadeHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                final boolean shareYourLocation = getSocialAccount().isShareYourLocation();
                shareSwitchGP.setChecked(shareYourLocation);
                prepareSlidePanel(shareYourLocation);
                // The map may not be ready yet, or the screen already closed; the camera then
                // stays put.
                if(shareYourLocation && googleMap != null && isAdded()) {
                    animateToMyLocation();
                }

                shareSwitchGP.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                    @Override
                    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                        // Writing to the account is what lets hasAccountPreferencesToPush see the
                        // toggle.
                        getSocialAccount().setShareYourLocation(isChecked);
                        prepareSlidePanel(isChecked);
                        if(googleMap != null) {
                            animateToMyLocation();
                        }

                    }
                });
            }
        }, 1000);


    }


    @Override
    public boolean hasAccountPreferencesToPush() {
        // Reports a change when either flag differs from its snapshot or the circles list is not
        // equal to the baseline; List.equals needs the same size and equal elements in the same
        // order. Turning sharing on and then off again makes that flag match the snapshot, so it
        // adds nothing to the result.
        GooglePlusCirclesFragment googlePlusCirclesFragment = (GooglePlusCirclesFragment)getChildFragmentManager().findFragmentById(R.id.circlesFragment);
        List<Circle> circles = googlePlusCirclesFragment.getCircles();
        boolean circlesIsEqual = circles.equals(initialCircles);
        return initialShareYourLocation != getSocialAccount().isShareYourLocation() || getSocialAccount().isFacebookCheckin() != initialUsingFacebookCheckin || !circlesIsEqual;
    }

    public GooglePlusAccount getSocialAccount() {
        // Assumes the base class's account is a GooglePlusAccount; any other type throws
        // ClassCastException.
        return (GooglePlusAccount) mSocialAccount;
    }

    @Override
    public boolean isPullEnabled() {
        return true;
    }

    @Override
    public void onRefresh() {
        refreshCirclesAndPages();
    }

    protected void refreshCirclesAndPages() {
        // The request carries the access token, user id, the current profile's organization id,
        // the network key and this account's id; restartLoader replaces any load already running
        // under the same id, and the result arrives in onLoadFinished.
        AuthenticationManager authenticationManager = AuthenticationManagerFactory.getAuthenticationManager(getActivity());
        Bundle bundle = RequestsHelper.getPagesRequest(authenticationManager.getAccessToken(), authenticationManager.getUserID(), UserProfileManager.getInstance(getActivity()).getCurrentProfile().getOrganizationID(), "googleplus",getSocialAccount().getId());
        getLoaderManager().restartLoader(Loaders.LOAD_PAGES.ordinal(), bundle, this);
    }
    private void prepareSlidePanel(boolean isOn) {

        // The panel follows the switch: open when sharing is on, collapsed when it is off.
        if(isOn) {
            slideMapPanel.open();
        } else {
            slideMapPanel.collapse();
        }
    }
    /**
     * Needs googleMap to be non-null, because animateCamera is called without a check. With no
     * last known location the camera stays where it is; otherwise it centres there at zoom 15.
     */
    private void animateToMyLocation() {

        Location location = LocationManager.getInstance(getActivity().getApplicationContext()).getLastLocation(getActivity());

        if(location != null) {
            CameraUpdate center = CameraUpdateFactory.newLatLngZoom(new LatLng(location.getLatitude(), location.getLongitude()), 15);
            googleMap.animateCamera(center);
        }
    }

    @Override
    public void onLoadFinished(Loader<HttpResponse> loader, HttpResponse data) {
        // The parent handles the response first; here only the pages loader is processed.
        super.onLoadFinished(loader, data);
        if (loader.getId() == Loaders.LOAD_PAGES.ordinal()) {
            processCirclesAndPages(data);
        }
    }

    /**
     * Each of the optional circles and pages arrays replaces the account's value only when
     * present, and the circles child is reloaded only when circles arrive. A JSONException is
     * logged and skips onLoadCirclesFinished, so the refresh is not stopped on that path.
     */
    public void processCirclesAndPages(HttpResponse response) {
        try {
            JSONObject object = new JSONObject(response.getData());
            JSONArray circles = object.optJSONArray("circles");
            JSONArray selectedPages = object.optJSONArray("pages");
            if (circles != null) {
                getSocialAccount().setCircles(circles);
                ((GooglePlusCirclesFragment)getChildFragmentManager().findFragmentById(R.id.circlesFragment)).reloadCircles();
            }
            if (selectedPages != null) {
                getSocialAccount().setPages(selectedPages);
            }
            onLoadCirclesFinished();
        }
        catch (JSONException e) {
            Log.e("OBVARA ANDROID ", "Caught Exception", e);
            Crashlytics.getInstance().core.logException(e);
        }
    }
    @Override
    public String getHeaderTitle() {
        return getMitoPlugin().getNetworkName();
    }

    @Override
    public Drawable getImageDrawable() {
        return getResources().getDrawable(R.drawable.logo_googleplus);
    }

    @Override
    public int getActionIcon() {
        // Zero means no action icon, so the header fragments show no icon and attach no icon click
        // listener.
        return 0;
    }

    @Override
    public void update() {
        super.update();
        GooglePlusCirclesFragment googlePlusCirclesFragment = (GooglePlusCirclesFragment)getChildFragmentManager().findFragmentById(R.id.circlesFragment);
        // Copies the circles edited in the child fragment into the account after the parent's
        // update.
        List<Circle> circles = googlePlusCirclesFragment.getCircles();
        getSocialAccount().setCircles(circles);
    }

    @Override
    public void onActionClicked(View view) {

    }

    /**
     * Calls stopRefresh once the loaded circles and pages have been applied.
     */
    public void onLoadCirclesFinished() {
        stopRefresh();
    }

    @Override
    public String getScreenName() {
        return "googleplus_settings";
    }
    @Override
    public int getSelectedPageTV() {
        return R.id.select_page_googleplus;
    }
}
