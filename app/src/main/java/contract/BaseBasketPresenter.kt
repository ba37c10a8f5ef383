package contract

import adapter.BasketAdapter
import basket.BasketView
import com.nordevio.orderandpay.basket.model.BasketErrorResponse
import com.nordevio.orderandpay.basket.model.BasketProduct
import com.nordevio.orderandpay.basket.model.BasketResponse
import com.nordevio.orderandpay.order.tables.model.Table
import common.BasketRepository
import common.SwipeCallback
import helpers.BottomSheetHelper
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.launch
import mvp.BasePresenter
import preferences.PreferenceStore
import session.AppSession
import session.ProductRules

/**
 * The basket's rules: the selected pub's lines, each change saved for the pub and sent to the
 * server, which prices them (`ProductRules.basketResponse`) or names what it can't take.
 */
open class BaseBasketPresenter<V : BasketView> : BasePresenter<V>() {

    protected val scope = CoroutineScope(SupervisorJob() + Dispatchers.Main)

    /** Counts basket checks; only the latest one's answer is shown. */
    private var basketCheck = 0

    private val adapter = BasketAdapter(
        onCustomise = { view?.customiseProductClicked(it) },
        onQuantityChanged = { basketProduct, quantity -> changeQuantity(basketProduct, quantity) },
    )

    /** Runs off the main thread: with a network the basket is shown and checked, else the user is told. */
    fun checkNetworkStatus() {
        val connectivity = app.AppContext.getContext().getSystemService(android.net.ConnectivityManager::class.java)
        val connected = connectivity?.activeNetwork != null
        scope.launch {
            if (connected) initBasket() else {
                view?.hideLoader()
                view?.showSnackbar(settings.NNSettingsString("BasketNoNetworkMessage"))
            }
        }
    }

    /** The screen gets the basket's rows once; a row swiped away is removed. */
    override fun onAttach(view: V) {
        super.onAttach(view)
        view.setAdapter(adapter, SwipeCallback { position -> adapter.items.getOrNull(position)?.let { changeQuantity(it, 0) } })
    }

    /** Shows the basket's lines, table and total, then has the server price them. */
    fun initBasket() {
        val check = ++basketCheck
        view?.setTitle()
        adapter.items = ProductRules.currentBasket.toList()
        if (!checkIfBasketIsEmpty()) return
        view?.setTableSelection()
        view?.showLoader(false)
        scope.launch { BasketRepository.checkBasket(ProductRules.currentBasket).let { if (check == basketCheck) onBasketChecked(it) } }
    }

    /** True when the basket has lines; an empty basket shows its empty layout. */
    fun checkIfBasketIsEmpty(): Boolean {
        if (ProductRules.currentBasket.isEmpty()) {
            ProductRules.basketResponse = null
            view?.setEmptyLayout()
            return false
        }
        view?.showPopulatedBasketLayout()
        return true
    }

    private fun onBasketChecked(answer: Any?) {
        view?.hideLoader()
        when (answer) {
            is BasketResponse -> {
                ProductRules.basketResponse = answer
                adapter.prices = answer.lines.filter { it.promotionId.let { id -> id == null || id <= 0 } }.map { it.amount ?: 0.0 }
                val promotion = answer.lines.filter { (it.promotionId ?: -1) > 0 }.sumOf { it.amount ?: 0.0 }
                if (promotion != 0.0) view?.setPromotionTotal(BottomSheetHelper.getFormattedPrice(promotion)) else view?.hidePromotionTotal()
                view?.setBasketTotal()
                view?.updateBasketTotalVisibility(true)
            }
            is BasketErrorResponse -> {
                ProductRules.basketResponse = null
                view?.updateBasketTotalVisibility(false)
                val removed = ProductRules.currentBasket.filter { it.product.productId == answer.ingredientId }
                when {
                    answer.code == STAFF_DISCOUNT_REFUSED -> view?.showFailedStaffValidationAlert()
                    removed.isNotEmpty() -> view?.showProductRemovedDialog(removed.map { it.product.displayName }) {
                        removed.forEach { ProductRules.currentBasket.remove(it) }
                        saveBasket()
                        initBasket()
                    }
                    else -> view?.showErrorCodeDialog(answer.detail ?: settings.NNSettingsString("BasketErrorMessage"))
                }
            }
            else -> view?.showSnackbar(settings.NNSettingsString("BasketErrorMessage"))
        }
    }

    /** A line's new quantity; none removes it. */
    fun changeQuantity(basketProduct: BasketProduct, quantity: Int) {
        if (quantity <= 0) ProductRules.currentBasket.remove(basketProduct) else basketProduct.quantity = quantity
        saveBasket()
        initBasket()
    }

    /** The table chosen for the basket; the basket is priced again for it. */
    fun saveTableAndRefreshBasket(table: Table) {
        AppSession.selectedTable = table
        initBasket()
    }

    /** A line customised in the options dialog takes the place of the old one; the dialog's close prices the basket again. */
    fun handleCustomisationSelection(oldBasketProduct: BasketProduct, newBasketProduct: BasketProduct) {
        val index = ProductRules.currentBasket.indexOf(oldBasketProduct)
        if (index >= 0) ProductRules.currentBasket[index] = newBasketProduct else ProductRules.currentBasket.add(newBasketProduct)
        saveBasket()
    }

    private fun saveBasket() {
        AppSession.selectedPub?.let { BasketRepository.updateBasket(it.venueId, ProductRules.currentBasket) }
        view?.updateBadges()
    }

    open fun onBackPressed() {}

    companion object {
        /** The server's code for a staff discount link it doesn't accept. */
        const val STAFF_DISCOUNT_REFUSED = 401
    }
}
