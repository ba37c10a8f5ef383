/*
 * Title plus chilliHeat integer; unlike the cell classes, it has no supertype.
 */
package com.nordevio.orderandpay.order.newpreferences.model

data class PreferencesChiliHeatIconTitle(
    val title: String,
    val chilliHeat: Int
)
