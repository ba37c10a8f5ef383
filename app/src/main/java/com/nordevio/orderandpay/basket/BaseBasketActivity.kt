/*
 * Runs the basket screen: it draws the totals, the promotion, the table choice and the proceed
 * button, and it shows the dialogs that the presenter asks for through BasketView. User actions go
 * back to the presenter: a chosen table calls saveTableAndRefreshBasket, finished customisation
 * calls handleCustomisationSelection, and a proceed tap goes through the proceedButtonClicked
 * setter. The view reads session state from AppSession and ProductRules (selected table, pub,
 * basket totals), and some dialogs write to that state directly. Subclasses fix the view and
 * presenter types and may override setProceedButton.
 */
package com.nordevio.orderandpay.basket

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.Menu
import android.view.View
import android.view.WindowManager
import androidx.lifecycle.lifecycleScope
import com.nordevio.orderandpay.order.orderpreferences.base.OrderPreferencesFragment
import androidx.recyclerview.widget.ItemTouchHelper
import actions.BasketActions
import adapter.BasketAdapter
import analytics.Tracker
import com.nordevio.orderandpay.R
import com.nordevio.orderandpay.account.cards.SavedCardsFragment
import com.nordevio.orderandpay.base.WSActivity
import com.nordevio.orderandpay.basket.model.BasketProduct
import com.nordevio.orderandpay.databinding.ActivityBasketBinding
import com.nordevio.orderandpay.order.tables.model.Table
import common.BasketRepository
import helpers.BottomSheetHelper
import common.SwipeCallback
import common.TableSelectContract
import extensions.gone
import extensions.onClickDebounced
import extensions.runAction
import extensions.safeShow
import extensions.show
import helpers.showIfNotBlank
import extensions.viewBinding
import contract.BaseBasketPresenter
import contract.BasketPresenter
import basket.BasketView
import dialogs.DialogBuilder as AlertDialogHelper
import extensions.color
import extensions.dpToPx
import extensions.gone
import extensions.goneIf
import extensions.orZero
import extensions.show
import extensions.then
import extensions.updateMargins
import kotlinx.coroutines.launch
import repository.MenuRepository as MenuService
import preferences.PreferenceStore
import session.AppSession
import session.ProductRules
import settings.SettingsStrings

abstract class BaseBasketActivity<V : BasketView, P: BaseBasketPresenter<V>>: WSActivity<V, P>(), BasketView {

    private val binding by viewBinding(ActivityBasketBinding::inflate)
    /**
     * Acts as a one-shot latch: proceed() runs only when the value goes from false to true, so
     * setting true twice calls it once. onBackPressed and resetTableSelection set it back to
     * false, which lets the next tap proceed again.
     */
    var proceedButtonClicked = false
        set(value) {
            val tapped = value && !field
            field = value
            if (tapped) getPresenter().proceed()
        }
    /**
     * Holds whether the saved-cards list is in edit mode; the menu title and the fragment's edit
     * mode both follow it.
     */
    private var showSavedCardsEdit = false
    private var fromMenu = false
    /**
     * Registered as a property initializer, so it exists before the activity starts, which the
     * Activity Result API requires. A null result, as when the picker is closed without a choice,
     * leaves the basket untouched.
     */
    val tableLauncher = registerForActivityResult(TableSelectContract()) { table ->
        if (table != null) {
            presenter.saveTableAndRefreshBasket(table)
        }
    }

    override var requiresPubManager: Boolean = true

    /**
     * Casts the generic presenter, so this throws if P is not a BasketPresenter.
     */
    override fun getPresenter(): BasketPresenter {
        return presenter as BasketPresenter
    }

    var editFragment: EditFragment = EditFragment.NO_FRAGMENT

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // FLAG_SECURE blocks screenshots and blanks this window in the recent-apps preview.
        window.addFlags(WindowManager.LayoutParams.FLAG_SECURE)
        setContentView(binding.root)
        // A missing extra, or one that is not a Boolean, counts as not opened from the menu.
        fromMenu = intent?.getSerializableExtra(IS_FROM_MENU) as? Boolean ?: false
    }

    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        // Only the saved-cards mode inflates a menu; in every other mode the menu stays empty,
        // although true is still returned.
        if (editFragment == EditFragment.SAVED_CARDS) {
            menuInflater.inflate(R.menu.edit, menu)
            setMenuText(menu,
                SettingsStrings.NNSettingsString(showSavedCardsEdit.then { "SavedCardsDoneButtonTitle" }
                    ?: "SavedCardsEditButtonTitle"),
                {
                    // Flips the mode, pushes it to the saved-cards fragment if that fragment is
                    // the one shown, and invalidates the menu so the Edit/Done title is redrawn.
                    showSavedCardsEdit = !showSavedCardsEdit
                    (supportFragmentManager.findFragmentById(R.id.base_fragment_content) as? SavedCardsFragment)?.setEditMode(showSavedCardsEdit)
                    invalidateOptionsMenu()
                })
        }
        return true
    }

    override fun customiseProductClicked(basketProduct: BasketProduct) {
        // Customisable products take the first path; a product that is neither customisable nor
        // BYO ignores the tap.
        if (basketProduct.product.isCustomisable()) {
            customiseClicked(basketProduct)
            return
        }
        if (!basketProduct.product.isByo) return
        val showPreferences = {
            showOrderPreferencesDialog(basketProduct) { presenter.initBasket() }
        }
        if (AppSession.hasMenu()) {
            showPreferences()
        } else {
            // The menu has to be loaded before the preferences dialog can be shown
            lifecycleScope.launch {
                // If the download returns null, nothing is shown and no error is raised here.
                MenuService.downloadMenu()?.let {
                    AppSession.initialiseMenu(it)
                    showPreferences()
                }
            }
        }
    }

    /** A customisable line opens its options again; the chosen ones replace it. */
    private fun customiseClicked(basketProduct: BasketProduct) = showOrderPreferencesDialog(basketProduct) { presenter.initBasket() }

    /** The options dialog for a line in the basket; [response] runs once it is closed. */
    private fun showOrderPreferencesDialog(basketProduct: BasketProduct, response: () -> Unit) =
        showUntilClosed(OrderPreferencesFragment.createInstance(basketProduct), response)

    /**
     * Runs when the options dialog reports a changed line; the presenter swaps the old line for
     * the new one.
     */
    override fun onProductCustomised(oldBasketProduct: BasketProduct, newBasketProduct: BasketProduct) {
        presenter.handleCustomisationSelection(oldBasketProduct, newBasketProduct)
    }

    override fun hidePromotionTotal() {
        binding.basketPromotionTitle.gone()
        binding.basketPromotionPrice.gone()
    }

    override fun setBasketTotal() {
        binding.basketTotalTitle.text = SettingsStrings.NNSettingsString("BasketTotalLabelText")
        // With no basket response the total is formatted from zero.
        binding.basketTotalPrice.text = BottomSheetHelper.getFormattedPrice(ProductRules.basketResponse?.basketTotal.orZero())
    }

    override fun setTableSelection() {
        binding.basketTableNumberLabel.text = SettingsStrings.NNSettingsString("BasketTableNumberLabelText")
        // With no selected table, the value view is left as it was, so an earlier number can stay
        // visible.
        AppSession.selectedTable?.let{
            binding.basketTableNumberValue.text = it.tableNumber.toString()
            binding.basketTableNumberValue.show()
        }
        binding.basketTableNumberTitleLayout.onClickDebounced {
            tableLauncher.launch(Unit)
        }
        // The proceed button follows AppSession.hasAValidTable(), not just whether selectedTable
        // is non-null.
        setProceedButton(AppSession.hasAValidTable())
    }

    /**
     * Each call also hides the empty-basket layout and replaces the button's click handler.
     * Without a table, the button opens table selection instead of proceeding.
     */
    open fun setProceedButton(isTableSelected: Boolean) {
        binding.basketEmptyLayout.gone()
        binding.basketProceedButton.apply {
            if (isTableSelected) {
                this.setBackgroundColor(this.context.color(R.color.cta_button_background))
                text = SettingsStrings.NNSettingsString("BasketProceedButtonText")
                setOnClickListener { proceedButtonClicked = true }
            } else {
                this.setBackgroundColor(this.context.color(R.color.nwsBodyDefaultTextColor))
                text = SettingsStrings.NNSettingsString("BasketTableNotSelectedButtonText")
                onClickDebounced {
                    this@BaseBasketActivity.runAction(BasketActions.buildAction("GOTO_TABLES", "1"))
                }
            }
        }
    }

    override fun setPromotionTotal(promotionCost: String) {
        // then yields null when the flag is false, so non-staff users fall back to the plain
        // promotion title below.
        val accessString = PreferenceStore.getBoolean("userIsStaff", false).then { "BasketStaffPromotionTitleLabelText" }
        binding.basketPromotionTitle.showIfNotBlank(
            SettingsStrings.NNSettingsString(accessString ?: "BasketPromotionTitleLabelText")
        )
        // The promotion title and price are shown only when their strings are not blank.
        binding.basketPromotionPrice.showIfNotBlank(promotionCost)
    }

    /**
     * Hides the loader and every total view, shows the empty state, and reports the empty basket
     * to the tracker. The menu is invalidated so it can be rebuilt for the new layout.
     */
    override fun setEmptyLayout() {
        this.hideLoader()
        binding.basketNotEmptyGroup.gone()
        binding.basketTotalTitle.gone()
        binding.basketTotalPrice.gone()
        hidePromotionTotal()
        binding.basketEmptyLayout.show()
        binding.basketEmptyLayout.emptyBasketLabel.text = SettingsStrings.NNSettingsString("BasketEmptyViewLabelText")
        invalidateOptionsMenu()
        Tracker.trackBasketUpdate(true)
        binding.basketEmptyLayout.returnToMenuButton.apply {
            text = SettingsStrings.NNSettingsString("ReturnToMenuButtonTitle")
            setOnClickListener { finish() }
        }
    }

    /**
     * The counterpart of setEmptyLayout; the promotion views are left to setPromotionTotal.
     */
    override fun showPopulatedBasketLayout() {
        binding.basketNotEmptyGroup.show()
        binding.basketTotalTitle.show()
        binding.basketTotalPrice.show()
        binding.basketEmptyLayout.gone()
        invalidateOptionsMenu()
    }

    /**
     * Clears the session table and re-arms the proceed latch before redrawing, so the button falls
     * back to asking for a table.
     */
    override fun resetTableSelection() {
        AppSession.selectedTable = null
        proceedButtonClicked = false
        setTableSelection()
    }

    override fun showErrorCodeDialog(errorMessage: String) {
        showDialog { dialogHelper ->
            dialogHelper.setMessage(errorMessage)
            // Confirming clears the in-memory basket, stores the empty basket under the pub's
            // venue id (0 when no pub is selected), and then lets the presenter re-check the
            // basket. The dialog cannot be dismissed any other way.
            dialogHelper.setPositiveButton {
                ProductRules.currentBasket.clear()
                BasketRepository.updateBasket(AppSession.selectedPub?.venueId.orZero(), ProductRules.currentBasket)
                presenter.checkIfBasketIsEmpty()
            }
            dialogHelper.setCancelable(false)
        }
    }

    override fun showFailedStaffValidationAlert() {
        val builder = AlertDialogHelper(this)
        builder.setTitle(SettingsStrings.NNSettingsString("StaffDiscountFailedDialogTitle"))
        builder.setMessage(SettingsStrings.NNSettingsString("StaffDiscountFailedDialogMessage"))
        builder.imageView.show()
        builder.setCancelable(false)
        builder.setPositiveButton()
        builder.create().safeShow()
        // The stored staff-discount keys are removed once the alert has been built and shown.
        PreferenceStore.remove("staffDiscountPayload")
        PreferenceStore.remove("showStaffDiscountUI")
    }

    override fun showItemUnavailableDialog(table: Table, removedProducts: List<BasketProduct>) {
        AlertDialogHelper(this).run {
            // One title line per removed product; for example, 2 × A and 1 × B give two lines
            // joined by a newline.
            setTitle(removedProducts.map {
                SettingsStrings.NNSettingsString("BasketItemUnavailableTitle",
                    mapOf("{QUANTITY}" to it.quantity.toString(), "{PRODUCT_NAME}" to it.product.displayName))
            }.joinToString("\n"))
            setMessage(SettingsStrings.NNSettingsString("BasketItemUnavailableDescription"))
            setPositiveButton(SettingsStrings.NNSettingsString("BasketItemsUpdatePrimaryButtonLabel")) {
                // Accepting keeps the table and reloads the basket against it.
                presenter.saveTableAndRefreshBasket(table)
            }
            setNegativeButton(SettingsStrings.NNSettingsString("BasketItemsUpdateSecondaryButtonLabel")) {
                // Declining resets the sales area and rebuilds the basket from scratch.
                AppSession.resetSalesArea()
                presenter.initBasket()
            }
            setCancelable(false)
            create().show()
        }
    }

    override fun showPriceChangedDialog(table: Table) {
        AlertDialogHelper(this).run {
            setTitle(SettingsStrings.NNSettingsString("BasketItemsPriceUpdateTitle"))
            setMessage(SettingsStrings.NNSettingsString("BasketItemsPriceUpdateDescription"))
            setPositiveButton(SettingsStrings.NNSettingsString("BasketItemsUpdatePrimaryButtonLabel")) {
                presenter.saveTableAndRefreshBasket(table)
            }
            setNegativeButton(SettingsStrings.NNSettingsString("BasketItemsUpdateSecondaryButtonLabel")) {
                // Unlike the unavailable-item dialog, declining here only drops the temporary
                // sales area and does not reload the basket.
                AppSession.temporarySalesArea = null
            }
            setCancelable(false)
            create().show()
        }
    }

    override fun showProductRemovedDialog(removedProductNames: List<String>, onConfirmed: (() -> Unit)?) {
        showDialog { dialogHelper ->
            dialogHelper.setMessage(
                SettingsStrings.NNSettingsPlural("BasketUnavailableItemAlertText", removedProductNames.size)
                    .replace("{REMOVED_ITEMS}", removedProductNames.joinToString("\n"))
            )
            dialogHelper.setPositiveButton { onConfirmed?.invoke() }
        }
    }

    override fun setTitle() {
        binding.basketHeader.backButton.setOnClickListener { onBackPressed() }
        binding.basketHeader.titleText.apply {
            text = AppSession.selectedPub?.title
            setOnClickListener { onBackPressed() }
        }
        binding.basketReturnToMenuLabel.apply {
            // The return-to-menu link is hidden when the screen was opened from the menu.
            goneIf { isFromMenu() }
            text = SettingsStrings.NNSettingsString("BasketReturnToMenuLabelText")
            setOnClickListener { finish() }
        }
        binding.basketTableRecyclerviewDivider.updateMargins(top = 10.dpToPx())
    }

    override fun onBackPressed() {
        // Order matters: the latch is re-armed and the presenter told before super finishes or
        // pops the activity.
        proceedButtonClicked = false
        presenter.onBackPressed()
        setToolbarTitle(SettingsStrings.NNSettingsString("BasketViewTitle"))
        super.onBackPressed()
    }

    override fun setAdapter(basketAdapter: BasketAdapter, swipeCallback: SwipeCallback) {
        // The swipe callback is attached to the same list the adapter fills.
        ItemTouchHelper(swipeCallback).attachToRecyclerView(binding.basketTableRecyclerview)
        binding.basketTableRecyclerview.adapter = basketAdapter
    }

    /**
     * Shows a dialog configured by [f], unless the activity is finishing.
     */
    override fun showDialog(f: (AlertDialogHelper) -> Unit) {
        if (isFinishing) return
        AlertDialogHelper(this).apply {
            // f configures the builder before create(), so all its settings apply to the dialog
            // being shown.
            f(this)
            create().safeShow()
        }
    }

    /**
     * Despite its name, this only changes colours: the active colour when visible is true, the
     * inactive one otherwise. The views stay on screen either way.
     */
    override fun updateBasketTotalVisibility(visible: Boolean) {
        with(binding) {
            val color = root.context.color(
                visible.then { R.color.nwsMainTitleDefaultTextColor }
                    ?: R.color.nwsMainTitleInactiveNumberTextColor
            )
            basketPromotionPrice.setTextColor(color)
            basketTotalPrice.setTextColor(color)
        }
    }

    fun isFromMenu(): Boolean {
        return fromMenu
    }

    companion object BasketFragmentType {
        const val IS_FROM_MENU = "IS_FROM_MENU"

        /**
         * Builds an intent for BasketActivity carrying the flag that onCreate reads into fromMenu.
         */
        fun createIntent(context: Context, isFromMenu: Boolean): Intent {
            return Intent(context, BasketActivity::class.java).putExtra(IS_FROM_MENU, isFromMenu)
        }

        /**
         * Holds the value of editFragment; in this class only SAVED_CARDS changes behaviour,
         * through onCreateOptionsMenu.
         */
        enum class EditFragment {
            NO_FRAGMENT,
            CARD_CAPTURE,
            EMAIL_CAPTURE,
            SAVED_CARDS,
            PRE_SIGN_IN,
            SIGN_IN,
            REGISTRATION,
            FORGOTTEN_PASSWORD,
            RESET_PASSWORD
        }
    }
}
