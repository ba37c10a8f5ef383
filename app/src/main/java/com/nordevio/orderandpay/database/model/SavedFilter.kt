package com.nordevio.orderandpay.database.model

/**
 * A saved filter and its current value.
 *
 * @param key Identifier of the filter.
 * @param name Name of the filter.
 * @param value Value of the filter, read according to [type].
 */
data class SavedFilter(
        val key: String,
        val name: String,
        var type: SavedFilterType,
        var value: String
)
