/*
 * Preferences cell with optional texts and a reassignable action; passes 1 to
 * PreferencesCellTypes.
 */
package com.nordevio.orderandpay.order.newpreferences.model

data class CallToActionCell(
    val mainText: String?,
    val secondaryText: String?,
    val endText: String? = null,
    var action: () -> Unit,
) : PreferencesCellTypes(1)
