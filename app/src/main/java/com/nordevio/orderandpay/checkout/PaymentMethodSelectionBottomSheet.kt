/*
 * Bottom sheet that shows the basket total and lets the user choose card, PayPal or Google Pay.
 * Settings flags decide whether the card and PayPal options appear. Google Pay appears only after
 * the presenter's asynchronous availability check answers, and a spinner is shown until then. Card
 * and PayPal taps call goToPayment. Google Pay closes the sheet first and then calls
 * goToGooglePay. If there is no presenter, the sheet closes itself.
 */
package com.nordevio.orderandpay.checkout

import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import com.google.android.material.bottomsheet.BottomSheetDialogFragment
import helpers.BottomSheetHelper
import basket.BasketCallback2
import basket.BasketView
import extensions.gone
import extensions.orZero
import extensions.show
import extensions.showIf
import settings.NNSettingsBool
import settings.NNSettingsString
import com.nordevio.orderandpay.databinding.PaymentMethodSelectionBinding
import session.ProductRules

class PaymentMethodSelectionBottomSheet: BottomSheetDialogFragment() {
    private var presenter: BasketCallback2? = null
    /**
     * Assigned in onCreateView; touching it before that throws
     * UninitializedPropertyAccessException.
     */
    lateinit var binding: PaymentMethodSelectionBinding

    companion object {
        const val DEFAULT_CODE = 0
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)
        // The host context must implement BasketView or this cast throws ClassCastException.
        presenter = (context as BasketView).getPresenter() as BasketCallback2?
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        binding = PaymentMethodSelectionBinding.inflate(inflater, container, false)
        return binding.root
    }

    override fun onDetach() {
        super.onDetach()
        presenter = null
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        activity?.invalidateOptionsMenu()
        // Shown before anything else and hidden only inside the Google Pay availability callback.
        binding.fragmentCheckoutPaymentSpinnerLayout.show()

        binding.apply {
            header.text = NNSettingsString("CheckoutChoosePaymentMethodTitleText")
            dismissBtn.apply {
                text = NNSettingsString("CheckoutChoosePaymentCancelButtonText")
                setOnClickListener {
                    dismiss()
                }
            }
            // A missing basket response gives a total of zero, which is formatted like any other
            // amount.
            amountTV.text = BottomSheetHelper.getFormattedPrice(ProductRules.basketResponse?.basketTotal.orZero())
            title.text = NNSettingsString("CheckoutChoosePaymentAmountToPayText")
            if(NNSettingsBool("ShouldShowMethodCard", true)) {
                fragmentCheckoutPaymentCardButton.run {
                    text = NNSettingsString("CheckoutPayWithCardButtonTitle")
                    setOnClickListener {
                        presenter?.goToPayment()
                    }
                    show()
                }
            } else {
                fragmentCheckoutPaymentCardButton.gone()
            }
            // The whole PayPal group is toggled together, and its button leads to the same
            // goToPayment call as the card button.
            if(NNSettingsBool("ShouldShowMethodPayPal", true)) {
                fragmentCheckoutPaymentPaypalGroup.show()
                payPalBtn.setOnClickListener {
                    presenter?.goToPayment()
                }
            } else {
                fragmentCheckoutPaymentPaypalGroup.gone()
            }
        }
        // The spinner and the Google Pay button are only updated when the check answers, so a
        // callback that never arrives leaves the spinner showing.
        presenter?.let { presenter ->
            presenter.isGooglePayAvailable(callback = { available ->
                binding.fragmentCheckoutPaymentSpinnerLayout.gone()
                binding.googlePayBtn.showIf { available }
                binding.googlePayBtn.setOnClickListener {
                    // The sheet is dismissed before goToGooglePay so it is already closing when
                    // the payment flow starts.
                    dismiss()
                    presenter.goToGooglePay()
                }
            })
        } ?: run {
            // dismissAllowingStateLoss does not throw if the host's state has already been saved,
            // as plain dismiss would.
            dismissAllowingStateLoss()
        }
        // Runs after all visibility changes made here, so the peek height reflects the content
        // shown at that point.
        BottomSheetHelper.setBottomSheetPeekHeight(view)
    }
}
