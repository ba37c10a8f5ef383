/*
 * Hosts the order preferences screen for a single product and returns the user's choices to the
 * caller. It is started through one of the two createIntent factories, either with a menu Product
 * or with a BasketProduct being edited. The presenter is built from those extras and drives this
 * screen through the OrderPreferencesView callbacks: it supplies the recycler adapter, asks for
 * scrolls, updates the bottom section and quantity picker, and finally calls
 * setActivityResultAndFinish. Because basketProduct is read by productLazy and createPresenter, it
 * has to be set before super.onCreate.
 */
package com.nordevio.orderandpay.order.newpreferences

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.util.DisplayMetrics
import android.view.Menu
import android.view.MenuItem
import android.widget.ImageView
import androidx.recyclerview.widget.ConcatAdapter
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.LinearSmoothScroller
import com.nordevio.orderandpay.R
import com.nordevio.orderandpay.base.WSActivity
import com.nordevio.orderandpay.basket.model.BasketProduct
import com.nordevio.orderandpay.databinding.ActivityOrderPreferencesBinding
import com.nordevio.orderandpay.order.menu.model.Product
import com.nordevio.orderandpay.order.orderpreferences.model.OrderPreferencesChoices
import extensions.gone
import extensions.show
import extensions.viewBinding
import extensions.orFalse
import extensions.showIf
import settings.NNSettingsFloat
import settings.NNSettingsString
import tb.FavouritesManager
import session.AppSession
import session.ProductRules as PaymentState
import zc.OrderPreferencesPresenter
import zc.OrderPreferencesState
import zc.OrderPreferencesView

class OrderPreferencesActivity:
    WSActivity<OrderPreferencesView, OrderPreferencesPresenter>(),
    OrderPreferencesView
{
    val binding by viewBinding(ActivityOrderPreferencesBinding::inflate)
    // Prefers the product inside the basket product, then falls back to the menu product extra; if
    // neither is present it throws an IllegalStateException. Being lazy, it is only resolved when
    // the presenter is created, which happens after basketProduct has been set.
    private val productLazy = lazy {
        basketProduct?.product
            ?: intent.getParcelableExtra<Product>(EXTRA_MENU_PRODUCT)
            ?: error("No product found for preferences")
    }

    override fun createPresenter() = OrderPreferencesPresenter(productLazy.value, basketProduct)

    // Both quantities read the same picker, so mainQuantity and quantity always agree.
    override val mainQuantity get() = binding.orderPreferencesBottomSection.orderPreferencesQuantityPicker.quantity
    override val quantity get() = binding.orderPreferencesBottomSection.orderPreferencesQuantityPicker.quantity

    override fun initRecycler(baseConcatAdapter: ConcatAdapter) = binding.recycler.run {
        // With the item animator removed, adapter changes are applied without item animations.
        itemAnimator = null
        adapter = baseConcatAdapter
    }

    override fun onBackPressed() {
        // Because super is not called, back presses don't close the screen unless the presenter
        // finishes it.
        presenter.onBackPressed()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        // The basket product has to be known before the presenter is created in super.onCreate
        basketProduct = intent.getParcelableExtra(EXTRA_BASKET_PRODUCT)
        super.onCreate(savedInstanceState)

        setContentView(binding.root)
        showLoader(true)
        presenter.initPreferences()
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        return when (item.itemId) {
            R.id.action_favourites -> presenter.onFavouriteClicked()
            else -> super.onOptionsItemSelected(item)
        }
    }

    override fun onPrepareOptionsMenu(menu: Menu?): Boolean {
        val result = super.onPrepareOptionsMenu(menu)

        menu?.findItem(R.id.action_favourites)?.apply {
            val favouritesAllowed = viewSettings?.menuItems?.get("favourites")
            val numSteps = presenter.stepList.size
            // The favourites action shows only for a single-step product, or for a four-step one
            // once a drink is chosen. For example, four steps with no drink, or two steps, keep it
            // hidden.
            val shouldShow = numSteps == 1 ||
                numSteps == 4 && presenter.userChoices.drink != null

            // When viewSettings or its "favourites" entry is missing, orFalse leaves the action
            // hidden.
            isVisible = if (shouldShow) favouritesAllowed.orFalse() else false
        }

        updateBadges()

        return result
    }

    override fun onResume() {
        super.onResume()

        // Closes the screen on resume if no pub is selected.
        if (AppSession.selectedPub == null) finish()
    }

    override fun scrollToPosition(position: Int) {
        val recycler = binding.recycler

        val smoothScroller = object : LinearSmoothScroller(recycler.context) {
            override fun calculateSpeedPerPixel(displayMetrics: DisplayMetrics): Float {
                val speedFactor = NNSettingsFloat("NewOrderPreferencesAutoScrollTime")
                // Dividing the setting by the whole scroll range makes a full-range scroll take
                // about the setting's value in milliseconds. For example, 500 over 2500 px gives
                // 0.2 ms per pixel.
                return speedFactor / recycler.computeVerticalScrollRange()
            }

            override fun getVerticalSnapPreference(): Int {
                // Aligns the target item with the top of the list.
                return LinearSmoothScroller.SNAP_TO_START
            }
        }

        smoothScroller.targetPosition = position

        recycler.layoutManager?.startSmoothScroll(smoothScroller)
    }

    override fun scrollToPositionIfNotVisible(position: Int) {
        val recycler = binding.recycler

        (recycler.layoutManager as? LinearLayoutManager)?.let {
            // Scrolls only when the target lies below the last fully visible item. For example, if
            // that item is 3, position 5 scrolls and position 2 does nothing; a layout manager
            // that isn't a LinearLayoutManager never scrolls.
            if (it.findLastCompletelyVisibleItemPosition() < position) recycler.smoothScrollToPosition(position)
        }
    }

    override fun setActivityResultAndFinish(product: Product, orderPreferences: OrderPreferencesChoices?, quantity: Int) {
        val intent = Intent()

        intent.putExtra(RESULT_EXTRA_PRODUCT, product)
        intent.putExtra(RESULT_EXTRA_CHOICES, orderPreferences)
        intent.putExtra(RESULT_EXTRA_QUANTITY, quantity)

        setResult(RESULT_OK, intent)

        finish()
    }

    override fun showGooglePayError(error: Throwable) {
        showGooglePayUnexpectedErrorDialog(NNSettingsString("BuyNowPaymentError"))
        // Clears the payment-flow flag after the error dialog so a new Google Pay attempt can
        // start.
        PaymentState.inPaymentFlow = false
    }

    override fun showProceedSection() {
        binding.orderPreferencesBottomSection.show()
    }

    override fun updateBadges() {
        baseBinding.toolbar.menu.findItem(R.id.action_favourites)?.apply {
            actionView?.let { view ->
                (view as? ImageView)?.run {
                    // A null current product counts as not favourited, so the inactive icon is
                    // shown.
                    val on = presenter.currentProduct?.let { product -> FavouritesManager.isProductFavourited(product) }.orFalse()
                    val drawable = when (on) {
                        true -> R.drawable.icn_nav_favourites_active
                        else -> R.drawable.icn_nav_favourites_inactive
                    }

                    setImageResource(drawable)
                    // Taps on the custom action view are forwarded to onOptionsItemSelected so
                    // they reach the same favourite handling as the menu item.
                    setOnClickListener { onOptionsItemSelected(this@apply) }
                }
            }
        }
    }

    override fun updateBottomSectionState(state: OrderPreferencesState.BottomSection) {
        binding.orderPreferencesBottomSection.proceedButton.run {
            text = state.proceedButton.text
            // The lambda reads state at click time, and each update replaces the previous
            // listener.
            setOnClickListener { state.proceedButton.onClick() }
        }
        binding.orderPreferencesBottomSection.orderPreferencesBuyWithGooglePay.run {
            showIf { state.showBuyNow }
            setOnClickListener { presenter.onBuyWithGooglePayButtonClicked() }
        }

        // Forces onPrepareOptionsMenu to run again, so favourites visibility and the badge follow
        // the new state.
        invalidateOptionsMenu()
    }

    override fun updateMainQuantity() {
        binding.orderPreferencesBottomSection.orderPreferencesQuantityPicker.setQuantity()
    }

    override fun updatePickerVisibility(isVisible: Boolean) {
        binding.orderPreferencesBottomSection.orderPreferencesQuantityPicker.showIf { isVisible }
    }

    override fun initOrderPreferencesPicker(basketProduct: BasketProduct) {
        binding.orderPreferencesBottomSection.orderPreferencesQuantityPicker.apply {
            // Every quantity change on the picker is passed to the presenter.
            quantityListener = presenter::onMainQuantityUpdated
            setOrderPreferencesPicker(basketProduct)
        }
    }

    override fun hideProceedSection() {
        binding.orderPreferencesBottomSection.gone()
    }

    // Stays null when the screen was opened with a menu product and is filled from the intent in
    // onCreate.
    var basketProduct: BasketProduct? = null

    // Each factory puts exactly one of the two input extras, which productLazy checks in order.
    companion object IntentFactory {
        private const val EXTRA_MENU_PRODUCT = "EXTRA_MENU_PRODUCT"
        private const val EXTRA_BASKET_PRODUCT = "EXTRA_BASKET_PRODUCT"
        private const val RESULT_EXTRA_PRODUCT = "RESULT_EXTRA_PRODUCT"
        private const val RESULT_EXTRA_CHOICES = "RESULT_EXTRA_CHOICES"
        private const val RESULT_EXTRA_QUANTITY = "RESULT_EXTRA_QUANTITY"

        fun createIntent(context: Context, basketProduct: BasketProduct) =
            Intent(context, OrderPreferencesActivity::class.java).apply {
                putExtra(EXTRA_BASKET_PRODUCT, basketProduct)
            }

        fun createIntent(context: Context, product: Product) =
            Intent(context, OrderPreferencesActivity::class.java).apply {
                putExtra(EXTRA_MENU_PRODUCT, product)
            }
    }
}
