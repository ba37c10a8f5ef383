/*
 * Parcelable data a drinks list cell carries: header details, an icon, a cell type, the backing
 * menu product, and collapse and no-thanks flags.
 */
package com.nordevio.orderandpay.order.orderpreferences.fragments

import android.os.Parcelable

import androidx.annotation.Keep

import com.nordevio.orderandpay.order.menu.model.Product

@Keep
interface DrinksViewCellsInterface : Parcelable{

    val headerId: Int

    val headerDescription: String

    val headerName: String

    val drinkIcon: String

    fun allowCollapse(): Boolean?
    val type: Int

    val menuProduct: Product

    val isNoThanks: Boolean

}
