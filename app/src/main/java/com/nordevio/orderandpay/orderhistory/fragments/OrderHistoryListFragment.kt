/*
 * Lists past orders and opens one order's details. When the view is created, the presenter either
 * starts LoadOrderHistoryCoroutine or shows the orders cached in AppData. setAdapter and
 * setEmptyLayout are the OrderHistoryView callbacks that fill the screen. A tap on a row reaches
 * goToOrderHistoryDetails, which looks up the stored order in presenter.orders by timestamp. It
 * puts the tapped view model and that order into the details fragment's arguments under ORDER_INFO
 * and ORDER_DETAILS, which are the keys that fragment reads.
 */
package com.nordevio.orderandpay.orderhistory.fragments

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import app.core.common.AppData
import com.nordevio.orderandpay.databinding.FragmentOrderHistoryListBinding
import orderhistorylist.OrderHistoryAdapter
import app.core.ordering.orderhistory.presentation.LoadOrderHistoryCoroutine
import app.core.ordering.orderhistory.presentation.OrderHistoryListListener
import orderhistorylist.OrderHistoryListPresenter
import app.core.ordering.orderhistory.presentation.OrderHistoryView
import app.core.common.orderhistory.details.OrderHistoryViewModel
import extensions.dpToPx
import settings.NNSettingsString
import extensions.show
import extensions.show
import extensions.updateMargins
import com.nordevio.orderandpay.R
import com.nordevio.orderandpay.base.WSFragment
import com.nordevio.orderandpay.orderhistory.OrderHistoryActivity
import kotlinx.coroutines.launch

/**
 * Serves both as the presenter's view and as the row listener, since setAdapter passes this
 * fragment to OrderHistoryAdapter.
 */
class OrderHistoryListFragment : WSFragment<FragmentOrderHistoryListBinding, OrderHistoryListPresenter>(),
    OrderHistoryView, OrderHistoryListListener {
    override fun createPresenter() = OrderHistoryListPresenter()
    override fun createViewBinding(
        layoutInflater: LayoutInflater,
        container: ViewGroup?
    ) = FragmentOrderHistoryListBinding.inflate(layoutInflater, container, false)

    /**
     * Navigation happens only when the host is an OrderHistoryActivity; under any other host the
     * safe cast makes a tap do nothing.
     */
    override fun goToOrderHistoryDetails(order: OrderHistoryViewModel) {
        // Orders are matched by timestamp alone, so if several share one, the first in the
        // presenter's list wins. If none matches, nothing is opened.
        val orders = ordersList(presenter, order).firstOrNull()
        (wsActivity as? OrderHistoryActivity)?.let {
            if (orders != null) {
                val transaction = it.supportFragmentManager.beginTransaction()
                // The order data goes only into the arguments Bundle, which the framework keeps
                // when it recreates the fragment.
                val detailsFragment = OrderHistoryDetailsFragment()
                detailsFragment.arguments = Bundle().apply {
                    putParcelable("ORDER_INFO", order)
                    putParcelable("ORDER_DETAILS", orders)
                }
                // Replace removes this list's view while the details are shown, so Back rebuilds
                // it and onViewCreated runs again, showing the cache or refetching an empty one.
                transaction.replace(R.id.base_fragment_content, detailsFragment, null)
                // The back stack entry lets Back return to this list.
                transaction.addToBackStack(null)
                // Commits even after the activity has saved its state, so a tap arriving late
                // still navigates.
                transaction.commitAllowingStateLoss()
            }
        }
    }

    /**
     * Returns all stored orders with the tapped order's timestamp, or an empty list when none
     * match.
     */
    private fun ordersList(
        presenter: OrderHistoryListPresenter,
        order: OrderHistoryViewModel
    ) = presenter.orders.filter {
        it.timestamp == order.timestamp
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        presenter.apply {
            // A fetch runs only when the shared cache is empty. An empty history is therefore
            // fetched again each time this view is created.
            if (AppData.orderHistory.isEmpty()) {
                // Inside apply, this is the presenter, which is handed to
                // LoadOrderHistoryCoroutine.
                launch(block = LoadOrderHistoryCoroutine(this, null))
            } else {
                showCachedOrders()
            }
        }
    }

    override fun setAdapter(
        orderHistoryViewModelList: MutableList<OrderHistoryViewModel>
    ) {
        // Each call builds a new adapter over the given list.
        binding.orderHistoryRecycler.adapter = OrderHistoryAdapter(orderHistoryViewModelList, this)
    }

    override fun setEmptyLayout() {
        binding.orderHistoryEmptyLayout.apply {
            show()
            // The no-venue text is chosen when AppData.venue is null or its venueId is null.
            when (AppData.venue?.venueId) {
                null -> orderHistoryEmptyText.text = NNSettingsString("OrderHistoryEmptyViewNoVenueText")
                else -> {
                    orderHistoryEmptyText.text = NNSettingsString("OrderHistoryEmptyViewSelectedVenueText")
                    orderHistoryPubsName.show()
                    orderHistoryPubsName.text = NNSettingsString("OrderHistoryEmptyViewSelectedVenueName")
                        .replace("{VENUE_NAME}", AppData.venue?.name ?: "")
                    // The button gets a 30 dp top margin, converted to pixels by dpToPx, only when
                    // a venue is selected.
                    orderHistoryEmptyButton.updateMargins(top = dpToPx(30))
                }
            }
            with(orderHistoryEmptyButton) {
                text = NNSettingsString("GoToMenuButtonTitle")
                setOnClickListener {
                    // Actions without a namespace prefix are sent as NN4MWS actions
                    when (AppData.venue?.venueId) {
                        null -> {
                            // A single element joins to itself, so action is "GOTO_ORDER_LANDING"
                            // and is sent as "NN4MWS::GOTO_ORDER_LANDING".
                            val action = arrayOf("GOTO_ORDER_LANDING").joinToString("::")
                            performAction(
                                if (!action.startsWith("NN4MWS") && !action.startsWith("NN4MNN")) "NN4MWS::$action"
                                else action
                            )
                        }
                        else -> {
                            // As in the other branch, the single element gives GOTO_CATEGORY,
                            // which is sent as NN4MWS::GOTO_CATEGORY.
                            val action = arrayOf("GOTO_CATEGORY").joinToString("::")
                            performAction(
                                if (!action.startsWith("NN4MWS") && !action.startsWith("NN4MNN")) "NN4MWS::$action"
                                else action
                            )
                        }
                    }
                }
            }
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }
}
