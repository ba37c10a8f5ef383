package com.nordevio.orderandpay.database.model

/**
 * Type of the value held by a [SavedFilter].
 */
enum class SavedFilterType {
    /**
     * Says how the string [SavedFilter.value] is to be read.
     */
    Int, Bool
}
