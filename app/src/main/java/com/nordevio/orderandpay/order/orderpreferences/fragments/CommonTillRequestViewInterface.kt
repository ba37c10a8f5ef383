/*
 * Parcelable contract giving each request entry its display text and view-type code.
 */
package com.nordevio.orderandpay.order.orderpreferences.fragments

import android.os.Parcelable

import androidx.annotation.Keep

@Keep
interface CommonTillRequestViewInterface : Parcelable {

    val text: String

    val viewType: Int

}
