/*
 * Row model for one Choice within a ProductChoice, tagged with cell id 4; isCustomChoice and
 * selected both default to false.
 */
package com.nordevio.orderandpay.order.newpreferences.model

import com.nordevio.orderandpay.order.menu.model.Choice
import com.nordevio.orderandpay.order.menu.model.ProductChoice

data class PreferencesProductChoiceCell(
    val choice: Choice,
    val productChoice: ProductChoice,
    val isIAD: Boolean,
    val isCustomChoice : Boolean = false,
    val selected: Boolean = false,
    ): PreferencesCellTypes(uniqueId = 4)
