/*
 * Parcelable contract for one single-choice row: icon id lists, three text lines, free and price
 * text, stock state and a numeric id.
 */
package com.nordevio.orderandpay.order.orderpreferences.fragments

import android.os.Parcelable

import androidx.annotation.Keep

@Keep
interface SingleChoiceItemViewInterface : Parcelable {

    fun iconIds(): MutableList<String>

    fun leadingIconIds(): MutableList<String>

    fun mainText(): String

    fun secondaryText(): String

    fun tertiaryText(): String

    fun isInStock(): Boolean

    fun freeText(): String

    fun price(): String

    fun id(): Long
}
