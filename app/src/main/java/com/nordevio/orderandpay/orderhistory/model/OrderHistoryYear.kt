/*
 * Year group of the history list holding its months. It starts collapsed unless expanded is
 * passed, and expanded can change later.
 */
package com.nordevio.orderandpay.orderhistory.model

import orderhistorylist.OrderHistoryListItem

data class OrderHistoryYear(
    val text: String,
    val months: MutableList<OrderHistoryMonth>,
    var expanded: Boolean = false
) : OrderHistoryListItem
