/*
 * Creates the preferences dialog fragment with its inputs: the basket product is put in the
 * arguments bundle under "basket_product_extra", and the customise flag is set on the instance.
 */
package com.nordevio.orderandpay.order.orderpreferences

import android.os.Bundle
import com.nordevio.orderandpay.basket.model.BasketProduct

class OrderPreferencesDialogFragment : BaseOrderPreferencesFragment() {

    companion object {
        fun createInstance(
            basketProduct: BasketProduct,
            atbCustomiseState: Boolean
        ): OrderPreferencesDialogFragment {
            val fragment = OrderPreferencesDialogFragment()
            fragment.arguments = Bundle().apply {
                putParcelable("basket_product_extra", basketProduct)
            }
            // Unlike the product, this flag is assigned to the instance and is not placed in the
            // arguments bundle.
            fragment.atbCustomiseState = atbCustomiseState
            return fragment
        }
    }
}
