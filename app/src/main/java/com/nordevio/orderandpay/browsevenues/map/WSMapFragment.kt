/*
 * Shows venues as clustered markers on a Google map and manages the info window for a tapped
 * marker. onCreate picks the venue list from VenueStore based on mapMode and the finder-mode
 * argument, so mapMode has to be assigned before onCreate runs. Some branches pass through
 * setFinderState, which can narrow the list to hotels and order it by distance. onCreateView
 * builds the MapView, asks for the GoogleMap through MapReadyCallback, and prepares one reusable
 * info-window view whose touch handling depends on finderMode. InfoWindowAdapter fills that view
 * for each tapped marker, while VenueClusterRenderer picks pin icons and tags markers with their
 * venue.
 */
package com.nordevio.orderandpay.browsevenues.map

import a0.g.a.b.s.d
import android.annotation.SuppressLint
import android.content.Context
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.location.Location
import android.os.Bundle
import android.os.StrictMode
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.annotation.DrawableRes
import androidx.constraintlayout.widget.ConstraintLayout
import com.airbnb.lottie.LottieAnimationView
import com.google.android.gms.maps.GoogleMap
import com.google.android.gms.maps.MapView
import com.google.android.gms.maps.model.BitmapDescriptor
import com.google.android.gms.maps.model.BitmapDescriptorFactory
import com.google.android.gms.maps.model.Marker
import com.google.android.gms.maps.model.MarkerOptions
import com.google.maps.android.clustering.ClusterManager
import com.google.maps.android.clustering.view.DefaultClusterRenderer
import com.nordevio.orderandpay.R
import com.nordevio.orderandpay.base.WSFragment
import com.nordevio.orderandpay.browsevenues.fullscreen.BrowsePubsMapFragment
import com.nordevio.orderandpay.browsevenues.model.ListVenue
import lib.app.core.Finder
import com.nordevio.orderandpay.VenueStore
import mvp.BasePresenter
import lib.app.core.browse.map.BrowsePubsCallback
import lib.app.core.browse.map.MapContract
import com.nordevio.orderandpay.browsevenues.map.MapListener
import com.app.core.finder.map.MapPresenter
import lib.app.core.browse.map.MapReadyCallback
import lib.app.core.browse.map.NotificationDismissListener
import app.shared.util.helpers.AppHelper
import helpers.IconSpan
import lib.app.core.util.ObservableList
import com.nordevio.orderandpay.utils.ObservableValue
import lib.app.core.util.TextTemplate
import lib.nn.android.framework.NNApplication
import preferences.PreferenceStore
import utils.ViewUtils

class WSMapFragment : WSFragment(), MapContract {
    /**
     * Assigned in onCreateView; initMap reads it, so calling initMap before the view exists throws
     * UninitializedPropertyAccessException.
     */
    lateinit var map: MapView
    /**
     * Read by updateLocation and centreMapToLocation, which throw if either this or clusterManager
     * has not been assigned yet.
     */
    lateinit var googleMap: GoogleMap
    lateinit var clusterManager: ClusterManager<ListVenue>
    var mapListener: MapListener? = null
    /**
     * Inflated once in onCreateView and reused for every marker, so text and colours set for one
     * venue stay until the next venue overwrites them.
     */
    var infoWindowView: ViewGroup? = null
    /**
     * Set by getInfoWindow; the info-window touch listeners use it to hide or re-show the current
     * window.
     */
    var selectedMarker: Marker? = null
    /**
     * Set in onCreate and then handed to initMap in onCreateView.
     */
    var lastKnownLocation: Location? = null
    /**
     * When true, setFinderState keeps only venues with isPubInHotel, and the info-window button
     * uses the hotel setting keys.
     */
    var hotelsOnly = false

    /**
     * Read only in onCreate, where it chooses how venues are picked; the default NO_LOCATION
     * branch never sets lastKnownLocation.
     */
    var mapMode: MapMode by ObservableValue(MapMode.NO_LOCATION)
    var isFullscreen: Boolean by ObservableValue(false)
    var showNotification: Boolean by ObservableValue(false)
    /**
     * In PUB_DETAILS a non-null value skips setFinderState, so venues and finderMode keep whatever
     * values they already had.
     */
    var staticLocation: Location? by ObservableList<Location>()
    var staticVenueOpen: Boolean by ObservableValue(false)

    var browsePubsCallback: BrowsePubsCallback? = null

    /**
     * Overwritten in onCreate by the FINDER_MODE_EXTRA argument in most branches; onCreateView and
     * getInfoWindow read it afterwards.
     */
    var finderMode : Finder.FinderMode = Finder.FinderMode.NO_SELECTION

    var venues: List<ListVenue> = emptyList()

    companion object

    /**
     * Reads the last location and the finder mode from the args and picks the venues for the map mode
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Missing arguments or a missing key leave location null, which sends the modes below down
        // their no-location paths.
        val location = arguments?.getParcelable<Location>("LAST_LOCATION") as? Location
        // Falls back to NO_SELECTION when the extra is absent or not a FinderMode.
        val finderMode = arguments?.getSerializable("FINDER_MODE_EXTRA") as? Finder.FinderMode ?: Finder.FinderMode.NO_SELECTION
        val venueStore = VenueStore

        when (mapMode) {
            MapMode.PUB_DETAILS -> {
                if (staticLocation == null)
                    setFinderState(location, finderMode, true)
            }
            MapMode.BROWSE_PUBS -> {
                setFinderState(location, finderMode, true)
            }
            // Without a location the filtered ale venues are used, or noVenues when no filter is
            // stored, and setFinderState(false) keeps that list and only applies the hotel filter.
            // With a location, nearbyVenues is used and no hotel filter runs.
            MapMode.ALE_FINDER_PUBS_MATCHING -> {
                if (location == null) {
                    this.venues = if (venueStore.filteredAleVenues.isEmpty()) {
                        venueStore.noVenues
                    } else {
                        AppHelper.filterFilteredAleVenues(venueStore.allVenues, venueStore.filteredAleVenues)
                    }
                    setFinderState(location, finderMode, false)
                } else {
                    this.finderMode = finderMode
                    this.lastKnownLocation = location
                    this.venues = venueStore.nearbyVenues
                }
            }
            // The ale finder starts with noVenues regardless of location.
            MapMode.ALE_FINDER -> {
                this.finderMode = finderMode
                this.lastKnownLocation = location
                this.venues = venueStore.noVenues
            }
            // Only active venues are shown. With a location they go through getClosestVenues
            // directly, skipping the hotel filter; without one, setFinderState(false) applies the
            // hotel filter and leaves the order as is.
            MapMode.ORDER_LANDING -> {
                if (location != null) {
                    this.finderMode = finderMode
                    this.lastKnownLocation = location
                    this.venues = venueStore.getClosestVenues(AppHelper.filterActiveVenues(venueStore.allVenues), location)
                } else {
                    this.venues = AppHelper.filterActiveVenues(venueStore.allVenues)
                    setFinderState(location, finderMode, false)
                }
            }
            // Chooses the list from the finder mode alone; no hotel filter or distance ordering is
            // applied here.
            MapMode.NO_LOCATION -> {
                this.finderMode = finderMode
                this.venues = when (finderMode) {
                    Finder.FinderMode.VENUE_FINDER -> AppHelper.filterActiveVenues(venueStore.allVenues)
                    Finder.FinderMode.ALE_FINDER_PUBS_MATCHING -> if (venueStore.filteredAleVenues.isEmpty()) {
                        venueStore.noVenues
                    } else {
                        AppHelper.filterFilteredAleVenues(venueStore.allVenues, venueStore.filteredAleVenues)
                    }
                    else -> venueStore.allVenues
                }
            }
        }
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)
        // Only a BrowsePubsMapFragment parent becomes the callback, and onDetach clears it under
        // the same check.
        if (parentFragment is BrowsePubsMapFragment) {
            browsePubsCallback = parentFragment as BrowsePubsMapFragment
        }
    }

    override fun onDetach() {
        super.onDetach()
        if (parentFragment is BrowsePubsMapFragment) {
            browsePubsCallback = null
        }
    }

    /**
     * Fragment lifecycle override which sets up the map, the info window and the notification layout
     */
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val v = inflater.inflate(R.layout.fragment_map, container, false)
        map = v.findViewById(R.id.map_view)
        map.let { mapView ->
            val savedStrictMode = StrictMode.getThreadPolicy()
            StrictMode.setThreadPolicy(StrictMode.ThreadPolicy.Builder(savedStrictMode).permitAll().build())
            try {
                mapView.onCreate(savedInstanceState)
            } finally {
                StrictMode.setThreadPolicy(savedStrictMode)
            }
        }
        // Runs after onCreate, so the location chosen there is what MapReadyCallback receives.
        initMap(this.lastKnownLocation)
        // Inflated with no parent, so it is not part of the fragment's hierarchy; getInfoWindow
        // later returns it as the marker's window.
        infoWindowView = LayoutInflater.from(context).inflate(R.layout.partial_map_info_window, null) as? ViewGroup
        infoWindowView?.run {
            // Returning true consumes every event on the button; only the release hides the
            // window.
            findViewById<TextView>(R.id.map_info_window_button)?.setOnTouchListener { _, event ->
                if (event.action == MotionEvent.ACTION_UP) {
                    selectedMarker?.hideInfoWindow()
                }
                true
            }

            // Returns false so the touch is not consumed, and on release re-shows the selected
            // marker's window.
            val delegateToMarkerTouchListener = View.OnTouchListener { _, event ->
                if (event.action == MotionEvent.ACTION_UP) {
                    selectedMarker?.showInfoWindow()
                }
                false
            }
            // In both ale finder modes the title ignores touches and the icon is hidden; in other
            // modes the title and icon re-show the window.
            when (finderMode) {
                Finder.FinderMode.ALE_FINDER_PUBS_MATCHING, Finder.FinderMode.ALE_FINDER -> {
                    findViewById<TextView>(R.id.map_info_window_title)?.setOnTouchListener { _, _ -> false }
                    findViewById<ImageView>(R.id.map_info_window_icon)?.let { mapInfoWindowIcon ->
                        ViewUtils.gone(mapInfoWindowIcon)
                    }
                }
                else -> {
                    findViewById<TextView>(R.id.map_info_window_title)?.setOnTouchListener(delegateToMarkerTouchListener)
                    findViewById<ImageView>(R.id.map_info_window_icon)?.setOnTouchListener(delegateToMarkerTouchListener)
                }
            }
            // These parts of the info window swallow touches
            findViewById<ConstraintLayout>(R.id.map_info_main_layout)?.setOnTouchListener { _, _ -> true }
            findViewById<View>(R.id.map_info_bottom_transparent_view)?.setOnTouchListener { _, _ -> true }
            findViewById<View>(R.id.map_info_background_colour)?.setOnTouchListener { _, _ -> true }
        }
        // The notification appears only in ALE_FINDER mode with showNotification set and
        // VenueStore.notificationDismissed still false.
        if (finderMode == Finder.FinderMode.ALE_FINDER) {
            if (showNotification) {
                if (!VenueStore.notificationDismissed) {
                    v.findViewById<View>(R.id.include_partial_notification_layout).let { include ->
                        ViewUtils.show(include)
                        include.findViewById<TextView>(R.id.preferences_notify_view_text_view_title).let { textViewTitle -> ViewUtils.gone(textViewTitle) }
                        // The setting text goes through a TextTemplate whose {ICON} placeholder is
                        // paired with an IconSpan of the filter icon, and the result is written
                        // into the notification text view.
                        AppHelper.NNSettingsString("AleFinderLocationLandingPageNotificationText").also {
                            TextTemplate(it).apply {
                                with("{ICON}", " ")
                                span(IconSpan(include.context, R.drawable.icn_filter_notification))
                            }.also { textTemplate ->
                                include.findViewById<TextView>(R.id.preferences_notify_view_text_view).let { notificationText ->
                                    textTemplate.into(notificationText)
                                }
                            }
                        }
                        // The listener receives the whole included layout, not just the cross
                        // image.
                        include.findViewById<ImageView>(R.id.preferences_notify_view_cross_image_view).setOnClickListener(NotificationDismissListener(include))
                    }
                }
            }
        }
        return v
    }

    /**
     * updateLocation and centreMapToLocation cast the presenter to MapPresenter, so they rely on
     * it being the instance created here.
     */
    override fun createPresenter(): BasePresenter = MapPresenter()

    override fun onDestroyView() {
        // Forwarded before super.onDestroyView while the fragment's view can still be looked up.
        view?.findViewById<MapView>(R.id.map_view)?.onDestroy()
        super.onDestroyView()
    }

    override fun onDestroy(){
        super.onDestroy()
        view?.findViewById<MapView>(R.id.map_view)?.onDestroy()
    }

    override fun onLowMemory(){
        super.onLowMemory()
        // This and the pause and resume forwards look the MapView up through view and do nothing
        // when there is no view.
        view?.findViewById<MapView>(R.id.map_view)?.onLowMemory()
    }

    override fun onPause(){
        super.onPause()
        view?.findViewById<MapView>(R.id.map_view)?.onPause()
    }

    override fun onResume() {
        super.onResume()
        view?.findViewById<MapView>(R.id.map_view)?.onResume()
    }

    /**
     * Shows the loading spinner
     */
    override fun showMapLoader() {
        // Each step repeats the map_spinner lookup: show the white background, start the Lottie
        // animation, then show the spinner container.
        view?.findViewById<View>(R.id.map_spinner)?.let { spinner ->
            spinner.findViewById<View>(R.id.spinner_white_background)?.let { v -> ViewUtils.show(v) }
        }
        view?.findViewById<View>(R.id.map_spinner)?.let { spinner ->
            spinner.findViewById<LottieAnimationView>(R.id.spinner_animation_view)?.let { v -> v.playAnimation() }
        }
        view?.findViewById<View>(R.id.map_spinner)?.let { v -> ViewUtils.show(v) }
    }

    /**
     * Hides the loading spinner
     */
    override fun hideMapLoader() {
        // Cancels the animation before hiding the container.
        view?.findViewById<View>(R.id.map_spinner)?.let { spinner ->
            spinner.findViewById<LottieAnimationView>(R.id.spinner_animation_view)?.let { v -> v.cancelAnimation() }
        }
        view?.findViewById<View>(R.id.map_spinner)?.let { v -> ViewUtils.gone(v) }
    }

    /**
     * Inner class used to show the info window when tapping on a map marker
     */
    inner class InfoWindowAdapter : GoogleMap.InfoWindowAdapter {
        /**
         * Returning null here means the map uses only getInfoWindow's view, or its default window
         * when that is null too.
         */
        override fun getInfoContents(marker: Marker): View? {
            return null
        }

        override fun getInfoWindow(marker: Marker): View? {
            // Markers without a title get no custom window.
            if (marker.title == null) return null
            selectedMarker = marker
            infoWindowView?.let { v ->
                val title = v.findViewById<TextView>(R.id.map_info_window_title)
                title.text = marker.title
                val address = v.findViewById<TextView>(R.id.map_info_window_address)
                address.text = marker.snippet
                (marker.tag as? ListVenue)?.let { venue ->
                    if (venue.isClosed) {
                        // A closed venue gets a greyed button whose text key depends on
                        // hotelsOnly.
                        v.findViewById<TextView>(R.id.map_info_window_button).text =
                            AppHelper.NNSettingsString(d.then(hotelsOnly) { "MapInfoWindowPubHotelClosedButtonText" } ?: "MapInfoWindowPubClosedButtonText")
                        v.findViewById<TextView>(R.id.map_info_window_button).setTextColor(
                            a0.g.a.b.s.d.color(v.context, R.color.nwsBodyPlaceholderTextColor)
                        )
                        v.findViewById<TextView>(R.id.map_info_window_button).setBackgroundColor(
                            a0.g.a.b.s.d.color(v.context,R.color.inactive_button_background)
                        )
                    } else {
                        // Open venues get white text on the standard blue background, and the text
                        // key depends on the finder mode and hotelsOnly.
                        if (finderMode == Finder.FinderMode.ALE_FINDER || finderMode == Finder.FinderMode.ALE_FINDER_PUBS_MATCHING) {
                            v.findViewById<TextView>(R.id.map_info_window_button).run {
                                text = AppHelper.NNSettingsString("MapInfoWindowButtonAleFinderText")
                            }
                        } else {
                            v.findViewById<TextView>(R.id.map_info_window_button).text =
                                AppHelper.NNSettingsString(d.then(hotelsOnly) { "MapInfoWindowButtonHotelText" } ?: "MapInfoWindowButtonText")
                        }
                        v.findViewById<TextView>(R.id.map_info_window_button).setTextColor(Color.WHITE)
                        v.findViewById<TextView>(R.id.map_info_window_button).setBackgroundColor(a0.g.a.b.s.d.color(v.context,R.color.nwsStandardBlue))
                    }
                }
                // The wrapper layout receives the marker and the shared view so it can relate
                // touches to the shown window.
                view?.findViewById<MapWrapperLayout>(R.id.map_wrapper_layout)!!.let {
                    it.infoWindowMarker = marker
                    it.infoWindowView = v
                }
                return v
            }
            // Reached only when infoWindowView failed to inflate as a ViewGroup.
            return null
        }
    }

    /**
     * Passes the venues and the given location to the presenter
     */
    @SuppressLint("MissingPermission")
    fun updateLocation(location: Location?) {
        (presenter as MapPresenter).initDynamic(venues, googleMap, clusterManager, location)
    }

    /**
     * Shows the user's location on the map and centres the map on the given location.
     *
     *  @param zoom the zoom level to use, or null to zoom so that the nearby markers are included.
     */
    @SuppressLint("MissingPermission")
    fun centreMapToLocation(location: Location, zoom: Float?) {
        // Turns on the map's my-location layer; SuppressLint marks the permission check as done
        // outside this method.
        googleMap.isMyLocationEnabled = true
        // A null zoom fits the map to nearby markers; this call takes longitude before latitude,
        // while centreMapToLocation takes latitude first.
        if(zoom == null) {
            (presenter as MapPresenter).zoomToMarkers(false, location.longitude, location.latitude)
        } else {
            (presenter as MapPresenter).centreMapToLocation(location.latitude, location.longitude, zoom)
        }
    }

    fun initMap(location: Location?, zoomOut: Boolean = false) {
        // MapReadyCallback receives this fragment, the location and zoomOut when the map is ready.
        map.getMapAsync(MapReadyCallback(this, location, zoomOut))
    }

    /**
     * Stores the finder state and orders the venues by their distance from the location, if there is one
     */
    private fun setFinderState(lastKnownLocation: Location?, finderMode: Finder.FinderMode, defaultVenuesList: Boolean) {
        // Example: with hotelsOnly true, venues [A (hotel), B, C (hotel)] and a non-null location,
        // the list becomes [A, C] and is then passed to VenueStore.getClosestVenues.
        this.finderMode = finderMode
        this.lastKnownLocation = lastKnownLocation
        // false keeps the list the caller already placed in venues.
        if (defaultVenuesList) {
            venues = VenueStore.allVenues
        }
        if (hotelsOnly) {
            val hotelVenues: MutableList<ListVenue> = mutableListOf()
            for(venue: ListVenue in venues) {
                if(venue.isPubInHotel) hotelVenues.add(venue)
            }
            venues = hotelVenues
        }
        // Without a location the list keeps its current order.
        venues = if (lastKnownLocation != null) {
            VenueStore.getClosestVenues(venues, lastKnownLocation)
        } else {
            venues
        }
    }

    /**
     * The different ways the map might be used; each one decides how the venues are picked in onCreate
     */
    enum class MapMode {
        ORDER_LANDING,
        ALE_FINDER,
        ALE_FINDER_PUBS_MATCHING,
        BROWSE_PUBS,
        PUB_DETAILS,
        NO_LOCATION
    }

    /**
     * Responsible for the map marker icons and their visited/closed states
     */
    class VenueClusterRenderer(private val hotelMode: Boolean, context: Context, map: GoogleMap, clusterManager: ClusterManager<ListVenue>) : DefaultClusterRenderer<ListVenue>(context,
        map, clusterManager) {

        /**
         * Each icon is built lazily on first use from the application context and reused by this
         * renderer instance.
         */
        private val defaultIcon: BitmapDescriptor? by lazy { bitmapDescriptorFromVector(NNApplication.getContext(), R.drawable.icn_map_pin)}
        private val closedIcon: BitmapDescriptor? by lazy { bitmapDescriptorFromVector(NNApplication.getContext(), R.drawable.icn_map_pin_closed)}
        private val visitedIcon: BitmapDescriptor? by lazy { bitmapDescriptorFromVector(NNApplication.getContext(), R.drawable.icn_visited_pin)}
        private val visitedClosedIcon: BitmapDescriptor? by lazy { bitmapDescriptorFromVector(NNApplication.getContext(), R.drawable.icn_visited_pin_closed)}

        /**
         * Returns vector as bitmap descriptor
         */
        private fun bitmapDescriptorFromVector(context: Context, @DrawableRes idVectorResource: Int): BitmapDescriptor? {
            // If the drawable cannot be loaded, null is returned, and the marker gets no explicit
            // icon.
            val vectorDrawable = d.drawable(context, idVectorResource)
            vectorDrawable?.run {
                // The bitmap uses the drawable's intrinsic size; a 48×64 drawable gives a 48×64
                // ARGB_8888 bitmap.
                setBounds(0, 0, vectorDrawable.intrinsicWidth, vectorDrawable.intrinsicHeight)
                val bitmap = Bitmap.createBitmap(vectorDrawable.intrinsicWidth, vectorDrawable.intrinsicHeight, Bitmap.Config.ARGB_8888)
                val canvas = Canvas(bitmap)
                vectorDrawable.draw(canvas)
                return BitmapDescriptorFactory.fromBitmap(bitmap)
            } ?: return null
        }

        /**
         * Determines the map marker icon
         */
        fun iconFor(venue: ListVenue): BitmapDescriptor? {

            // Visited venues are stored as string IDs under separate keys for hotels and pubs;
            // venueId 42 matches the entry "42".
            val isVisited: Boolean = if (hotelMode) {
                PreferenceStore.getStringSet("hotelsVisitedList").contains(venue.venueId.toString())
            } else {
                PreferenceStore.getStringSet("pubsVisitedList").contains(venue.venueId.toString())
            }

            // Visited and closed state combine into four pins: visited closed, visited, closed and
            // default.
            return when {
                isVisited -> when {
                    venue.isClosed -> visitedClosedIcon
                    else -> visitedIcon
                }
                else -> when {
                    venue.isClosed -> closedIcon
                    else -> defaultIcon
                }
            }
        }

        /**
         * Sets the icon before the marker is created, so it appears without a default pin first.
         */
        override fun onBeforeClusterItemRendered(item: ListVenue, markerOptions: MarkerOptions) {
            markerOptions.icon(iconFor(item))
        }

        /**
         * Sets the icon again and tags the marker with its venue, which getInfoWindow reads to
         * style the button.
         */
        override fun onClusterItemRendered(clusterItem: ListVenue, marker: Marker) {
            val venue: ListVenue = clusterItem
            marker.setIcon(iconFor(venue))
            marker.tag = venue
        }
    }
}
