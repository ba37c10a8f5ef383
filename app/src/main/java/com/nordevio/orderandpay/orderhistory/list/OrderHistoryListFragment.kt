/*
 * Shows the user's past orders as a list, loading them through OrderHistoryListPresenter and
 * reacting to its callbacks. When the view is created it shows the loader and asks the presenter
 * for the history of the chosen view mode. The presenter then answers through showOrderHistory,
 * setEmptyLayout or onVenuesEmptyError: the first two hide the loader, the last closes the screen.
 * A tapped row is matched to an entry in presenter.orders by timestamp, and the host
 * OrderHistoryActivity is asked to open its details.
 */
package com.nordevio.orderandpay.orderhistory.list

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import com.nordevio.orderandpay.base.WSFragment
import com.nordevio.orderandpay.orderhistory.OrderHistoryActivity
import com.nordevio.orderandpay.orderhistory.model.OrderHistoryItem
import com.nordevio.orderandpay.databinding.FragmentOrderHistoryListBinding
import extensions.orZero
import extensions.toast
import orderhistorylist.OrderHistoryAdapter
import orderhistorylist.OrderHistoryListInterface
import orderhistorylist.OrderHistoryListItem
import orderhistorylist.OrderHistoryListPresenter
import settings.NNSettingsString
import utils.FragmentArgument as ArgumentDelegate
import extensions.show

class OrderHistoryListFragment :
    WSFragment<FragmentOrderHistoryListBinding, OrderHistoryListInterface, OrderHistoryListPresenter>(),
    OrderHistoryListInterface {

    companion object {
        enum class ViewMode {
            CURRENT_PUB, ALL
        }

        /**
         * Build the fragment through this factory, because onViewCreated reads viewMode and this
         * is the only place here that assigns it.
         */
        fun newInstance(viewMode: ViewMode): OrderHistoryListFragment {
            return OrderHistoryListFragment().apply {
                this.viewMode = viewMode
            }
        }
    }

    override fun createViewBinding(
        layoutInflater: LayoutInflater,
        container: ViewGroup?
    ): FragmentOrderHistoryListBinding {
        return FragmentOrderHistoryListBinding.inflate(layoutInflater, container, false)
    }

    override fun createPresenter(): OrderHistoryListPresenter {
        return OrderHistoryListPresenter()
    }

    private var viewMode by ArgumentDelegate<ViewMode>()

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        showLoader()
        // The loader stays visible until the presenter calls one of the result callbacks below.
        presenter.getOrderHistory(viewMode)
    }

    /**
     * The loader is not hidden here, since the whole activity is finished instead.
     */
    override fun onVenuesEmptyError() {
        toast(NNSettingsString("VenuesEmptyErrorMessage"))
        // If the fragment is already detached, activity is null and only the toast appears.
        activity?.finish()
    }

    override fun setEmptyLayout() {
        hideLoader()
        with(binding.emptyLayout) {
            emptyText.text = NNSettingsString("OrderHistoryEmptyViewNoVenueText")
            show()
        }
    }

    override fun showOrderHistory(list: List<OrderHistoryListItem>) {
        hideLoader()
        // Each call creates a fresh adapter, so a later result replaces the whole list rather than
        // merging into it.
        binding.recyclerView.adapter = OrderHistoryAdapter(list) { orderHistoryItem ->
            onOrderHistoryItemClick(orderHistoryItem)
        }
    }

    private fun onOrderHistoryItemClick(orderHistoryItem: OrderHistoryItem) {
        // Orders are matched only by timestamp, and with duplicate timestamps the first one wins.
        // Nothing happens if no order matches or the host is not OrderHistoryActivity. Because a
        // match needs equal timestamps, orZero passes on the item's own timestamp.
        presenter.orders.find { it.timestamp == orderHistoryItem.timestamp }?.let { order ->
            (activity as? OrderHistoryActivity)?.addOrderDetailsFragment(
                orderHistoryItem,
                order.timestamp.orZero()
            )
        }
    }
}
