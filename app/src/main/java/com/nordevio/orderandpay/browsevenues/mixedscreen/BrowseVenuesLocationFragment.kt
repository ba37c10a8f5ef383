/*
 * Hosts a map child fragment above a venue list and serves as the view half of a
 * BrowseVenuesPresenter. The mode picks between order-landing and ale-finder behaviour throughout.
 * On resume the fragment gives the mode to the presenter and shows the loader. If VenueStore has
 * no venues, it starts a download. Otherwise it refreshes the venue selection and requests the
 * current location, handing callbacks that hold the presenter and mode.
 */
package com.nordevio.orderandpay.browsevenues.mixedscreen

import a0.g.a.b.s.d
import android.location.Location
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.AppContext
import settings.SettingsManager
import com.nordevio.orderandpay.R
import com.nordevio.orderandpay.SessionStore
import com.nordevio.orderandpay.VenueStore
import com.nordevio.orderandpay.WSConstants
import com.nordevio.orderandpay.alefinder.AleFinderActivity
import com.nordevio.orderandpay.alefinder.AlesInPubActivity
import com.nordevio.orderandpay.base.WSFragment
import com.nordevio.orderandpay.browsevenues.map.MapListener
import com.nordevio.orderandpay.browsevenues.map.WSMapFragment
import com.nordevio.orderandpay.browsevenues.model.ListVenue
import settings.NNSettingsFloat
import settings.NNSettingsString
import helpers.filterActiveVenues
import app.toolkit.android.core.ui.common.extensions.showLoader
import com.nordevio.orderandpay.helpers.showPubSelectionDialog
import com.nordevio.orderandpay.finder.FinderActivity
import mvp.BasePresenter
import com.nordevio.orderandpay.order.orderlanding.OrderLandingActivity
import com.nordevio.orderandpay.utils.LocationService
import com.nordevio.orderandpay.utils.ObservableValue

class BrowseVenuesLocationFragment : WSFragment(), BrowseVenuesContract {

    /**
     * Set by newInstance before the fragment is attached; onResume copies it into the presenter on
     * every resume.
     */
    var mode: WSConstants.FinderMode by ObservableValue<WSConstants.FinderMode>()
    /**
     * Only newInstance sets this, so any instance built another way keeps false; its one use is
     * passing it to WSMapFragment.
     */
    private var mapEnabled: Boolean = false

    companion object {
        /**
         * Construct a new instance the fragment with a given mode.
         */
        fun newInstance(
            mode: WSConstants.FinderMode,
            mapEnabled: Boolean
        ) : BrowseVenuesLocationFragment {
            // Both values are assigned as plain properties on the new instance, not placed in the
            // fragment's arguments bundle.
            return BrowseVenuesLocationFragment().apply {
                this.mode = mode
                this.mapEnabled = mapEnabled
            }
        }
    }

    override fun createPresenter(): BasePresenter<BrowseVenuesContract> =
        BrowseVenuesPresenter()

    //------------------------------------------------------------------------------------------------------------------------------
    // Overrides: BrowseVenuesContract
    //------------------------------------------------------------------------------------------------------------------------------
    override fun loadNoLocationFragment() {
        // Every mode other than ORDER_LANDING is routed to AleFinderActivity; the safe casts make
        // the call do nothing when the host activity is of the other type.
        when(mode) {
            WSConstants.FinderMode.ORDER_LANDING -> {
                (wsActivity as? OrderLandingActivity)?.loadNoLocationFragment()
            }
            else -> {
                (wsActivity as? AleFinderActivity)?.loadNoLocationFragment()
            }
        }
    }

    override fun loadMapFragment(venuesList: List<ListVenue>, lastKnownLocation: Location) {
        // A detached fragment has no child fragment manager or view to work with, so the request
        // is dropped.
        if (!isAdded) {
            return
        }
        val childFragmentManager = childFragmentManager
        // Any existing child fragment, usually a map from an earlier call, stops a second map from
        // being created on repeated presenter callbacks.
        if (childFragmentManager.fragments.size > 0) {
            return
        }

        val orderLandingLocationMapFragment = view!!.findViewById<View>(R.id.order_landing_location_map_fragment) as FrameLayout
        val layoutParams = orderLandingLocationMapFragment.layoutParams
        val screenHeight = SettingsManager.getInstance().screenHeight
        // The container height is a fraction of the screen height, for example a 2000 px screen
        // with a setting of 0.4 gives an 800 px map area.
        layoutParams.height = (screenHeight * NNSettingsFloat("OrderLandingMapScreenSizePercentage")).toInt()

        val mapCallback = object : MapListener {
            override fun refreshMap() {}

            // Order landing opens the venue selection dialog; ale finder first downloads the ales
            // list and opens the venue's ale screen only on success; other modes ignore the tap.
            override fun onVenueSelected(venue: ListVenue) {
                when (mode) {
                    WSConstants.FinderMode.ORDER_LANDING -> {
                        wsActivity?.showPubSelectionDialog(venue, "OrderLandingVenueSelectionDialogEnabled")
                    }

                    WSConstants.FinderMode.ALE_FINDER -> {

                        // On failure VenueNoAlesErrorHandler shows a toast instead of opening the
                        // screen.
                        VenueStore.downloadAlesList({
                            startActivity(
                                AppContext.instance?.let {
                                    AlesInPubActivity.createIntent(
                                        it, WSConstants.AleRefinement.UNREFINED, venue.venueId, venue.name
                                    )
                                }
                            )
                        }, VenueNoAlesErrorHandler)
                    }

                    else -> {}
                }
            }

            override fun onInfoClicked(venue: ListVenue) {
                val venueIdStr = venue.venueId.toString()
                // For venue 42 this yields "GOTO_VENUE_DETAILS::42", which lacks both known
                // prefixes, so performAction receives "NN4MWS::GOTO_VENUE_DETAILS::42".
                val gotoMenu = arrayOf("GOTO_VENUE_DETAILS", venueIdStr).joinToString("::")
                // Actions without a known prefix get the default one
                performAction(
                    if (!gotoMenu.startsWith("NN4MWS") && !gotoMenu.startsWith("NN4MNN")) "NN4MWS::$gotoMenu" else gotoMenu
                )
            }
        }

        val mapFragment = WSMapFragment()
        mapFragment.mapInfoWindowCallback = mapCallback
        // The map fragment reads the mode and last location from these argument keys.
        mapFragment.arguments = Bundle().apply {
            putSerializable("FINDER_MODE_EXTRA", mode)
            putParcelable("LAST_LOCATION", lastKnownLocation)
        }
        // ORDER_LANDING maps to the order-landing map mode; when the expression yields null, the
        // elvis fallback selects ALE_FINDER for every other mode.
        mapFragment.mapMode = d.then(mode == WSConstants.FinderMode.ORDER_LANDING) { WSMapFragment.MapMode.ORDER_LANDING }
            ?: WSMapFragment.MapMode.ALE_FINDER
        mapFragment.mapEnabled = mapEnabled
        // commitAllowingStateLoss lets the transaction run even after the host has saved its
        // state, accepting that the change may be lost on restore.
        childFragmentManager.beginTransaction()
            .replace(orderLandingLocationMapFragment.id, mapFragment)
            .commitAllowingStateLoss()
    }

    override fun setUpRecycler(adapter: VenueAdapter) {
        if (!isAdded) {
            return
        }
        // The list is laid out as a plain vertical, non-reversed list.
        val ple = requireView().findViewById<RecyclerView>(R.id.order_landing_location_recycler)
        ple.layoutManager = LinearLayoutManager(ple.context,
            LinearLayoutManager.VERTICAL, false)
        ple.adapter = adapter
    }

    override fun loadBrowsePubsFragment() {
        // Without a context no intent can be built, so the button press does nothing.
        val ctx = context ?: return

        // Order landing opens the browse-pubs tab; when the expression yields null, the elvis
        // below falls back to the full-map tab.
        val tab =  d.then(mode == WSConstants.FinderMode.ORDER_LANDING, FinderActivity.Tab.BROWSE_PUBS.toString())
        startActivity(FinderActivity.createIntent(
            ctx, tab ?: FinderActivity.Tab.FULL_MAP.toString(), mode.toString()
        ))
    }

    override fun goToAleFinderResults(venueId: Long, name: String?) {
        // A venue without a name never triggers the ales download.
        if (name == null) return
        VenueStore.downloadAlesList({
            startActivity(
                AppContext.instance?.let {
                    AlesInPubActivity.createIntent(
                        it, WSConstants.AleRefinement.UNREFINED, venueId, name
                    )
                }
            )
        }, NoAlesErrorHandler)
    }

    //------------------------------------------------------------------------------------------------------------------------------
    // Fragment Lifecycle
    //------------------------------------------------------------------------------------------------------------------------------
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        // Inflating with a null parent means the root view's layout parameters are not resolved
        // against the container.
        return inflater.inflate(R.layout.fragment_browse_venues_location, null)
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    override fun onResume() {
        super.onResume()

        // Relies on createPresenter having produced a BrowseVenuesPresenter; any other type would
        // throw here.
        val presenter = presenter as BrowseVenuesPresenter
        val mode = mode

        // Set the mode
        presenter.mode = mode

        // Get venues and location then go!
        presenter.view?.showLoader()

        val vs = VenueStore

        // Download the venues if none are loaded yet
        if (VenueStore.venues.isEmpty()) {
            // The success callback is given the mode so the data it loads is handled for the right
            // screen.
            val onLoaded = VenuesSuccessCallback(presenter, mode)
            vs.downloadVenuesList(onLoaded, VenuesFailureCallback(presenter))
        } else {
            if (mode == WSConstants.FinderMode.ORDER_LANDING) {
                // Only order landing narrows the presenter's list to active venues; other modes
                // leave venuesList as the presenter already holds it.
                presenter.venuesList = filterActiveVenues(VenueStore.venues)
                // Re-select the current venue from the filtered list
                if (!SessionStore.savedValue.isNullOrEmpty()) {
                    // VenueStore.currentVenue is swapped for the matching entry of the filtered
                    // list; if that venue was filtered out or none is set, the current venue stays
                    // unchanged.
                    val currentVenue = presenter.venuesList.firstOrNull {
                        VenueStore.currentVenue != null && it.venueId == VenueStore.currentVenue?.venueId }
                    currentVenue?.let {
                        VenueStore.setCurrentVenue(it)
                    }
                }
            }

            // The location request is made only in this branch, when venues are already loaded.
            LocationService.getCurrentLocation(
                LocationSuccessCallback(presenter, mode),
                LocationFailureCallback(presenter)
            )
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        val orderLandingLocationButton = view.findViewById<View>(R.id.order_landing_location_button) as TextView
        orderLandingLocationButton.text = NNSettingsString("OrderLandingLocationButtonText")
        // The click goes through the presenter's view reference rather than calling
        // loadBrowsePubsFragment directly.
        orderLandingLocationButton.setOnClickListener {
            (presenter as BrowseVenuesPresenter).view?.loadBrowsePubsFragment()
        }
    }
}
