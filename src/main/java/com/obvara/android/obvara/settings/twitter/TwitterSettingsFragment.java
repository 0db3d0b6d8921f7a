/*
 * Lets the user choose whether Twitter posts share their location, using a switch and an
 * expandable panel holding a map. onStart records the account's share flag as a baseline, and
 * hasAccountPreferencesToPush reports whether the current flag differs from it. The view is wired
 * in stages: onCreateView asks the child map fragment for the map, onMapReady stores it and asks
 * for location permission if needed, and a task posted 500 ms after onViewCreated sets the switch,
 * opens or collapses the panel, and attaches the toggle listener. Both the map callbacks and the
 * toggle move the camera to the last known location once a map exists.
 */
package com.obvara.android.obvara.settings.twitter;

import android.Manifest;
import android.content.pm.PackageManager;
import android.graphics.drawable.Drawable;
import android.location.Location;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.FragmentManager;
import android.support.v4.content.ContextCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.Switch;
import android.widget.TextView;

import com.obvara.android.obvara.R;
import com.obvara.android.obvara.helpers.LocationManager;
import com.obvara.android.obvara.model.socialaccounts.TwitterAccount;
import com.obvara.android.obvara.settings.CustomSettingsFragment;
import com.obvara.android.obvara.settings.headers.HeaderDoneActionFragment;
import com.obvara.android.obvara.settings.headers.HeaderDoneFragment;
import com.obvara.android.obvara.settings.headers.HeaderFragment;
import com.obvara.android.obvara.widgets.MitoExpandablePanel;
import com.google.android.gms.maps.CameraUpdate;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.LatLng;

/**
 * This Fragment handles the Twitter post settings
 */
public class TwitterSettingsFragment extends CustomSettingsFragment implements OnMapReadyCallback {

    /**
     * Baseline share flag, refreshed on every onStart, so returning to the fragment resets what
     * counts as a change.
     */
    private boolean initialShareYourLocation;
    public static final String USER_NAME = "user_name";
    public static final String DISPLAY_NAME = "display_name";
    private Switch shareSwitch;
    private MitoExpandablePanel slideMapPanel;
    private GoogleMap googleMap;
    /**
     * Request code passed to requestPermissions and matched in onRequestPermissionsResult.
     */
    private static final int ACCESS_FINE_LOCATION = 101;
    private View settingsTv;

    @Override
    public void onStart() {
        super.onStart();
        init();
    }

    private void init() {
        // With no account, the baseline keeps its previous value, false on first use.
        if (getSocialAccount() != null)
            initialShareYourLocation = getSocialAccount().isShareYourLocation();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.twitter_settings_fragment, container, false);
        if (getSocialAccount() != null)
            ((TextView) view.findViewById(R.id.displayName)).setText(getSocialAccount().getDisplay_name());

        FragmentManager childFragmentManager = getChildFragmentManager();
        // The map fragment is looked up in the child manager, which holds fragments declared in
        // this layout. getMapAsync later calls onMapReady on this fragment.
        SupportMapFragment supportMapFragment = (SupportMapFragment) childFragmentManager.findFragmentById(R.id.map);
        supportMapFragment.getMapAsync(this);

        return view;
    }

    @Override
    public void onActionClicked(View view) {

    }

    @Override
    public int getActionIcon() {
        return 0;
    }

    @Override
    public String getHeaderTitle() {
        return getMitoPlugin().getNetworkName();
    }

    @Override
    public Drawable getImageDrawable() {
        return getResources().getDrawable(R.drawable.logo_twitter);
    }

    @Override
    public void onHeaderFragmentAttached() {
        super.onHeaderFragmentAttached();
        HeaderDoneFragment header = ((HeaderDoneFragment) getHeader());
        // The header is cast to HeaderDoneFragment and handed this fragment as its container.
        header.setContainer(this);
    }

    @Override
    protected HeaderFragment getCustomHeaderFragment() {
        return HeaderDoneActionFragment.newInstance();
    }

    @Override
    public boolean hasAccountPreferencesToPush() {
        // A missing account counts as false. So a baseline of true with a null account gives true,
        // and a baseline of false with a null account gives false.
        return initialShareYourLocation != (getSocialAccount() != null && getSocialAccount().isShareYourLocation());
    }

    @Override
    public TwitterAccount getSocialAccount() {
        return (TwitterAccount) mSocialAccount;
    }

    @Override
    public String getScreenName() {
        return "twitter_settings";
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        shareSwitch = (Switch) view.findViewById(R.id.shareSwitch);
        slideMapPanel = (MitoExpandablePanel) view.findViewById(R.id.slideLocationMap);
        settingsTv = view.findViewById(R.id.settings);

        // The Handler is created on the thread running onViewCreated, so the task runs on that
        // thread's looper about 500 ms later, when the account is read again.
        final Handler handler = new Handler();
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (getSocialAccount() != null) {

                    boolean shareYourLocation = getSocialAccount().isShareYourLocation();

                    // The switch is set before its listener is attached, so this initial state
                    // neither writes to the account nor triggers a camera move.
                    shareSwitch.setChecked(shareYourLocation);
                    prepareSlidePanel(shareYourLocation);
                    // The map may not be ready yet; in that case onMapReady does the first camera
                    // move.
                    if (shareYourLocation && googleMap != null)
                        animateToMyLocation();

                    shareSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                        @Override
                        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                            // Each toggle writes straight to the account, which is what
                            // hasAccountPreferencesToPush compares against the baseline. The
                            // camera moves whether the switch turned on or off.
                            getSocialAccount().setShareYourLocation(isChecked);
                            prepareSlidePanel(isChecked);
                            if (googleMap != null)
                                animateToMyLocation();
                        }
                    });
                } else {
                    // Without an account, the map panel and settings view are hidden and the
                    // switch gets no listener.
                    slideMapPanel.setVisibility(View.GONE);
                    settingsTv.setVisibility(View.GONE);
                }
            }
        }, 500);
    }

    /**
     * Callers check that googleMap is non-null first. If the activity is detached or no last
     * location is known, the camera stays put; otherwise it animates to that point at zoom 15.
     */
    private void animateToMyLocation() {
        if (getActivity() != null) {
            LocationManager locationManager = LocationManager.getInstance(getActivity().getApplicationContext());

            Location location = locationManager.getLastLocation(getActivity());
            if (location != null) {
                CameraUpdate cameraUpdate = CameraUpdateFactory.newLatLngZoom(new LatLng(location.getLatitude(), location.getLongitude()), 15);
                googleMap.animateCamera(cameraUpdate);
            }
        }
    }

    private void prepareSlidePanel(boolean shareYourLocation) {
        // Open shows the map panel when sharing is on; collapse hides it when sharing is off.
        if (shareYourLocation)
            slideMapPanel.open();
        else
            slideMapPanel.collapse();
    }

    /**
     * The map is stored before the permission check, so the delayed task and the toggle can use it
     * even when permission is still pending.
     */
    @Override
    public void onMapReady(GoogleMap googleMap) {
        this.googleMap = googleMap;

        if (googleMap != null) {
            if (ContextCompat.checkSelfPermission(getActivity(), Manifest.permission.ACCESS_FINE_LOCATION) !=
                    PackageManager.PERMISSION_GRANTED) {

                // Fine and coarse location are requested together under code 101. Setup then
                // resumes in onRequestPermissionsResult.
                requestPermissions(
                        new String[]{Manifest.permission.ACCESS_FINE_LOCATION,
                                Manifest.permission.ACCESS_COARSE_LOCATION},
                        ACCESS_FINE_LOCATION);
            } else {
                // Permission is already granted, so the my-location layer and button are enabled
                // and the camera moves right away.
                this.googleMap.setMyLocationEnabled(true);
                this.googleMap.getUiSettings().setMyLocationButtonEnabled(true);
                animateToMyLocation();
            }
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        switch (requestCode) {
            case ACCESS_FINE_LOCATION: {
                // Only the first result, fine location, is checked; if it was denied, the map gets
                // no my-location layer.
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    if (googleMap != null) {
                        try {
                            googleMap.setMyLocationEnabled(true);
                        }catch (SecurityException ex) {
                            ex.printStackTrace();
                        }

                        animateToMyLocation();

                        googleMap.getUiSettings().setMyLocationButtonEnabled(true);
                    }
                }
            }
        }
        // Called for every request code, after the location handling.
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }
}
