/*
 * Spacer header row that carries a height, with its view type fixed at 3.
 */
package com.nordevio.orderandpay.order.menu.model

import xc.ViewTypeItem

class MenuSpacerHeaderView(val height: Int) : ViewTypeItem {
    override fun viewType() = 3
}
