/*
 * A plus/minus quantity stepper with a label that binds to a BasketProduct in one of two modes.
 * setBasketProductCallback sends each tap to BasketCallback.updateProductQuantity and then changes
 * the local count. setOrderPreferencesPicker changes the count directly and has setQuantity work
 * out which buttons are enabled. Every write to quantity goes through its setter, which updates
 * the label and notifies quantityListener.
 */
package com.nordevio.orderandpay.utils

import android.content.Context
import android.util.AttributeSet
import android.view.ViewGroup.LayoutParams.WRAP_CONTENT
import android.widget.ImageView
import android.widget.TextView

import androidx.constraintlayout.widget.ConstraintLayout

import com.nordevio.orderandpay.R
import com.nordevio.orderandpay.basket.model.BasketProduct

import callbacks.BasketCallback

import extensions.layoutInflater
import extensions.orTrue
import extensions.orZero
import extensions.then

import settings.NNSettingsInt

import mb.ProductViewHolder

import com.nordevio.orderandpay.databinding.PartialBasketQuantityBinding

import session.ProductRules

class QuantityPickerView @JvmOverloads constructor(
  context: Context,
  attrs: AttributeSet?
) : ConstraintLayout(context, attrs) {

  var maxQuantity = NNSettingsInt("BasketMaxQuantity", 99)

  private val plusButton: ImageView

  private val minusButton: ImageView

  private val quantityLabel: TextView

  var quantity: Int = 1
    set(value) {
      field = value
      quantityLabel.text = "$value"
      quantityListener?.invoke(value)
    }

  private var basketProduct: BasketProduct? = null
  private fun setBasketProduct(basketProduct: BasketProduct?) {
    this.basketProduct = basketProduct
    // Binding goes through the quantity setter, so the label updates and quantityListener fires as
    // part of the bind.
    quantity = basketProduct?.quantity.orZero()
  }

  var quantityListener: ((quantity: Int) -> Unit)? = null

  init {
    layoutParams = LayoutParams(WRAP_CONTENT, WRAP_CONTENT)
    val binding = PartialBasketQuantityBinding.inflate(layoutInflater(), this)
    plusButton = binding.partialBasketQuantityPlus
    minusButton = binding.partialBasketQuantityMinus
    quantityLabel = binding.partialBasketQuantityLabel
  }

  // Add-on quantities scale with the product quantity, so each must stay within the maximum
  fun canIncreaseQuantity(): Boolean = quantity < maxQuantity &&
          basketProduct?.preferences?.addOns?.none {
            // For example, with quantity 3, maxQuantity 99 and an add-on of quantity 30, the next
            // step gives 30 × 4 = 120 > 99, so increasing is refused.
            it.quantity * (quantity + 1) > maxQuantity
          }.orTrue()

  fun changeQuantity(
    holder: ProductViewHolder,
    product: BasketProduct,
    up: Boolean,
    basketCallback: BasketCallback,
    tabSelected: () -> Unit
  ) {
    basketCallback.updateProductQuantity(product, up, tabSelected)
    // The local count moves only after the basket callback has been asked to update, so the label
    // and listener follow that call.
    up.then { quantity++ } ?: quantity--

    holder.updatePricesVisibility(false)
  }

  fun setBasketProductCallback(
    viewHolder: ProductViewHolder,
    basketProduct: BasketProduct,
    callback: BasketCallback,
    visibilityCallback: () -> Unit
  ) {
    setBasketProduct(basketProduct)

    minusButton.setOnClickListener {
      changeQuantity(viewHolder, basketProduct, false, callback, visibilityCallback)
    }
    plusButton.setOnClickListener {
      changeQuantity(viewHolder, basketProduct, true, callback, visibilityCallback)
    }
  }

  fun setOrderPreferencesPicker(basketProduct: BasketProduct) {
    minusButton.setImageResource(R.drawable.icn_quantity_minus_selector)
    plusButton.setImageResource(R.drawable.icn_quantity_add_selector)

    setBasketProduct(basketProduct)
    // This sets the button states for the bound quantity before any tap happens.
    setQuantity()
    minusButton.setOnClickListener {
      // The setter has already refreshed the label, so the tap only has to recompute the enabled
      // buttons.
      quantity--
      setQuantity()
    }
    plusButton.setOnClickListener {
      quantity++
      setQuantity()
    }
  }

  fun setQuantity() {
    // Minus is disabled at 1, so taps in this mode can't take the count below 1.
    minusButton.isEnabled = quantity > 1
    // Elvis binds tighter than &&, so plus needs a bound product, a quantity under the
    // ProductRules maximum (for example 4 < 5) and add-ons within maxQuantity at quantity + 1.
    // With no product it is false.
    plusButton.isEnabled = basketProduct
      ?.let { ProductRules.getMaximumQuantityOfBasketProduct(it) }
      ?.let { quantity < it }
      ?: false && basketProduct?.preferences?.addOns?.none {
        it.quantity * (quantity + 1) > maxQuantity
      }.orTrue()
  }

  companion object {
    const val DEFAULT_VALUE = 0
  }
}
