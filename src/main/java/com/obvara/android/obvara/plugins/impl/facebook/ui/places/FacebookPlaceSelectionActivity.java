/*
 * Shows a map and a list of nearby places fetched from the server for one social account, and
 * returns the place the user picks. When the map becomes ready, the screen checks the location
 * permission, moves the camera to the last known location and starts a search loader for that
 * spot. When the loader finishes, parsePlacesResponse rebuilds the shared collections, and the
 * adapter then reapplies the text typed in the search field. The selection survives recreation
 * through the saved state and is handed back to the caller on back press.
 */
package com.obvara.android.obvara.plugins.impl.facebook.ui.places;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.location.Location;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.ContextCompat;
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

import com.android.volley.toolbox.ImageLoader;
import com.android.volley.ui.NetworkImageView;
import com.crashlytics.android.Crashlytics;
import com.obvara.android.obvara.MitoActionBarActivity;
import com.obvara.android.obvara.R;
import com.obvara.android.obvara.UserProfileManager;
import com.obvara.android.obvara.api.RequestsHelper;
import com.obvara.android.obvara.authentication.AuthenticationManager;
import com.obvara.android.obvara.authentication.AuthenticationManagerFactory;
import com.obvara.android.obvara.helpers.ObvaraRequestQueue;
import com.obvara.android.obvara.helpers.LocationManager;
import com.obvara.android.obvara.http.HttpLoader;
import com.obvara.android.obvara.http.HttpResponse;
import com.obvara.android.obvara.model.socialaccounts.SocialAccount;
import com.obvara.android.obvara.model.socialaccounts.SocialAccountIdentifier;
import com.obvara.android.obvara.ui.MitoAnimationHelper;
import com.google.android.gms.maps.CameraUpdate;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.LatLng;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Activity with a google map and a list of search results.
 * Facebook Page will use this for checking in.
 */
public class FacebookPlaceSelectionActivity extends MitoActionBarActivity implements LoaderManager.LoaderCallbacks<HttpResponse>, OnMapReadyCallback {
    public static final int SELECT_A_PLACE = 404;
    /**
     * Key used both for the saved-state bundle and for the result intent extra, so whoever reads
     * the result uses the same key.
     */
    public static final String PLACE = "PLACE";
    /**
     * Request code for the permission dialog, matched in onRequestPermissionsResult; it is only
     * the int 101 and does not stand for the permission itself.
     */
    private static final int ACCESS_FINE_LOCATION = 101;
    private GoogleMap mGoogleMap;
    private SocialAccount mSocialAccount;
    //Search Locations
    private HashMap<String, String> placesName;
    /**
     * Place ids in server response order. This is the unfiltered source that filter rebuilds
     * searchedPlacesId from. An id that appears twice in a response is added twice here but kept
     * only once in allPlaces.
     */
    private ArrayList<String> placesId;
    /**
     * Looks up the full place object by id, for both row rendering and selection.
     */
    private HashMap<String, FacebookPlace> allPlaces;
    //Search Result filtered by name (using edit text)
    private ArrayList<String> searchedPlacesId;
    /**
     * Null means nothing is selected. Rows compare ids rather than objects, so a selection
     * restored from saved state still shows as selected when a fresh result list contains the same
     * id.
     */
    private FacebookPlace mSelectedPlace;
    private SwipeRefreshLayout refreshLayout;
    private PlacesListViewAdapter placesAdapter;
    private EditText mSearchText;
    /**
     * Leaves the screen when the loading request is cancelled.
     */
    private DialogInterface.OnCancelListener onCancelListener = new DialogInterface.OnCancelListener() {
        @Override
        public void onCancel(DialogInterface dialog) {
            FacebookPlaceSelectionActivity.this.onBackPressed();
        }
    };
    /**
     * Callback that selects the place.
     */
    private AdapterView.OnItemClickListener placeSelectedListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            // The position indexes the filtered list, the same list getCount and getItem read, so
            // the id always matches the row that was tapped.
            String selectedPlaceId = searchedPlacesId.get(position);
            //Toggle
            if (mSelectedPlace != null && selectedPlaceId.equals(mSelectedPlace.getId())) {
                // Tapping the already selected row clears the selection.
                mSelectedPlace = null;
            } else {
                //Set new selected place and refresh
                mSelectedPlace = allPlaces.get(selectedPlaceId);
                // Dropping focus from the search field keeps the keyboard from covering the list
                // once a choice is made.
                mSearchText.clearFocus();
            }
            // Redraws the rows so each selection icon is recomputed in getView.
            placesAdapter.notifyDataSetChanged();
        }
    };
    /**
     * Callback for text changed listener
     */
    private TextWatcher textChangedListener = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            // Reads the whole field instead of the changed fragment, so each keystroke filters
            // against the full current query.
            String searchQuery = mSearchText.getText().toString().toLowerCase();
            placesAdapter.filter(searchQuery);
        }

        @Override
        public void afterTextChanged(Editable s) {
        }
    };
    private SwipeRefreshLayout.OnRefreshListener onRefreshListener = new SwipeRefreshLayout.OnRefreshListener() {
        @Override
        public void onRefresh() {
            // Pull-to-refresh searches again around the last known location rather than the camera
            // position.
            LocationManager locationManager = LocationManager.getInstance(getInstance().getApplicationContext());
            Location currentLocation = locationManager.getLastLocation(FacebookPlaceSelectionActivity.this);
            fetchResultsForLocation(currentLocation);
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.facebook_place_selection_activity);
        allPlaces = new HashMap<>();
        placesName = new HashMap<>();
        placesId = new ArrayList<>();
        searchedPlacesId = new ArrayList<>();
        // Requires the launching intent to carry extras with a parcelable under
        // "account_identifier"; getExtras() returns null when there are none, and that would throw
        // here.
        SocialAccountIdentifier mSocialAccountIdentifier = getIntent().getExtras().getParcelable("account_identifier");
        mSocialAccount = SocialAccountIdentifier.getProfileSocialAccount(this, mSocialAccountIdentifier);
        // getMapAsync later calls onMapReady, which starts the permission check, the camera move
        // and the first search.
        SupportMapFragment mapFragment = (SupportMapFragment) getSupportFragmentManager().findFragmentById(R.id.map);
        //Asynchronously get a handle to the GoogleMap object
        mapFragment.getMapAsync(this);
        mSearchText = (EditText) findViewById(R.id.search_editText);
        refreshLayout = (SwipeRefreshLayout) findViewById(R.id.pullToRefresh);
        // This has to run after refreshLayout is assigned, because setupPollToRefresh does nothing
        // when the layout is null.
        setupPollToRefresh();
        //Clear focus when launching activity.
        mSearchText.clearFocus();
        // The adapter reads the collections created above directly, so they must exist before it
        // is attached.
        placesAdapter = new PlacesListViewAdapter();
        ListView placesList = (ListView) findViewById(R.id.placesList);
        placesList.setAdapter(placesAdapter);
        placesList.setOnItemClickListener(placeSelectedListener);
        //Hide Keyboard
        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(mSearchText.getWindowToken(), 0);
        mSearchText.setFocusableInTouchMode(true);
        // Shows a Done action on the keyboard instead of a newline key.
        mSearchText.setImeOptions(EditorInfo.IME_ACTION_DONE);
        //Attaches a listener that gets called each time the text changes
        mSearchText.addTextChangedListener(textChangedListener);
        // Restores only the selection. The place list itself is fetched again, and the restored
        // place shows as selected once a result with the same id arrives.
        if (savedInstanceState != null) {
            mSelectedPlace = savedInstanceState.getParcelable(PLACE);
        }
    }

    /**
     * Saves the selected place so it can be restored.
     */
    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Nothing is stored when there is no selection, so on restore getParcelable gives null,
        // which means no selection.
        if (mSelectedPlace != null) {
            outState.putParcelable(PLACE, mSelectedPlace);
        }
    }

    /**
     * Inserts the result into the intent and sets the result.
     */
    private void setResultForSelectedPlace() {
        Intent resultIntent = new Intent();
        // The result code is always RESULT_OK, so the caller can only tell that nothing was picked
        // from the missing PLACE extra.
        if (mSelectedPlace != null) {
            resultIntent.putExtra(PLACE, mSelectedPlace);
        }
        setResult(Activity.RESULT_OK, resultIntent);
    }

    @Override
    public void onStart() {
        // After a 500 ms delay the camera moves and a search runs again if the map is already set.
        // If onMapReady already did the same, the second restartLoader simply replaces the first
        // request.
        super.onStart();
        //Move to current location once the map is available
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                if (mGoogleMap != null) {
                    animateToMyLocation();
                }
            }
        }, 500);
    }

    @Override
    public void onBackPressed() {
        // The result must be set before finish() so it reaches the caller.
        setResultForSelectedPlace();
        finish();
        // The exit transition is applied after finish(), so it overrides the default closing
        // animation.
        MitoAnimationHelper.slideOutFromTop(this);
    }

    /**
     * Sets up the refresh layout, defining colors for indicating refresh and setting the refresh
     * listener for fetching places again.
     */
    protected void setupPollToRefresh() {
        if (refreshLayout != null) {
            // The spinner cycles through these four colours, alternating blue and white.
            refreshLayout.setColorSchemeColors(Color.BLUE, Color.WHITE, Color.BLUE, Color.WHITE);
            //Sets the callback for what to do in onRefresh.
            refreshLayout.setOnRefreshListener(onRefreshListener);
        }
    }

    /**
     * Moves the camera to the current location of the user.
     */
    private void animateToMyLocation() {
        // Does nothing when getInstance() returns null.
        if (getInstance() != null) {
            LocationManager locationManager = LocationManager.getInstance(getInstance().getApplicationContext());
            Location myLocation = locationManager.getLastLocation(this);
            // With no last known location, the camera stays put and no search starts, so the list
            // keeps whatever it showed before.
            if (myLocation != null) {
                try {
                    // Zoom level 15 centred on the user's latitude and longitude.
                    CameraUpdate cameraUpdate = CameraUpdateFactory.newLatLngZoom(new LatLng(myLocation.getLatitude(), myLocation.getLongitude()), 15);
                    if (mGoogleMap != null) {
                        mGoogleMap.animateCamera(cameraUpdate);
                    }
                    fetchResultsForLocation(myLocation);
                } catch (Exception e) {
                    // fetchResultsForLocation may already have turned the spinner on before it
                    // threw, so it is turned off here so it doesn't keep spinning.
                    refreshLayout.setRefreshing(false);
                    Log.e("OBVARA ANDROID ", "Caught Exception", e);
                    Crashlytics.getInstance().core.logException(e);
                }
            }
        }
    }

    /**
     * Creates a loader that fetches places from the Server.
     */
    @Override
    public Loader<HttpResponse> onCreateLoader(int loaderID, Bundle args) {
        // A loader is built only for the SEARCH_PLACES id with args that contain a request URI;
        // any other case returns null.
        if (Loaders.SEARCH_PLACES.ordinal() == loaderID && args != null && args.containsKey("com.obvara.android.arg.uri")) {
            HttpLoader loader = new HttpLoader(this, args);
            // The request can be cancelled, and onCancelListener then calls onBackPressed, which
            // closes the screen with the current selection as the result.
            loader.setCancelableRequestLoading(true);
            loader.setLoadingEnabled(false);
            loader.setOnCancelRequestListener(onCancelListener);
            return loader;
        }
        return null;
    }

    /**
     * Processes the result of the http call for fetching places.
     */
    @Override
    public void onLoadFinished(Loader<HttpResponse> loader, HttpResponse data) {
        if (Loaders.SEARCH_PLACES.ordinal() == loader.getId()) {
            // The spinner stops whatever the parse outcome is; the boolean from
            // parsePlacesResponse is not checked.
            refreshLayout.setRefreshing(false);
            parsePlacesResponse(data);
            // Reapplies the typed query so the search text still holds after a refresh. filter
            // rebuilds searchedPlacesId from placesId and notifies the list.
            String filterString = mSearchText.getText().toString().toLowerCase();
            placesAdapter.filter(filterString);
        }
    }

    /**
     * Given the response clean old values and update the list with the new ones.
     */
    private boolean parsePlacesResponse(HttpResponse data) {
        // A null, missing or empty body returns false and leaves the previous list untouched.
        if (data == null) return false;
        if (data.getData() == null) return false;
        if (data.getData().length() == 0) return false;
        try {
            JSONObject jsonResponse = new JSONObject(data.getData());
            //Get Items
            JSONArray places = jsonResponse.optJSONArray("places");
            String error = jsonResponse.optString("error", null);
            // A response that has an "error" key or no "places" array also keeps the old list.
            if (error != null || places == null) {
                return false;
            }
            //Clear Old Values
            allPlaces.clear();
            // All four collections are cleared together so that no stale id is left pointing at a
            // place that is gone. The adapter is notified later by the filter call in
            // onLoadFinished.
            placesId.clear();
            placesName.clear();
            searchedPlacesId.clear();
            for (int i = 0; i < places.length(); i++) {
                JSONObject placeObject = places.getJSONObject(i);
                try {
                    // getString throws when "id" is missing. The inner catch then skips only that
                    // entry and the loop goes on with the rest.
                    String id = placeObject.getString("id");
                    String name = placeObject.optString("name", "");
                    String photoURL = placeObject.optString("profile_image_url", null);
                    JSONObject locationObject = placeObject.optJSONObject("location");
                    // Positive infinity marks a coordinate the response did not supply.
                    double longitude = Double.POSITIVE_INFINITY;
                    double latitude = Double.POSITIVE_INFINITY;
                    String address = "";
                    String street = "";
                    if (locationObject != null) {
                        latitude = locationObject.optDouble("latitude", Double.POSITIVE_INFINITY);
                        longitude = locationObject.optDouble("longitude", Double.POSITIVE_INFINITY);
                        address = locationObject.optString("city", "");
                        street = locationObject.optString("street", "");
                    }
                    // Builds "street city". With street "1 Main St" and no city, the result is "1
                    // Main St"; with both missing, it is the empty string.
                    address = (street + " " + address).trim();
                    FacebookPlace place = new FacebookPlace(id, name);
                    place.setAddress(address);
                    place.setPhotoURL(photoURL);
                    // Coordinates are stored only when both exist, so a place never ends up with
                    // half a position.
                    if (latitude != Double.POSITIVE_INFINITY && longitude != Double.POSITIVE_INFINITY) {
                        //Assign only if its defined.
                        place.setLocationLatitude(latitude);
                        place.setLocationLongitude(longitude);
                    }
                    allPlaces.put(id, place);
                    // Names are stored lowercased and trimmed for matching. For example, "  Cafe
                    // Roma " becomes "cafe roma", which the query "roma" matches.
                    String lowerCaseName = name.toLowerCase().trim();
                    placesName.put(id, lowerCaseName);
                    placesId.add(id);
                    searchedPlacesId.add(id);
                } catch (Exception e) {
                    Log.e("OBVARA ANDROID ", "Caught Exception", e);
                    Crashlytics.getInstance().core.logException(e);
                }
            }
        } catch (Exception e) {
            Log.e("OBVARA ANDROID ", "Caught Exception", e);
            Crashlytics.getInstance().core.logException(e);
        }
        return true;
    }

    @Override
    public void onLoaderReset(Loader<HttpResponse> loader) {
        //Nothing to reset.
    }

    @Override
    public void onMapReady(GoogleMap googleMap) {
        mGoogleMap = googleMap;
        if(mGoogleMap != null) {
            // Both fine and coarse location are requested. The map's location layer is turned on
            // only once permission is held, here or in onRequestPermissionsResult.
            if (ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
                ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION}, ACCESS_FINE_LOCATION);
            } else {
                mGoogleMap.setMyLocationEnabled(true);
                mGoogleMap.getUiSettings().setMyLocationButtonEnabled(true);
                animateToMyLocation();
            }
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        // Only the first grant result is checked, and that is fine location, the first entry in
        // the requested array.
        if (requestCode == ACCESS_FINE_LOCATION && grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED && mGoogleMap != null) {
            try {
                // setMyLocationEnabled throws SecurityException without location permission, so it
                // is guarded even after a grant.
                mGoogleMap.setMyLocationEnabled(true);
            } catch (SecurityException e) {
                e.printStackTrace();
            }
            animateToMyLocation();
            mGoogleMap.getUiSettings().setMyLocationButtonEnabled(true);
        }
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    /**
     * Fetches results near the passed in location.
     */
    private void fetchResultsForLocation(Location currentLocation) {
        // The spinner is turned on before the request; onLoadFinished or the catch in
        // animateToMyLocation turns it off.
        refreshLayout.setRefreshing(true);
        Locale currentLocale = getResources().getConfiguration().locale;
        AuthenticationManager authenticationManager = AuthenticationManagerFactory.getAuthenticationManager(this);
        String accessToken = authenticationManager.getAccessToken();
        String loggedInUserID = authenticationManager.getUserID();
        String socialAccountID = mSocialAccount.getId();
        // The search text argument is always empty, so the server is queried by location only. The
        // locale is passed as its string form, such as "en_US".
        Bundle searchAccountPlaceArgs = RequestsHelper.searchAccountPlaces(accessToken, "facebook", loggedInUserID, UserProfileManager.getInstance(this).getCurrentProfile().getOrganizationID(), socialAccountID, "", currentLocation, currentLocale.toString());
        // restartLoader drops any earlier loader under the same id, so only the newest search
        // delivers results.
        getSupportLoaderManager().restartLoader(Loaders.SEARCH_PLACES.ordinal(), searchAccountPlaceArgs, this);
    }

    @Override
    public String getScreenName() {
        return "facebook_checkin_list";
    }

    /**
     * The ordinal serves as the loader id, so reordering the constants changes the ids.
     */
    public enum Loaders {
        SEARCH_PLACES
    }

    private class PlacesListViewAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            // The list shows only the filtered ids, not every loaded place.
            return searchedPlacesId.size();
        }

        @Override
        public FacebookPlace getItem(int position) {
            String mItem = searchedPlacesId.get(position);
            return allPlaces.get(mItem);
        }

        @Override
        public long getItemId(int position) {
            // The row position doubles as the item id; the place's own id is not used.
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            PlaceHolder holder;
            // Recycled rows keep their holder in the view tag, so the child lookups run only when
            // a row is first inflated.
            if (convertView == null) {
                LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                convertView = inflater.inflate(R.layout.facebook_place_row, parent, false);
                holder = new PlaceHolder();
                holder.placeName = (TextView) convertView.findViewById(R.id.nameTextView);
                holder.selectIcon = (ImageView) convertView.findViewById(R.id.selected);
                holder.placeAddress = (TextView) convertView.findViewById(R.id.addressTextView);
                holder.placeImage = (NetworkImageView) convertView.findViewById(R.id.placeImageView);
                convertView.setTag(holder);
            }
            holder = (PlaceHolder) convertView.getTag();
            FacebookPlace currentPlace = getItem(position);
            // The icon is reset first, because a recycled view keeps the selected state of the row
            // it showed before.
            holder.selectIcon.setSelected(false);
            if (mSelectedPlace != null) {
                holder.selectIcon.setSelected(currentPlace.getId().equals(mSelectedPlace.getId()));
            }
            holder.placeName.setText(currentPlace.getName());
            holder.placeAddress.setText(currentPlace.getAddress());
            String photoURL = currentPlace.getPhotoURL();
            ImageLoader imageLoader = ObvaraRequestQueue.getInstance(FacebookPlaceSelectionActivity.this).getImageLoader();
            // The default and error drawables are set before the URL, so a row shows the
            // placeholder while the image loads or after it fails.
            holder.placeImage.setDefaultImageResId(R.drawable.icon_places_default);
            holder.placeImage.setErrorImageResId(R.drawable.icon_places_default);
            holder.placeImage.setImageUrl(photoURL, imageLoader);
            return convertView;
        }

        /**
         * An empty query restores every id in response order. Otherwise the filter keeps ids whose
         * stored name contains the query: "rom" keeps both "cafe roma" and "pizza roma".
         * placesName always has an entry for every id in placesId, because both are filled in the
         * same loop step.
         */
        public void filter(String charText) {
            charText = charText.toLowerCase();
            searchedPlacesId.clear();
            if (charText.length() == 0) {
                searchedPlacesId.addAll(placesId);
            } else {
                for (String id : placesId) {
                    if (placesName.get(id).contains(charText)) {
                        searchedPlacesId.add(id);
                    }
                }
            }
            notifyDataSetChanged();
        }
    }

    /**
     * Caches the child views of one row so getView does not look them up again on each redraw.
     */
    private class PlaceHolder {
        public TextView placeName;
        public TextView placeAddress;
        public ImageView selectIcon;
        public NetworkImageView placeImage;
    }
}
