/*
 * Lists what the basket presenter asks of its screen. That covers totals and the table picker, the
 * empty and populated layouts, error and changed-basket dialogs, and the checkout steps from
 * choosing a payment method through sign-in, card capture and saved cards.
 */
package basket

import adapter.BasketAdapter
import callbacks.BasketCallback
import com.nordevio.orderandpay.basket.model.BasketProduct
import com.nordevio.orderandpay.order.tables.model.Table
import common.SwipeCallback
import contract.BasketPresenter
import mvp.ActivityView

/** What the basket's presenter asks of the basket screen. */
interface BasketView : ActivityView {
    fun getPresenter(): BasketPresenter
    fun customiseProductClicked(basketProduct: BasketProduct)
    fun setTitle()
    fun setAdapter(basketAdapter: BasketAdapter, swipeCallback: SwipeCallback)
    fun setBasketTotal()
    fun setPromotionTotal(promotionCost: String)
    fun hidePromotionTotal()
    fun updateBasketTotalVisibility(visible: Boolean)
    fun setTableSelection()
    fun resetTableSelection()
    fun setEmptyLayout()
    fun showPopulatedBasketLayout()
    fun showErrorCodeDialog(errorMessage: String)
    fun showFailedStaffValidationAlert()
    fun showItemUnavailableDialog(table: Table, removedProducts: List<BasketProduct>)
    fun showPriceChangedDialog(table: Table)
    /**
     * The confirm action is nullable, so a caller may pass none.
     */
    fun showProductRemovedDialog(removedProductNames: List<String>, onConfirmed: (() -> Unit)?)
    fun showPaymentMethodBottomsheet(basketCallback: BasketCallback)
    /**
     * Takes a saved card's nonce, token and card type, the same values
     * BasketCallback2.initVaultedPayment receives.
     */
    fun proceedWithVaultedPayment(nonce: String, vaultedToken: String, cardType: String)
    fun initPaypal()
    fun initGooglePay()
    fun showEmailCaptureFragment()
    /**
     * The flag tells the card entry whether it follows an empty saved-card list.
     */
    fun showCardCaptureFragment(noSavedCards: Boolean)
    fun showSavedCardsFragment()
    fun goToPreSignIn()
    fun showRegistrationFragment()
    fun showForgottenPasswordFragment(email: String?)
    fun showResetPasswordFragment(email: String)
}
