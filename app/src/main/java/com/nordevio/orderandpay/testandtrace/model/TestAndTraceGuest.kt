/*
 * Holds a guest's name and check-in instant as epoch milliseconds, precomputing the full name plus
 * short, default-locale time and date strings once at construction.
 */
package com.nordevio.orderandpay.testandtrace.model

import java.text.DateFormat
import java.util.Date

data class TestAndTraceGuest(
    val firstName: String,
    val lastName: String,
    val checkedTimestamp: Long
) {

    val fullName: String = "$firstName $lastName"

    val checkedTime: String = DateFormat
        .getTimeInstance(DateFormat.SHORT)
        .format(Date(checkedTimestamp))

    val checkedDate: String = DateFormat
        .getDateInstance(DateFormat.SHORT)
        .format(Date(checkedTimestamp))
}
