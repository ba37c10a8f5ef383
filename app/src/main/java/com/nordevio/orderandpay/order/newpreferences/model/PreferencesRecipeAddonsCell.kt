/*
 * Row model that wraps one ProductChoice for recipe add-ons and is tagged with cell id 8.
 */
package com.nordevio.orderandpay.order.newpreferences.model

import com.nordevio.orderandpay.order.menu.model.ProductChoice

data class PreferencesRecipeAddonsCell(
    val productChoice: ProductChoice
): PreferencesCellTypes(uniqueId = 8)
