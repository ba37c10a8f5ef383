/*
 * Parcelable holder for two lists of basket choices, included and addons, each empty by default.
 */
package com.nordevio.orderandpay.order.orderpreferences.model

import android.os.Parcelable
import kotlinx.parcelize.Parcelize

@Parcelize
data class OrderPreferencesByoSelections(val included: List<BasketProductChoice> = emptyList(), val addons: List<BasketProductChoice> = emptyList()) : Parcelable
