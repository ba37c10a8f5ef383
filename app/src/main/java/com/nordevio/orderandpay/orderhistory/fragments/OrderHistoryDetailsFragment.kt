/*
 * Shows the details of a past order. onViewCreated reads two parcelable arguments: an order
 * summary ("ORDER_INFO") and a stored DatabaseOrder ("ORDER_DETAILS"). It fills the presenter's
 * venue and basket from them, then, through presenter.view, sets the title, reorder button, total,
 * payment header and basket list. The fragment is both the view the presenter calls back and the
 * adapter's BasketListener. Header taps rebuild the presenter's items and push them to the
 * existing adapter, while the editing callbacks do nothing. orderInfo must be set before
 * setOrderHistoryDetailsLayout runs, and setAdapter must run before updateAdapter, or the lateinit
 * reads throw.
 */
package com.nordevio.orderandpay.orderhistory.fragments

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.viewbinding.ViewBinding

import com.nordevio.orderandpay.R
import com.nordevio.orderandpay.base.WSFragment
import com.nordevio.orderandpay.basket.BaseBasketActivity
import com.nordevio.orderandpay.basket.adapter.BasketCellType
import com.nordevio.orderandpay.basket.model.Basket
import com.nordevio.orderandpay.basket.model.BasketCourseViewModel
import com.nordevio.orderandpay.basket.model.BasketProduct
import com.nordevio.orderandpay.database.model.DatabaseOrder

import app.core.common.AppData
import app.core.common.basket.BasketListener
import adapter.BasketAdapter
import com.nordevio.orderandpay.databinding.FragmentOrderHistoryDetailsBinding
import mvp.BasePresenter
import historydetail.OrderHistoryDetailsPresenter
import historydetail.OrderHistoryDetailsView
import app.core.common.orderhistory.details.OrderHistoryViewModel

import kotlinx.coroutines.launch
import extensions.then
import o.k.a.b.a
import settings.NNSettingsString
import com.nordevio.orderandpay.utils.extensions.showSnackbar
import timber.log.Timber

class OrderHistoryDetailsFragment : WSFragment(), OrderHistoryDetailsView, BasketListener {

    /**
     * Assigned only in setAdapter, so updateAdapter before the first setAdapter throws
     * UninitializedPropertyAccessException.
     */
    lateinit var basketAdapter: BasketAdapter
    /**
     * Read by setOrderHistoryDetailsLayout for the title, address and date of the header.
     */
    lateinit var orderInfo: OrderHistoryViewModel

    override fun createViewBinding(
        layoutInflater: LayoutInflater,
        container: ViewGroup?
    ): ViewBinding = FragmentOrderHistoryDetailsBinding.inflate(layoutInflater, container, false)

    override fun createPresenter(): BasePresenter = OrderHistoryDetailsPresenter()

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // The also block returns its receiver, so the run fallback fires only when the argument is
        // missing or null.
        arguments
            ?.getParcelable<OrderHistoryViewModel>("ORDER_INFO")
            ?.also { orderInfoExtra ->
                orderInfo = orderInfoExtra
            } ?: run {
            Timber.e("Failed to get Order's info")
            showSnackbar(NNSettingsString("OrderHistoryInfoErrorMessage"))
            fragmentManager?.popBackStackImmediate()
            // Returning here keeps ORDER_DETAILS from being processed while orderInfo is still
            // unset.
            return
        }
        arguments
            ?.getParcelable<DatabaseOrder>("ORDER_DETAILS")
            ?.also { orderDetailsExtra ->
                val presenter = getPresenter() as OrderHistoryDetailsPresenter
                // No venue with a matching venueId leaves venue null, which later gives an empty
                // currency.
                presenter.venue = AppData.venues.find { it.venueId == orderDetailsExtra.venueId }
                // When this call yields null, the fallback below shows an error instead of the
                // basket; unlike the two argument checks, it does not pop the back stack.
                a.`object`(orderDetailsExtra.basketProducts, Basket::class.java)
                    ?.also { basket ->
                        presenter.basket = basket
                        // With a setting such as "Order {ORDER_ID}" and a uniqueRef of 1042, the
                        // title reads "Order 1042".
                        presenter.view?.setToolbarTitle(
                            NNSettingsString("OrderHistoryDetailsToolbarTitle")
                                .replace("{ORDER_ID}", orderDetailsExtra.uniqueRef.toString())
                        )
                        presenter.view?.setReorderButton()
                        presenter.view?.let { orderHistoryView ->
                            val currency = presenter.venue?.currency ?: ""
                            // The currency picks the settings key of the total format
                            val totalFormat = NNSettingsString(
                                "BasketTotalFormat" + (currency.isEmpty().then { "GBP" } ?: currency)
                            )
                            // CurrencyFormat is used as a java format pattern applied to
                            // totalPrice; the result replaces {TOTAL} in the chosen total format.
                            val formattedTotal = String.format(
                                NNSettingsString("CurrencyFormat"),
                                orderDetailsExtra.totalPrice
                            )
                            orderHistoryView.setBasketTotal(totalFormat.replace("{TOTAL}", formattedTotal))
                        }
                        presenter.view?.setOrderHistoryDetailsLayout(orderDetailsExtra.paymentType)
                        // The basket is assigned above so buildItems can build from it; the list
                        // must exist before setAdapter reads presenter.items.
                        presenter.buildItems()
                        presenter.view?.setAdapter(presenter.items, presenter.basket)
                    } ?: run {
                    Timber.e("Failed to map products from basket to the Order History Model")
                    presenter.view?.showSnackbar(NNSettingsString("OrderHistoryMappingErrorMessage"))
                    // The mapping-error copy runs in the presenter's coroutine scope, so it may
                    // complete after onViewCreated returns.
                    presenter.launch {
                        presenter.showDatabaseOrderMappingErrorCopy(orderDetailsExtra)
                    }
                }
            } ?: run {
            Timber.e("Failed to get Order's details")
            showSnackbar(NNSettingsString("OrderHistoryDetailsErrorMessage"))
            fragmentManager?.popBackStackImmediate()
            return
        }
    }

    /**
     * isExpanded is the header's current state and gets inverted, so a collapsed course at
     * position 2 becomes expanded. Cells that are not BasketCourseViewModel are left unchanged,
     * but the list is still rebuilt and resent.
     */
    override fun headerSelected(position: Int, isExpanded: Boolean) {
        val presenter = getPresenter() as OrderHistoryDetailsPresenter
        (presenter.items[position] as? BasketCourseViewModel)?.apply {
            this.isExpanded = !isExpanded
        }
        presenter.buildItems()
        presenter.view?.updateAdapter(presenter.items)
    }

    override fun infoSelected(productId: String) {
        showDietaryFragment(productId)
    }

    override fun customiseSelected(basketProduct: BasketProduct) {
        // Not supported on the order history details screen
    }

    override fun updateProductQuantity(
        basketProduct: BasketProduct,
        isAdded: Boolean,
        response: () -> Unit
    ) {
        // Not supported on the order history details screen
    }

    override fun setAdapter(basketItems: MutableList<BasketCellType>, basket: Basket) {
        // Each call replaces the adapter, discarding any state held by the previous one.
        basketAdapter = BasketAdapter(basketItems, this, basket)
        with(binding) {
            orderHistoryDetailsRecycler.adapter = basketAdapter
        }
    }

    override fun updateAdapter(basketItems: MutableList<BasketCellType>) {
        basketAdapter.updateAdapterList(basketItems)
    }

    override fun deleteBasketProduct(basketProduct: BasketProduct) {
        // Not supported on the order history details screen
    }

    /**
     * The basket activity is created with its flag set to false; nothing from this order is passed
     * in the intent here.
     */
    override fun onOrderReorder() {
        val intent = context?.let { BaseBasketActivity.createIntent(it, false) }
        startActivity(intent)
    }

    override fun setOrderHistoryDetailsLayout(payment: String) {
        with(binding) {
            orderHistoryDetailsTitleLayout.also {
                it.orderHistoryItemTitle.text = orderInfo.title
                it.orderHistoryItemAddress.text = orderInfo.address
                it.orderHistoryItemDate.text = orderInfo.getFormattedDate(false)
            }
            orderHistoryDetailsPaymentTitle.text = NNSettingsString("OrderHistoryDetailsPaymentTypeText")
            orderHistoryDetailsPaymentType.text = payment
            // The text appearance is applied after the text, overriding the title style that the
            // shared item layout uses.
            orderHistoryDetailsTitleLayout.orderHistoryItemTitle.setTextAppearance(R.style.nwsMainTitle4Font)
        }
    }

    /**
     * Only the price comes from the caller; the label always comes from the
     * OrderHistoryDetailsTotalText setting.
     */
    override fun setBasketTotal(total: String) {
        binding.orderHistoryDetailsTotalTitle.apply {
            text = NNSettingsString("OrderHistoryDetailsTotalText")
        }
        binding.orderHistoryDetailsTotalPrice.apply {
            text = total
        }
    }

    /**
     * The click only forwards to the presenter, so whatever follows a reorder is decided there.
     */
    override fun setReorderButton() {
        binding.orderHistoryDetailsProceedButton.apply {
            text = NNSettingsString("ReorderButtonText")
            setOnClickListener {
                (getPresenter() as OrderHistoryDetailsPresenter).onReorderClick()
            }
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }
}
