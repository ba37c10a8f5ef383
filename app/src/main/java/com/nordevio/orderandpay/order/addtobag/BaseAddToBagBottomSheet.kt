/*
 * Base bottom sheet shown after a product is added to the bag. onCreateView inflates the layout
 * and keeps its binding, which onViewCreated, setAdapter and the two button setters then use, so
 * they only work after inflation. onViewCreated sets the title, makes the touch area dismiss the
 * sheet, and either hides the customise cell or fills it and wires it to the callback. Subclasses
 * pick the button labels and decide when to attach the adapter.
 */
package com.nordevio.orderandpay.order.addtobag

import android.annotation.SuppressLint
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import com.google.android.material.bottomsheet.BottomSheetDialogFragment
import com.nordevio.orderandpay.basket.model.BasketProduct
import com.nordevio.orderandpay.order.orderpreferences.model.OrderPreferencesChoices

import helpers.BottomSheetHelper
import helpers.ValueDelegate as PropertyDelegate

import extensions.gone
import extensions.orFalse

import settings.NNSettingsString

import com.nordevio.orderandpay.databinding.BottomSheetAddToBagBinding

import bag.AddToBagCallback
import bag.BasketProductAdapter

abstract class BaseAddToBagBottomSheet : BottomSheetDialogFragment() {
    var basketProduct: BasketProduct by PropertyDelegate()
    /**
     * Every handler calls through ?., so if this is null, clicks do nothing apart from any
     * dismissal.
     */
    var addToBagCallback: AddToBagCallback? = null
    private lateinit var binding: BottomSheetAddToBagBinding

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View = BottomSheetAddToBagBinding.inflate(inflater, container, false).also { binding = it }.root

    @SuppressLint("ClickableViewAccessibility")
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        binding.addToBagTitle.text = NNSettingsString("AddedToBaksetPageTitle")
        // Any touch on this area dismisses the sheet, and returning true consumes the event.
        binding.addToBagTouchArea.setOnTouchListener { _, _ ->
            dismiss()
            true
        }
        binding.addToBagCustomiseCell.run {
            // The customise cell is only offered when the product or its drink can be customised
            if (!basketProduct.product.isCustomisable() &&
                basketProduct.preferences?.drink?.isCustomisable().orFalse().not()) gone()
            else {
                // An empty choices object is needed because CustomiseCell.init skips a product
                // whose preferences are null, and the cell would then never be shown.
                if (basketProduct.preferences == null)
                    basketProduct.preferences = OrderPreferencesChoices()
                this.init(basketProduct)
                setOnClickListener {
                    addToBagCallback?.customiseSelected(basketProduct)
                    // This dismisses even if the fragment state has already been saved, right
                    // after the callback is notified.
                    dismissAllowingStateLoss()
                }
            }
            // The peek height is set whether or not the cell was hidden.
            BottomSheetHelper.setBottomSheetPeekHeight(view)
        }
    }

    /**
     * The base never calls this, so a subclass must call it after the binding exists.
     */
    open fun setAdapter() {
        binding.addToBagRecyclerView.adapter = BasketProductAdapter(basketProduct, addToBagCallback)
    }

    /**
     * The click forwards to the callback without dismissing the sheet here.
     */
    fun setNegativeDialogButton(buttonText: String) {
        binding.addToBagNegativeButton.dialogButton.run {
            text = buttonText
            setOnClickListener { addToBagCallback?.returnToMenu() }
        }
    }

    fun setPositiveDialogButton(buttonText: String) {
        binding.addToBagPositiveButton.dialogButton.run {
            text = buttonText
            setOnClickListener { addToBagCallback?.openBasket() }
        }
    }
}
