/*
 * Shows all venues either as lists (a tabbed pager, plus a search list filtered as the user types)
 * or on a Google map, and flips between the two with card animations. onCreate finds the views and
 * asks for the map, onResume builds both adapters from the session's cached venues and starts one
 * fetch, and handleVenuesUpdated pushes fresh session data into both adapters and redraws the map.
 * On the map, zoomMode chooses between county count bubbles, city count bubbles and single venue
 * pins. Camera moves and bubble clicks switch modes, and each redraw clears the map and its marker
 * lookup before an AsyncTask builds new markers. The flags markerImageLoaded, selectedMarker and
 * boundsFitted link the marker, info window and camera callbacks.
 */
package com.obtavo.txdvenues;

import android.animation.Animator;
import android.animation.AnimatorInflater;
import android.animation.AnimatorSet;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Point;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.SystemClock;
import android.support.design.widget.TabLayout;
import android.support.v4.view.MenuItemCompat;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SearchView;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.animation.BounceInterpolator;
import android.view.animation.Interpolator;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.android.gms.maps.CameraUpdate;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.Projection;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.BitmapDescriptor;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.ixvonor.data.City;
import com.ixvonor.data.Country;
import com.ixvonor.data.County;
import com.ixvonor.data.Venue;
import com.ixvonor.data.VenueImage;
import com.ixvonor.events.EventVenuesUpdated;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import unnamed.AppConfig;
import unnamed.Analytics;
import unnamed.AppDataManager;
import unnamed.ClusterIconFactory;
import unnamed.DividerItemDecoration;
import unnamed.FinderResult;
import unnamed.VenueFinder;
import unnamed.VenueListAdapter;
import unnamed.VenuePagerAdapter;

public class VenueListActivity extends BaseActivity implements SearchView.OnQueryTextListener, OnMapReadyCallback {

      /**
       * True while the map side is shown. The map menu item flips it, and onPrepareOptionsMenu and
       * the flip animations read it to choose icons and direction.
       */
      private boolean showingMap = false;

      /**
       * Set when the photo for the open info window has arrived, so that the redraw this triggers
       * does not start a second load. Cleared on every marker click and info window click.
       */
      private boolean markerImageLoaded = false;
      /**
       * Links each venue pin now on the map to its venue. The info window and click handlers look
       * venues up here, so bubble markers, which are not in it, get no venue contents.
       */
      private Map<Marker, Venue> venueMarkers = new HashMap<>();
      /**
       * County bubbles drawn at zoomMode 0. Cleared together with map.clear() so it never points
       * at removed markers.
       */
      private Map<Marker, County> regionMarkers = new HashMap<>();
      /**
       * City bubbles drawn at zoomMode 1, cleared the same way as regionMarkers.
       */
      private Map<Marker, City> groupMarkers = new HashMap<>();
      /**
       * Null until onMapReady runs, which is why handleVenuesUpdated checks it before drawing.
       */
      private GoogleMap map;
      private SupportMapFragment mapFragment;
      /**
       * 0 shows county bubbles, 1 shows city bubbles, 2 shows single venue pins. It starts at 0 to
       * match the region markers drawn once the map loads.
       */
      private int zoomMode = 0;
      /**
       * Set by showVenueMarkers just before it fits the camera, so the camera change that follows
       * skips the zoom-mode check once.
       */
      private boolean boundsFitted = false;
      protected RecyclerView venueRecycler;
      protected VenueListAdapter venueAdapter;
      protected TextView emptySearchText;
      private LinearLayout mapContainer;
      private LinearLayout listContainer;
      private LinearLayout searchContainer;
      private SearchView searchView;
      /**
       * Assigned in the background loaders of showVenueMarkers and showNearbyMarkers, and read by
       * their main-thread draw steps.
       */
      BitmapDescriptor mapMarkerIcon;
      BitmapDescriptor comingSoonMarkerIcon;
      private Boolean showPrices;
      /**
       * Guards refreshVenues so that a fetch starts only once until onPageRefresh clears it.
       */
      private Boolean fetchRequested;
      /**
       * The pull-to-refresh view of the page last refreshed, found by tag in onPageRefresh. It is
       * null until then, so the fetch started by onResume shows no spinner.
       */
      private SwipeRefreshLayout refreshLayout;
      private Boolean showImages;
      private Boolean tabsEnabled;
      /**
       * Box around every session venue, built in showRegionMarkers and used to fit the camera when
       * markers are drawn without animation.
       */
      private LatLngBounds venueBounds;
      private ViewPager venuePager;
      private TabLayout venueTabs;
      private VenuePagerAdapter pagerAdapter;
       private ClusterIconFactory clusterIconFactory;
      /**
       * Inflated once and reused for every info window. The info window click handler reads its
       * image view, which is possible only because a window must have been shown first.
       */
      private View infoWindowView;
      /**
       * The marker last clicked, cleared when its info window closes. A finished photo load
       * redraws the window only while this is non-null.
       */
      private Marker selectedMarker;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Starting false lets the first refreshVenues call from onResume fetch.
        fetchRequested = false;
        // These config values are read before any callback can run, because the menu, pager and
        // search code unbox them directly.
        showPrices = AppConfig.getInstance().getShowPrices();
        showImages = AppConfig.getInstance().getShowImages();
        tabsEnabled = AppConfig.getInstance().isTabsEnabled();
        setContentView(R.layout.activity_venues);
        Analytics analytics = Analytics.getInstance();
        analytics.trackScreen("Browse All Venues - List");
        clusterIconFactory = new ClusterIconFactory(getApplicationContext());
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        if (toolbar != null) {
            setSupportActionBar(toolbar);
            // Exceptions from the action bar setup are only printed, so a failure leaves the
            // screen usable without the up arrow.
            try {
                getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
        //------------------------------------- View Setup
        mapContainer = (LinearLayout) findViewById(R.id.ll_mapContainer);
        searchContainer = (LinearLayout) findViewById(R.id.ll_searchContainer);
        mapFragment = (SupportMapFragment) getSupportFragmentManager().findFragmentById(R.id.map);
        // Map setup continues in onMapReady. Until that runs, map stays null.
        mapFragment.getMapAsync(this);
        listContainer = (LinearLayout) findViewById(R.id.ll_listContainer);
        venuePager = (ViewPager) findView(R.id.vp_venues);
        venueTabs = (TabLayout) findViewById(R.id.tl_venues);
        AppConfig.getInstance().styleTabs(venueTabs);
        venueRecycler = (RecyclerView) findViewById(R.id.rv_searchVenues);
        // The search list is optional in the layout. onResume also checks for null before setting
        // it up.
        if (venueRecycler != null) venueRecycler.addItemDecoration(new DividerItemDecoration(this, 1, 0));
        emptySearchText = (TextView) findViewById(R.id.empty_search_results);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
            // The search item's expand and collapse listener hides the map toggle and the tabs
            // while a search is open, so the filtered list stands on its own.
            getMenuInflater().inflate(R.menu.venuelist, menu);
            final MenuItem searchItem = menu.findItem(R.id.action_showvenuesearch);
            final MenuItem mapMenuItem = menu.findItem(R.id.action_showvenuemap);
            searchItem.setIcon(R.drawable.ic_search_black_24dp);
            AppConfig.getInstance().tintIcon(searchItem.getIcon());

            MenuItemCompat.setOnActionExpandListener(searchItem, new MenuItemCompat.OnActionExpandListener() {
            @Override
            public boolean onMenuItemActionExpand(MenuItem item) {
                mapMenuItem.setVisible(false);
                if (tabsEnabled) venueTabs.setVisibility(View.GONE);
                return true;  // Return true to expand action view
            }

            @Override
            public boolean onMenuItemActionCollapse(MenuItem firstItem) {
                mapMenuItem.setVisible(true);
                if (tabsEnabled) venueTabs.setVisibility(View.VISIBLE);
                searchView.clearFocus();
                // Collapsing also hides the search results container, which onQueryTextChange only
                // ever makes visible.
                searchContainer.setVisibility(View.GONE);
                return true;  // Return true to collapse action view
                }
            });

            // The action view can be null, in which case the search box gets no listener or
            // styling and no queries reach this activity.
            searchView = (SearchView) MenuItemCompat.getActionView(searchItem);
            if (searchView != null) {
                searchView.setIconifiedByDefault(true);
                searchView.setOnQueryTextListener(this);
                searchView.setSubmitButtonEnabled(false);
                searchView.setQueryHint("Search All " + AppConfig.getInstance().getVenueLabel());
                // Reaches into the SearchView's own text and close views by their ids to recolour
                // them. The instanceof checks also skip a null result.
                EditText searchText = (EditText) searchView.findViewById(R.id.search_src_text);
                if (searchText != null && searchText instanceof EditText) {
                    searchText.setTextColor(Color.WHITE);
                    searchText.setHintTextColor(Color.LTGRAY);
                }
                ImageView closeButton = (ImageView) searchView.findViewById(R.id.search_close_btn);
                if (closeButton != null && closeButton instanceof ImageView) {
                    closeButton.setImageResource(R.drawable.ic_clear_black_24dp);
                    AppConfig.getInstance().tintIcon(closeButton.getDrawable());
                }
            }

        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {

        final MenuItem mapMenuItem = menu.findItem(R.id.action_showvenuemap);
        if (!showingMap) {
            mapMenuItem.setIcon(R.drawable.ic_map_black_24dp);
            AppConfig.getInstance().tintIcon(mapMenuItem.getIcon());
        }
        else {
            mapMenuItem.setIcon(R.drawable.ic_list_black_24dp);
            AppConfig.getInstance().tintIcon(mapMenuItem.getIcon());
        }

        MenuItem searchMenuItem = menu.findItem(R.id.action_showvenuesearch);
        searchMenuItem.setIcon(R.drawable.ic_search_black_24dp);
        AppConfig.getInstance().tintIcon(mapMenuItem.getIcon());
        AppConfig.getInstance().tintIcon(searchMenuItem.getIcon());
        return super.onPrepareOptionsMenu(menu);
    }


    @Override
    public boolean onOptionsItemSelected(final MenuItem item) {

        int id = item.getItemId();
        boolean itemHandled = true;

        if (id == R.id.action_showvenuemap) {
            if (!showingMap) {
                Analytics analytics = Analytics.getInstance();
                analytics.trackScreen("Browse All Venues - Map");
            }
            // showingMap is flipped before the animators are chosen, so it holds the new state.
            // From the list (false), it becomes true, and the map container gets
            // card_flip_right_in while the list gets card_flip_right_out.
            showingMap = !showingMap;

            final int inAnim = showingMap ? R.animator.card_flip_right_in : R.animator.card_flip_left_out;
            final int outAnim = showingMap ? R.animator.card_flip_right_out : R.animator.card_flip_left_in;

            final AnimatorSet flipIn = (AnimatorSet)AnimatorInflater.loadAnimator(this, inAnim);
            flipIn.setTarget(mapContainer);
            flipIn.addListener(new Animator.AnimatorListener() {
                @Override
                public void onAnimationStart(Animator animator) {
                    // When going back to the list, the list and tabs become visible as soon as the
                    // map starts flipping, so the list is there to flip in.
                    if (!showingMap) {
                        listContainer.setVisibility(View.VISIBLE);
                        if (tabsEnabled) venueTabs.setVisibility(View.VISIBLE);
                    }
                }
                @Override
                public void onAnimationEnd(Animator animator) {
                    mapContainer.clearAnimation();
                }
                @Override
                public void onAnimationCancel(Animator animator) {
                }
                @Override
                public void onAnimationRepeat(Animator animator) {
                }
            });
            flipIn.start();

            final AnimatorSet flipOut = (AnimatorSet)AnimatorInflater.loadAnimator(this, outAnim);
            flipOut.setTarget(listContainer);
            flipOut.addListener(new Animator.AnimatorListener() {
                @Override
                public void onAnimationStart(Animator animator) {
                }
                @Override
                public void onAnimationEnd(Animator animator) {
                    listContainer.clearAnimation();
                    // When going to the map, the list and tabs are hidden only after the list's
                    // flip ends, so the flip-out stays visible while it plays.
                    if (showingMap) {
                        listContainer.setVisibility(View.GONE);
                        venueTabs.setVisibility(View.GONE);
                    }

                }
                @Override
                public void onAnimationCancel(Animator animator) {
                }
                @Override
                public void onAnimationRepeat(Animator animator) {
                }
            });
            flipOut.start();
            // Rebuilds the menu so onPrepareOptionsMenu can swap the toggle icon to match
            // showingMap.
            invalidateOptionsMenu();
        }
        else if (id == android.R.id.home){
            finish();
        }
        else {
            itemHandled = super.onOptionsItemSelected(item);
        }

        return itemHandled;

    }

    @Override
    public void onResume() {
        super.onResume();
        // The plural is made by adding "s" to the configured venue name, so a name of "Venue"
        // gives "Browse All Venues".
        applyTitleOnly("Browse All " + String.format("%ss",AppConfig.getInstance().getVenueName()));
        // With tabs turned off, the tabs are hidden and the pager adapter gets null regions.
        List<Country> regions = null;
        if (!tabsEnabled) {
            venueTabs.setVisibility(View.GONE);
        }
        else {
            regions = AppDataManager.getInstance().getCountries();
        }
        pagerAdapter = new VenuePagerAdapter(this, showImages, showPrices, regions, new VenuePagerAdapter.PagerListener() {
            @Override
            public void onVenueSelected(int position, Venue venue) {
                    selectVenue(venue);
            }

            @Override
            public void onPageRefresh(final int position) {
                // Each page's refresh view is tagged with its position, so page 2 is found as
                // "mSwipeRefreshLayout2". Clearing fetchRequested lets this pull start a new
                // fetch.
                refreshLayout = (SwipeRefreshLayout) venuePager.findViewWithTag("mSwipeRefreshLayout" + position);
                fetchRequested = false;
                refreshVenues();
            }
        });
        venuePager.setAdapter(pagerAdapter);
        venueTabs.setupWithViewPager(venuePager);

        if (venueRecycler != null) {
            AppConfig.getInstance().styleView(venueRecycler);
            AppConfig.getInstance().styleView(emptySearchText);

            final LinearLayoutManager layoutManager = new LinearLayoutManager(this);
            venueRecycler.setHasFixedSize(true);
            venueRecycler.setLayoutManager(layoutManager);
            // Hidden until a filter result arrives, at which point onDataChanged shows either the
            // list or the empty-results text.
            venueRecycler.setVisibility(View.GONE);

            venueAdapter = new VenueListAdapter(this, showPrices, showImages, new VenueListAdapter.VenueListAdapterListener() {
                @Override
                public void onVenueClicked(int position, Venue venue) {

                    selectVenue(venue);
                }
                @Override
                public boolean onVenueLongClicked(int position, Venue venue) {
                    return false;

                }
                @Override
                public void onVenueBound(int position, Venue venue) {
                }

                @Override
                public void onDataChanged() {

                    Log.d("ACME/APP","Filtered Item Count:" + venueAdapter.getItemCount());
                    // A filter that matches nothing shows the empty-results text in place of the
                    // list, and the adapter is not notified in that case.
                    if (venueAdapter.getItemCount() == 0) {
                       venueRecycler.setVisibility(View.GONE);
                       emptySearchText.setVisibility(View.VISIBLE);
                    }
                    else {
                        venueRecycler.setVisibility(View.VISIBLE);
                        emptySearchText.setVisibility(View.GONE);
                        venueAdapter.notifyDataSetChanged();
                    }
                }
            });
            venueRecycler.setAdapter(venueAdapter);
            // Seeds the search list from cached session venues so filtering works before any fetch
            // completes.
            if (getSession().getVenues() != null) {
                venueAdapter.setVenues( getSession().getVenues());
            }
        }

        if (!tabsEnabled) {
            pagerAdapter.setCountries(null);
        }
        else {
            pagerAdapter.setCountries(getSession().getCountries());
        }

        // Because fetchRequested is cleared only in onCreate and onPageRefresh, later resumes do
        // not fetch again.
        refreshVenues();
    }

    @Override
    public void onPause() {
        super.onPause();

    }
    @Override
    public void onDestroy() {
        super.onDestroy();
    }
    @Override
    public void onStop(){
        super.onStop();
    }


    /**
     * Starts a venue fetch only if none has been requested since the flag was last cleared. The
     * flag is set right after the request and is not cleared on completion, so repeat calls do
     * nothing until a pull-to-refresh. The completion listener only stops the spinner and logs.
     */
    private void refreshVenues() {
        if (!fetchRequested) {
            if (refreshLayout != null) refreshLayout.setRefreshing(true);
            AppDataManager.getInstance().getVenueFinder().fetchVenues(VenueListActivity.this, new VenueFinder.OnCompletionListener() {
                @Override
                public void onFinderCompleted(FinderResult result) {
                    if (refreshLayout != null) refreshLayout.setRefreshing(false);
                    Log.d("ACME/API", "OnVenueFinderCompletionListener");
                }
            });
            fetchRequested = true;
        }
    }


    @Subscribe(threadMode = ThreadMode.MAIN)
    public void handleVenuesUpdated(EventVenuesUpdated event) {

        if (!tabsEnabled) {
            pagerAdapter.setCountries(null);
        }
        else {
            pagerAdapter.setCountries(getSession().getCountries());
        }

        if (venueAdapter != null && getSession().getVenues() != null) {
            venueAdapter.setVenues(getSession().getVenues());
        }
        if (map != null) showRegionMarkers(false);
    }

    @Override
    public boolean onQueryTextSubmit(String s) {
        searchView.clearFocus();
        return true;
    }

    @Override
    public boolean onQueryTextChange(String newText) {

        if (TextUtils.isEmpty(newText)) {
            venueAdapter.getFilter().filter("");
        } else {
            searchContainer.setVisibility(View.VISIBLE);
            venueAdapter.getFilter().filter(newText);
        }
        return false;
        }


    @Override
    public void onMapReady(final GoogleMap googleMap) {
        this.map = googleMap;
        // Built-in zoom buttons, the my-location button and the map toolbar are turned off.
        this.map.getUiSettings().setZoomControlsEnabled(false);
        this.map.getUiSettings().setMyLocationButtonEnabled(false);
        this.map.getUiSettings().setMapToolbarEnabled(false);

        // Region bubbles are drawn only once the map has loaded and the session has venues.
        // Otherwise the map stays empty until handleVenuesUpdated draws them.
        this.map.setOnMapLoadedCallback(new GoogleMap.OnMapLoadedCallback() {
            @Override
            public void onMapLoaded() {

                if (getSession().getVenues() != null) {
                    showRegionMarkers(false);
                }
            }
        });

        // Always returns true, which stops the map's default click behaviour. In pin mode the info
        // window is opened here by hand, and in bubble modes a click drills down to the bubble's
        // venues.
        this.map.setOnMarkerClickListener(new GoogleMap.OnMarkerClickListener() {
            @Override
            public boolean onMarkerClick(Marker marker) {


                selectedMarker = marker;
                markerImageLoaded = false;
                if (zoomMode == 2) {

                    // Centres the camera half the container's height above the pin, so the pin
                    // lands at the bottom edge with room for the info window above. With an 800 px
                    // container and the pin at y=500, the target is y=100. After the move the
                    // target sits at y=400 and the pin at y=800.
                    Projection proj = VenueListActivity.this.map.getProjection();
                    Point mappoint = proj.toScreenLocation(new LatLng(marker.getPosition().latitude, marker.getPosition().longitude));
                    Point offsetPoint = new Point(mappoint.x, mappoint.y - (mapContainer.getHeight() / 2));
                    LatLng offsetLatLng = proj.fromScreenLocation(offsetPoint);
                    marker.showInfoWindow();
                    CameraUpdate cu = CameraUpdateFactory.newLatLng(offsetLatLng);
                    VenueListActivity.this.map.moveCamera(cu);
            }
            else if (zoomMode == 1) {

                // at city level, clicking a cluster marker shows its venues

                    City city =     groupMarkers.get(marker);
                    // Bubbles missing from the lookup are ignored. zoomMode is set to 2 before
                    // drawing pins, and boundsFitted keeps the fit's camera change from redrawing
                    // over them.
                    if (city == null) return true;
                    zoomMode = 2;
                    showVenueMarkers(city.getVenues(), city.bounds);
            }
            else if (zoomMode == 0) {

                // at region level, clicking a cluster marker shows its venues
                if (regionMarkers.get(marker) == null) return true;
                zoomMode = 2;
                County region = regionMarkers.get(marker);
                showVenueMarkers(region.getVenues(), region.bounds);
            }

                return true;
        }
        });

        this.map.setInfoWindowAdapter(new GoogleMap.InfoWindowAdapter() {

            @Override
            public View getInfoWindow(Marker marker) {
                // Returning null keeps the map's default window frame and fills it from
                // getInfoContents.
                return null;
            }

            @Override
            public View getInfoContents(Marker marker) {

                Venue venue = venueMarkers.get(marker);
                // Markers that are not venue pins return null here, so the map falls back to its
                // default contents.
                if (venue == null) return null;
                if (infoWindowView == null) {
                    infoWindowView = LayoutInflater.from(VenueListActivity.this).inflate(R.layout.mapmarkerinfo_nearby, null, false);
                }

                TextView txtVenueName =  (TextView) infoWindowView.findViewById(R.id.txtMapNearbyVenueName);
                TextView txtAddress =  (TextView) infoWindowView.findViewById(R.id.txtMapNearbyAddressLine1);
                TextView txtCounty =  (TextView) infoWindowView.findViewById(R.id.txtMapNearbyCounty);
                TextView txtTown =  (TextView) infoWindowView.findViewById(R.id.txtMapNearbyTown);
                TextView txtPostcode =  (TextView) infoWindowView.findViewById(R.id.txtMapNearbyPostcode);

                AppConfig.getInstance().styleTitle(txtVenueName);
                AppConfig.getInstance().styleText(txtAddress);
                AppConfig.getInstance().styleText(txtCounty);
                AppConfig.getInstance().styleText(txtTown);
                AppConfig.getInstance().styleText(txtPostcode);

                Button btnSelect = (Button) infoWindowView.findViewById(R.id.btnSelect);
                AppConfig.getInstance().styleButton(btnSelect);
                final ImageView imgVenue =  (ImageView) infoWindowView.findViewById(R.id.txtMapNearbyVenueImage);
                // Clears the previous venue's photo before a new load, but keeps the photo on the
                // redraw that follows a finished load.
                if (!markerImageLoaded) imgVenue.setImageBitmap(null);

                txtVenueName.setText(venue.getName());
                txtAddress.setText(venue.getAddressLine1());
                txtCounty.setText(venue.getCountyName());
                txtTown.setText(venue.getTownName());
                txtPostcode.setText(venue.getPostcode());

                // The map draws the info window as a static image, so when the photo arrives the
                // window is redrawn by calling showInfoWindow again. markerImageLoaded stops that
                // second getInfoContents call from starting another load. It is reset when a
                // marker is clicked or the info window is clicked.
                if ( ((venue.getImages().size() > 0 || venue.getImageUrl() != null)) && !markerImageLoaded) {

                    // Only the first image is loaded

                    String imageUrl = venue.getImages().size() > 0 ? ((VenueImage) venue.getImages().get(0)).getUrl() : venue.getImageUrl();
                    ImageLoader.getInstance().displayImage(imageUrl, imgVenue,  new ImageLoadingListener() {
                        @Override
                        public void onLoadingStarted(String imageUri, View view) {
                        }

                        @Override
                        public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
                        }

                        @Override
                        public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                            final ImageView imgView = (ImageView) view;
                            // Setting the flag first makes the getInfoContents call triggered by
                            // showInfoWindow skip reloading. The image is applied only while a
                            // marker is still selected.
                            markerImageLoaded = true;
                            if (selectedMarker != null) {
                                imgView.setImageBitmap(loadedImage);
                                imgView.invalidate();
                                selectedMarker.showInfoWindow();
                            }
                        }

                        @Override
                        public void onLoadingCancelled(String imageUri, View view) {
                        }
                    });
                }

                return infoWindowView;
            }
        });

        this.map.setOnInfoWindowCloseListener(new GoogleMap.OnInfoWindowCloseListener() {
            @Override
            public void onInfoWindowClose(Marker marker) {
                // A load that finishes after the window closes will then neither set the image nor
                // reopen the window.
                selectedMarker = null;

            }
        });

        this.map.setOnInfoWindowClickListener(new GoogleMap.OnInfoWindowClickListener() {
            @Override
            public void onInfoWindowClick(Marker marker) {
                // Clears the flag and the photo so the next window opens blank, then opens the
                // venue if the marker is a venue pin.
                Venue venue = venueMarkers.get(marker);
                markerImageLoaded = false;
                ImageView view = (ImageView) infoWindowView.findViewById(R.id.txtMapNearbyVenueImage);
                view.setImageBitmap(null);
                if (venue != null) {
                    selectVenue(venue);
                }
            }
        });

        this.map.setOnCameraChangeListener(new GoogleMap.OnCameraChangeListener() {

            @Override
            public void onCameraChange(CameraPosition position) {

                Log.d("ACME/API", "Map Zoom Level(" + position.zoom + ")");

                // showVenueMarkers sets this flag after fitting a cluster's bounds. The camera
                // change that fit triggers clears it and returns early, so the pins from the
                // clicked cluster stay on the map until the next camera move.
                if (boundsFitted) {
                    boundsFitted = false;
                    return;
                }

                // Zoom below 7.5 gives mode 0, zoom between 7.5 and 10 gives mode 1, and zoom 10
                // or more gives mode 2. For example, zoom 9 means city bubbles and zoom 12 means
                // venue pins.
                int newMode = zoomMode;
                if(position.zoom < 7.5) {
                    newMode = 0;
                }
                else if ((position.zoom > 7.5) && (position.zoom < 10)) {
                    newMode = 1;
                }
                else {
                    newMode = 2;
                }

                // Markers are redrawn only when the mode changes, so panning within pin mode keeps
                // the nearby pins that were first computed.
                if (zoomMode != newMode) {
                    if (newMode == 0) showRegionMarkers(true);
                    else if (newMode == 1) showGroupMarkers(true);
                    else showNearbyMarkers();
                }
                zoomMode = newMode;
            }
        });
    }


    /**
     * Clears the map and the county lookup on the main thread, computes bounds in the background,
     * then adds one count bubble per county with venues back on the main thread.
     */
    private void showRegionMarkers(final boolean animate) {

                    map.clear();
                    regionMarkers.clear();
                    new AsyncTask<Void, Void, List<County>>() {
                        @Override
                        protected List<County> doInBackground(Void... params) {
                            return loadCounties(params);
                        }

                        @Override
                        protected void onPostExecute(List<County> counties) {
                            drawRegionMarkers(counties);
                        }

                        protected List<County> loadCounties(Void... params) {
                            // Runs on a worker thread. It writes venueBounds and each county's
                            // bounds, which the main-thread draw step then reads.
                            List<Venue> venues = getSession().getVenues();
                            LatLngBounds.Builder builder = LatLngBounds.builder();
                            for (Venue venue: venues) {
                                builder.include(venue.getLatLng());
                            }
                            // LatLngBounds.Builder.build() throws when no point was included, so
                            // bounds are built only when there is at least one venue.
                            if (venues.size() > 0) {
                                venueBounds = builder.build();
                            }

                            List<County> regions = getSession().getCounties();
                            for (County region: regions) {
                                List<Venue> regionVenues = region.getVenues();
                                LatLngBounds.Builder regionBuilder = LatLngBounds.builder();
                                for (Venue venue: region.getVenues()) {
                                    regionBuilder.include(venue.getLatLng());
                                }
                                if (region.getVenues().size() > 0) {
                                    region.bounds = regionBuilder.build();
                                }
                            }
                            return regions;
                        }

                        protected void drawRegionMarkers(List<County> counties) {
                            super.onPostExecute(counties);
                            for (County region : counties) {
                                if (region.bounds == null) continue;

                                // The bubble label is the county's venue count, so 12 venues show
                                // "12". It sits at the centre of the box around those venues.
                                Bitmap bubble = clusterIconFactory.createIcon(String.valueOf(region.getVenues().size()));
                                Marker regionMarker = map.addMarker(new MarkerOptions()
                                        .position(region.bounds.getCenter())
                                        .icon(BitmapDescriptorFactory.fromBitmap(bubble))
                                );
                                regionMarkers.put(regionMarker,region);
                            }
                            // Without animation, the camera fits every venue with 200 px padding.
                            // The camera change that follows recomputes zoomMode.
                            if (!animate & (counties.size() > 0)) {
                                CameraUpdate bvenue = CameraUpdateFactory.newLatLngBounds(venueBounds, 200);
                                VenueListActivity.this.map.moveCamera(bvenue);
                            }
                        }
            }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, (Void) null);
    }

        /**
         * Same pattern as showRegionMarkers, but per city. It fills groupMarkers and never moves
         * the camera.
         */
        private void showGroupMarkers(final boolean animate) {

            map.clear();
            groupMarkers.clear();

            new AsyncTask<Void, Void, List<City>>() {

                @Override
                protected List<City> doInBackground(Void... params) {
                    return loadCities(params);
                }

                @Override
                protected void onPostExecute(List<City> cities) {
                    drawGroupMarkers(cities);
                }

                protected List<City> loadCities(Void... params) {

                    List<City> cities = getSession().getCities();
                    for (City city : cities) {
                        LatLngBounds.Builder bounds = LatLngBounds.builder();
                        for (Venue venue : city.getVenues()) {
                            bounds.include(venue.getLatLng());
                        }
                        if (city.getVenues().size() > 0) {
                            city.bounds = bounds.build();
                        }
                    }
                    return cities;
                }

                protected void drawGroupMarkers(List<City> cities) {
                    super.onPostExecute(cities);
                    for (City city : cities) {
                        if (city.bounds == null) continue;

                        Bitmap bubble = clusterIconFactory.createIcon(String.valueOf(city.getVenues().size()));
                        Marker regionMarker = map.addMarker(new MarkerOptions()
                                        .position(city.bounds.getCenter())
                                        .icon(BitmapDescriptorFactory.fromBitmap(bubble))
                        );
                        groupMarkers.put(regionMarker, city);
                    }
                }
        }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, (Void) null);
    }

        /**
         * Draws pins for the venues of one clicked bubble, then fits the camera to that bubble's
         * bounds.
         */
        private void showVenueMarkers(final List<Venue> inlist, final LatLngBounds fitBounds) {
            map.clear();
            venueMarkers.clear();

            new AsyncTask<Void, Void, List<Venue>>() {
                @Override
                protected List<Venue> doInBackground(Void... params) {
                    return loadVenues(params);
                }

                @Override
                protected void onPostExecute(List<Venue> venues) {
                    drawVenueMarkers(venues);
                }

                protected List<Venue> loadVenues(Void... params) {
                    // The pin icons are created here, off the main thread, and used by
                    // drawVenueMarkers.
                    comingSoonMarkerIcon = BitmapDescriptorFactory.fromResource(R.drawable.comingsoon_marker);
                    mapMarkerIcon = BitmapDescriptorFactory.fromResource(R.drawable.map_marker);
                    return inlist;
                }

                protected void drawVenueMarkers(List<Venue> venues) {
                    super.onPostExecute(venues);
                    for (Venue venue : venues) {

                        LatLng latLng = new LatLng(venue.getLatitude(), venue.getLongitude());
                        // Venues marked coming soon get their own icon. Every pin is registered in
                        // venueMarkers and fades in.
                        if (venue.isComingSoon()) {
                            Marker marker = map.addMarker(new MarkerOptions()
                                    .position(venue.getLatLng())
                                    .title(venue.getName())
                                    .icon(comingSoonMarkerIcon));
                            venueMarkers.put(marker, venue);
                            animateMarkerDrop(marker);
                        }
                        else {
                            Marker marker = map.addMarker(new MarkerOptions()
                                    .position(venue.getLatLng())
                                    .title(venue.getName())
                                    .icon(mapMarkerIcon));
                            venueMarkers.put(marker, venue);
                            animateMarkerDrop(marker);
                        }
                    }

                    LatLngBounds bounds = fitBounds;
                    // Set before moveCamera so the camera change it causes returns early and does
                    // not replace these pins with nearby ones.
                    boundsFitted = true;
                    CameraUpdate bvenue = CameraUpdateFactory.newLatLngBounds(bounds, 200);
                    VenueListActivity.this.map.moveCamera(bvenue);
                }
            }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, (Void) null);
        }


    /**
     * Draws pins for every session venue inside the area visible when the call is made.
     */
    private void showNearbyMarkers() {
            map.clear();
            venueMarkers.clear();

            // The visible area is read once on the main thread before the task starts, and the
            // worker only filters venues against this saved box.
            final LatLngBounds visibleBounds = map.getProjection().getVisibleRegion().latLngBounds;
            new AsyncTask<Void, Void, List<Venue>>() {
                @Override
                protected List<Venue> doInBackground(Void... params) {
                    return loadNearbyVenues(params);
                }

                @Override
                protected void onPostExecute(List<Venue> venues) {
                    drawNearbyMarkers(venues);
                }

                protected List<Venue> loadNearbyVenues(Void... params) {
                    comingSoonMarkerIcon = BitmapDescriptorFactory.fromResource(R.drawable.comingsoon_marker);
                    mapMarkerIcon = BitmapDescriptorFactory.fromResource(R.drawable.map_marker);


                    List<Venue> venues = new ArrayList<Venue>();
                    for (Venue venue : getSession().getVenues()) {

                        if (visibleBounds.contains(venue.getLatLng())) {
                            venues.add(venue);
                        }
                    }
                    return venues;
                }

                protected void drawNearbyMarkers(List<Venue> venues) {
                    super.onPostExecute(venues);
                    for (Venue venue : venues) {

                        LatLng latLng = new LatLng(venue.getLatitude(), venue.getLongitude());
                        if (venue.isComingSoon()) {
                            Marker marker = map.addMarker(new MarkerOptions()
                                    .position(venue.getLatLng())
                                    .title(venue.getName())
                                    .icon(comingSoonMarkerIcon));

                            venueMarkers.put(marker, venue);
                            animateMarkerDrop(marker);
                        } else {
                            Marker marker = map.addMarker(new MarkerOptions()
                                    .position(venue.getLatLng())
                                    .title(venue.getName())
                                    .icon(mapMarkerIcon));

                            venueMarkers.put(marker, venue);
                            animateMarkerDrop(marker);
                        }
                    }
                }
            }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, (Void) null);
    }

        private void animateMarkerDrop(final Marker marker) {
        // A Handler made here posts to the main looper, since this runs from onPostExecute on the
        // main thread.
        final Handler handler = new Handler();
        final long start = SystemClock.uptimeMillis();
        final long duration = 300;
        final Interpolator interpolator = new BounceInterpolator();
        handler.post(new Runnable() {
            @Override
            public void run() {
                // Alpha follows a bounce curve over 300 ms. At 150 ms, t is 0.5. Values are capped
                // at 1, and reposting stops once the capped alpha reaches 1.
                long elapsed = SystemClock.uptimeMillis() - start;
                float t = elapsed / (float) duration;
                float v = interpolator.getInterpolation(t);
                float alpha = Math.min(v, 1);
                marker.setAlpha(alpha);
                if (alpha < 1.0) {
                    // Post again 15ms later.
                    handler.postDelayed(this, 15);
                }
            }
        });
    }
}
