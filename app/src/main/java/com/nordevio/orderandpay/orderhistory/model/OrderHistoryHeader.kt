package com.nordevio.orderandpay.orderhistory.model

import orderhistorylist.OrderHistoryListItem

/**
 * Header row of the history list, holding two ready-made display strings.
 */
data class OrderHistoryHeader(val countText: String, val sinceText: String) : OrderHistoryListItem
