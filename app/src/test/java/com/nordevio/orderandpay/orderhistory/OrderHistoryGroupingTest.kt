/*
 * Checks the presenter's grouping of stored orders into year and month sections, using orders from
 * order() that differ only in timestamp. Four timestamps across two years give two year groups,
 * the newer one expanded, with months newest first and orders newest first within each month.
 */
package com.nordevio.orderandpay.orderhistory

import com.nordevio.orderandpay.database.model.DatabaseOrder
import com.nordevio.orderandpay.orderhistory.model.OrderHistoryItem
import orderhistorylist.OrderHistoryListPresenter
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import java.text.SimpleDateFormat
import java.util.Locale

/** The order history's years and months: newest first, each order in its own, only the newest year open. */
@RunWith(RobolectricTestRunner::class)
class OrderHistoryGroupingTest {

    private fun order(date: String) = DatabaseOrder(
        SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.UK).parse(date)!!.time, 101, "[]", "Card", 1.0, 1, "a@example.com", "1", null
    )

    @Test
    fun ordersGoUnderTheirYearAndMonthNewestFirst() {
        val orders = listOf("2025-12-31 23:00", "2026-03-02 10:00", "2026-07-01 09:00", "2026-07-20 18:00").map { order(it) }
        val years = OrderHistoryListPresenter.group(orders, emptyList())
        // The late-evening order in the older year's last month stays in that year, and only the
        // first group is expanded.
        assertEquals(listOf("2026" to true, "2025" to false), years.map { it.text to it.expanded })
        assertEquals(listOf("July", "March"), years[0].months.map { it.text })
        // Within July the later order comes first: index 3 before index 2.
        assertEquals(listOf(orders[3].timestamp, orders[2].timestamp), years[0].months[0].items.map(OrderHistoryItem::timestamp))
        assertEquals(listOf("December"), years[1].months.map { it.text })
    }
}
