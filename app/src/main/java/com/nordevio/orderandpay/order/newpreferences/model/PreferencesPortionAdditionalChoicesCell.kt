/*
 * Immutable row model that pairs a portion additional option with its choice set and a selection
 * flag, and is tagged with cell id 10.
 */
package com.nordevio.orderandpay.order.newpreferences.model

import com.nordevio.orderandpay.order.orderpreferences.model.PortionAdditionalChoices
import com.nordevio.orderandpay.order.orderpreferences.model.PortionAdditionalOption

data class PreferencesPortionAdditionalChoicesCell(
    val choices: PortionAdditionalChoices,
    val portionAdditionalOption: PortionAdditionalOption,
    val isIAD: Boolean,
    val selected: Boolean = false,
    ): PreferencesCellTypes(uniqueId = 10)
