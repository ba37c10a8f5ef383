package orderhistorylist

import mvp.ActivityView

/** The order history list as its presenter sees it. */
interface OrderHistoryListInterface : ActivityView {
    /** No venues could be had to name the orders' pubs. */
    fun onVenuesEmptyError()

    /** There are no orders to show. */
    fun setEmptyLayout()

    fun showOrderHistory(list: List<OrderHistoryListItem>)
}
