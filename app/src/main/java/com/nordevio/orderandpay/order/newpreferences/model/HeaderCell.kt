/*
 * Header cell data: optional texts, secondary text colour and appearance, not collapsible unless
 * set; passes 0.
 */
package com.nordevio.orderandpay.order.newpreferences.model

data class HeaderCell(
    val mainText: String?,
    val secondaryText: String?,
    val secondaryTextColor: String?,
    val secondaryTextAppearance: Int?,
    val isCollapsible: Boolean = false
) : PreferencesCellTypes(0)
