/*
 * Menu header row whose view type is whatever menuViewType it was built with.
 */
package com.nordevio.orderandpay.order.menu.model

import xc.ViewTypeItem

class MenuHeaderView(
    val title: String,
    val description: String,
    val allowCollapse: Boolean,
    val menuViewType: Int,
    var isExpanded: Boolean
) : ViewTypeItem {
    override fun viewType() = menuViewType
}
