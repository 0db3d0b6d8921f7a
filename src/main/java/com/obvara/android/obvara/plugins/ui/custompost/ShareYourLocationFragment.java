package com.obvara.android.obvara.plugins.ui.custompost;

import android.Manifest;
import android.content.pm.PackageManager;
import android.location.Location;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.content.ContextCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.Switch;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.LatLng;
import com.obvara.android.obvara.R;
import com.obvara.android.obvara.helpers.LocationManager;
import com.obvara.android.obvara.widgets.MapSupporter;

/**
 * Slider shown over a post editor while its location button is on: a map at the device's last
 * known location and a switch that turns location sharing off through the parent, which must
 * implement MapSupporter.
 */
public class ShareYourLocationFragment extends MitoChildFragment implements OnMapReadyCallback {

    private Switch shareSwitch;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.fragment_share_your_location, container, false);
        shareSwitch = (Switch) root.findViewById(R.id.share_your_location_switch);
        shareSwitch.setChecked(true);
        shareSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (!isChecked) {
                    ((MapSupporter) getParentFragment()).onTurnOffLocation();
                }
            }
        });
        return root;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        ((SupportMapFragment) getChildFragmentManager().findFragmentById(R.id.share_your_location_map)).getMapAsync(this);
    }

    /**
     * Each time the slider is shown again, the switch starts on, as location sharing is.
     */
    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        if (!hidden && shareSwitch != null) {
            shareSwitch.setChecked(true);
        }
    }

    /**
     * Centres the map on the last known location at zoom 15; without location permission it is
     * asked for, as getLastLocation does.
     */
    @Override
    public void onMapReady(GoogleMap googleMap) {
        if (getActivity() == null) {
            return;
        }
        if (ContextCompat.checkSelfPermission(getActivity(), Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
            googleMap.setMyLocationEnabled(true);
            googleMap.getUiSettings().setMyLocationButtonEnabled(true);
        }
        Location location = LocationManager.getInstance(getActivity()).getLastLocation(getActivity());
        if (location != null) {
            googleMap.animateCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(location.getLatitude(), location.getLongitude()), 15));
        }
    }

    @Override
    public int getButtonID() {
        return R.id.buttonLocation;
    }

    @Override
    public String getScreenName() {
        return "share_your_location";
    }
}
