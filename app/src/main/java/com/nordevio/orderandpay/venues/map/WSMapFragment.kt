package com.nordevio.orderandpay.venues.map

import android.annotation.SuppressLint
import android.location.Location
import android.os.Bundle
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import app.order.core.Finder.FinderMode
import com.google.android.gms.maps.CameraUpdateFactory
import com.google.android.gms.maps.GoogleMap
import com.google.android.gms.maps.MapView
import com.google.android.gms.maps.model.BitmapDescriptorFactory
import com.google.android.gms.maps.model.CameraPosition
import com.google.android.gms.maps.model.LatLng
import com.google.android.gms.maps.model.LatLngBounds
import com.google.android.gms.maps.model.Marker
import com.google.android.gms.maps.model.MarkerOptions
import com.nordevio.orderandpay.databinding.FragmentMapBinding
import com.nordevio.orderandpay.databinding.PartialMapInfoWindowBinding
import com.nordevio.orderandpay.venues.mixedscreen.MapInfoWindowCallback
import com.nordevio.orderandpay.venues.model.Venue
import extensions.dpToPx
import helpers.filterActiveVenues
import session.AppSession
import settings.NNSettingsFloat
import settings.NNSettingsInt
import settings.NNSettingsString

/**
 * The venues map: a pin for each of the session's venues (the active ones in pub selection and the
 * order landing, the pubs with ales on in the ale finder; only pubs in hotels while [setHotelsOnly]). A sorted map (the order landing's) fits
 * the camera to the `NumberOfPinsOnZoom` venues nearest the location; otherwise it centres on the
 * location, or on the setting `MapCentreLatitude`/`MapCentreLongitude` without one. Tapping a pin
 * shows its info window ([setInfoWindow]); tapping the window chooses the venue ([MapInfoWindowCallback.onVenueSelected]).
 */
class WSMapFragment : Fragment() {

    companion object {
        fun createInstance(mode: FinderMode, location: Location?, callback: MapInfoWindowCallback) = WSMapFragment().apply {
            arguments = Bundle().apply {
                putSerializable("FINDER_MODE_EXTRA", mode)
                putParcelable("LAST_LOCATION", location)
            }
            this.callback = callback
        }

        /** The order landing's map; [shouldShowNotification] is kept for its caller, the map shows none. */
        fun createSortedInstance(mode: FinderMode, lastKnownLocation: Location, callback: MapInfoWindowCallback, shouldShowNotification: Boolean) =
            createInstance(mode, lastKnownLocation, callback).apply { arguments?.putBoolean("SORTED", true) }

        /** The pub details' map: one pin at the venue's [location], coloured for the venue [venueOpen] or closed. */
        fun createStaticInstance(location: Location, venueOpen: Boolean) = WSMapFragment().apply {
            arguments = Bundle().apply {
                putParcelable("LAST_LOCATION", location)
                putBoolean("STATIC", true)
                putBoolean("VENUE_OPEN", venueOpen)
            }
        }
    }

    private var callback: MapInfoWindowCallback? = null
    private var map: GoogleMap? = null
    private var hotelsOnly = false
    private val venueOfMarker = mutableMapOf<Marker, Venue>()

    private val mode get() = arguments?.getSerializable("FINDER_MODE_EXTRA") as? FinderMode ?: FinderMode.NO_SELECTION

    @Suppress("DEPRECATION")
    private var location: Location? = null
        get() = field ?: arguments?.getParcelable("LAST_LOCATION")

    private var mapView: MapView? = null

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View =
        FragmentMapBinding.inflate(inflater, container, false).root.also { wrapper ->
            mapView = MapView(inflater.context).also { it.onCreate(savedInstanceState); wrapper.addView(it) }
        }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        initMap(location)
    }

    fun isMapInitialised() = map != null

    fun initMap(location: Location?) {
        mapView?.getMapAsync { map ->
            this.map = map
            val location = location
            if (arguments?.getBoolean("STATIC") == true && location != null) {
                val hue = if (arguments?.getBoolean("VENUE_OPEN") == true) BitmapDescriptorFactory.HUE_GREEN else BitmapDescriptorFactory.HUE_RED
                map.addMarker(MarkerOptions().position(LatLng(location.latitude, location.longitude)).icon(BitmapDescriptorFactory.defaultMarker(hue)))
                return@getMapAsync moveCamera(LatLng(location.latitude, location.longitude), NNSettingsFloat("MapStandardZoomLevel"))
            }
            map.setOnMarkerClickListener { false }
            map.setOnInfoWindowClickListener { marker -> venueOfMarker[marker]?.let { callback?.onVenueSelected(it) } }
            setInfoWindow(map)
            updateMarkers(hotelsOnly)
            if (location != null) centreMapToLocation(location, null)
            else moveCamera(LatLng(NNSettingsFloat("MapCentreLatitude").toDouble(), NNSettingsFloat("MapCentreLongitude").toDouble()), NNSettingsFloat("MapCentreZoomLevel"))
        }
    }

    /**
     * A pin's info window: its name and icon ask for the venue's info ([MapInfoWindowCallback.onInfoClicked]), its
     * button chooses it; the map draws the window, so [MapWrapperLayout] hands the touches on it to these views.
     */
    @SuppressLint("ClickableViewAccessibility")
    private fun setInfoWindow(map: GoogleMap) {
        val wrapper = view as? MapWrapperLayout ?: return
        val window = PartialMapInfoWindowBinding.inflate(layoutInflater)
        var shown: Venue? = null
        wrapper.init(map, 40.dpToPx())
        fun onTouch(action: (Venue) -> Unit) = View.OnTouchListener { _, event ->
            if (event.action == MotionEvent.ACTION_DOWN) shown?.let(action)
            event.action == MotionEvent.ACTION_DOWN && shown != null
        }
        window.mapInfoWindowTitle.setOnTouchListener(onTouch { callback?.onInfoClicked(it) })
        window.mapInfoWindowIcon.setOnTouchListener(onTouch { callback?.onInfoClicked(it) })
        window.mapInfoWindowButton.setOnTouchListener(onTouch { callback?.onVenueSelected(it) })
        map.setInfoWindowAdapter(object : GoogleMap.InfoWindowAdapter {
            override fun getInfoWindow(marker: Marker): View? {
                shown = venueOfMarker[marker] ?: return null
                window.mapInfoWindowTitle.text = marker.title
                window.mapInfoWindowButton.text = NNSettingsString("MapInfoWindowButtonText")
                wrapper.setMarkerWithInfoWindow(marker, window.root)
                return window.root
            }

            override fun getInfoContents(marker: Marker): View? = null
        })
    }

    fun updateLocation(location: Location?) {
        this.location = location
        location?.let { centreMapToLocation(it, null) }
    }

    fun setHotelsOnly(hotelsOnly: Boolean) {
        this.hotelsOnly = hotelsOnly
    }

    /** Puts a pin on the map for each venue shown: every venue, or the pubs in hotels. */
    fun updateMarkers(hotels: Boolean) {
        val map = map ?: return
        map.clear()
        venueOfMarker.clear()
        venues().filter { !hotels || it.isPubInHotel }.forEach { venue ->
            venueOfMarker[map.addMarker(MarkerOptions().position(venue.position).title(venue.title))] = venue
        }
        callback?.refreshMap()
    }

    /** Centres on [location] at [zoom] (the setting `MapStandardZoomLevel` when null); a sorted map fits its nearest venues too. */
    fun centreMapToLocation(location: Location, zoom: Float?) {
        val here = LatLng(location.latitude, location.longitude)
        val nearest = AppSession.updateVenuesDistances(venues(), location).take(NNSettingsInt("NumberOfPinsOnZoom"))
        if (arguments?.getBoolean("SORTED") == true && nearest.isNotEmpty()) {
            val bounds = LatLngBounds.Builder().include(here).apply { nearest.forEach { include(it.position) } }.build()
            map?.moveCamera(CameraUpdateFactory.newLatLngBounds(bounds,
                mapView?.width?.takeIf { it > 0 } ?: resources.displayMetrics.widthPixels,
                mapView?.height?.takeIf { it > 0 } ?: resources.displayMetrics.heightPixels, 0))
        } else {
            moveCamera(here, zoom ?: NNSettingsFloat("MapStandardZoomLevel"))
        }
    }

    private fun moveCamera(target: LatLng, zoom: Float) {
        map?.moveCamera(CameraUpdateFactory.newCameraPosition(CameraPosition(target, zoom, 0f, 0f)))
    }

    private fun venues(): List<Venue> = when (mode) {
        FinderMode.PUB_SELECTION, FinderMode.ORDER_LANDING -> AppSession.venues.filterActiveVenues()
        FinderMode.ALE_FINDER -> AppSession.pubsWithActiveAles
        else -> AppSession.venues
    }

    override fun onStart() {
        super.onStart()
        mapView?.onStart()
    }

    override fun onResume() {
        super.onResume()
        mapView?.onResume()
    }

    override fun onPause() {
        mapView?.onPause()
        super.onPause()
    }

    override fun onStop() {
        mapView?.onStop()
        super.onStop()
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        mapView?.onSaveInstanceState(outState)
    }

    @Suppress("DEPRECATION")
    override fun onLowMemory() {
        super.onLowMemory()
        mapView?.onLowMemory()
    }

    override fun onDestroyView() {
        mapView?.onDestroy()
        mapView = null
        map = null
        venueOfMarker.clear()
        super.onDestroyView()
    }
}
