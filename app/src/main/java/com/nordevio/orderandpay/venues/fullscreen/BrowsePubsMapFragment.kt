/*
 * Shows venues on a map inside a fragment whose behaviour is set by a FinderMode passed in its
 * arguments. onCreate reads the mode. onViewCreated asks the presenter to initialise the map; in
 * ALE_FINDER mode it first loads pubs with active ales. setMap, a BrowsePubsView callback, fetches
 * the current location and builds or re-centres the child WSMapFragment through createFragments.
 * In BROWSE_ALL mode a pubs/hotels tab bar drives presenter.isHotelSelected, the host activity's
 * search mode and the map markers, and the other modes hide it. Taps in map info windows go
 * through mapInfoWindowCallback, whose action depends on the mode.
 */
package com.nordevio.orderandpay.venues.fullscreen

import android.content.Intent
import android.location.Location
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.lifecycle.lifecycleScope
import com.google.android.material.tabs.TabLayout
import com.nordevio.orderandpay.R
import com.nordevio.orderandpay.search.AleSearchActivity as AlePickerActivity
import com.nordevio.orderandpay.alefinder.AlesInPubActivity
import com.nordevio.orderandpay.base.WSActivity.SearchMode
import com.nordevio.orderandpay.base.WSFragment
import com.nordevio.orderandpay.finder.FinderActivity
import com.nordevio.orderandpay.pubdetails.PubDetailsActivity
import com.nordevio.orderandpay.venues.map.WSMapFragment
import com.nordevio.orderandpay.venues.model.Venue
import actions.BasketActions
import app.AppContext
import browsepubs.BrowsePubsPresenter
import browsepubs.BrowsePubsView
import callbacks.FinderTabsView
import callbacks.MapInfoWindowCallbackAdapter
import session.AppSession
import core.WSConstants.AleSearchType
import app.order.core.Finder.FinderMode
import com.nordevio.orderandpay.databinding.BrowsePubsBinding
import extensions.color
import extensions.gone
import extensions.show
import extensions.toast
import utils.LocationHelper as LocationManager
import extensions.gone
import extensions.show
import extensions.showIf
import kotlinx.coroutines.launch
import ales.AlesRepository as AleRepository
import settings.NNSettingsString

class BrowsePubsMapFragment : WSFragment<BrowsePubsBinding, BrowsePubsView, BrowsePubsPresenter>(),
    BrowsePubsView, FinderTabsView {

    /**
     * Null until the first createFragments call. After that the same instance is reused and
     * re-centred rather than recreated.
     */
    private var mapFragment: WSMapFragment? = null
    /**
     * The NO_SELECTION default is replaced in onCreate. The mode decides the tabs, the search bar,
     * the location notifier and what a venue tap does.
     */
    private var finderMode: FinderMode = FinderMode.NO_SELECTION
    /**
     * Written by setMap and by tab selection. It is null when no location was obtained.
     */
    private var currentLocation: Location? = null

    companion object {
        /**
         * Stores the mode under the "FINDER_MODE_EXTRA" key that onCreate reads back. Keeping it
         * in the arguments lets a recreated fragment get its mode again.
         */
        fun createInstance(mode: FinderMode): BrowsePubsMapFragment {
            val bundle = Bundle().apply {
                putSerializable("FINDER_MODE_EXTRA", mode)
            }

            val fragment = BrowsePubsMapFragment().apply { arguments = bundle }

            return fragment
        }
    }

    /**
     * Passed to WSMapFragment.createInstance on first creation, so map info-window events come
     * back here.
     */
    private val mapInfoWindowCallback = object : MapInfoWindowCallbackAdapter {
        override fun refreshMap() { /*do nothing*/ }

        // When the fragment has no context, no intent is built and the elvis return skips
        // startActivity. The callback itself is passed to the details screen as its last argument.
        override fun onInfoClicked(venue: Venue) {
            val infoIntent =
                context?.let {
                    PubDetailsActivity.createIntent(
                        it, venue.venueId.toString(), presenter.isHotelSelected, this
                    )
                }
            startActivity(infoIntent ?: return)
        }

        override fun onVenueSelected(venue: Venue) {
            when (finderMode) {
                FinderMode.BROWSE_ALL -> {
                    // In BROWSE_ALL the hotel tab sends a GOTO_HOTEL basket action with the
                    // venue's booking URL, using an empty string when it is null. The pub tab goes
                    // through the activity's selection-dialog check.
                    if (presenter.isHotelSelected) {
                        val command = "GOTO_HOTEL"
                        val hotelBookingUrl = venue.hotelBookingUrl.orEmpty()
                        performAction(BasketActions.buildAction(command, hotelBookingUrl))
                    } else {
                        wsActivity?.let { activity ->
                            activity.checkIfPubSelectionDialogCanBeShown(venue, "FinderVenueSelectionDialogEnabled")
                        }
                    }
                }
                // Same selection-dialog path as the pub tab, but gated by a different setting key.
                FinderMode.BROWSE_MENU -> {
                    wsActivity?.let { activity ->
                        activity.checkIfPubSelectionDialogCanBeShown(venue, "OrderLandingVenueSelectionDialogEnabled")
                    }
                }
                // Both ale modes look up ales asynchronously before opening the venue's ales
                // screen. Modes not listed fall through to the empty else branch.
                FinderMode.ALE_FINDER, FinderMode.ALE_FINDER_ACTIVE_ALE_SEARCH -> {
                     // lifecycleScope ties the repository call to this fragment's lifecycle, so
                     // the coroutine is cancelled when the fragment is destroyed.
                     lifecycleScope.launch {
                        // An empty ale list shows the configured error toast and ends the
                        // coroutine without navigating.
                        val searchResult =
                                AleRepository.ales()
                                    .takeIf { it.isNotEmpty() }
                                    ?: run {
                                        // Show a toast notification when there are no ales
                                        NNSettingsString("AleFinderSearchNoAlesErrorMessage").toast()
                                        return@launch
                                    }

                        // Any ale already selected in AppSession makes the search REFINED. For
                        // example, two selected ales give REFINED and none gives UNREFINED.
                        val searchType =
                            if (AppSession.selectedAles.isEmpty()) {
                                AleSearchType.UNREFINED
                            } else {
                                AleSearchType.REFINED
                            }

                        startActivity(
                            AlesInPubActivity.createIntent(
                                AppContext.getContext(),
                                searchType,
                                venue.venueId,
                                venue.name,
                            )
                        )
                    }
                }
                else -> { /* Do nothing */ }
            }
        }
    }

    /**
     * The first call creates the map with the mode, location and callback. Later calls re-centre
     * on a known location, or call initMap(null) when the location is null. In both cases the map
     * is then attached, the search bar is configured and the location button is refreshed.
     */
    private fun createFragments(location: Location?) {
        with(binding) {
            mapFragment = if (mapFragment == null) {
                WSMapFragment.createInstance(finderMode, location, mapInfoWindowCallback)
            } else {
                // apply returns the receiver, so on reuse mapFragment keeps the same instance.
                mapFragment?.apply {
                    if (location != null) {
                        centreMapToLocation(location, null)
                    } else {
                        initMap(null)
                    }
                }
            }

            // Attach map fragment to the container
            if (finderMode == FinderMode.BROWSE_ALL) {
                // setFinderTabs attaches the map itself, so each branch attaches it once.
                includePartialTabLayout.show()
                setFinderTabs()
            } else {
                // Do not show tab layout when it is other than the browse all mode.
                includePartialTabLayout.gone()
                attachMapFragment()
            }

            includeSearchBar.apply {
                showIf {
                    finderMode == FinderMode.ALE_FINDER || finderMode == FinderMode.ALE_FINDER_ACTIVE_ALE_SEARCH
                }

                root.setOnClickListener {
                    // If the fragment has lost its context, the tap does nothing.
                    startActivity(AlePickerActivity.createIntent(context ?: return@setOnClickListener, null))
                }

                searchField.hint = NNSettingsString("BrowseAllPubsTextfieldPlaceholderText")
            }
        }

        updateLocationButton(location)
    }

    /**
     * replace swaps the same instance back into mapContainer instead of stacking copies.
     * commitAllowingStateLoss allows this after onSaveInstanceState, where a plain commit would
     * throw.
     */
    fun attachMapFragment() {
        mapFragment?.let {
            childFragmentManager
                .beginTransaction()
                .replace(binding.mapContainer.id, it)
                .commitAllowingStateLoss()
        }
    }

    /**
     * Called from asynchronous location callbacks, so the isAdded guard keeps it from touching the
     * binding of a detached fragment.
     */
    fun updateLocationButton(location: Location?) {
        if (!isAdded) return

        if (finderMode == FinderMode.ALE_FINDER) {
            // Only plain ALE_FINDER (not the active-ale search mode) asks FinderActivity to show
            // its notifier while location is not ON.
            val isVisible = LocationManager.getLocationState() != LocationManager.LocationState.ON
            (wsActivity as? FinderActivity)?.configureNotifierView(isVisible)
        }

        binding.mapPubLocationButton.apply {
            // The button is hidden unless location is ON. When shown, its click re-centres on the
            // location passed to this call; a null location makes the click do nothing.
            if (LocationManager.getLocationState() != LocationManager.LocationState.ON) {
                gone()
            } else {
                show()
                setOnClickListener {
                    location?.let { mapFragment?.centreMapToLocation(it, null) }
                }
            }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Expects the fragment to be built with createInstance. Without the argument, the cast of
        // null to FinderMode fails.
        finderMode = arguments?.getSerializable("FINDER_MODE_EXTRA") as FinderMode
        setHasOptionsMenu(true)
    }

    override fun onResume() {
        super.onResume()
        // Re-reads the location on every resume, so changes made while the screen was away reach
        // the map and the button.
        refreshMapLocation()
    }

    override fun createViewBinding(
        layoutInflater: LayoutInflater,
        container: ViewGroup?
    ): BrowsePubsBinding = BrowsePubsBinding.inflate(layoutInflater, container, false)

    override fun createPresenter(): BrowsePubsPresenter = BrowsePubsPresenter()

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // Only plain ALE_FINDER waits for this load. A null result leaves the map uninitialised.
        if (finderMode == FinderMode.ALE_FINDER) {
            // Load the pubs with active ales before initialising the map
            lifecycleScope.launch {
                val cachedData = AleRepository.getPubsWithActiveAles()
                if (cachedData != null) {
                    presenter.initMap()
                }
            }
        } else {
            presenter.initMap()
        }
    }

    /**
     * Both location callbacks stop if the fragment was detached while waiting. Either way
     * createFragments runs, with null when the second callback fires.
     */
    override fun setMap() {
        LocationManager.getCurrentLocation(
            { location ->
                if (!isAdded) return@getCurrentLocation
                currentLocation = location
                if (location == null) updateLocationButton(null)
                createFragments(location)
            },
            {
                if (!isAdded) return@getCurrentLocation
                currentLocation = null
                createFragments(null)
            }
        )
    }

    /**
     * Does nothing until the map reports it is initialised, leaving first setup to setMap.
     * Afterwards it pushes the new location, or null, to the map and the button.
     */
    fun refreshMapLocation() {
        if (mapFragment?.isMapInitialised() == true) {
            LocationManager.getCurrentLocation(
                { location ->
                    mapFragment?.updateLocation(location)
                    updateLocationButton(location)
                },
                {
                    mapFragment?.updateLocation(null)
                    updateLocationButton(null)
                }
            )
        }
    }

    override fun resetTabPosition() {
        // Tab 0 is the pub tab.
        binding.includePartialTabLayout.tabLayout.getTabAt(0)?.select()
    }

    /**
     * Tabs and old listeners are cleared before the new listener is added, and the tabs are added
     * last. Adding the first tab to an empty TabLayout selects it, so onTabSelected fires for the
     * pub tab during setup.
     */
    override fun setFinderTabs() {
        with(binding) {
            includePartialTabLayout.tabLayout.apply {
                // Clear and show tab
                removeAllTabs()
                show()

                // Clearing all old onTabSelectedListeners - when rushing back and forth it would fire twice
                clearOnTabSelectedListeners()

                // Attach the map fragment
                attachMapFragment()

                // On tab selected callback
                addOnTabSelectedListener(
                    object : TabLayout.OnTabSelectedListener {
                        // Takes the tab strip (the TabLayout's first child) and the tab view at
                        // the tab's position. Every TextView inside gets the selected or
                        // unselected text style and color.
                        private fun styleTab(tab: TabLayout.Tab?, selected: Boolean) {
                            tab?.let {
                                // Grab the TextViews for the current Tab and update the font and colors.
                                val tabView = (includePartialTabLayout.tabLayout.getChildAt(0) as ViewGroup)
                                    .getChildAt(it.position) as ViewGroup
                                (0 until tabView.childCount).forEach { index ->
                                    val childView = tabView.getChildAt(index)
                                    if (childView is TextView) {
                                        childView.setTextAppearance(
                                            if (selected) R.style.nwsMainTitle3Font else R.style.nwsTitle5Font
                                        )
                                        childView.setTextColor(
                                            color(
                                                includePartialTabLayout.tabLayout.context,
                                                if (selected) R.color.nwsBodySgtCtrlActiveTextColor
                                                else R.color.nwsTitleSgtCtrlInactiveTextColor
                                            )
                                        )
                                    }
                                }
                            }
                        }

                        override fun onTabSelected(tab: TabLayout.Tab?) {
                            // Position 0 means pubs and any other position means hotels. For
                            // example, position 1 gives isHotelSelected = true.
                            presenter.isHotelSelected = binding.includePartialTabLayout.tabLayout.selectedTabPosition != 0 // compare with hotel pub tab
                            // Set search mode
                            when (finderMode) {
                                FinderMode.BROWSE_ALL -> {
                                    wsActivity?.searchMode =
                                        if(presenter.isHotelSelected) {
                                            SearchMode.HOTEL_FINDER
                                        } else {
                                            SearchMode.PUB_FINDER
                                        }
                                }
                                FinderMode.BROWSE_MENU -> wsActivity?.searchMode = SearchMode.PUB_SELECTION
                                FinderMode.BROWSE_PREVIOUS-> wsActivity?.searchMode =
                                    if(presenter.isHotelSelected) {
                                        SearchMode.VISITED_HOTELS
                                    } else {
                                        SearchMode.VISITED_PUBS
                                    }
                                FinderMode.ALE_FINDER_ACTIVE_ALE_SEARCH ->  wsActivity?.searchMode = SearchMode.ACTIVE_ALES_VENUES
                                else -> { }
                            }

                            // Markers are only switched once the map is initialised. Before that,
                            // the flag is still held by the presenter.
                            if (mapFragment?.isMapInitialised() == true) {
                                mapFragment?.setHotelsOnly(presenter.isHotelSelected)
                                mapFragment?.updateMarkers(presenter.isHotelSelected)
                            }

                            styleTab(tab, true)
                            // Re-reads the location after every selection to keep the location
                            // button current.
                            LocationManager.getCurrentLocation { location ->
                                currentLocation = location
                                updateLocationButton(location)
                            }
                        }

                        // Resets the style of the tab that lost selection, so only one tab looks
                        // active.
                        override fun onTabUnselected(tab: TabLayout.Tab?) = styleTab(tab, false)

                        override fun onTabReselected(tab: TabLayout.Tab?) { /* Do nothing */
                        }
                    }
                )

                // Add pubs/hotels tabs
                addTab(newTab().setText(NNSettingsString("FinderPubTabTitle")))
                // The hotel tab becomes position 1, the non-zero position that onTabSelected reads
                // as a hotel selection.
                addTab(newTab().setText(NNSettingsString("FinderHotelTabTitle")))
            }
        }
    }

    /**
     * Intentionally empty; no action is needed here.
     */
    override fun onSuccess() {
    }
}
