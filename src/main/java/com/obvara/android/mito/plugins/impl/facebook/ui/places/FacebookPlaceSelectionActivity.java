/*
 * Lets the user pick a nearby place on a map-backed list and hands the choice back to the calling
 * activity. About half a second after start, a posted runnable reads the last known location,
 * moves the map camera there and restarts a POST loader that searches places. The loader callback
 * parses the JSON into four shared collections and re-applies the current search text. Tapping a
 * row toggles the selection, and going back returns RESULT_OK with the selected place, if any,
 * under PLACE. The adapter reads only searchedPlacesId, so parsing and filtering must refill it
 * before the list is redrawn.
 */
package com.obvara.android.mito.plugins.impl.facebook.ui.places;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.location.Location;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.Loader;
import android.support.v4.widget.SwipeRefreshLayout;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.androidquery.AQuery;
import com.crashlytics.android.Crashlytics;
import com.obvara.android.mito.MitoActionBarActivity;
import com.obvara.android.mito.MitoEngine;
import com.obvara.android.mito.authentication.AuthenticationManager;
import com.obvara.android.mito.authentication.AuthenticationManagerFactory;
import com.obvara.android.mito.helpers.MitoLocationManager;
import com.obvara.android.mito.http.ObvaraResponse;
import com.obvara.android.mito.http.HttpLoader;
import com.obvara.android.mito.ui.MitoAnimationHelper;
import com.obvara.android.mito.webservice.WSHelper;
import com.obvara.mito.R;
import com.google.android.gms.maps.CameraUpdate;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.LatLng;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONObject;

public class FacebookPlaceSelectionActivity extends MitoActionBarActivity implements  MitoLocationManager.MitoLocationObserver, LoaderManager.LoaderCallbacks<ObvaraResponse> {

    /**
     * The ordinal of each constant is used as the loader id, both when restarting the loader and
     * when checking the id in the callbacks.
     */
    public enum Loaders {
        SEARCH_PLACES,
    }

    public static final int    SELECT_A_PLACE  = 404;

    /**
     * Key for the selected place, used both in the saved instance state and in the result intent.
     */
    public static final String PLACE = "PLACE";


    private GoogleMap               googleMap;
    /**
     * Every parsed place keyed by its id; rows look their place up here.
     */
    private HashMap<String, FacebookPlace> allPlaces;
    /**
     * Ids of the last successful response, in response order; the unfiltered source for filter().
     */
    private ArrayList<String>        placesId;
    /**
     * Ids currently shown, in response order; adapter positions index into this list.
     */
    private ArrayList<String>        searchedPlacesId;
    /**
     * Place names lowercased and trimmed, keyed by id, so filter() can match without case
     * conversion per row.
     */
    private HashMap<String,String>  placesName;
    /**
     * Set only by animateToMyLocation; stays null until a last location is found, and
     * pull-to-refresh reuses it.
     */
    private Location                location;

    private final Handler           handler = new Handler();
    /**
     * Posted in onStart and removed in onStop, so a quick stop cancels the pending camera move and
     * search.
     */
    private final Runnable          animateToMyLocationRunnable = new Runnable() {
        public void run() {
             animateToMyLocation();
        }
    };

    //
    // UI
    //

    private PlacesListViewAdapter placesAdapter;
    private SwipeRefreshLayout refreshLayout;

    private EditText                searchText;
    private ListView                placesListView;
    private FacebookPlace    selectedPlace;

    @Override
    public String getScreenName() {
        return "facebook_checkin_list";
    }

    /**
    * Place list item selected listener
    */
    private AdapterView.OnItemClickListener placeSelectedListener = new AdapterView.OnItemClickListener() {
        public void onItemClick(AdapterView<?> av, View v, int position, long id) {
            // Position maps through the filtered list, so the right place is picked while a search
            // is active.
            String placeId =  searchedPlacesId.get(position);
            // Tapping the already selected row clears the selection, making the tap a toggle.
            if (selectedPlace != null && placeId.equals(selectedPlace.getId())) {
                selectedPlace = null;
            } else {
                selectedPlace = allPlaces.get(placeId);
                searchText.clearFocus();
            }
            // Redraws every row so the select icons reflect the new selection.
            placesAdapter.notifyDataSetChanged();
        }
    };

    /**
    * Search text changed listener
    */
    private TextWatcher textChangedListener = new TextWatcher() {

        public void onTextChanged(CharSequence cs, int arg1, int arg2, int arg3) {
            // Reads the whole field rather than the changed slice, so the filter always matches
            // the full current text.
            String text =  searchText.getText().toString().toLowerCase();
            placesAdapter.filter(text);
        }

        public void beforeTextChanged(CharSequence arg0, int arg1, int arg2, int arg3) {
        }

        public void afterTextChanged(Editable arg0) {
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.facebook_place_selection_activity);

        allPlaces = new HashMap<String, FacebookPlace>();
        placesName =  new HashMap<String, String>();
        placesId = new ArrayList<String>();
        searchedPlacesId = new ArrayList<String>();

        //setup map
        SupportMapFragment googleMapFragment = (SupportMapFragment) getSupportFragmentManager().findFragmentById(R.id.map);
        // The map may be null here, which is why later map calls are guarded.
        googleMap =  googleMapFragment.getMap();
        searchText = (EditText) findViewById(R.id.search_editText);
        placesListView = (ListView) findViewById(R.id.placesList);
        refreshLayout = (SwipeRefreshLayout) findViewById(R.id.pullToRefresh);

        setupPollToRefresh();

        searchText.clearFocus();
        if (googleMap != null) {
            googleMap.setMyLocationEnabled(true);
        }

        placesAdapter = new PlacesListViewAdapter();
        placesListView.setAdapter(placesAdapter);
        placesListView.setOnItemClickListener(placeSelectedListener);

        //Hide keyboard on creation
        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        // Keeps the soft keyboard hidden when the screen opens, even though the search field is
        // present.
        imm.hideSoftInputFromWindow(searchText.getWindowToken(),0);

        searchText.setFocusableInTouchMode(true);
        searchText.setImeOptions(EditorInfo.IME_ACTION_DONE);
        searchText.addTextChangedListener(textChangedListener);

        getActivityIndicator().setCancelable(true);
        // Cancelling the activity indicator behaves like pressing back, so the result is still
        // set.
        getActivityIndicator().setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                FacebookPlaceSelectionActivity.this.onBackPressed();
            }
        });

        if (savedInstanceState != null) {
            // Only the selection is restored; the place list itself is refetched after onStart.
            selectedPlace = savedInstanceState.getParcelable(PLACE);
        }
    }

    @Override
    public void onSaveInstanceState(Bundle savedInstanceState) {
        super.onSaveInstanceState(savedInstanceState);
        if (selectedPlace != null) {
            savedInstanceState.putParcelable(PLACE, selectedPlace);
        }
    }

    private void setResultForSelectedPlace() {
        Intent result = new Intent();
        // Result is RESULT_OK even with nothing selected; the caller then finds no PLACE extra.
        if (selectedPlace != null) {
            result.putExtra(PLACE, selectedPlace);
        }
        setResult(Activity.RESULT_OK, result);
    }


    @Override
    public void onStart() {
        super.onStart();
        // Delays the first camera move and search by 500 ms after the activity becomes visible.
        handler.postDelayed(animateToMyLocationRunnable, 500);
    }

    @Override
    public void onStop() {
        handler.removeCallbacks(animateToMyLocationRunnable);
        // Unregisters so no location callbacks reach a stopped activity; animateToMyLocation
        // registers again on the next start.
        MitoLocationManager.getInstance(getApplicationContext()).removeObserver(this);
        super.onStop();
    }

    @Override
    public void onBackPressed() {
        // The result must be set before super.onBackPressed() finishes the activity, or it would
        // not reach the caller.
        setResultForSelectedPlace();
        super.onBackPressed();
        MitoAnimationHelper.fade(this);
    }


    //
    // Poll to refresh manipulation
    //
    protected void setupPollToRefresh() {
        if (refreshLayout != null) {

            refreshLayout.setColorSchemeColors(Color.BLUE, Color.WHITE, Color.BLUE, Color.WHITE);

            refreshLayout.setOnRefreshListener(onRefreshListener);
        }
    }

    private SwipeRefreshLayout.OnRefreshListener onRefreshListener = new SwipeRefreshLayout.OnRefreshListener() {
        @Override
        public void onRefresh() {
            // Refresh reuses the stored location, which is still null if no last location was ever
            // available.
            fetchResultsForLocation(location);
        }
    };

    private void animateToMyLocation() {
        // Does nothing at all, not even observer registration, when getInstance() returns null.
        if (getInstance() != null) {
            MitoLocationManager mitoLocationManager = MitoLocationManager.getInstance(getInstance().getApplicationContext());
            Location location = mitoLocationManager.getLastLocation();

            // With no last location there is no camera move and no search; the observer is still
            // added, but onLocationUpdated only moves the camera.
            if (location != null) {
                this.location = location;
                // Zoom level 15 centers the map on the device position.
                CameraUpdate mylocation = CameraUpdateFactory.newLatLngZoom(new LatLng(location.getLatitude(), location.getLongitude()), 15);
                if (googleMap != null) {
                    googleMap.animateCamera(mylocation);
                }

                fetchResultsForLocation(location);
            }
            mitoLocationManager.addObserver(this);
        }

    }



    //
    // Loaders
    //

    @Override
    public Loader<ObvaraResponse> onCreateLoader(int id, Bundle args) {
        HttpLoader loader = null;
        // Any other id, or args lacking the uri key, yields a null loader.
        if ((Loaders.SEARCH_PLACES.ordinal()) == id) {
            if (args != null && args.containsKey("com.obvara.android.arg.uri")) {
                // get params
                Uri uri = (Uri) args.getParcelable("com.obvara.android.arg.uri");
                Bundle params = (Bundle) args.getParcelable("com.obvara.android.arg.params");

                // Create the loader
              loader = new HttpLoader(this, HttpLoader.HTTPVerb.POST, uri, params);
            }
        }
        return loader;
    }

    @Override
    public void onLoadFinished(Loader<ObvaraResponse> loader, ObvaraResponse data) {
        // Ignores loaders with other ids, so only search results touch the list.
        if ((Loaders.SEARCH_PLACES.ordinal()) == loader.getId()) {

            // The spinner stops whether or not parsing succeeds.
            refreshLayout.setRefreshing(false);
            // The boolean result is ignored; on failure the previous lists stay in place.
            parsePostsResponse(data);
            String text =  searchText.getText().toString().toLowerCase();
            // Re-applies the current search text, because parsing refills searchedPlacesId with
            // every place.
            placesAdapter.filter(text);
        }
    }

    @Override
    public void onLoaderReset(Loader<ObvaraResponse> loader) {

    }


    private boolean parsePostsResponse(ObvaraResponse response) {
        // False for a null response, null or empty data, an "error" key, a missing "places" array,
        // or a JSON syntax error; true otherwise, even if some entries were skipped.
        boolean result = true;
        if (response == null) {
            result =  false;
        } else if (response.getData() == null) {
            result =  false;
        }
        else if (response.getData().length() == 0) {
            result = false;
        } else {

            try {
                JSONObject jsonResponse = new  JSONObject(response.getData());
                JSONArray places =  jsonResponse.optJSONArray("places");
                // Passing null as fallback makes any present "error" field, whatever its value,
                // count as failure.
                String error = jsonResponse.optString("error", null);

                if (error != null) {
                    result = false;
                } else if (places == null) {
                    result =  false;
                } else {
                    // Clearing happens only once a places array is present, so failed responses
                    // leave the old list intact.
                    allPlaces.clear();
                    placesId.clear();
                    placesName.clear();
                    searchedPlacesId.clear();

                    for (int i = 0; i < places.length(); i++) {
                        // This call sits outside the per-entry try, so a non-object element jumps
                        // to the outer catch and stops the loop, keeping the entries already
                        // added.
                        JSONObject p = places.getJSONObject(i);
                        try {
                            // A missing id throws, and the inner catch skips only this entry.
                            String placeId =  p.getString("id");
                            String placeName = p.optString("name", "");
                            String placePhotoURL = p.optString("profile_image_url", null);

                            JSONObject location = p.optJSONObject("location");
                            // Infinity marks a missing coordinate, since optDouble needs a
                            // fallback value.
                            double locationLatitude = Double.POSITIVE_INFINITY;
                            double locationLongitude = Double.POSITIVE_INFINITY;

                            String city = "";
                            String street = "";
                            if (location != null) {
                                locationLatitude  = location.optDouble("latitude", Double.POSITIVE_INFINITY);
                                locationLongitude =  location.optDouble("longitude", Double.POSITIVE_INFINITY);
                                city = location.optString("city", "");
                                street = location.optString("street", "");
                            }
                            // Trimming removes the joining space when a part is empty: street
                            // "Main St" and city "" give "Main St".
                            String address = (street + " " + city).trim();

                            FacebookPlace place = new FacebookPlace(placeId, placeName);
                            place.setAddress(address);
                            place.setPhotoURL(placePhotoURL);
                            // Coordinates stay null unless both latitude and longitude were found.
                            place.setLocationLatitude(null);
                            place.setLocationLongitude(null);

                            if (locationLatitude != Double.POSITIVE_INFINITY && locationLongitude != Double.POSITIVE_INFINITY) {
                                place.setLocationLatitude(locationLatitude);
                                place.setLocationLongitude(locationLongitude);
                            }

                            //
                            // Keep place
                            //
                            allPlaces.put(placeId, place);
                            // The name is stored lowercased for the filter, while the place keeps
                            // its original name for display.
                            placesName.put(placeId, placeName.toLowerCase().trim());
                            placesId.add(placeId);
                            // Every place starts visible; onLoadFinished then narrows the list
                            // with the current search text.
                            searchedPlacesId.add(placeId);


                        } catch (Exception e) {
                            Log.e("OBVARA ANDROID ", "Caught Exception", e);
                            Crashlytics.logException(e);
                        }
                    }

                }
            } catch (Exception e) {
                Log.e("OBVARA ANDROID ", "Caught Exception", e);
                Crashlytics.logException(e);
            }
        }

        return result;
    }

    private void fetchResultsForLocation(Location location) {

        // Shown until onLoadFinished turns it off.
        refreshLayout.setRefreshing(true);

        Locale currentLocale = getResources().getConfiguration().locale;

        AuthenticationManager am = AuthenticationManagerFactory.getAuthenticationManager(this);
        String accessToken = am.getAccessToken();
        // Fetches the logged-in user id for the "facebook" network, which is passed to the search
        // request below.
        String userId = MitoEngine.getInstance(getApplicationContext()).getLoggedInUserIdForNetwork("facebook");

        Bundle args = WSHelper.searchNetworkPlaces(accessToken, currentLocale.toString(),
                                                   "facebook", "",
                                                    userId, location);
        // restartLoader discards any previous loader with this id, so the newest request replaces
        // an earlier one.
        getSupportLoaderManager().restartLoader(Loaders.SEARCH_PLACES.ordinal(), args, this);
    }


    @Override
    public void onLocationUpdated(Location newLocation) {
        // Only the camera follows updates; the stored location and the results are not refreshed.
        if (newLocation != null && googleMap != null) {
            CameraUpdate mylocation = CameraUpdateFactory.newLatLngZoom(new LatLng(newLocation.getLatitude(), newLocation.getLongitude()), 15);
            googleMap.animateCamera(mylocation);
        }
    }


    //
    // Places list view adapter
    //

    private class PlacesListViewAdapter extends BaseAdapter {

        /**
         * Caches the row's views in the view tag, so recycled rows skip findViewById.
         */
        private class PlaceHolder {
            public TextView placeName;
            public ImageView selectIcon;
            public TextView placeAddress;
            public ImageView placeImage;
        }


        @Override public int getCount() {
            // Counts only visible, filtered places.
            return searchedPlacesId.size();
        }

        @Override public FacebookPlace getItem(int position) {
            String id =  searchedPlacesId.get(position);
            FacebookPlace place = allPlaces.get(id);
            return place;
        }

        @Override public long getItemId(int position)
        {
            // The position doubles as the id, as rows have no numeric id.
            return position;
        }

        @Override public View getView(int position, View convertView, ViewGroup parent) {

            // Inflates only when no recycled view is offered; recycled views already carry their
            // holder.
            if (convertView == null) {
                LayoutInflater vi = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                convertView = vi.inflate(R.layout.facebook_place_row, parent, false);

                PlaceHolder itemHolder = new PlaceHolder();
                itemHolder.placeName  =  (TextView) convertView.findViewById(R.id.nameTextView);
                itemHolder.selectIcon =  (ImageView) convertView.findViewById(R.id.selected);
                itemHolder.placeAddress =  (TextView) convertView.findViewById(R.id.addressTextView);
                itemHolder.placeImage =  (ImageView) convertView.findViewById(R.id.placeImageView);
                convertView.setTag(itemHolder);
            }

            PlaceHolder itemHolder = (PlaceHolder) convertView.getTag();
            FacebookPlace item =  getItem(position);

            // Reset first, because a recycled row may still show another place's selected state.
            itemHolder.selectIcon.setSelected(false);
            if (selectedPlace != null) {
                itemHolder.selectIcon.setSelected(item.getId().equals(selectedPlace.getId()));
            }

            itemHolder.placeName.setText(item.getName());
            itemHolder.placeAddress.setText(item.getAddress());

            String imageUrl =  item.getPhotoURL();
            AQuery aq = new AQuery(getInstance(), itemHolder.placeImage);
            Bitmap cachedBitmap = aq.getCachedImage(imageUrl);
            if (cachedBitmap == null) {
                aq.image(imageUrl, true, false, 0, 0);
            } else {
                itemHolder.placeImage.setImageBitmap(cachedBitmap);
            }

            return convertView;
        }


         /**
         * Filter elements from the list
         *
         * @param charText filter string
         */
        public void filter(String charText) {
            // Lowercased here too, so callers need not pass lowercased text, matching the
            // lowercased stored names.
            charText = charText.toLowerCase();

            // Clearing the search results
            searchedPlacesId.clear();

            // If search string is empty, show all results
            if (charText.length() == 0) {
                // An empty query shows every place in response order.
                searchedPlacesId.addAll(placesId);
            }
            // else find and add all names that match the search string
            else {
                for (String s : placesId) {

                    String aPlaceName =  placesName.get(s);
                    // Plain substring match: "caf" matches a stored "central cafe"; names were put
                    // together with their ids, so a lookup is always found.
                    if (aPlaceName.contains(charText) ) {
                        searchedPlacesId.add(s);
                    }
                }
            }
            // Redraws the list from the refilled searchedPlacesId.
            notifyDataSetChanged();
        }
    }

}
