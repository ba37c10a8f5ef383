/*
 * Shows venues on a map inside a child container, with a pub map and a hotel map held as two child
 * fragments and switched by a two-tab bar. On view creation the finder mode from the arguments
 * picks the venue list: all venues for BROWSE_ALL, or the filterActiveVenues result for
 * ORDER_LANDING. The user's location is then requested, and both the found and failed outcomes
 * build both maps, set up the tabs, show the pub map and configure the location button. Marker
 * events from either map come back through one VenueMapListener, which matches the tapped
 * coordinates against the venue list to open a selection dialog or the venue details screen.
 */
package com.nordevio.orderandpay.finder.browse

import android.location.Location
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import com.google.android.gms.maps.model.LatLng
import com.google.android.material.tabs.TabLayout
import com.nordevio.orderandpay.R
import app.order.core.SelectedTableHolder
import app.order.core.Finder.FinderMode
import com.nordevio.orderandpay.base.WSFragment
import com.app.core.finder.map.MapCallback
import com.app.core.finder.map.VenueSelectionView
import com.nordevio.orderandpay.finder.map.WSMapFragment
import com.nordevio.orderandpay.finder.model.ListVenue
import utils.LocationHelper
import com.nordevio.orderandpay.pubdetails.PubDetailsActivity
import com.nordevio.orderandpay.utils.FullWidthTabLayout
import settings.NNSettingsString
import helpers.filterActiveVenues
import com.nordevio.orderandpay.helpers.showPubSelectionDialog
import com.nordevio.orderandpay.utils.extensions.showSnackbar
import extensions.gone
import extensions.show
import extensions.showIf
import kotlinx.android.synthetic.main.fragment_map_pubs.*

class BrowsePubsMapFragment : WSFragment<BrowsePubsPresenter>(), BrowsePubsMapView, VenueSelectionView {

    // Built only after the location lookup answers and null until then, so the load methods return
    // early if called before that.
    private var pubMapFragment: WSMapFragment? = null
    private var hotelMapFragment: WSMapFragment? = null

    // Coordinates of the last marker whose info window was tapped; getCurrentVenueLocation reads
    // them back when the map is refreshed.
    private var selectedLatLng: LatLng? = null
    // Read from the arguments in onViewCreated; any mode other than BROWSE_ALL or ORDER_LANDING
    // stops setup there, leaving the container empty.
    private var finderMode: FinderMode = FinderMode.NO_SELECTION
    // Venue list that marker taps are matched against by exact latitude and longitude.
    private var venues: List<ListVenue> = emptyList()

    // One listener instance is handed to both maps, so pub and hotel markers share the same
    // handling and the same selectedLatLng.
    private val mapListener = VenueMapListener()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setHasOptionsMenu(true)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? =
            inflater.inflate(R.layout.fragment_map_pubs, container, false)

    override fun createPresenter(): BrowsePubsPresenter =
            BrowsePubsPresenter()

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // The cast is to a non-null type, so a fragment created without the FINDER_MODE_EXTRA
        // argument throws here; createInstance is what sets it.
        finderMode = arguments?.getSerializable("FINDER_MODE_EXTRA") as FinderMode

        when (finderMode) {
            FinderMode.BROWSE_ALL -> venues = SelectedTableHolder.venuesList
            FinderMode.ORDER_LANDING -> venues = SelectedTableHolder.venuesList.filterActiveVenues()
            else -> return
        }

        when {
            // When map instances already exist, the pub map is put back into the container without
            // a new location lookup; the tab bar is not rebuilt on this path.
            pubMapFragment != null -> {
                childFragmentManager.beginTransaction().replace(map_pub_fragment.id, pubMapFragment!!).commitAllowingStateLoss()
            }
            // With no presenter view attached, nothing is set up.
            presenter.view == null -> {
            }
            else -> {
                // The presenter's view is cast back to this class, and the callbacks below act on
                // that instance.
                val fragment = presenter.view as BrowsePubsMapFragment
                // The maps are built with or without the user's location, depending on whether it could be found
                LocationHelper.getCurrentLocation(found@{ location ->
                    if (!fragment.isAdded || fragment.view == null) return@found
                    // Maps must exist before setFragments adds tabs, because selecting the first
                    // tab calls loadPubMapFragment, which returns early while pubMapFragment is
                    // null.
                    fragment.updateMaps(location)
                    fragment.setFragments()
                    fragment.loadPubMapFragment()
                    fragment.setCurrentLocationButton(location)
                }, failed@{
                    if (!fragment.isAdded || fragment.view == null) return@failed
                    fragment.updateMaps(null)
                    fragment.setFragments()
                    fragment.loadPubMapFragment()
                    fragment.setCurrentLocationButton(null)
                })
            }
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    // Replaces any earlier pub and hotel map instances with new ones; location is null when it
    // could not be found.
    fun updateMaps(location: Location?) {
        pubMapFragment = WSMapFragment.createInstance(finderMode, location, mapListener)
        hotelMapFragment = WSMapFragment.createHotelsInstance(finderMode, location, mapListener)
    }

    // In one transaction, adds the pub map on first use or shows it if already attached, and hides
    // the hotel map if attached; commitAllowingStateLoss lets this commit proceed even after the
    // fragment's state has been saved.
    private fun loadPubMapFragment() {
        val pubMap = pubMapFragment ?: return
        val transaction = childFragmentManager.beginTransaction()
        if (!childFragmentManager.fragments.contains(pubMap)) {
            // Hidden when the map is first added; setCurrentLocationButton, called after this,
            // decides whether it shows.
            map_pub_location_button.gone()
            transaction.add(map_pub_fragment.id, pubMap)
        } else {
            transaction.show(pubMap)
        }
        hotelMapFragment?.takeIf { childFragmentManager.fragments.contains(it) }?.let { transaction.hide(it) }
        transaction.commitAllowingStateLoss()
    }

    // Mirror of loadPubMapFragment for the hotel map, sharing the same container, but it leaves
    // the location button alone.
    private fun loadHotelMapFragment() {
        val hotelMap = hotelMapFragment ?: return
        val transaction = childFragmentManager.beginTransaction()
        if (!childFragmentManager.fragments.contains(hotelMap)) {
            transaction.add(map_pub_fragment.id, hotelMap)
        } else {
            transaction.show(hotelMap)
        }
        pubMapFragment?.takeIf { childFragmentManager.fragments.contains(it) }?.let { transaction.hide(it) }
        transaction.commitAllowingStateLoss()
    }

    // With no location the button stays hidden; otherwise a tap passes the location captured at
    // setup, not a fresh fix, to the pub map's initMap.
    private fun setCurrentLocationButton(location: Location?) {
        if (isAdded) {
            if (location == null) {
                map_pub_location_button.gone()
            } else {
                map_pub_location_button.show()
                map_pub_location_button.setOnClickListener {
                    pubMapFragment?.initMap(location, true)
                }
            }
        }
    }

    // Rebuilds the two tabs: position 0 loads the pub map and any other position loads the hotel
    // map. The bar is shown while tabs are added, then hidden unless the mode is BROWSE_ALL, so
    // ORDER_LANDING sees only the pub map.
    private fun setFragments() {
        val tabLayout = include_partial_tab_layout as FullWidthTabLayout
        tabLayout.removeAllTabs()
        tabLayout.show()
        tabLayout.addOnTabSelectedListener(object : TabLayout.OnTabSelectedListener {
            override fun onTabSelected(tab: TabLayout.Tab?) {
                if (tabLayout.selectedTabPosition == 0) loadPubMapFragment() else loadHotelMapFragment()
            }

            override fun onTabUnselected(tab: TabLayout.Tab?) {}

            override fun onTabReselected(tab: TabLayout.Tab?) {}
        })
        tabLayout.addTab(tabLayout.newTab().apply { setText(NNSettingsString("FinderPubTabTitle")) })
        tabLayout.addTab(tabLayout.newTab().apply { setText(NNSettingsString("FinderHotelTabTitle")) })
        (include_partial_tab_layout as FullWidthTabLayout).showIf { finderMode == FinderMode.BROWSE_ALL }
    }

    private inner class VenueMapListener : MapCallback {
        override fun onVenueSelected(latLng: LatLng) {
            // Matching uses exact Double equality, so a marker only resolves if it carries the
            // venue's own coordinates; no match shows the error snackbar.
            val currentVenue = venues.find { it.lat == latLng.latitude && it.long == latLng.longitude }

            if (currentVenue != null)
                wsActivity?.showPubSelectionDialog(currentVenue, "OrderLandingVenueSelectionDialogEnabled")
            else
                showVenueSelectionError()
        }

        override fun onInfoClicked(latLng: LatLng) {
            // Stored before the lookup, so refreshMap later uses this position whether or not a
            // venue matched.
            selectedLatLng = latLng

            val currentVenue = venues.find { it.lat == latLng.latitude && it.long == latLng.longitude }

            if (currentVenue != null)
                startActivity(context?.let {
                    PubDetailsActivity.createIntent(it, currentVenue.venueId.toString(), presenter.finderMode, this@VenueMapListener)
                })
            else
                showVenueSelectionError()
        }

        /**
         * The cast throws while selectedLatLng is null, so this is only usable after an
         * info-window tap has set it.
         */
        fun getCurrentVenueLocation(): Location {
            val currentVenueLocation = Location("currentVenueLatLong")
            currentVenueLocation.latitude = (selectedLatLng as LatLng).latitude
            currentVenueLocation.longitude = (selectedLatLng as LatLng).longitude
            return currentVenueLocation
        }

        /**
         * Reinitialises the pub map on the last tapped venue, and the hotel map only when its
         * mapView exists.
         */
        override fun refreshMap() {
            pubMapFragment?.initMap(getCurrentVenueLocation(), true)
            if (hotelMapFragment?.mapView != null)
                hotelMapFragment?.initMap(getCurrentVenueLocation(), true)
        }
    }

    override fun onSuccess() {
    }

    override fun showVenueSelectionError() {
        showSnackbar(NNSettingsString("PubSelectionErrorMessage"))
    }

    companion object {
        /**
         * Stores the mode under FINDER_MODE_EXTRA, the key onViewCreated requires.
         */
        fun createInstance(finderMode: FinderMode): BrowsePubsMapFragment = BrowsePubsMapFragment().apply {
            arguments = Bundle().apply {
                putSerializable("FINDER_MODE_EXTRA", finderMode)
            }
        }
    }

}
