/*
 * Shows nearby venues as a list plus a map for one finder mode, and sends the user's choices on to
 * the next screen. BrowseVenuesPresenter drives it through the BrowseVenuesView callbacks. Each
 * onResume asks the presenter to download venues, and the presenter answers with setUpRecycler,
 * loadMapFragment or loadNoLocationFragment. The map is a child WSMapFragment whose
 * MapInfoWindowCallback passes taps back here. The mode then decides whether a tap opens a
 * pub-selection dialog or the list of ales for that pub. Mode, notification flag and table
 * selection mode are meant to be set through newInstance before the fragment is used.
 */
package com.nordevio.orderandpay.venues.mixedscreen

import android.location.Location
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.LinearLayoutManager
import actions.BasketActions
import ales.AlesRepository as AlesProvider
import app.AppContext as ContextProvider
import browsevenues.BrowseVenuesPresenter
import browsevenues.BrowseVenuesView
import browsevenues.VenuesAdapter
import core.WSConstants.AleSearchType
import app.order.core.Finder.FinderMode
import com.nordevio.orderandpay.alefinder.AleFinderActivity
import com.nordevio.orderandpay.alefinder.AlesInPubActivity
import com.nordevio.orderandpay.base.WSFragment
import com.nordevio.orderandpay.finder.FinderActivity
import com.nordevio.orderandpay.order.orderlanding.OrderLandingActivity
import com.nordevio.orderandpay.venues.map.WSMapFragment
import com.nordevio.orderandpay.venues.model.Venue
import com.nordevio.orderandpay.databinding.BrowseVenuesLocationBinding
import extensions.dpToPx
import extensions.show
import extensions.then
import extensions.toast
import extensions.updateMargins
import kotlinx.coroutines.launch
import settings.SettingsManager
import com.nordevio.orderandpay.venues.mixedscreen.MapInfoWindowCallback
import settings.NNSettingsFloat
import settings.NNSettingsString
import utils.FragmentArgument
import utils.NullableFragmentArgument

class BrowseVenuesLocationFragment : WSFragment<BrowseVenuesLocationBinding, BrowseVenuesView, BrowseVenuesPresenter>(),
    BrowseVenuesView {
    override fun createPresenter() = BrowseVenuesPresenter()

    override fun createViewBinding(layoutInflater: LayoutInflater, container: ViewGroup?) =
        BrowseVenuesLocationBinding.inflate(layoutInflater, container, false)

    /**
     * No default is passed to this delegate, unlike the two values below it, so mode is expected
     * to be set through newInstance.
     */
    private var mode: FinderMode by FragmentArgument()

    private var shouldShowNotification: Boolean by FragmentArgument(false)

    private var tableSelectionMode: String? by NullableFragmentArgument()

    companion object Factory {
        fun newInstance(
            mode: FinderMode,
            shouldShowNotification: Boolean = false,
            tableSelectionMode: String? = null,
        ) = BrowseVenuesLocationFragment().apply {
            this.mode = mode
            this.shouldShowNotification = shouldShowNotification
            this.tableSelectionMode = tableSelectionMode
        }
    }

    override fun getTableSelectMode() = tableSelectionMode

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        binding.orderLandingLocationButton.apply {
            // Picks the ale-finder settings key in ALE_FINDER mode and the order-landing key in
            // every other mode, then looks up the button label by that key.
            text = NNSettingsString((mode == FinderMode.ALE_FINDER).then { "AleFinderBrowseAllPubsButtonText" } ?: "OrderLandingLocationButtonText")
            setOnClickListener { loadBrowsePubsFragment() }
        }

        // Only ale-finder mode shows the second button, and in that mode the location button also
        // gains a 16dp bottom margin.
        if (mode == FinderMode.ALE_FINDER) {
            binding.orderLandingLocationButton.updateMargins(bottom = 16.dpToPx())
            binding.searchForAlesButton.apply {
                text = NNSettingsString("AleFinderSearchForAlesButtonText")
                setOnClickListener { performAction("GOTO_ALE_SEARCH") }
                show()
            }
        }
    }

    override fun setUpRecycler(adapter: VenuesAdapter) {
        // The presenter may call back after the fragment is detached; the call is then dropped
        // instead of touching the views.
        if (!isAdded) return

        binding.venuesRecyclerView.apply {
            layoutManager = LinearLayoutManager(context)
            this.adapter = adapter
        }
    }

    override fun onResume() {
        super.onResume()
        // This runs on every resume, so coming back to the screen downloads the venues again. The
        // fragments check in loadMapFragment keeps a second map from being added.
        presenter.downloadVenues(mode)
    }

    override fun loadMapFragment(venues: List<Venue>, lastKnownLocation: Location) {
        if (!isAdded) return
        // The map is only attached once
        if (childFragmentManager.fragments.size > 0) return

        binding.mapContainer.layoutParams.also {
            // The map height is a share of the screen height: a setting of 0.4 on a 2000 px tall
            // screen gives 800. toInt drops any fraction.
            it.height = (NNSettingsFloat("OrderLandingMapScreenSizePercentage") * SettingsManager.getInstance().getScreenHeight()).toInt()
        }

        // Puts a new WSMapFragment, built from the mode, location, callback and notification flag,
        // into mapContainer. commitAllowingStateLoss lets this run even after the state was saved,
        // though the transaction may then be lost on restore.
        childFragmentManager.beginTransaction()
            .replace(
                binding.mapContainer.id,
                WSMapFragment.createSortedInstance(
                    mode,
                    lastKnownLocation,
                    bindMapCallback(),
                    shouldShowNotification
                ),
            )
            .commitAllowingStateLoss()
    }

    private fun bindMapCallback(): MapInfoWindowCallback {
        return object : MapInfoWindowCallback {
            override fun onInfoClicked(venue: Venue) {
                // Venue details are opened by an action string that carries the venue id as text.
                performAction(BasketActions.buildAction("GOTO_VENUE_DETAILS", venue.venueId.toString()))
            }

            override fun onVenueSelected(venue: Venue) {
                // Only pub-selection and ale-finder modes react to a venue tap; every other mode
                // ignores it.
                when (mode) {
                    FinderMode.PUB_SELECTION -> {
                        (wsActivity)?.checkIfPubSelectionDialogCanBeShown(
                            venue,
                            "OrderLandingVenueSelectionDialogEnabled"
                        )
                    }

                    FinderMode.ALE_FINDER -> {
                        // Ales are fetched in lifecycleScope, so the work is cancelled if the
                        // fragment's lifecycle is destroyed first. If no ales come back, a toast
                        // is shown instead of the pub's ale list.
                        lifecycleScope.launch {
                            val ales = AlesProvider.ales()
                            if (ales.isNotEmpty()) {
                                // If the app context is null, the coroutine returns without
                                // starting any activity.
                                startActivity(ContextProvider.getContext()?.let { context ->
                                    AlesInPubActivity.createIntent(
                                        context,
                                        AleSearchType.UNREFINED,
                                        venue.venueId,
                                        venue.name
                                    )
                                } ?: return@launch)
                            } else {
                                toast(NNSettingsString("AleFinderSearchNoAlesErrorMessage"))
                            }
                        }
                    }

                    else -> {
                        // No-op
                    }
                }
            }

            override fun refreshMap() {
                // No-op
            }
        }
    }

    override fun loadNoLocationFragment() {
        // The no-location screen belongs to the host activity. Pub-selection mode expects
        // OrderLandingActivity and every other mode expects AleFinderActivity; if the host is not
        // that type, nothing happens.
        if (mode == FinderMode.PUB_SELECTION) {
            val activity = wsActivity as? OrderLandingActivity
            activity?.loadNoLocationFragment()
        } else {
            val activity = wsActivity as? AleFinderActivity
            activity?.loadNoLocationFragment()
        }
    }

    override fun loadBrowsePubsFragment() {
        val mContext = context ?: return

        // Pub-selection mode opens the finder on the pub list, other modes open it on the full
        // map, and the mode name is passed along as well.
        startActivity(
            FinderActivity.createIntent(
                mContext,
                (mode == FinderMode.PUB_SELECTION).then { "BROWSE_PUBS" } ?: "FULL_MAP",
                mode.toString()
            )
        )

        // Only in pub-selection mode is the current activity finished after the finder is started.
        if (mode == FinderMode.PUB_SELECTION) {
            finishActivity()
        }
    }

    override fun goToAleFinderResults(venueId: Long, name: String?) {
        // A missing pub name ends the call before any ales are fetched, because AlesInPubActivity
        // is always given the name.
        val pubName = name ?: return

        lifecycleScope.launch {
            val ales = AlesProvider.ales()
            if (ales.isNotEmpty()) {
                startActivity(ContextProvider.getContext()?.let { context ->
                    AlesInPubActivity.createIntent(
                        context,
                        AleSearchType.UNREFINED,
                        venueId,
                        pubName
                    )
                } ?: return@launch)
            } else {
                toast(NNSettingsString("AleFinderSearchNoAlesErrorMessage"))
            }
        }
    }
}
