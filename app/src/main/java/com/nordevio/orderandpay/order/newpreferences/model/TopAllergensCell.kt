/*
 * Row model that holds one allergen text string and is tagged with cell id 14.
 */
package com.nordevio.orderandpay.order.newpreferences.model

data class TopAllergensCell(
    val text: String,
): PreferencesCellTypes(uniqueId = 14)
