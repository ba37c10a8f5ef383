/*
 * Row model that wraps one Product and is always tagged with cell id 3.
 */
package com.nordevio.orderandpay.order.newpreferences.model

import com.nordevio.orderandpay.order.menu.model.Product

data class PreferencesProductCell(
    val product: Product,
): PreferencesCellTypes(uniqueId = 3)
