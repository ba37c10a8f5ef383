/*
 * Wraps a Portion with isIAD and selected flags, both required; passes 7.
 */
package com.nordevio.orderandpay.order.newpreferences.model

import com.nordevio.orderandpay.order.menu.model.Portion

data class PortionCell(
    val portion: Portion,
    val isIAD:Boolean,
    val selected: Boolean
) : PreferencesCellTypes(7)
