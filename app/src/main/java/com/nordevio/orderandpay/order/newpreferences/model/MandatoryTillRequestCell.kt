/*
 * Pairs one till request choice with the group it belongs to and a selection flag that is false by
 * default.
 */
package com.nordevio.orderandpay.order.newpreferences.model

import com.nordevio.orderandpay.order.menu.model.CommonTillRequestChoice
import com.nordevio.orderandpay.order.menu.model.CommonTillRequestChoiceGroup

/**
 * Passes 5 to PreferencesCellTypes; selection changes need copy().
 */
data class MandatoryTillRequestCell(
    val group: CommonTillRequestChoiceGroup,
    val choice: CommonTillRequestChoice,
    val selected: Boolean = false
) : PreferencesCellTypes(5)
