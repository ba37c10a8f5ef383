/*
 * Cell with optional text, an integer cellTarget and two flags defaulting false; passes 2.
 */
package com.nordevio.orderandpay.order.newpreferences.model

data class NoSelectionCell(
    val mainText: String?,
    val cellTarget: Int,
    val isIAD: Boolean = false,
    val selected: Boolean = false
) : PreferencesCellTypes(2)
