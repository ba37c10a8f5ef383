/*
 * Shows venues near the device's location, both as markers on a map with gestures turned off and
 * as a list sorted by distance. Location events from the session set currentLocation. The first
 * event, or a move of more than 10 km, calls loadVenues. That method queries the venue store on a
 * worker thread and passes the result to showVenues on the main thread, which redraws the markers,
 * fits the camera and refills the adapter. onResume gates all of this on location services and
 * location permission and switches between the list container and an empty view. It also starts
 * location updates behind a progress dialog, and onPause stops them and dismisses the dialog.
 */
package com.obtavo.txdvenues;

import android.Manifest;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.drawable.ColorDrawable;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.provider.Settings;
import android.support.v4.app.ActivityCompat;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;
import com.google.android.gms.maps.CameraUpdate;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapFragment;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.ixvonor.data.Venue;
import com.ixvonor.events.EventLocationUpdated;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import unnamed.Analytics;
import unnamed.AppConfig;
import unnamed.AppDataManager;
import unnamed.ColorHelper;
import unnamed.DataLoader;
import unnamed.FinderResult;
import unnamed.NearbyVenueAdapter;

public class NearbyVenueListActivity extends BaseActivity implements OnMapReadyCallback {

    /**
     * Fixed camera centre, shown at zoom 5 until venues load and the camera is refitted to their
     * bounds.
     */
    private static final LatLng DEFAULT_LOCATION = new LatLng(54.136696, -3.273926);
    protected LinearLayout venuesContainer;
    protected RelativeLayout emptyView;
    protected ListView venueList;
    protected NearbyVenueAdapter adapter;
    protected Button browseAllButton;
    private MapFragment mapFragment;
    private GoogleMap map;
    private ProgressDialog progressDialog;
    /**
     * Null until the first location event. showVenues dereferences it, so every caller of
     * loadVenues either checks it or sets it first.
     */
    private LatLng currentLocation = null;
    private LatLng savedLocation = null;
    /**
     * Links each marker made by addVenueMarker back to the venue it was drawn for.
     */
    private Map<Marker, Venue> markerVenues = new HashMap<Marker, Venue>();
    private Marker selectedMarker = null;
    /**
     * Non-null only while a load is running. loadVenues will not start another task until
     * onVenuesLoaded clears it.
     */
    private AsyncTask<Void, Void, List<Venue>> loadTask = null;
    /**
     * Total venues in the local store, counted on the worker thread. showVenues uses it to tell an
     * empty store apart from a search that found nothing near this location.
     */
    private long venueCount = 0;
    /**
     * Limits the runtime permission prompt to one request per activity instance.
     */
    private boolean permissionRequested = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_nearby_venues);
        Analytics.getInstance().trackScreen("Nearby Venues");
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        progressDialog = new ProgressDialog(this);
        progressDialog.setTitle("Fetching Current Location");
        //Back Button
        if (getIntent().getExtras() != null && getIntent().getExtras().getBoolean("ShowBackButton"))
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        venuesContainer = (LinearLayout) findView(R.id.ll_venuescontainer);
        emptyView = (RelativeLayout) findView(R.id.rl_emptyView);
        ((TextView) emptyView.findViewById(R.id.title_emptyView)).setText(String.format("Unable to load nearby %s.", AppConfig.getInstance().getVenuePluralName()));
        ((TextView) emptyView.findViewById(R.id.subtitle_emptyView)).setText(String.format("Please authorise Location Services in App Settings to view nearby %s.", AppConfig.getInstance().getVenuePluralName()));
        // The single empty-view button sends the user to the place where location can be fixed:
        // system location settings when location services are off, otherwise this app's details
        // page so permission can be granted.
        Button button = (Button) emptyView.findViewById(R.id.btn_emptyView);
        AppConfig.getInstance().styleEmptyView(emptyView);
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                if (!getSession().isLocationEnabled()) {
                    //Show Location Settings
                    try {
                        Intent intent = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
                        startActivity(intent);
                    } catch (ActivityNotFoundException e) {
                        e.printStackTrace();
                    }
                } else {
                    try {
                        Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                        intent.setData(Uri.fromParts("package", getPackageName(), null));
                        startActivityForResult(intent, 1);
                    } catch (ActivityNotFoundException e) {
                        e.printStackTrace();
                        // If no activity handles the app details screen, fall back to the general
                        // application settings list.
                        try {
                            Intent intent = new Intent(Settings.ACTION_APPLICATION_SETTINGS);
                            intent.setData(Uri.fromParts("package", getPackageName(), null));
                            startActivityForResult(intent, 1);
                        } catch (Exception e1) {
                            e1.printStackTrace();
                        }
                    }
                }
            }
        });
        venueList = (ListView) findView(R.id.lstNearbyVenues);
        venueList.setDivider(new ColorDrawable(ColorHelper.parseColor(AppConfig.getInstance().getListSeparatorColor())));
        // Half a density-independent pixel, rounded to whole pixels
        int dividerHeight = (int) (getResources().getDisplayMetrics().density * 0.5 + 0.5);
        // For example, density 2.0 gives 2*0.5+0.5 = 1.5, which is truncated to 1 px. Density 3.0
        // gives exactly 2 px.
        venueList.setDividerHeight(dividerHeight);
        AppConfig.getInstance().applyStyle((LinearLayout) findView(R.id.ll_nearbylistcontainer), "setBackgroundColor=tableView.row.separatorColor");
        adapter = new NearbyVenueAdapter(this, new ArrayList<Venue>(), R.layout.listitem_nearby_venue);
        venueList.setAdapter(adapter);
        mapFragment = (MapFragment) getFragmentManager().findFragmentById(R.id.mapNearbyVenues);
        browseAllButton = (Button) findView(R.id.btnNearbyBrowseAllVenues);
        final Activity activity = this;
        browseAllButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(activity, VenueListActivity.class);
                startActivity(intent);
            }
        });
        AppConfig.getInstance().styleButton(browseAllButton);
        // Without Play services the map is never requested and list taps are never wired. The
        // error dialog uses request code 0, which onActivityResult handles.
        int googlePlayResponse = GooglePlayServicesUtil.isGooglePlayServicesAvailable(this);
        if (googlePlayResponse != ConnectionResult.SUCCESS) {
            GooglePlayServicesUtil.getErrorDialog(googlePlayResponse, this, 0).show();
        } else {
            mapFragment.getMapAsync(this);
            LayoutInflater mInflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            venueList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, final View view, int position, long id) {
                    // Passes the venue in the tapped row to selectVenue.
                    selectVenue(adapter.getItem(position));
                }
            });
        }

    }

    @Override
    public void onMapReady(GoogleMap googleMap) {
        // Gestures are disabled, so the map only ever shows the positions this activity moves it
        // to.
        map = googleMap;
        //Disable Map Gestures
        map.getUiSettings().setAllGesturesEnabled(false);
        setUpMap();
    }

    public void setUpMap() {
        LayoutInflater mInflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        if (map != null) {
            //Default Location
            CameraPosition userPosition = new CameraPosition(DEFAULT_LOCATION, 5f, 0, 0);
            // Start at the fixed centre. showVenues moves the camera again once venues arrive.
            map.moveCamera(CameraUpdateFactory.newCameraPosition(userPosition));
            // The my-location layer throws a SecurityException if neither fine nor coarse
            // permission is held, so it is switched on only when one is.
            // onRequestPermissionsResult and onResume enable it later, once permission is granted.
            if (ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED && ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
                Log.d("TXD/API", "Needs access");
            } else {
                map.setMyLocationEnabled(true);
            }
            map.setOnMyLocationButtonClickListener(new GoogleMap.OnMyLocationButtonClickListener() {
                @Override
                public boolean onMyLocationButtonClick() {
                    // Returning true consumes the tap and reloads venues around the known location
                    // instead of letting the map recentre itself. With no location yet, returning
                    // false leaves the map's default behaviour.
                    boolean used = false;
                    if (currentLocation != null) {
                        used = true;
                        loadVenues();
                    }
                    return used;
                }
            });
            map.setOnCameraChangeListener(new GoogleMap.OnCameraChangeListener() {

                private LatLng cameraTarget = null;

                @Override
                public void onCameraChange(CameraPosition cameraPosition) {
                }
            });
            // A location can arrive before the map is ready, so load now rather than waiting for
            // the next event.
            if (currentLocation != null) {
                loadVenues();
            }
        }
    }


    /**
     * Delivered on the main thread, so it can touch the dialog and start loads directly.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void handleLocationUpdatedEvent(EventLocationUpdated updated) {
        // A location has arrived, so the "Fetching Current Location" dialog is no longer needed.
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
        // The first fix always loads. Later fixes reload only after a move of more than 10 km: a
        // 12 km jump reloads, while a 3 km drift just updates currentLocation.
        if (currentLocation == null) {
            currentLocation = getSession().getCurrentLocation();
            loadVenues();//Must initialize view on first run
        } else {
            float[] results = new float[1];
            // distanceBetween writes the distance in metres from the old point to the new one into
            // results[0]. It has to be computed before currentLocation is overwritten on the next
            // line.
            Location.distanceBetween(currentLocation.latitude, currentLocation.longitude, getSession().getCurrentLocation().latitude, getSession().getCurrentLocation().longitude, results);
            currentLocation = getSession().getCurrentLocation();
            if (results[0] > 10000) {
                loadVenues();
            }
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean used = true;
        int id = item.getItemId();
        //noinspection SimplifiableIfStatement
        if (id == android.R.id.home) {
            // Up navigation just closes this screen.
            finish();
        } else {
            used = super.onOptionsItemSelected(item);
        }
        return used;
    }

    private void showVenues(List<Venue> venues) {
        // Clearing first makes each load replace the markers rather than add to them.
        if (map != null) map.clear();
        LatLngBounds.Builder builder = new LatLngBounds.Builder();
        for (Venue venue : venues) {
            // Every venue extends the bounds even when there is no map, so the camera fit covers
            // all of them.
            builder.include(venue.getLatLng());
            if (map != null) addVenueMarker(venue);
        }
        try {
            // build() throws IllegalStateException when no points were included, so an empty
            // result leaves the camera where it was.
            LatLngBounds bounds = builder.build();
            int padding = 65; // offset from edges of the map in pixels
            if (map != null) {
                CameraUpdate cu = CameraUpdateFactory.newLatLngBounds(bounds, padding);
                map.moveCamera(cu);
            }
        } catch (IllegalStateException ex) {
            ex.printStackTrace();
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        try {
            // Sorts the list in place by distance from currentLocation. If sorting fails, the
            // error is logged and the unsorted order is kept.
            DataLoader.sortByDistance(currentLocation, venues);
        } catch (RuntimeException e) {
            e.printStackTrace();
        }
        // Alert only when the store holds venues but none came back near here. An empty store just
        // shows an empty list.
        if (venues.isEmpty() && venueCount > 0) {
            showAlertDialog("No results", "No venues could be found near this location");
        }
        // Needs currentLocation to be set. Every caller of loadVenues checks or assigns it before
        // the load starts.
        adapter.setLocation(currentLocation.latitude, currentLocation.longitude);
        adapter.setVenues(venues);
    }

    private void loadVenues() {
        // A call made while a load is running is dropped, not queued.
        if (loadTask == null) {
            loadTask = new AsyncTask<Void, Void, List<Venue>>() {
                @Override
                protected List<Venue> doInBackground(Void... params) {
                    return fetchVenues(params);
                }

                @Override
                protected void onPostExecute(List<Venue> venues) {
                    onVenuesLoaded(venues);
                }

                protected List<Venue> fetchVenues(Void... params) {
                    // Runs on the worker thread. venueCount is read later on the main thread, in
                    // showVenues.
                    venueCount = getSession().getDaoSession().getVenueDao().count();
                    // Searches around currentLocation as it stands when the worker runs, not as it
                    // was when the load was requested.
                    return getSession().getDataLoader().findNearbyVenues(currentLocation, 160, 10);
                }

                protected void onVenuesLoaded(List<Venue> venues) {
                    super.onPostExecute(venues);
                    showVenues(venues);
                    // Cleared after the results are shown, so the next loadVenues call can start a
                    // new task.
                    loadTask = null;
                    if (getSession().isLocationEnabled()) {
                    }
                }
            };
            // THREAD_POOL_EXECUTOR runs the load alongside other AsyncTasks instead of queueing it
            // behind them on the serial default executor.
            loadTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, (Void) null);
        }
    }

    /**
     * Reverse-geocodes to at most one address, synchronously on the calling thread. It then opens
     * a page titled with the plural venue name, with a subtitle such as "Near A, B" built from
     * sub-admin area and locality. An IOException, for example when the geocoder cannot connect,
     * is only logged.
     */
    protected void showLocationName(double latitude, double longitude) {
        Geocoder geocoder = new Geocoder(NearbyVenueListActivity.this, Locale.ENGLISH);
        try {
            List<Address> addresses = geocoder.getFromLocation(latitude, longitude, 1);
            if (addresses != null && addresses.size() > 0) {
                Address addressObj = addresses.get(0);
                String appName = AppConfig.getInstance().getVenuePluralName();
                ArrayList parts = new ArrayList();
                // Each part is added only when non-null, so a single known part gives "Near X"
                // with no comma.
                if (addressObj.getSubAdminArea() != null)
                    parts.add(addressObj.getSubAdminArea());
                if (addressObj.getLocality() != null)
                    parts.add(addressObj.getLocality());
                openWebPageWithTitle(String.format("Nearby %s", appName), String.format("Near %s", TextUtils.join(", ", parts)));
            }
        } catch (IOException ex) {
            Log.e("TXD/API", "Impossible to connect to Geocoder", ex);
        }
    }

    private void addVenueMarker(Venue venue) {

        // Venues marked as coming soon get their own icon. Both branches record the marker in
        // markerVenues.
        if (venue.isComingSoon()) {

            Marker marker = map.addMarker(new MarkerOptions()
                    .position(venue.getLatLng())
                    .title(venue.getName())
                    .icon(BitmapDescriptorFactory.fromResource(R.drawable.comingsoon_marker)));
            markerVenues.put(marker, venue);

        } else {
            Marker marker = map.addMarker(new MarkerOptions()
                    .position(venue.getLatLng())
                    .title(venue.getName())
                    .icon(BitmapDescriptorFactory.fromResource(R.drawable.map_marker)));
            markerVenues.put(marker, venue);
        }
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Request code 0 is the one passed to the Play services error dialog in onCreate.
        switch (requestCode) {
            case 0:
                // On success this activity class is handed to openActivity. Otherwise an alert
                // explains that the list cannot work.
                if (resultCode == Activity.RESULT_OK) {
                    openActivity(NearbyVenueListActivity.class, false);
                } else {
                    showAlertDialog("Error", "Venue list cannot be used without play services update.");
                }
                break;
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {

        switch (requestCode) {
            // 99 matches the permission request made in onResume.
            case 99: {
                // If request is cancelled, the result arrays are empty.
                if (grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED) {

                    // Only the first result, for fine location, is checked. On a grant this starts
                    // updates, enables the my-location layer and shows the list instead of the
                    // empty view.
                    getSession().startLocationUpdates();
                    if (map != null) map.setMyLocationEnabled(true);
                    venuesContainer.setVisibility(View.VISIBLE);
                    emptyView.setVisibility(View.GONE);

                }
                return;
            }
        }
    }


    @Override
    public void onResume() {
        super.onResume();
        // Refreshes app data each time the screen returns to the foreground.
        AppDataManager.getInstance().refresh();
        String appName = AppConfig.getInstance().getVenuePluralName();
        applyTitleOnly("Nearby " + AppConfig.getInstance().getVenuePluralName());
        browseAllButton.setText(String.format("Browse All %s", appName));
        AppConfig.getInstance().styleButton(browseAllButton);
        // On a null result with a known location, shows the area name and reloads venues.
        AppDataManager.getInstance().getDataLoader().checkAvailability(this, new DataLoader.VenueFinderListener() {
            @Override
            public void onResult(FinderResult results) {
                if (results == null && currentLocation != null) {
                    showLocationName(currentLocation.latitude, currentLocation.longitude);
                    loadVenues();
                }
            }
        });

        //Check if gps is enabled
        if (getSession().isLocationEnabled() && (ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED || ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED)) {

            // A visible empty view means location was unavailable at the last check, so updates
            // and the my-location layer must be started now that it is available.
            if (emptyView.getVisibility() == View.VISIBLE) {
                getSession().startLocationUpdates();
                if (map != null) map.setMyLocationEnabled(true);
            }

            emptyView.setVisibility(View.GONE);
            venuesContainer.setVisibility(View.VISIBLE);
        } else {
            emptyView.setVisibility(View.VISIBLE);
            venuesContainer.setVisibility(View.GONE);
            // Ask only once, and only when location services are on. With them off, the empty-view
            // button leads to location settings instead.
            if (permissionRequested == false && getSession().isLocationEnabled()) {

                permissionRequested = true;
                ActivityCompat.requestPermissions(this,
                        new String[]{Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION},
                        99);

            }


        }

        // Shows the dialog until handleLocationUpdatedEvent receives a location. The isShowing
        // check avoids showing it twice.
        if (getSession().isLocationEnabled() && (ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED || ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED) && !progressDialog.isShowing()) {
            progressDialog.show();
            getSession().startLocationUpdates();
        }


    }

    @Override
    public void onPause() {
        super.onPause();
        // onResume starts them again, and shows the dialog again until a location arrives.
        getSession().stopLocationUpdates();
        progressDialog.dismiss();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onStop() {
        super.onStop();
    }
}
