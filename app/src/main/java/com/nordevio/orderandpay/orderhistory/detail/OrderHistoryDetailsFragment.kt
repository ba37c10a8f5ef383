/*
 * Shows one past order: venue name, address and date, the basket lines, the total and the payment
 * type, plus buttons to reorder or open the receipt. Its arguments are the order item and the
 * order's timestamp, set in newInstance. onViewCreated passes the timestamp to the presenter's
 * initOrderHistoryDetails, and the presenter fills the screen through the OrderHistoryDetailsView
 * methods here. setAdapter must run before updateAdapter has any effect. Basket callbacks route
 * header taps to the presenter and info taps to the dietary screen.
 */
package com.nordevio.orderandpay.orderhistory.detail

import actions.BasketActions as ActionHelper
import adapter.BasketAdapter
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.core.widget.TextViewCompat
import callbacks.BasketCallback
import com.nordevio.orderandpay.R
import com.nordevio.orderandpay.base.WSFragment
import com.nordevio.orderandpay.basket.adapter.BasketCellType
import com.nordevio.orderandpay.basket.model.Basket
import com.nordevio.orderandpay.databinding.FragmentOrderHistoryDetailsBinding
import com.nordevio.orderandpay.orderhistory.OrderHistoryActivity
import com.nordevio.orderandpay.orderhistory.model.OrderHistoryItem
import utils.FragmentArgument as ArgumentProperty
import extensions.runAction
import historydetail.OrderHistoryDetailsPresenter
import historydetail.OrderHistoryDetailsView
import settings.NNSettingsString

class OrderHistoryDetailsFragment : WSFragment<FragmentOrderHistoryDetailsBinding, OrderHistoryDetailsView, OrderHistoryDetailsPresenter>(), OrderHistoryDetailsView, BasketCallback {
    private var adapter: BasketAdapter? = null

    /**
     * Both values go through the ArgumentProperty delegate and are assigned in newInstance before
     * the fragment is attached.
     */
    private var orderInfo: OrderHistoryItem by ArgumentProperty()
    private var orderHistoryTimeStamp: Long by ArgumentProperty()

    companion object {
        fun newInstance(item: OrderHistoryItem, orderHistoryTimeStamp: Long) =
                OrderHistoryDetailsFragment().apply {
                    this.orderInfo = item
                    this.orderHistoryTimeStamp = orderHistoryTimeStamp
                }
    }

    override fun createPresenter(): OrderHistoryDetailsPresenter = OrderHistoryDetailsPresenter()

    override fun createViewBinding(layoutInflater: LayoutInflater, container: ViewGroup?): FragmentOrderHistoryDetailsBinding = FragmentOrderHistoryDetailsBinding.inflate(layoutInflater, container, false)

    override fun headerSelected(position: Int, isExpanded: Boolean) {
        presenter.updateSelectedHeader(position, isExpanded)
    }

    override fun infoSelected(productId: String) {
        showDietaryFragment(productId)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Runs after super.onViewCreated, so the binding exists before the presenter calls back
        // into the setters.
        presenter.initOrderHistoryDetails(orderHistoryTimeStamp)
    }

    override fun onOrderReorder() {
        presenter.reorder()
        // The presenter's reorder runs first, then the hosting activity is asked to run the
        // GOTO_TABLES action. If the fragment is detached, activity is null and the action is
        // skipped.
        activity?.runAction(ActionHelper.buildAction("GOTO_TABLES", "6"))
    }

    override fun setAdapter(basketItems: List<BasketCellType>, basket: Basket, currency: String) {
        // Builds a new adapter each time, with this fragment as the BasketCallback, and keeps it
        // for later updateAdapter calls.
        adapter = BasketAdapter(basketItems, this, basket, currency)
        binding.basketList.adapter = adapter
    }

    override fun setBasketTotal(total: String) {
        binding.totalLabel.text = NNSettingsString("OrderHistoryDetailsTotalText")
        binding.totalValue.text = total
    }

    override fun setReorderButton() {
        with(binding.reorderButton) {
            text = NNSettingsString("ReorderButtonText")
            setOnClickListener { onOrderReorder() }
        }
        with(binding.receiptButton) {
            text = NNSettingsString("ViewReceiptButtonText")
            // The receipt opens only when the host is an OrderHistoryActivity. Otherwise the safe
            // cast yields null and the tap does nothing.
            setOnClickListener {
                (activity as? OrderHistoryActivity)?.addOrderReceiptFragment(orderHistoryTimeStamp)
            }
        }
    }

    /**
     * Does nothing if setAdapter has not yet run and the adapter is still null.
     */
    override fun updateAdapter(basketItems: List<BasketCellType>) {
        adapter?.updateAdapterList(basketItems)
    }

    override fun setOrderHistoryDetailsLayout(payment: String) {
        with(binding.venueInfo) {
            name.text = orderInfo.venueName
            address.text = orderInfo.venueAddress
            date.text = orderInfo.formattedDate
        }
        binding.paymentTypeLabel.text = NNSettingsString("OrderHistoryDetailsPaymentTypeText")
        binding.paymentValue.text = payment
        // Applied after the venue text is set and overrides the name view's text appearance with
        // the main title font style.
        TextViewCompat.setTextAppearance(binding.venueInfo.name, R.style.nwsMainTitle4Font)
    }
}
