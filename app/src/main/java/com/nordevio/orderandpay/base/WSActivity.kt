package com.nordevio.orderandpay.base

import android.app.AlertDialog
import android.os.Bundle
import android.view.LayoutInflater
import android.view.MenuItem
import android.view.ViewGroup
import androidx.annotation.DrawableRes
import com.nordevio.orderandpay.base.model.ViewSettings
import android.view.View
import android.view.inputmethod.InputMethodManager
import android.widget.TextView
import androidx.appcompat.app.ActionBarDrawerToggle
import androidx.appcompat.app.AppCompatActivity
import androidx.drawerlayout.widget.DrawerLayout
import android.webkit.WebView
import app.AppLifecycle
import com.cyrolor.framework.nnviews.pagetakeover.PageTakeoverManager
import com.cyrolor.framework.nnviews.pagetakeover.model.PageTakeover
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import com.google.android.material.snackbar.Snackbar
import com.nordevio.orderandpay.R
import com.nordevio.orderandpay.base.model.DrawerMenu
import com.nordevio.orderandpay.base.model.DrawerMenuItem
import com.nordevio.orderandpay.basket.model.BasketProduct
import com.nordevio.orderandpay.order.menu.model.MenuRequest
import com.nordevio.orderandpay.order.menu.model.Product
import com.nordevio.orderandpay.order.orderpreferences.model.OrderPreferencesChoices
import com.nordevio.orderandpay.databinding.ActivityBaseBinding
import com.nordevio.orderandpay.databinding.DialogConnectionIssueBinding
import actions.BasketActions
import dialogs.DialogBuilder
import extensions.gone
import extensions.safeShow
import extensions.show
import extensions.then
import helpers.BasketManager
import extensions.showIf
import repository.MenuRepository
import session.AppSession
import session.SessionHelper
import mvp.ActivityView
import mvp.LoaderView
import preferences.PreferenceStore
import settings.LocalizedStrings
import settings.NNSettingsString
import extensions.runAction
import androidx.fragment.app.Fragment
import com.nordevio.orderandpay.testandtrace.TestAndTraceFragment
import androidx.fragment.app.DialogFragment
import bag.AddToBagCallback
import com.nordevio.orderandpay.order.addtobag.AddToBagBottomSheet
import com.nordevio.orderandpay.order.addtobag.CustomiseFragment
import androidx.fragment.app.FragmentManager
import com.nordevio.orderandpay.basket.model.Basket
import com.nordevio.orderandpay.database.model.DatabaseBasket
import com.nordevio.orderandpay.order.orderpreferences.base.OrderPreferencesFragment
import com.nordevio.orderandpay.order.dietaryinfo.DietaryInformationDialogFragment
import com.nordevio.orderandpay.order.tables.TableManualSelectionDialogFragment
import com.nordevio.orderandpay.order.tables.TableSelectionDialogFragment
import com.nordevio.orderandpay.order.tables.model.Tables
import androidx.lifecycle.lifecycleScope
import extensions.toast
import kotlinx.coroutines.launch
import shared.app.core.order.TableSelectionListener
import com.nordevio.orderandpay.venues.model.Venue
import extensions.orZero
import parsing.Json
import quantity.QuantityDialog
import session.ProductRules
import util.BasketDatabase

/**
 * The base of the app's screens: a toolbar over the screen's content, a basket button, a loader,
 * and a drawer whose items come from the setting `DrawerMenu`. The presenter from
 * [createPresenter] is attached to the screen for its lifetime.
 */
abstract class WSActivity<V : ActivityView, P : LoaderView<V>> : AppCompatActivity(), ActivityView {

    val presenter: P by lazy { createPresenter() }

    abstract fun createPresenter(): P

    /**
     * The options dialog hands the product and the options chosen to the presenter's basket add; the
     * dialog closes and the add-to-bag sheet shows the line.
     */
    override fun addToBasketFromOrderPreferences(
        product: Product, orderPreferences: OrderPreferencesChoices?, menuRequests: List<MenuRequest>?
    ) = presenter.addToBasket(product, {
        (supportFragmentManager.findFragmentByTag(OrderPreferencesFragment::class.java.simpleName) as? DialogFragment)?.dismissAllowingStateLoss()
        showExtraAddToBagDialog(product, orderPreferences, menuRequests, 1)
    }, orderPreferences, menuRequests)

    /** Only the basket screen, which can customise an item already in the basket, acts on this. */
    open fun onProductCustomised(oldBasketProduct: BasketProduct, newBasketProduct: BasketProduct) {}

    /** Tells the user the product chosen has gone out of stock. */
    override fun showOOSDialog(productId: Long) = showOutOfStockDialog(NNSettingsString("ProductOutOfStockTitle"))

    val baseBinding: ActivityBaseBinding by lazy { BaseBindingInflater(layoutInflater) }

    /** What the toolbar's search looks for on this screen. */
    enum class SearchMode { MENUS, PUB_FINDER, HOTEL_FINDER, PUB_SELECTION, VENUE_ORDER_LANDING, VISITED_PUBS, VISITED_HOTELS, ALE_FINDER, ACTIVE_ALES_VENUES }

    var searchMode = SearchMode.MENUS

    var toolbarTitle: String
        @JvmName("toolbarTitleText") get() = supportActionBar?.title?.toString().orEmpty()
        @JvmName("toolbarTitleText") set(value) = setToolbarTitle(value)

    /** The user's location as last found (LocationHelper); null until one is. */
    val lastLocation: android.location.Location? get() = utils.LocationHelper.lastLocation

    /** The menu's text item shows [text] and runs [onClick]. */
    fun setMenuText(menu: android.view.Menu, text: String, onClick: () -> Unit) {
        val item = menu.findItem(R.id.action_text) ?: return
        (item.actionView as? TextView ?: TextView(this).also { item.actionView = it }).apply {
            this.text = text
            setOnClickListener { onClick() }
        }
    }

    @JvmName("setMenuTextOn")
    fun android.view.Menu.setMenuText(text: String, onClick: () -> Unit) = setMenuText(this, text, onClick)

    /** The menu's reusable icon shows [icon] and runs [onClick]. */
    fun setMenuReusableIcon(menu: android.view.Menu?, @DrawableRes icon: Int, onClick: () -> Unit) {
        menu?.findItem(R.id.action_reusable_icon)?.apply {
            setIcon(icon)
            setOnMenuItemClickListener { onClick(); true }
        }
    }

    /** Runs once the drawer has closed after an item was tapped. */
    var pendingDrawerAction: (() -> Unit)? = null

    private var drawerToggle: ActionBarDrawerToggle? = null

    @Suppress("UNCHECKED_CAST")
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        delegate.setContentView(baseBinding.root)
        setSupportActionBar(baseBinding.toolbar)
        setupDrawer()
        presenter.onAttach(this as V)
        setDrawerItems(LocalizedStrings.`object`("DrawerMenu", DrawerMenu::class.java)?.menu.orEmpty())
        onCreateSetup()
    }

    /** The frame over the screen's content where its fragments show. */
    val fragmentContainer: View get() = baseBinding.baseFragmentContent

    /** A fragment over the screen applies its view settings: drawer, up button, title; the toolbar's items follow. */
    fun handleFragmentViewSettings(viewSettings: ViewSettings?) {
        (presenter as? mvp.BasePresenter<*>)?.initialiseViewSettings(viewSettings)
        invalidateOptionsMenu()
    }

    /** A screen with its own layout sets it up here, once the base is in place. */
    open fun onCreateSetup() {}

    /** The drawer and the view its items go in; a screen with its own layout gives its own. */
    open val drawerLayout: DrawerLayout get() = baseBinding.drawerLayout
    open val drawerContent: ViewGroup get() = baseBinding.drawerItems

    /** The screen's toolbar and drawer settings: the setting `<Screen>ViewSettings`. */
    val viewSettings: ViewSettings? by lazy { LocalizedStrings.`object`("${javaClass.simpleName}ViewSettings", ViewSettings::class.java) }

    /** The drawer toggle on the current action bar, and the drawer's pending action run once it closes. */
    fun setupDrawer() {
        drawerToggle = ActionBarDrawerToggle(this, drawerLayout, 0, 0).also {
            drawerLayout.addDrawerListener(it)
            it.syncState()
        }
        drawerLayout.addDrawerListener(object : DrawerLayout.SimpleDrawerListener() {
            override fun onDrawerClosed(drawerView: View) {
                pendingDrawerAction?.invoke()
                pendingDrawerAction = null
            }
        })
    }

    /** The height of the status bar in pixels; 0 when the system gives none. */
    fun statusBarHeight(): Int =
        resources.getIdentifier("status_bar_height", "dimen", "android").takeIf { it != 0 }?.let { resources.getDimensionPixelSize(it) } ?: 0

    fun updateIcon(item: MenuItem?, @DrawableRes icon: Int, animate: Boolean) {
        item?.setIcon(icon)
    }

    fun goToSearch() = performAction("GOTO_SEARCH")

    /** Test and trace, the guest form a pub may ask for: on with the setting `TestAndTraceEnabled`. */
    var isTestAndTraceDialogShowing = false
    val testAndTraceSwitchedOn: Boolean get() = settings.NNSettingsBool("TestAndTraceEnabled")

    fun showTestAndTraceDialog() {
        isTestAndTraceDialogShowing = true
        showTestAndTraceScreen(TestAndTraceFragment.createInstance(true))
    }

    /** A test and trace screen over the content, in place of the one shown before: one back-stack entry in all. */
    fun showTestAndTraceScreen(fragment: Fragment) {
        supportFragmentManager.popBackStack()
        baseBinding.baseFragmentContent.show()
        supportFragmentManager.beginTransaction().replace(R.id.base_fragment_content, fragment).addToBackStack(null).commit()
    }

    /** A screen that shows the selected pub's menu says so. */
    open val requiresPubManager = false

    /** The basket button shows while the basket holds items. */
    fun checkBasketVisibilityBottom(fab: View) {
        fab.setOnClickListener { performAction("GOTO_BAG") }
        fab.showIf { BasketManager.basketTotal > 0 }
    }

    fun updateFabBadge(fab: View) = checkBasketVisibilityBottom(fab)

    /** A product tapped outside the menu goes to the presenter, which answers through [response]. */
    open fun onProductSelected(product: Product, response: () -> Unit) {}

    /** Loads the selected pub's menu (`GetMenuURL`) into the session. */
    suspend fun loadMenu(activity: WSActivity<*, *>) {
        MenuRepository.downloadMenu()?.let {
            AppSession.initialUnfilteredMenu = it
            AppSession.userFilteredMenu = it
        }
    }

    fun goToFavourites() = performAction("GOTO_FAVOURITES")

    /** The pub selection, to choose another pub. */
    fun navigateToVenueSearch() = performAction("GOTO_PUB_SELECTION")

    /** The selected pub's menu. */
    fun onBrowseMenuClicked() = performAction("GOTO_CATEGORY")

    /** A product that can't be ordered now ([availability]) says so. */
    fun showAvailabilityDialog(title: String, availability: wc.ProductAvailability.Availability) = showOutOfStockDialog(title)

    /** The out-of-stock dialog under [title]. */
    private fun showOutOfStockDialog(title: String) = showDialog {
        setTitle(title)
        setMessage(NNSettingsString("ProductOutOfStockMessage"))
        setPositiveButton(NNSettingsString("ProductOutOfStockButton"))
    }

    override fun onResume() {
        super.onResume()
        // The first screen starts the page takeovers: they load now and after each settings download.
        if (!EventBus.getDefault().isRegistered(PageTakeoverManager)) {
            EventBus.getDefault().register(PageTakeoverManager)
            PageTakeoverManager.refresh()
        }
        EventBus.getDefault().register(this)
    }

    override fun onPause() {
        EventBus.getDefault().unregister(this)
        super.onPause()
    }

    /** A page takeover the manager posts shows once, over the screen in front, and is then remembered as seen. */
    @Subscribe
    fun onPageTakeover(takeover: PageTakeover) {
        if (AppLifecycle.currentActivity !== this || takeover.expired) return
        if (takeover.id in PreferenceStore.getStringSet("PREF_SEEN_PAGE_TAKEOVERS")) return
        takeover.markAsSeen()
        val page = WebView(this)
        takeover.html?.let { page.loadDataWithBaseURL(takeover.url, it, "text/html", "UTF-8", null) }
            ?: takeover.url?.let { page.loadUrl(it) }
        AlertDialog.Builder(this).setTitle(takeover.name).setView(page).setCancelable(takeover.dismissible).create().safeShow()
    }

    override fun onDestroy() {
        presenter.onDetach()
        super.onDestroy()
    }

    /** The screen's own view goes into the content frame, under the toolbar. */
    override fun setContentView(view: View?) {
        baseBinding.contentFrame.removeAllViews()
        baseBinding.contentFrame.addView(view)
    }

    /** Once the menu is prepared its items get their badges, texts and listeners. */
    /** The toolbar's items (R.menu.main), each hidden until the screen shows it; a screen with its own menu gives it. */
    override fun onCreateOptionsMenu(menu: android.view.Menu): Boolean = true.also { menuInflater.inflate(R.menu.main, menu) }

    override fun onPrepareOptionsMenu(menu: android.view.Menu?): Boolean = super.onPrepareOptionsMenu(menu).also { updateBadges() }

    /** The drawer's toggle, else the search item opens the screen's search ([goToSearch]). */
    override fun onOptionsItemSelected(item: MenuItem): Boolean = when {
        drawerToggle?.onOptionsItemSelected(item) == true -> true
        item.itemId == R.id.action_search -> true.also { goToSearch() }
        else -> super.onOptionsItemSelected(item)
    }

    override fun performAction(action: String) {
        runAction(this, action)
    }

    override fun showDialog(f: DialogBuilder.() -> Unit) {
        DialogBuilder(this).apply(f).create().safeShow()
    }

    override fun showSnackbar(message: String?, f: Snackbar.() -> Unit) {
        Snackbar.make(baseBinding.contentFrame, message.orEmpty(), Snackbar.LENGTH_LONG).apply(f).show()
    }

    override fun setToolbarTitle(title: String) {
        supportActionBar?.title = title
    }

    override fun showLoader(opaque: Boolean) {
        baseBinding.loader.setBackgroundResource(if (opaque) R.color.loader_opaque_background else android.R.color.transparent)
        baseBinding.loader.show()
    }

    override fun hideLoader() = baseBinding.loader.gone()

    override fun finishActivity() = finish()

    override fun dismissKeyboard() {
        (getSystemService(INPUT_METHOD_SERVICE) as InputMethodManager)
            .hideSoftInputFromWindow(window.decorView.windowToken, 0)
    }

    override fun enableDrawer(enabled: Boolean) {
        drawerLayout.setDrawerLockMode(
            if (enabled) DrawerLayout.LOCK_MODE_UNLOCKED else DrawerLayout.LOCK_MODE_LOCKED_CLOSED
        )
        drawerToggle?.isDrawerIndicatorEnabled = enabled
    }

    override fun enableUp(upEnabled: Boolean) {
        supportActionBar?.setDisplayHomeAsUpEnabled(upEnabled)
    }

    override fun closeDrawer() = drawerLayout.closeDrawers()

    override fun refreshDrawer() =
        setDrawerItems(LocalizedStrings.`object`("DrawerMenu", DrawerMenu::class.java)?.menu.orEmpty())

    @Suppress("DEPRECATION")
    override fun backPressed() = onBackPressed()

    /** The drawer's rows: the one whose `packageRegex` matches this screen's class, or [DrawerAdapter.alternativePackageName], shows as current. */
    val drawerAdapter by lazy { DrawerAdapter() }

    inner class DrawerAdapter {
        var alternativePackageName: String? = null

        fun isCurrent(item: DrawerMenuItem) =
            item.packageRegex.isNotEmpty() && Regex(item.packageRegex).matches(alternativePackageName ?: this@WSActivity.javaClass.name)

        fun notifyDataSetChanged() = refreshDrawer()
    }

    override fun setDrawerItems(items: List<DrawerMenuItem>) {
        val onSelected = DrawerItemSelectedHandler(this)
        drawerContent.removeAllViews()
        items.forEach { item ->
            val row = layoutInflater.inflate(R.layout.item_drawer_menu, drawerContent, false) as TextView
            row.text = item.title
            row.setOnClickListener { onSelected(item) }
            row.isSelected = drawerAdapter.isCurrent(item)
            drawerContent.addView(row)
        }
    }

    override fun setWindowSoftInputMode(mode: Int) = window.setSoftInputMode(mode)

    /** A staff member who opened the staff discount link is taken to the staff discount screen. */
    fun checkIfUserIsStaff() {
        if (PreferenceStore.getBoolean("showStaffDiscountUI", false)) {
            performAction(BasketActions.buildAction("GOTO_STAFF_DISCOUNT"))
        }
    }

    // Ordering: the venue change, the basket badges and the dialogs on the way to the basket

    /**
     * Makes [venue] the selected pub with the basket saved for it: a basket saved too long ago is
     * deleted instead (SavedBasketRestorer). [onVenueChanged] runs once the basket is in place.
     * ([shouldAddToFavourites] is the venue screens' favourite-pub choice, which is not in the build.)
     */
    fun changeVenue(venue: Venue, shouldAddToFavourites: Boolean, onVenueChanged: () -> Unit) {
        AppSession.selectPub(venue)
        BasketDatabase.getBasket(venue.venueId) {
            SavedBasketRestorer(venue, this).invoke(it)
            updateBadges()
            onVenueChanged()
        }
    }

    /** The base screen has no badges; each screen with a basket or filter button updates its own. */
    override fun updateBadges() {}

    /** Shows the options dialog for [product]; [response] runs once it is closed. */
    override fun showOrderPreferencesDialog(product: Product, response: () -> Unit) =
        showUntilClosed(OrderPreferencesFragment.createInstance(product), response)

    /** Shows the options [dialog] (a product's, or a basket line's); [response] runs once it is closed. */
    protected fun showUntilClosed(dialog: OrderPreferencesFragment, response: () -> Unit) {
        supportFragmentManager.registerFragmentLifecycleCallbacks(object : FragmentManager.FragmentLifecycleCallbacks() {
            override fun onFragmentDestroyed(fm: FragmentManager, f: Fragment) {
                if (f !== dialog) return
                fm.unregisterFragmentLifecycleCallbacks(this)
                response()
            }
        }, false)
        dialog.show(supportFragmentManager, OrderPreferencesFragment::class.java.simpleName)
    }

    /**
     * Runs [onSuccess] once signed in again with the saved credentials; without them, or refused, the sign-in
     * screen opens with [action].
     */
    override fun authUser(action: String, onSuccess: () -> Unit) =
        SessionHelper.loginWithSavedCredentials(onSuccess) { performAction(BasketActions.buildAction("GOTO_SIGN_IN", action)) }

    /**
     * The age check for an age-restricted [product], asked until the user confirms once in a run
     * (or again with [forceShow]): confirming the first time adds the product to the basket, then
     * runs [response]; declining stops there.
     */
    override fun showAgeRestrictionDialog(quantity: Int, product: Product, forceShow: Boolean, response: () -> Unit) {
        val ageVerified = AppSession.hasVerifiedAge
        if (ageVerified && !forceShow) return response()
        showDialog {
            setTitle(NNSettingsString("AlcoholRestrictionTitleText"))
            setMessage(helpers.BottomSheetHelper.Formatter.getFormattedAgeRestrictionBodyText(product.minimumAge).text.toString())
            setPositiveButton(NNSettingsString("AlcoholRestrictionPositiveButtonText"), AgeVerifiedAddToBasket(ageVerified, response, this@WSActivity, product))
            setNegativeButton(NNSettingsString("AlcoholRestrictionNegativeButtonText"))
        }
    }

    /**
     * A product goes to the basket for a table: with one chosen, [response] runs at once; else the
     * sales area's tables are offered (a number typed by hand with the setting
     * `TableManualSelectionEnabled`), and the table chosen is kept before [response] runs. A number
     * no table of the area has is refused; without an area the table selection opens.
     */
    override fun tableSelectionForAddToBag(product: Product, response: () -> Unit) {
        if (AppSession.selectedTable != null) return response()
        val salesAreaId = AppSession.selectedSalesArea?.salesAreaId
            ?: return performAction(BasketActions.buildAction("GOTO_TABLES", "0"))
        lifecycleScope.launch {
            val url = settings.NNSettingsUrl("GetTablesURL").replace("{SALESAREAID}", salesAreaId.toString())
            val tables = MenuRepository.get(url, Tables::class.java)?.tables.orEmpty()
            val choose = { number: Int? ->
                val table = tables.firstOrNull { it.tableNumber == number }
                if (table == null) toast(NNSettingsString("TableSelectionNoResultsMessage"))
                else {
                    AppSession.selectedTable = table
                    response()
                }
            }
            if (settings.NNSettingsBool("TableManualSelectionEnabled")) {
                TableManualSelectionDialogFragment.createInstance(choose, null).show(supportFragmentManager, "TableManualSelectionDialogFragment")
                return@launch
            }
            lateinit var dialog: TableSelectionDialogFragment
            dialog = TableSelectionDialogFragment.createInstance(tables, object : TableSelectionListener {
                override fun onSubmit(tableNumber: Int?) {
                    dialog.dismissAllowingStateLoss()
                    choose(tableNumber)
                }

                override fun onCancel() = dialog.dismissAllowingStateLoss()
            }, null)
            dialog.show(supportFragmentManager, "TableSelectionDialogFragment")
        }
    }

    /** A Google Pay payment that failed for a reason the user can't mend: [message], closed by its button. */
    fun showGooglePayUnexpectedErrorDialog(message: String) = showDialog {
        setMessage(message)
        setPositiveButton()
    }

    /** Past the basket's limit ([limitReached]) the limit dialog says so and its button runs [callback]; else [callback] runs at once. */
    override fun showQuantityLimitDialog(limitReached: Boolean, callback: () -> Unit) {
        if (!limitReached) return callback()
        showDialog {
            setTitle(NNSettingsString(BasketLimitTitle()))
            setMessage(NNSettingsString(BasketLimitMessage()))
            setPositiveButton(NNSettingsString(BasketLimitPositiveButtonText()), callback)
        }
    }

    /** The quantity of a basket line, picked in a dialog ([error] shown above it) and handed to [callback]. */
    override fun showQuantityDialog(product: BasketProduct, googlePayAvailable: Boolean, callback: QuantityDialog.Callback, error: String?) =
        QuantityDialog(this, product, callback, error).show()

    /** The add-to-bag sheet for a product added with its options. */
    override fun showExtraAddToBagDialog(
        product: Product, orderPreferences: OrderPreferencesChoices?, menuRequests: List<MenuRequest>?, quantity: Int
    ) = showAddToBagSheet(basketLine(product) ?: BasketProduct(product, quantity, orderPreferences, menuRequests = menuRequests.orEmpty()))

    /** The add-to-bag sheet for a plain product. */
    override fun showStandardAddToBagDialog(product: Product, quantity: Int) =
        showAddToBagSheet(basketLine(product) ?: BasketProduct(product, quantity))

    /** The basket's last line of [product]: the one just added. */
    private fun basketLine(product: Product) = ProductRules.currentBasket.lastOrNull { it.product.productId == product.productId }

    private fun showAddToBagSheet(basketProduct: BasketProduct) {
        val sheet = AddToBagBottomSheet.newInstance(basketProduct, addToBagCallback)
        sheet.show(supportFragmentManager, AddToBagBottomSheet::class.java.simpleName)
    }

    private fun dismissAddToBagSheet() =
        (supportFragmentManager.findFragmentByTag(AddToBagBottomSheet::class.java.simpleName) as? DialogFragment)?.dismissAllowingStateLoss()

    /**
     * The add-to-bag sheet's answers: the bag (`GOTO_BAG`), keep ordering, and a line's quantity within
     * [ProductRules.getMaximumQuantityOfBasketProduct] (the limit dialog past it); a line at zero leaves the basket.
     */
    val addToBagCallback: AddToBagCallback = object : AddToBagCallback {
        override fun openBasket() {
            dismissAddToBagSheet()
            performAction("GOTO_BAG")
        }

        override fun returnToMenu() {
            dismissAddToBagSheet()
        }

        override fun customiseSelected(basketProduct: BasketProduct) =
            CustomiseFragment.createInstance(basketProduct, this).show(supportFragmentManager, CustomiseFragment::class.java.simpleName)

        /** The customised line takes the old one's place in the basket. */
        override fun onProductCustomised(oldBasketProduct: BasketProduct, newBasketProduct: BasketProduct) {
            val venueId = AppSession.selectedPub?.venueId ?: return
            val index = ProductRules.currentBasket.indexOfFirst { it === oldBasketProduct }.takeIf { it >= 0 } ?: return
            ProductRules.currentBasket[index] = newBasketProduct
            BasketDatabase.updateBasket(venueId, ProductRules.currentBasket)
            updateBadges()
        }

        override fun updateProductQuantity(basketProduct: BasketProduct, isAdded: Boolean, response: () -> Unit) {
            val venueId = AppSession.selectedPub?.venueId ?: return
            if (isAdded && basketProduct.quantity >= ProductRules.getMaximumQuantityOfBasketProduct(basketProduct)) {
                return showQuantityLimitDialog(true, response)
            }
            basketProduct.quantity += if (isAdded) 1 else -1
            if (basketProduct.quantity <= 0) {
                ProductRules.currentBasket.remove(basketProduct)
                dismissAddToBagSheet()
            }
            BasketDatabase.updateBasket(venueId, ProductRules.currentBasket)
            updateBadges()
            response()
        }
    }

    /** The product's allergens and nutrition, one page per portion, over this screen. */
    override fun showDietaryFragment(productId: String) =
        DietaryInformationDialogFragment.createInstance(productId).show(supportFragmentManager, "DietaryInformationDialogFragment")

    /**
     * Selects [selectedVenue] (its basket restored), then runs `GOTO_CATEGORY`, the pub's menu. When the
     * setting [shouldDisplayDialogSettingName] is on (or [forceShow]) the user confirms first in a dialog:
     * the positive button selects (or runs [onPositive] instead), the negative one runs [onNegative], the
     * third goes back to the pub selection. [settingValue] replaces the dialog's message.
     */
    override fun checkIfPubSelectionDialogCanBeShown(
        selectedVenue: Venue, shouldDisplayDialogSettingName: String, onShown: (() -> Unit)?, positiveButtonText: String,
        onPositive: (() -> Unit)?, forceShow: Boolean, settingValue: String?, onNegative: (() -> Unit)?, onDismiss: (() -> Unit)?
    ) {
        val onVenueChanged = { performAction("GOTO_CATEGORY") }
        if (!forceShow && !settings.NNSettingsBool(shouldDisplayDialogSettingName)) {
            return AfterStaffCheckAction(onPositive, this, selectedVenue, false, onVenueChanged, null).invoke()
        }
        val dialog = AlertDialog.Builder(this)
            .setTitle(NNSettingsString("PubSelectionDialogTitle").replace("{PUB_NAME}", selectedVenue.name))
            .setMessage(settingValue ?: NNSettingsString("PubSelectionDialogMessage").replace("{PUB_NAME}", selectedVenue.name))
            .setPositiveButton(positiveButtonText.ifEmpty { NNSettingsString("PubSelectionDialogPositiveButtonText") }) { _, _ ->
                AfterStaffCheckAction(onPositive, this, selectedVenue, false, onVenueChanged, null).invoke()
            }
            .setNegativeButton(NNSettingsString("PubSelectionDialogNegativeButtonText")) { _, _ -> onNegative?.invoke() }
            .setNeutralButton(PubSelectionTertiaryText()) { _, _ -> GotoPubSelectionAction(this).invoke() }
            .setOnDismissListener { onDismiss?.invoke() }
            .create()
        dialog.safeShow()
        if (DialogShowingCheck(dialog, this).invoke()) onShown?.invoke()
    }


    companion object {
        val FILTER_ICON_OPEN = R.drawable.icn_nav_filter_inactive
        val FILTER_ICON_CLOSED = R.drawable.icn_nav_filter_active
        val FAVOURITES_ICON_EMPTY = FavouritesIconRes()
    }

    internal object BaseBindingInflater : (LayoutInflater) -> ActivityBaseBinding {
        override fun invoke(layoutInflater: LayoutInflater): ActivityBaseBinding {
            return ActivityBaseBinding.inflate(layoutInflater)
        }
    }
    internal object GotoFiltersKey : () -> String {
        override fun invoke(): String {
            return "GOTO_FILTERS"
        }
    }
    internal object ContinueButtonText : () -> String {
        override fun invoke(): String {
            // Resolved through NNSettingsString on each call, so a changed setting is picked up
            // the next time it is read.
            return NNSettingsString("OrderPreferencesDialogContinueButton")
        }
    }
    internal object PubSelectionTertiaryText : () -> String {
        override fun invoke(): String {
            return NNSettingsString("PubSelectionDialogTertiaryButtonText")
        }
    }
    /**
     * This and the next two return key names, not resolved text, unlike the NNSettingsString
     * lookups above.
     */
    internal object BasketLimitTitle : () -> String {
        override fun invoke(): String {
            return "BasketMaximumLimitReachedAlertTitle"
        }
    }
    internal object BasketLimitMessage : () -> String {
        override fun invoke(): String {
            return "BasketMaximumLimitReachedAlertMessage"
        }
    }
    internal object BasketLimitPositiveButtonText : () -> String {
        override fun invoke(): String {
            return "BasketMaximumLimitReachedAlertPositiveButtonText"
        }
    }
    internal object FavouritesIconRes : () -> Int {
        override fun invoke(): Int {
            return R.drawable.icn_nav_favourites_inactive
        }
    }
    internal object ConnectionIssueDialogInflater : (LayoutInflater) -> DialogConnectionIssueBinding {
        override fun invoke(layoutInflater: LayoutInflater): DialogConnectionIssueBinding {
            return DialogConnectionIssueBinding.inflate(layoutInflater)
        }
    }
    internal object NoOpAction : () -> Unit {
        override fun invoke() {}
    }
    internal object EmptyString : () -> String {
        override fun invoke(): String {
            return ""
        }
    }
    internal object EmptyAction : () -> Unit {
        override fun invoke() {}
    }
    /**
     * True while the dialog is showing and the activity is not finishing.
     */
    class DialogShowingCheck(private val dialog: AlertDialog, private val activity: WSActivity<*, *>) : () -> Boolean {
        override fun invoke(): Boolean {
            return dialog.isShowing && !activity.isFinishing
        }
    }
    /**
     * Restores the saved basket for the venue, or deletes it when it is no longer valid.
     */
    class SavedBasketRestorer(private val venue: Venue,
                              private val activity: WSActivity<*, *>)
        : (DatabaseBasket?) -> Unit {
        override fun invoke(it: DatabaseBasket?) {
            // A null saved basket still reaches this check, with a timestamp of 0.
            if (!AppSession.isSavedBasketStillValid(it?.timestamp.orZero())) {
                BasketDatabase.deleteCurrentBasket(venue.venueId)
                // Badges are refreshed only after the delete, so they reflect the removed basket.
                activity.updateBadges()
                return
            }
            val basket = Json.`object`(it?.basketProducts, Basket::class.java)
            // If the stored JSON does not parse, an empty Basket takes its place and is written
            // back below, replacing the stored one.
            ProductRules.currentBasket = basket ?: Basket()
            BasketDatabase.updateBasket(venue.venueId, ProductRules.currentBasket)
        }
    }
    class ConditionalAction(private val condition: Boolean, private val action: () -> Unit) : () -> Unit {
        class InvokeAction(private val action: () -> Unit) : () -> Unit {
            override fun invoke() {
                action.invoke()
            }
        }
        override fun invoke() {
            (!condition).then(InvokeAction(action))
        }
    }
    /**
     * Passes the selected drawer item to the presenter and stores the pending action for it.
     */
    class DrawerItemSelectedHandler(private val activity: WSActivity<*, *>) : (DrawerMenuItem) -> Unit {
        override
        fun invoke(it: DrawerMenuItem) {
            // The presenter is told of the selection before the pending drawer action is replaced.
            activity.presenter.drawerItemSelected(it)
            activity.pendingDrawerAction = { activity.performAction(it.action) }
        }
    }
    /**
     * Runs the callback, then opens the tables screen unless the table id is "6".
     */
    class GotoTablesAction(private val onDone: () -> Unit, private val tableId: String?, private val activity: WSActivity<*, *>) : () -> Unit {
        override fun invoke() {
            // The callback always runs, even when no tables screen follows.
            onDone()
            if (tableId != "6") {
                // A null table id is sent as "0", e.g. the action is built from ["GOTO_TABLES",
                // "0"].
                val tableNumber = tableId ?: "0"
                val actions = arrayOf("GOTO_TABLES", tableNumber)
                runAction(activity, BasketActions.buildAction(*actions))
            }
        }
    }
    class FallbackAction(private val action: (() -> Unit)?,
                         private val activity: WSActivity<*, *>,
                         private val venue: Venue,
                         private val shouldAddToFavourites: Boolean,
                         private val onVenueChanged: () -> Unit)
        : () -> Unit {
        override fun invoke() {
            // With no action given, switching to the venue is the default.
            if (action == null) {
                activity.changeVenue(venue, shouldAddToFavourites, onVenueChanged)
            } else {
                action.invoke()
            }
        }
    }
    class AgeVerifiedAddToBasket(private val ageVerified: Boolean,
                                 private val onVerified: () -> Unit,
                                 private val activity: WSActivity<*, *>,
                                 private val product: Product)
        : () -> Unit {
        override fun invoke() {
            // The flag is set before branching, so it holds on both paths.
            AppSession.hasVerifiedAge = true
            // When age is already verified, the callback runs directly and nothing is added to the
            // basket.
            if (ageVerified) {
                return onVerified()
            }
            // Otherwise the presenter adds the product and is given the callback to run
            // afterwards.
            activity.presenter.addToBasket(product, onVerified)
        }
    }
    class AfterStaffCheckAction(private val action: (() -> Unit)?,
                                private val activity: WSActivity<*, *>,
                                private val venue: Venue,
                                private val shouldAddToFavourites: Boolean,
                                private val onVenueChanged: () -> Unit,
                                private val onDone: (() -> Unit)?)
        : () -> Unit {
        override fun invoke() {
            // A null action falls back to changing venue, as in FallbackAction.
            if (action == null) {
                activity.changeVenue(venue, shouldAddToFavourites, onVenueChanged)
            } else {
                action.invoke()
            }
            // The staff check runs after either branch, and before the optional onDone.
            activity.checkIfUserIsStaff()
            onDone?.invoke()
        }
    }
    class GotoPubSelectionAction(private val activity: WSActivity<*, *>) : () -> Unit {
        override
        fun invoke() {
            runAction(activity, "GOTO_PUB_SELECTION")
        }
    }
    /**
     * The view is ignored, so the result is the same for every view and depends only on the
     * captured string.
     */
    class NonBlankStringFilter(private val value: String) : (View) -> Boolean {
        override fun invoke(it: View): Boolean {
            return !value.isBlank()
        }
    }

    /**
     * Downloads the updated menu when a menu update is available.
     */
    private suspend fun WSActivity<*, *>.menuUpdateCoroutine() {
        MenuRepository.downloadMenuForUpdate()
    }
}
