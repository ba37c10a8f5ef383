/*
 * Row model that wraps one Product and is tagged with cell id 12.
 */
package com.nordevio.orderandpay.order.newpreferences.model

import com.nordevio.orderandpay.order.menu.model.Product

data class TopMainCell(
    val product: Product,
): PreferencesCellTypes(uniqueId = 12)
