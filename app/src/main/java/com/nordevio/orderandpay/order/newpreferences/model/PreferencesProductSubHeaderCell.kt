/*
 * Sub-header row that holds only its title text and is tagged with cell id 11.
 */
package com.nordevio.orderandpay.order.newpreferences.model

data class PreferencesProductSubHeaderCell(
    val title: String,
    ): PreferencesCellTypes(uniqueId = 11)
