/*
 * Shows venues on a Google MapView inside a fragment, in a mode picked by the factory functions.
 * Each factory writes the mode, locations and flags into the arguments bundle. onCreate reads them
 * back and builds the venue list from SelectedTableHolder. onCreateView then creates the MapView
 * and calls initMap, which configures the map asynchronously and hands the map, a ClusterManager
 * and the venues to MapPresenter. In PUB_DETAILS mode it draws one fixed pin instead. A shared
 * custom info window with per-view touch listeners reports taps through MapCallback, and the
 * MapView is driven by forwarding the fragment's lifecycle calls.
 */
package com.nordevio.orderandpay.finder.map

import android.annotation.SuppressLint
import android.content.Context
import android.graphics.Point
import android.location.Location
import android.os.Bundle
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import com.airbnb.lottie.LottieAnimationView
import app.order.core.Finder.FinderMode
import app.order.core.SelectedTableHolder
import com.app.core.base.Presenter
import com.app.core.finder.map.BoundsLoadedCallback
import com.app.core.finder.map.MapCallback
import com.app.core.finder.map.MapFragmentView
import com.app.core.finder.map.MapPresenter
import com.app.core.finder.map.MarkerClickNoOp
import com.app.core.finder.map.VenueSelectionView
import com.google.android.gms.maps.CameraUpdateFactory
import com.google.android.gms.maps.GoogleMap
import com.google.android.gms.maps.MapView
import com.google.android.gms.maps.model.BitmapDescriptorFactory
import com.google.android.gms.maps.model.LatLng
import com.google.android.gms.maps.model.LatLngBounds
import com.google.android.gms.maps.model.Marker
import com.google.android.gms.maps.model.MarkerOptions
import com.google.maps.android.clustering.ClusterManager
import com.google.maps.android.clustering.view.DefaultClusterRenderer
import settings.NNSettingsFloat
import settings.NNSettingsInt
import settings.NNSettingsString
import helpers.filterActiveVenues
import com.toolkit.android.common.prefs.Prefs
import extensions.gone
import extensions.show
import com.nordevio.orderandpay.R
import com.nordevio.orderandpay.base.WSFragment
import com.nordevio.orderandpay.finder.browse.BrowsePubsMapFragment
import com.nordevio.orderandpay.finder.model.ListVenue
import foundation.util.WSFoundation
import extensions.then

class WSMapFragment : WSFragment(), MapFragmentView {

    /**
     * initMap casts presenter to MapPresenter in both branches, so this must keep returning a
     * MapPresenter.
     */
    override fun createPresenter(): Presenter = MapPresenter()

    companion object {
        // ORDER_LANDING with a non-null location makes onCreate keep only active venues and pass
        // them through getClosestVenues with that location.
        fun createSortedInstance(lastKnownLocation: Location, mapInfoWindowCallback: MapCallback): WSMapFragment {
            val mapFragment = WSMapFragment()
            mapFragment.mapInfoWindowCallback = mapInfoWindowCallback
            val args = Bundle()
            args.putParcelable("LAST_LOCATION", lastKnownLocation)
            args.putSerializable("MAP_MODE", MapMode.ORDER_LANDING)
            args.putBoolean("IS_FULLSCREEN_EXTRA", false)
            mapFragment.arguments = args
            return mapFragment
        }

        // No MapCallback is set here, so taps on an info window do nothing. initMap draws a single
        // pin at venueLocation with gestures disabled.
        fun createStaticInstance(venueLocation: Location): WSMapFragment {
            val mapFragment = WSMapFragment()
            val args = Bundle()
            args.putSerializable("MAP_MODE", MapMode.PUB_DETAILS)
            args.putParcelable("STATIC_LOCATION", venueLocation)
            args.putBoolean("IS_FULLSCREEN_EXTRA", false)
            mapFragment.arguments = args

            return mapFragment
        }

        // BROWSE_PUBS reaches the else branch in onCreate; with a null location the venue list is
        // left in its original order. IS_FULLSCREEN_EXTRA is absent, so onCreate reads it as
        // false.
        fun createInstance(
            mode: FinderMode,
            lastKnownLocation: Location?,
            mapInfoWindowCallback: MapCallback
        ): WSMapFragment {
            val mapFragment = WSMapFragment()
            mapFragment.mapInfoWindowCallback = mapInfoWindowCallback
            val args = Bundle()
            args.putSerializable("MAP_MODE", MapMode.BROWSE_PUBS)
            args.putSerializable("FINDER_MODE_EXTRA", mode)
            args.putParcelable("LAST_LOCATION", lastKnownLocation)
            mapFragment.arguments = args
            return mapFragment
        }

        // Same as createInstance, but HOTELS_ONLY makes onCreate keep only isPubInHotel venues,
        // and the renderer checks the hotels visited set instead of the pubs one.
        fun createHotelsInstance(
            mode: FinderMode,
            lastKnownLocation: Location?,
            mapInfoWindowCallback: MapCallback
        ): WSMapFragment {
            val mapFragment = WSMapFragment()
            mapFragment.mapInfoWindowCallback = mapInfoWindowCallback
            val args = Bundle()
            args.putSerializable("MAP_MODE", MapMode.BROWSE_PUBS)
            args.putSerializable("FINDER_MODE_EXTRA", mode)
            args.putParcelable("LAST_LOCATION", lastKnownLocation)
            args.putBoolean("HOTELS_ONLY", true)
            mapFragment.arguments = args
            return mapFragment
        }
    }

    /**
     * NO_LOCATION is only the field default here, but onCreate still handles it as a mode read
     * from the arguments.
     */
    enum class MapMode {
        ORDER_LANDING,
        BROWSE_PUBS,
        PUB_DETAILS,
        NO_LOCATION
    }

    private lateinit var mapView: MapView
    /**
     * Receives the selected marker's position through onInfoClicked or onVenueSelected.
     */
    private var mapInfoWindowCallback: MapCallback? = null
    private var infoWindowView: ViewGroup? = null
    /**
     * Set by InfoWindowAdapter each time it builds a window, and read by
     * MapInfoWindowTouchListener to know which venue was tapped.
     */
    private var selectedMarker: Marker? = null
    private var lastLocation: Location? = null
    private var staticLocation: Location? = null
    private var isFullscreen: Boolean = false
    private var hotelsOnly: Boolean = false
    private var browseCallback: VenueSelectionView? = null
    private var mapMode: MapMode = MapMode.NO_LOCATION
    /**
     * Filled in onCreate, given to MapPresenter in initMap, and scanned by InfoWindowAdapter to
     * choose the button text.
     */
    private var venues: List<ListVenue> = emptyList()


    //Cluster
    class VenueClusterRenderer(
        val hotelsOnly: Boolean,
        context: Context,
        map: GoogleMap,
        clusterManager: ClusterManager<ListVenue>
    ) : DefaultClusterRenderer<ListVenue>(context, map, clusterManager) {

        // Matches the venue's id, as a string, against the Prefs set; the result goes through
        // then, with icn_map_pin as the fallback when that yields null.
        override fun onBeforeClusterItemRendered(item: ListVenue?, markerOptions: MarkerOptions?) {
            item?.let {
                val pubId = it.venueId.toString()
                // Visited venues get their own pin, the rest the standard one
                if (hotelsOnly) {
                    markerOptions?.icon(
                        BitmapDescriptorFactory.fromResource(
                            Prefs.getStringSet("hotelsVisitedList")
                                .contains(pubId).then(R.drawable.visited_list)
                                ?: R.drawable.icn_map_pin
                        )
                    )
                } else {
                    markerOptions?.icon(
                        BitmapDescriptorFactory.fromResource(
                            Prefs.getStringSet("pubsVisitedList")
                                .contains(pubId).then(R.drawable.visited_list)
                                ?: R.drawable.icn_map_pin
                        )
                    )
                }
            }
        }
    }

    /**
     * Takes the marker's screen point, subtracts half the wrapper height from y and centres the
     * camera on that point. Example: marker at y=800 in a 1000 px wrapper gives moveToY=300. The
     * view shifts down 200 px, so the marker ends at y=1000.
     */
    fun createMarkerClickListener(map: GoogleMap): GoogleMap.OnMarkerClickListener {
        return object : GoogleMap.OnMarkerClickListener {
            override fun onMarkerClick(marker: Marker): Boolean {
                marker.showInfoWindow()
                val proj = map.projection
                val markerPoint = proj.toScreenLocation(marker.position)
                val markerY = markerPoint.y
                val markerX = markerPoint.x
                val mapLayout = requireView().findViewById<RelativeLayout>(R.id.map_wrapper_layout)
                val moveToY = markerY - (mapLayout.height / 2)
                val hackPoint = Point(markerX, moveToY)
                // Centre the camera half a map height above the marker so the info window has room
                map.animateCamera(CameraUpdateFactory.newLatLng(proj.fromScreenLocation(hackPoint)))
                // Returning true stops the map's default click handling; that is why
                // showInfoWindow is called by hand above.
                return true
            }
        }
    }

    /**
     * onCreate has already run, so initMap receives the lastLocation field it set.
     * mapView.onCreate must come before the getMapAsync inside initMap.
     */
    @SuppressLint("ClickableViewAccessibility")
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val v = inflater.inflate(R.layout.fragment_map, container, false)

        mapView = v.findViewById(R.id.map_view)
        mapView.onCreate(savedInstanceState)
        initMap(lastLocation, false)

        // Inflated once without a parent; InfoWindowAdapter refills and returns this same view for
        // every marker.
        infoWindowView = LayoutInflater.from(context).inflate(R.layout.partial_map_info_window, null) as? ViewGroup

        infoWindowView?.findViewById<TextView>(R.id.map_info_window_button)?.setOnTouchListener(MapInfoWindowTouchListener(this, false))
        // The title and the icon share one listener that asks for venue info; the button's
        // listener selects the venue instead.
        val infoTouchConsumer = MapInfoWindowTouchListener(this, true)
        infoWindowView?.findViewById<TextView>(R.id.map_info_window_title)?.setOnTouchListener(infoTouchConsumer)
        infoWindowView?.findViewById<ImageView>(R.id.map_info_window_icon)?.setOnTouchListener(infoTouchConsumer)
        infoWindowView?.findViewById<ConstraintLayout>(R.id.map_info_main_layout)?.setOnTouchListener(
            MapInfoTouchConsumer.INFO_MAIN_TOUCH
        )
        infoWindowView?.findViewById<View>(R.id.map_info_bottom_transparent_view)?.setOnTouchListener(
            MapInfoTouchConsumer.INFO_BOTTOM_TOUCH
        )
        infoWindowView?.findViewById<View>(R.id.map_info_background_colour)?.setOnTouchListener(
            MapInfoTouchConsumer.INFO_BACKGROUND_TOUCH
        )

        return v
    }

    // The button selects the venue; the title and icon ask for its info instead
    private class MapInfoWindowTouchListener(val owner: Any, val isInfoTouch: Boolean) : View.OnTouchListener {
        /**
         * Acts only on ACTION_DOWN, and only while a marker is selected. It then consumes the
         * event and calls performClick; in every other case it returns false so the touch goes on.
         */
        override fun onTouch(view: View?, event: MotionEvent): Boolean {
            // owner is typed Any, so this check is what gives access to the fragment's private
            // fields.
            when (owner) {
                is WSMapFragment -> {
                    when (event.action) {
                        MotionEvent.ACTION_DOWN -> {

                            owner.selectedMarker?.let {
                                if (isInfoTouch) {
                                    owner.mapInfoWindowCallback?.onInfoClicked(it.position)
                                } else {
                                    owner.mapInfoWindowCallback?.onVenueSelected(it.position)
                                }
                                view?.performClick()
                                return true
                            }
                        }
                    }
                }
            }
            return false
        }
    }

    // Swallows touches on the rest of the info window
    private class MapInfoTouchConsumer : View.OnTouchListener {
        /**
         * All three instances behave the same; each view keeps its own named consumer.
         */
        companion object {
            val INFO_MAIN_TOUCH = MapInfoTouchConsumer()
            val INFO_BOTTOM_TOUCH = MapInfoTouchConsumer()
            val INFO_BACKGROUND_TOUCH = MapInfoTouchConsumer()
        }

        /**
         * Always consumes the touch, so taps on these parts of the window are not handled by the
         * views behind them.
         */
        override fun onTouch(view: View?, event: MotionEvent?) = true

    }

    override fun onAttach(context: Context) {
        super.onAttach(context)

        // Set here because onAttach runs before onCreateView, so initMap can pass it to the
        // presenter as venueSelectionView.
        if (parentFragment is BrowsePubsMapFragment) {
            browseCallback = parentFragment as BrowsePubsMapFragment
        }
    }

    override fun onDetach() {
        super.onDetach()

        if (parentFragment is BrowsePubsMapFragment) {
            browseCallback = null
        }
    }

    /**
     * The callback can run after the fragment has left its activity, hence the isAdded and context
     * checks. Each call clears the map and builds a new ClusterManager, so earlier markers and
     * clusters are discarded. mapOpen is only forwarded to BoundsLoadedCallback.
     */
    fun initMap(location: Location?, mapOpen: Boolean) {
        mapView.getMapAsync { map ->

            if (map == null) return@getMapAsync

            if (context != null && isAdded) {
                map.clear()

                val clusterManager = ClusterManager<ListVenue>(context, map)

                // Reads context again as a non-null local for the renderer constructor.
                val rendererContext = context ?: return@getMapAsync
                clusterManager.renderer =
                    VenueClusterRenderer(hotelsOnly, rendererContext, map, clusterManager)

                map.setInfoWindowAdapter(InfoWindowAdapter())

                if (mapMode != MapMode.PUB_DETAILS) {
                    (presenter as MapPresenter).venueSelectionView = browseCallback
                    val mapPresenter = presenter as MapPresenter
                    mapPresenter.view?.showMapLoader()
                    mapPresenter.venues = venues
                    mapPresenter.clusterManager = clusterManager
                    map.uiSettings.isMapToolbarEnabled = false
                    // The my-location layer is on only when a location was supplied.
                    map.isMyLocationEnabled = location != null
                    // The cluster manager reclusters when the camera stops. Its marker-click role
                    // is replaced at the end of this callback whenever the fragment is not
                    // fullscreen.
                    map.setOnCameraIdleListener(mapPresenter.clusterManager)
                    map.setOnMarkerClickListener(mapPresenter.clusterManager)
                    mapPresenter.map = map
                    if (location != null) {
                        val latitude = location.latitude
                        val longitude = location.longitude
                        // Takes the first NumberOfPinsOnZoom venues in the order onCreate left
                        // them. Example: a setting of 5 with 20 venues gives 5 bounds points; a
                        // setting above the list size takes them all.
                        mapPresenter.closestVenues = mapPresenter.venues.take(NNSettingsInt("NumberOfPinsOnZoom"))
                        // With no venues there are no bounds to fit, so the loaders are hidden and
                        // no map-loaded callback is set.
                        if (mapPresenter.closestVenues.isEmpty()) {
                            mapPresenter.view?.hideMapLoader()
                            mapPresenter.view?.hideLoader()
                        } else {
                            // Bounds of the nearest pins, used once the map has loaded
                            val boundsBuilder = LatLngBounds.Builder()
                            for (venue in mapPresenter.closestVenues) {
                                boundsBuilder.include(LatLng(venue.lat, venue.long))
                            }
                            mapPresenter.map.setOnMapLoadedCallback(
                                BoundsLoadedCallback(mapPresenter, mapOpen, latitude, longitude, boundsBuilder)
                            )
                        }
                    } else {
                        // With no location the camera goes to the configured centre, and markers
                        // are added and loaders hidden at once.
                        mapPresenter.centreMapToLocation(
                            NNSettingsFloat("MapCentreLatitude"),
                            NNSettingsFloat("MapCentreLongitude"),
                            NNSettingsFloat("MapCentreZoomLevel")
                        )
                        mapPresenter.addVenueMarkers()
                        mapPresenter.view?.hideMapLoader()
                        mapPresenter.view?.hideLoader()
                    }
                    // Prepares the wrapper that InfoWindowAdapter later gives each marker and its
                    // window to.
                    mapWrapperLayout.init(map, WSFoundation.dpToPx(37))
                } else {
                    // If no static location was passed, the map stays cleared and nothing else is
                    // set up.
                    staticLocation?.let { loc ->
                        // A fixed, non-interactive map with a single pin
                        val mapPresenter = presenter as MapPresenter
                        mapPresenter.view?.showMapLoader()
                        map.uiSettings.setAllGesturesEnabled(false)
                        map.uiSettings.isCompassEnabled = false
                        map.uiSettings.isMyLocationButtonEnabled = false
                        mapPresenter.map = map
                        map.moveCamera(
                            CameraUpdateFactory.newLatLngZoom(
                                LatLng(loc.latitude, loc.longitude),
                                NNSettingsFloat("MapStandardZoomLevel")
                            )
                        )
                        mapPresenter.map.addMarker(
                            MarkerOptions()
                                .position(LatLng(loc.latitude, loc.longitude))
                                .icon(BitmapDescriptorFactory.fromResource(R.drawable.icn_map_pin))
                        )
                        // The fullscreen/PUB_DETAILS check below leaves this no-op listener in
                        // place for this mode.
                        mapPresenter.map.setOnMarkerClickListener(MarkerClickNoOp)
                        mapPresenter.view?.hideMapLoader()
                        mapPresenter.view?.hideLoader()
                    }
                }

                // In every other case the camera-shifting listener replaces whichever marker
                // listener was set above.
                if (isFullscreen || mapMode == MapMode.PUB_DETAILS) {
                    map.uiSettings.isMyLocationButtonEnabled = false
                } else {
                    val markerClickListener = createMarkerClickListener(map)
                    map.setOnMarkerClickListener(markerClickListener)
                }
            }
        }
    }

    /**
     * Looked up on each access; requireView throws if the fragment has no view at that moment.
     */
    private val mapWrapperLayout: MapWrapperLayout
        get() = requireView().findViewById<MapWrapperLayout>(R.id.map_wrapper_layout)

    private inner class InfoWindowAdapter : GoogleMap.InfoWindowAdapter {
        // Markers without a title get null, so the map falls back to getInfoContents, which also
        // returns null. Titled markers get the shared view and become selectedMarker.
        override fun getInfoWindow(marker: Marker) = marker.takeIf { it.title != null }?.let {
            selectedMarker = it
            infoWindowView?.apply {
                findViewById<TextView>(R.id.map_info_window_title)?.text = it.title
                findViewById<TextView>(R.id.map_info_window_address)?.text = it.snippet

                findViewById<TextView>(R.id.map_info_window_button)?.also { view->
                    // Hotel wording only when every listed venue is a pub in a hotel
                    val mapInfoButtonStr = (venues.find { !it.isPubInHotel } == null)
                        .then(NNSettingsString("MapInfoWindowButtonHotelText"))
                    view.text = mapInfoButtonStr ?: NNSettingsString("MapInfoWindowButtonText")
                }
                // Hands the marker and the filled view to the wrapper laid out in initMap.
                mapWrapperLayout.setMarkerWithInfoWindow(it, this)
            }
        }

        override fun getInfoContents(marker: Marker?): View? = null
    }

    override fun onLowMemory() {
        super.onLowMemory()
        // Each lifecycle forward finds the MapView by id through the fragment's view, so it does
        // nothing once that view is gone.
        view?.findViewById<MapView>(R.id.map_view)?.onLowMemory()
    }

    override fun onDestroyView() {
        // Destroys the MapView before the fragment's view is released.
        view?.findViewById<MapView>(R.id.map_view)?.onDestroy()
        super.onDestroyView()
    }

    override fun onResume() {
        super.onResume()
        view?.findViewById<MapView>(R.id.map_view)?.onResume()
    }

    override fun onPause() {
        super.onPause()
        view?.findViewById<MapView>(R.id.map_view)?.onPause()
    }

    override fun onDestroy() {
        super.onDestroy()
        // By this point the view has normally been released in onDestroyView, so this lookup
        // usually finds no MapView.
        view?.findViewById<MapView>(R.id.map_view)?.onDestroy()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Every factory sets MAP_MODE; a fragment created without it fails on this cast.
        mapMode = arguments?.getSerializable("MAP_MODE") as MapMode
        val lastLocation: Location? = arguments?.getParcelable("LAST_LOCATION")
        val staticLocation: Location? = arguments?.getParcelable("STATIC_LOCATION")
        // Without a finder mode the else arms below use the full, unfiltered venue list.
        val finderMode = arguments?.getSerializable("FINDER_MODE_EXTRA") as? FinderMode ?: FinderMode.NO_SELECTION
        // getBoolean gives false for a missing key, so the elvis only covers null arguments.
        isFullscreen = arguments?.getBoolean("IS_FULLSCREEN_EXTRA") ?: false
        hotelsOnly = arguments?.getBoolean("HOTELS_ONLY") ?: false
        // The else arm also catches PUB_DETAILS with no static location and ORDER_LANDING with no
        // location, so those load the browse list.
        when {
            mapMode == MapMode.PUB_DETAILS && staticLocation != null -> this.staticLocation = staticLocation
            mapMode == MapMode.ORDER_LANDING && lastLocation != null -> {
                this.lastLocation = lastLocation
                venues = SelectedTableHolder.getClosestVenues(
                    SelectedTableHolder.venuesList.filterActiveVenues()
                    , lastLocation
                )
            }
            mapMode == MapMode.NO_LOCATION -> {
                venues = when(finderMode) {
                    FinderMode.ORDER_LANDING -> SelectedTableHolder.venuesList.filterActiveVenues()
                    else -> SelectedTableHolder.venuesList
                }
            }
            else -> {
                this.lastLocation = lastLocation
                venues = when(finderMode) {
                    FinderMode.ORDER_LANDING -> SelectedTableHolder.venuesList.filterActiveVenues()
                    else -> SelectedTableHolder.venuesList
                }
                // The hotel filter runs before getClosestVenues, so only hotel venues are passed
                // with the location.
                if (hotelsOnly) venues = venues.filter { it.isPubInHotel }
                venues = lastLocation?.let { SelectedTableHolder.getClosestVenues(venues, lastLocation) } ?: venues
            }
        }
    }
    /**
     * Shows the white background and starts the animation inside the spinner, then shows the
     * spinner itself.
     */
    override fun showMapLoader() {
        view?.findViewById<View>(R.id.map_spinner)?.let {
            it.findViewById<View>(R.id.spinner_white_background)?.show()
        }
        view?.findViewById<View>(R.id.map_spinner)?.let {
            it.findViewById<LottieAnimationView>(R.id.spinner_animation_view)?.playAnimation()
        }
        view?.findViewById<View>(R.id.map_spinner)?.show()
    }

    /**
     * Stops the animation and hides the spinner container; the white background inside it is left
     * shown for the next showMapLoader.
     */
    override fun hideMapLoader() {
        view?.findViewById<View>(R.id.map_spinner)?.let {
            it.findViewById<LottieAnimationView>(R.id.spinner_animation_view)?.cancelAnimation()
        }
        view?.findViewById<View>(R.id.map_spinner)?.gone()
    }
}
