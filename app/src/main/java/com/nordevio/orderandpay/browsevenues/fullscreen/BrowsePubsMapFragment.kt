/*
 * Shows venues on a child map fragment whose behaviour depends on a finder mode read from the
 * fragment arguments. Once the view exists, the presenter's view sets up the map. In the ale
 * finder mode this waits until the pubs with active ales have loaded. Setup fetches the current
 * location, then creates or re-centres the child map, the tabs, the search bar and the location
 * button. Taps in the map come back through one listener. Depending on the mode, it opens venue
 * details, a hotel booking action, a pub selection dialog or the ales in a pub.
 */
package com.nordevio.orderandpay.browsevenues.fullscreen

import app.AppContext
import extensions.gone
import extensions.show
import extensions.showIf
import extensions.orFalse
import extensions.toast

import android.location.Location
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView

import androidx.core.os.bundleOf
import androidx.fragment.app.commit

import com.nordevio.orderandpay.R
import com.nordevio.orderandpay.VenueStore
import com.nordevio.orderandpay.WSConstants
import com.nordevio.orderandpay.alefinder.AlesInPubActivity
import com.nordevio.orderandpay.base.WSFragment
import lib.app.core.browse.map.BrowsePubsCallback
import com.nordevio.orderandpay.browsevenues.map.MapListener
import com.nordevio.orderandpay.browsevenues.map.WSMapFragment
import com.nordevio.orderandpay.browsevenues.model.ListVenue
import com.nordevio.orderandpay.finder.FinderActivity
import com.nordevio.orderandpay.finder.NotificationClickListener
import com.nordevio.orderandpay.finder.NotificationCrossListener
import com.nordevio.orderandpay.finder.NotificationDismissCallback
import settings.NNSettingsFloat
import settings.NNSettingsString
import com.nordevio.orderandpay.helpers.showPubSelectionDialog
import com.nordevio.orderandpay.utils.LocationService
import com.nordevio.orderandpay.pubdetails.PubDetailsActivity
import com.nordevio.orderandpay.utils.FullWidthTabLayout

class BrowsePubsMapFragment : WSFragment(), BrowsePubsView, BrowsePubsCallback {
    override fun createPresenter() = BrowsePubsPresenter()

    /**
     * Set only from the arguments in onCreate; it picks the map type, whether tabs show and what a
     * venue tap does.
     */
    var mode: WSConstants.FinderMode = WSConstants.FinderMode.NO_SELECTION
        private set

    private var mapFragment: WSMapFragment? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Casting to the non-null mode type throws if the arguments lack this key, so the fragment
        // needs arguments like those createInstance builds.
        mode = arguments?.getSerializable("FINDER_MODE_EXTRA") as WSConstants.FinderMode
        setHasOptionsMenu(true)
    }

    override fun onCreateView(
            inflater: LayoutInflater,
            container: ViewGroup?,
            savedInstanceState: Bundle?
    ) = inflater.inflate(R.layout.fragment_map_pubs, container, false)


    override fun onDestroyView() {
        super.onDestroyView()
    }

    override fun onResume() {
        super.onResume()
                        // Location is refreshed only once the child map has its map view, map and
                        // cluster manager, so a resume before setMap has built the child does
                        // nothing here.
                        if (mapFragment
                                        ?.run {
                                            mapView != null && googleMap != null && clusterManager != null
                                        }
                                        .orFalse()
                        ) {
                            LocationService.getCurrentLocation(LocationFoundCallback(this), LocationErrorCallback(this))
                        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // The call goes through the presenter's view, which may be null, in which case no map is
        // set up.
        if (mode == WSConstants.FinderMode.ALE_FINDER) {
            VenueStore.getPubsWithActiveAles(null) { (presenter as BrowsePubsPresenter).view?.setMap() }
        } else {
            (presenter as BrowsePubsPresenter).view?.setMap()
        }
    }

    /**
     * One listener is handed to each new child map; mode and hotel booking are read when a tap
     * happens, not when the listener is built.
     */
    private val mapInfoWindowCallback: MapListener = object : MapListener {
        override fun onInfoClicked(venue: ListVenue) {
            startActivity(
                    context?.let {
                        context ->
                        PubDetailsActivity.createIntent(context, venue.venueId.toString(), (presenter as BrowsePubsPresenter).isHotelBooking, this)
                    }
            )
        }

        override fun onVenueSelected(venue: ListVenue) {
            when (mode) {
                WSConstants.FinderMode.BROWSE_ALL -> {
                    if ((presenter as BrowsePubsPresenter).isHotelBooking) {
                        // The action starts with "GOTO_HOTEL", so the prefix test below always
                        // adds "NN4MWS::": url "u" gives "NN4MWS::GOTO_HOTEL::u", and a null url
                        // leaves it ending in "::".
                        val action = arrayOf("GOTO_HOTEL", venue.hotelBookingUrl.orEmpty()).joinToString("::")
                        performAction(if (!action.startsWith("NN4MWS") && !action.startsWith("NN4MNN")) "NN4MWS::$action" else action)
                    } else {
                        wsActivity?.let { it.showPubSelectionDialog(venue, "OrderLandingVenueSelectionDialogEnabled") }
                    }
                }
                WSConstants.FinderMode.ORDER_LANDING -> {
                            wsActivity?.let {
                                it.showPubSelectionDialog(
                                        venue,
                            "OrderLandingVenueSelectionDialogEnabled")
                            }
                }
                // The ales list is downloaded first; success opens this venue's ales and failure
                // shows a toast instead.
                WSConstants.FinderMode.ALE_FINDER, WSConstants.FinderMode.ALE_FINDER_PUBS_MATCHING -> {
                    VenueStore.downloadAlesList({
                        startActivity(
                                AppContext.instance?.let {
                                    context -> AlesInPubActivity.createIntent(
                                        context,
                                        when (VenueStore.refinements.isEmpty()) {
                                            true -> WSConstants.AleRefinement.UNREFINED
                                            false -> WSConstants.AleRefinement.REFINED
                                        },
                                        venue.venueId,
                                        venue.name
                                )
                        }
                        )}, {
                        toast(NNSettingsString("AleFinderSearchNoAlesErrorMessage"))
                    })
                }
            }
        }

        override fun refreshMap() {
        }
    }

    /**
     * Callback interface from the presenter
     */
    override fun setMap() {
        // Both callbacks check isAdded because the location can arrive after the fragment is
        // detached, when requireView and the child fragment manager can't be used.
        LocationService.getCurrentLocation(
                { location ->
                    if (isAdded) {
                                // A null location hides the location button before the map is
                                // built; createFragments then builds the map with no location.
                                location ?: updateLocationButton(null)
                                createFragments(location)
                    }
                },
                { if (isAdded) createFragments(null) }
        )
    }

    private fun createFragments(location: Location?) {
        // On a repeat call the existing child is kept and only re-centred, or re-initialised when
        // no location is known; a new child is created only the first time.
        mapFragment = mapFragment?.apply {
            if (location != null) {
                centreMapToLocation(location, null)
            } else {
                initMap(null)
            }
        } ?: WSMapFragment().apply {
            mapInfoWindowCallback = this@BrowsePubsMapFragment.mapInfoWindowCallback
            arguments = Bundle().apply {
                putSerializable("FINDER_MODE_EXTRA", this@BrowsePubsMapFragment.mode)
                putParcelable("LAST_LOCATION", location)
            }
            // Three finder modes map one to one; every other mode, BROWSE_ALL and NO_SELECTION
            // included, falls back to BROWSE_PUBS.
            mapType = when (this@BrowsePubsMapFragment.mode) {
                WSConstants.FinderMode.ORDER_LANDING -> WSMapFragment.MapType.ORDER_LANDING
                WSConstants.FinderMode.ALE_FINDER -> WSMapFragment.MapType.ALE_FINDER
                WSConstants.FinderMode.ALE_FINDER_PUBS_MATCHING -> WSMapFragment.MapType.ALE_FINDER_PUBS_MATCHING
                else -> WSMapFragment.MapType.BROWSE_PUBS
            }
        }
        // Only BROWSE_ALL shows the tab row; tabs and listeners are cleared and rebuilt on each
        // call so repeated location results don't stack duplicates.
        if (mode == WSConstants.FinderMode.BROWSE_ALL) {
            requireView().findViewById<View>(R.id.include_partial_tab_layout).show()
            with(requireView().findViewById<View>(R.id.include_partial_tab_layout) as FullWidthTabLayout) {
                removeAllTabs()
                show()
                clearOnTabSelectedListeners()
                addMapFragment()
                // The listener is attached before the pub and hotel tabs are added, so it is in
                // place for any selection that adding them causes.
                addOnTabSelectedListener(TabSelectedListener(this, this@BrowsePubsMapFragment))
                addTab(newTab().apply { setText(NNSettingsString("FinderPubTabTitle")) })
                addTab(newTab().apply { setText(NNSettingsString("FinderHotelTabTitle")) })
            }
        } else {
            requireView().findViewById<View>(R.id.include_partial_tab_layout).gone()
            addMapFragment()
        }

        // Search bar visibility and click handling are delegated to helper objects built around
        // this fragment.
        requireView().apply {
            findViewById<View>(R.id.search_bar_layout).also {
                new ->
                new.showIf { SearchBarVisibility(this@BrowsePubsMapFragment).invoke() }
                new.setOnClickListener(SearchBarClickListener(this@BrowsePubsMapFragment))
            }
            findViewById<TextView>(R.id.reusable_search_text).hint = NNSettingsString("BrowseAllPubsTextfieldPlaceholderText")
        }
        updateLocationButton(location)
    }

    private fun addMapFragment() {
        mapFragment?.let {
            mapFragment ->
            childFragmentManager.commit(allowStateLoss = true) {
                replace(requireView().findViewById<FrameLayout>(R.id.map_pub_fragment).id, mapFragment)
            }
        }
    }

    /**
     * Shows the location button only when permission is ON; a tap re-centres on the location given
     * here at the zoom from settings.
     */
    private fun updateLocationButton(location: Location?) {
        val permission = LocationService.LocationPermission.ON
        when {
            !isAdded -> return
            mode == WSConstants.FinderMode.ALE_FINDER -> {
                (wsActivity as? FinderActivity)?.let {
                    activity ->
                    val requestPermission: Boolean = LocationService.locationPermissionState != permission
                    val notificationLayout = activity.findViewById<View>(R.id.include_partial_notification_layout)
                    activity.findViewById<TextView>(R.id.preferences_notify_view_text_view_title).text =
                        NNSettingsString("AleFinderLocationOffNotificationTitle")
                    activity.findViewById<TextView>(R.id.preferences_notify_view_text_view).text =
                        NNSettingsString("AleFinderLocationOffNotificationText")
                    activity.findViewById<ImageView>(R.id.preferences_notify_view_cross_image_view).setOnClickListener(
                        NotificationCrossListener(activity, requestPermission))
                    notificationLayout.setOnClickListener(
                        NotificationClickListener(activity, requestPermission))
                    // Banner visibility comes from the dismiss callback, not directly from
                    // permission state.
                    notificationLayout.showIf {
                        NotificationDismissCallback(activity, requestPermission).invoke()
                    }
                }
            }
        }

        // Runs for every mode, ALE_FINDER included after its banner is set; only the !isAdded
        // branch returns early.
        if (LocationService.locationPermissionState != permission) {
            requireView().findViewById<ImageView>(R.id.map_pub_location_button).gone()
        } else {
            requireView().findViewById<ImageView>(R.id.map_pub_location_button)
                    .show()
            requireView().findViewById<ImageView>(R.id.map_pub_location_button).setOnClickListener {
                // The click uses the location captured by this call, not a live position, and does
                // nothing when that location was null.
                location?.let {
                    mapFragment?.centreMapToLocation(it, NNSettingsFloat("CurrentLocationZoomLevel"))
                }
            }
        }
    }

    companion object {
        const val DEFAULT_INDEX = 0

        /**
         * Stores the mode under the same key onCreate reads back.
         */
        fun createInstance(
                mode: WSConstants.FinderMode
        ): BrowsePubsMapFragment =
                BrowsePubsMapFragment().apply {
                    arguments = bundleOf(
                            "FINDER_MODE_EXTRA" to mode
                    )
                }
    }

    override fun onSuccess() { }
}
