/*
 * Wraps a ProductChoice with a mutable addButtonEnabled flag, true by default, that counts toward
 * equality; passes 6.
 */
package com.nordevio.orderandpay.order.newpreferences.model

import com.nordevio.orderandpay.order.menu.model.ProductChoice

data class PreferencesAddonsCell(
    val productChoice: ProductChoice,
    var addButtonEnabled: Boolean = true
) : PreferencesCellTypes(6)
