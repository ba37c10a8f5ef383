/*
 * Shows the order landing screen's venue list when location is available, backed by an
 * OrderLandingLocationPresenter. On every resume it shows a loader, then either downloads venues
 * through SelectedTableHolder or reuses the cached list. A download hands its results and errors
 * to presenter callbacks. A cached list is filtered to active venues, used to restore the current
 * venue when a basket exists, and then shown. The button opens the finder in pub-browse mode, and
 * the activity can be asked to swap in the no-location fragment.
 */
package com.nordevio.orderandpay.order.orderlanding.fragments

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.nordevio.orderandpay.R
import com.nordevio.orderandpay.base.WSFragment
import com.nordevio.orderandpay.finder.FinderActivity
import com.nordevio.orderandpay.order.orderlanding.OrderLandingActivity
import app.order.core.BasketStore
import app.order.core.Finder.FinderMode
import app.order.core.ResourceIds
import app.order.core.SelectedTableHolder
import app.order.core.screens.order.landing.OrderLandingLocationPresenter
import app.order.core.screens.order.landing.OrderLandingLocationView
import app.order.core.screens.order.landing.VenuesLoadErrorCallback
import app.order.core.screens.order.landing.VenuesLoadedCallback
import mvp.BasePresenter
import settings.NNSettingsString
import helpers.filterActiveVenues
import extensions.isNullOrEmpty
import app.toolkit.android.core.ui.common.extensions.showLoader
import com.nordevio.orderandpay.utils.extensions.showSnackbar

class OrderLandingLocationFragment : WSFragment(), OrderLandingLocationView {

    companion object {
        fun newInstance(): OrderLandingLocationFragment {
            val fragment = OrderLandingLocationFragment()
            return fragment
        }
    }

    override fun createPresenter(): BasePresenter = OrderLandingLocationPresenter()

    fun loadNoLocationFragment() {
        (wsActivity as? OrderLandingActivity)?.loadNoLocationFragment()
    }

    /**
     * Inflating with a null parent means the layout root's own layout params are not applied
     * against the container.
     */
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? =
        inflater.inflate(R.layout.fragment_order_landing_location, null)

    override fun onResume() {
        super.onResume()

        // The cast assumes the presenter built by createPresenter, and any other presenter type
        // throws ClassCastException.
        val presenter = presenter as OrderLandingLocationPresenter

        presenter.view?.showLoader()

        // An empty cache starts a download, and the callbacks deliver the list to the presenter
        // later instead of it being set here.
        if (SelectedTableHolder.venuesList.isEmpty()) {
            SelectedTableHolder.downloadVenuesList(
                VenuesLoadedCallback(presenter), VenuesLoadErrorCallback(presenter)
            )
        } else {
            presenter.venuesList = SelectedTableHolder.venuesList.filterActiveVenues()

            // A non-empty basket is tied to a venue, so currentVenue is set to the active venue
            // whose id matches the selected pub. If nothing matches, currentVenue keeps its old
            // value.
            if (!BasketStore.getCurrentBasket().isNullOrEmpty()) {
                presenter.venuesList
                    .firstOrNull { it.venueId == SelectedTableHolder.selectedPub?.venueId }?.let {

                        SelectedTableHolder.currentVenue = it
                    }
            }

            presenter.showVenues()
        }

    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // The button is found through ResourceIds rather than R.id, and at this point
        // requireView() returns the view passed in.
        val cta = requireView().findViewById<TextView>(ResourceIds.order_landing_location_button)

        // The label text comes from a settings key rather than a string resource.
        cta.text = NNSettingsString("OrderLandingLocationButtonText")

        cta.setOnClickListener {
            // The presenter's view is cast back to this fragment type, and a tap does nothing when
            // that view is null or the fragment has no context.
            val view = (presenter as OrderLandingLocationPresenter).view
            if (view != null) {
                val fragment = view as OrderLandingLocationFragment
                fragment.context?.let {
                    fragment.startActivity(
                        FinderActivity.createIntent(
                            it, FinderActivity.Mode.BROWSE_PUBS.toString(),
                            FinderMode.ORDER_LANDING.toString()
                        )
                    )
                }
            }

        }
    }

    /**
     * The snackbar text is read from a settings key.
     */
    fun showVenueSelectionError() {
        showSnackbar(NNSettingsString("PubSelectionErrorMessage"))
    }


}
