package app.order.core.menu.models

import com.nordevio.orderandpay.search.adapters.SearchViewInterface

/** The menu's row models. */
object MenuModels {
    /** A row of a menu list: a search row with its menu view type ([menuViewType]). */
    interface Item : SearchViewInterface
}
