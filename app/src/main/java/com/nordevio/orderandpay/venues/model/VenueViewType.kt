package com.nordevio.orderandpay.venues.model

import androidx.annotation.Keep

/**
 * Model interface to control the view type of items in venue lists
 */
@Keep
interface VenueViewType {
    fun viewType(): Int

    /**
     * Each kind of list item needs its own distinct value.
     */
    companion object {
        const val VENUE = 0
        const val HEADER = 1
        const val VISITED_VENUE = 2
    }
}
