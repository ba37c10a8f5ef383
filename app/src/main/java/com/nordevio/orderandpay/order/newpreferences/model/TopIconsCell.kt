/*
 * Row model that wraps one Product and is tagged with cell id 13.
 */
package com.nordevio.orderandpay.order.newpreferences.model

import com.nordevio.orderandpay.order.menu.model.Product

data class TopIconsCell(
    val product: Product,
): PreferencesCellTypes(uniqueId = 13)
