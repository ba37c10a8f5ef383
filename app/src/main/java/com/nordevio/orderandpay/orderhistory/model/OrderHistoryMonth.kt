/*
 * Month group of the history list, holding its label and its mutable order items.
 */
package com.nordevio.orderandpay.orderhistory.model

import orderhistorylist.OrderHistoryListItem

data class OrderHistoryMonth(val text: String, val items: MutableList<OrderHistoryItem>) : OrderHistoryListItem
