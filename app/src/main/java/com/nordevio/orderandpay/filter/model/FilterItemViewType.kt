/*
 * Common type for filter list entries, each reporting an integer view type.
 */
package com.nordevio.orderandpay.filter.model

interface FilterItemViewType {

    fun viewType(): Int
}
