/*
 * Builds the concrete add-to-bag sheet. newInstance stores the product and callback on a fresh
 * fragment. When the view is created, the base setup runs first, then both buttons get their
 * labels from settings and the product list adapter is attached.
 */
package com.nordevio.orderandpay.order.addtobag

import android.os.Bundle
import android.view.View

import com.nordevio.orderandpay.basket.model.BasketProduct

import settings.NNSettingsString

import bag.AddToBagCallback

class AddToBagBottomSheet : BaseAddToBagBottomSheet() {

    companion object {
        /**
         * Both values must be set before the view is created, because the base onViewCreated reads
         * basketProduct.
         */
        fun newInstance(
            basketProduct: BasketProduct,
            addToBagCallback: AddToBagCallback
        ): AddToBagBottomSheet = AddToBagBottomSheet().apply {
            this.basketProduct = basketProduct
            this.addToBagCallback = addToBagCallback
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        setPositiveDialogButton(NNSettingsString("BasketViewBasketLabelText"))
        setNegativeDialogButton(NNSettingsString("BasketReturnToMenuLabelText"))
        setAdapter()
    }
}
