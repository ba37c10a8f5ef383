/*
 * Row model that wraps a ProductChoice with a selection flag defaulting to false, tagged with cell
 * id 16.
 */
package com.nordevio.orderandpay.order.newpreferences.model

import com.nordevio.orderandpay.order.menu.model.ProductChoice

data class PreferencesRemoveItemsCell(
    val productChoice: ProductChoice,
    val selected: Boolean = false,
): PreferencesCellTypes(uniqueId = 16)
