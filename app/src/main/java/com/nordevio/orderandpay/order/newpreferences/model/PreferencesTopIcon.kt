/*
 * Plain value that pairs an asset name with a title; unlike the cells, it extends no
 * PreferencesCellTypes.
 */
package com.nordevio.orderandpay.order.newpreferences.model

data class PreferencesTopIcon(
    val assetName: String,
    val title: String,
)
