/*
 * Lists every call a presenter may make on its screen: general parts such as dialogs, snackbars,
 * the loader, toolbar, drawer, keyboard and back, then the ordering flow's dialogs. Presenters
 * keep it as a nullable view between attach and detach. The lambdas passed in (response, callback,
 * onSuccess) are how a screen hands control back once the user has answered. authUser is also used
 * to sign in again and then retry a request.
 */
package mvp

import com.google.android.material.snackbar.Snackbar
import com.nordevio.orderandpay.base.model.DrawerMenuItem
import com.nordevio.orderandpay.basket.model.BasketProduct
import com.nordevio.orderandpay.order.menu.model.MenuRequest
import com.nordevio.orderandpay.order.menu.model.Product
import com.nordevio.orderandpay.order.orderpreferences.model.OrderPreferencesChoices
import com.nordevio.orderandpay.venues.model.Venue
import dialogs.DialogBuilder
import quantity.QuantityDialog

/**
 * What a presenter may ask of its screen. Activities get it from WSActivity; fragments forward it
 * to their WSActivity.
 */
interface ActivityView {
    fun performAction(action: String)
    /**
     * The builder runs with DialogBuilder as its receiver; a function object such as ErrorDialog
     * fits this type.
     */
    fun showDialog(f: DialogBuilder.() -> Unit)
    fun showSnackbar(message: String?, f: Snackbar.() -> Unit = {})
    fun setToolbarTitle(title: String)
    fun showLoader(opaque: Boolean = false)
    fun hideLoader()
    fun finishActivity()
    fun dismissKeyboard()
    fun enableDrawer(enabled: Boolean)
    fun enableUp(upEnabled: Boolean)
    fun closeDrawer()
    fun refreshDrawer()
    fun backPressed()
    fun setDrawerItems(items: List<DrawerMenuItem>)
    fun setWindowSoftInputMode(mode: Int)

    // Ordering: the basket and the dialogs on the way to it (WSActivity's, forwarded by WSFragment)
    fun authUser(action: String, onSuccess: () -> Unit)
    /**
     * These take the next step as a lambda. BasePresenter.onProductSelected puts its next steps in
     * tableSelectionForAddToBag's lambda and hands its own response to the age and options
     * dialogs.
     */
    fun showOrderPreferencesDialog(product: Product, response: () -> Unit)
    fun showAgeRestrictionDialog(quantity: Int, product: Product, forceShow: Boolean, response: () -> Unit)
    fun tableSelectionForAddToBag(product: Product, response: () -> Unit)
    fun showQuantityLimitDialog(limitReached: Boolean, callback: () -> Unit)
    fun showQuantityDialog(product: BasketProduct, googlePayAvailable: Boolean, callback: QuantityDialog.Callback, error: String?)
    fun showExtraAddToBagDialog(product: Product, orderPreferences: OrderPreferencesChoices?, menuRequests: List<MenuRequest>?, quantity: Int)
    fun showStandardAddToBagDialog(product: Product, quantity: Int)
    fun showDietaryFragment(productId: String)
    fun addToBasketFromOrderPreferences(product: Product, orderPreferences: OrderPreferencesChoices?, menuRequests: List<MenuRequest>? = null)
    fun showOOSDialog(productId: Long)
    fun updateBadges()
    /**
     * Only selectedVenue and the setting name are required; every other argument defaults to null,
     * an empty button text or false.
     */
    fun checkIfPubSelectionDialogCanBeShown(
        selectedVenue: Venue,
        shouldDisplayDialogSettingName: String,
        onShown: (() -> Unit)? = null,
        positiveButtonText: String = "",
        onPositive: (() -> Unit)? = null,
        forceShow: Boolean = false,
        settingValue: String? = null,
        onNegative: (() -> Unit)? = null,
        onDismiss: (() -> Unit)? = null
    )
}
