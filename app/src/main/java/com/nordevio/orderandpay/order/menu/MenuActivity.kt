/*
 * Runs the ordering menu screen and acts as the MenuView for a MenuPresenter. The presenter
 * decides which menu level and list to show, and the activity draws the layout: the feature
 * banner, the promotional and allergen rows, the sub-menu navigation pill and the toolbar items.
 * The companion factories build the launch intents, and onCreate and handleIntent read their
 * extras. Fields such as menuLevel, onlyMenu and guestAleMenu are written both here and through
 * presenter callbacks, and the presenter reads them back through the thirdLevel* getters. EventBus
 * subscribers react to filter, menu-update, stock and top-level-menu events, and a delayed Handler
 * retries menu downloads until onPause cancels it.
 */
package com.nordevio.orderandpay.order.menu

import adapters.MenuSubMenuAdapter
import analytics.Analytics as EventLogger
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.text.SpannableString
import android.text.TextUtils
import android.view.MenuItem
import android.view.View
import android.widget.TextView
import androidx.core.content.res.ResourcesCompat
import androidx.core.view.GravityCompat
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.nordevio.orderandpay.R
import com.nordevio.orderandpay.basket.BaseBasketActivity
import com.nordevio.orderandpay.base.WSActivity
import com.nordevio.orderandpay.databinding.ActivityMenuBinding
import com.nordevio.orderandpay.databinding.MenuPromotionalRowBinding as MenuPromotionalRow
import com.nordevio.orderandpay.order.menu.model.Allergens
import com.nordevio.orderandpay.order.menu.model.Feature
import com.nordevio.orderandpay.order.menu.model.Menu
import com.nordevio.orderandpay.order.menu.model.Replacement
import com.nordevio.orderandpay.order.menu.model.SubMenu
import settings.LocalizedStrings
import dialogs.DialogBuilder as AlertDialogBuilder
import actions.BasketActions
import events.FiltersChangedEvent
import fb.MenuUpdatedAtChanged as MenuUpdateAvailableEvent
import fb.MenuStockLevelsUpdated as StockLevelsUpdatedEvent
import events.TopLevelMenusUpdatedEvent
import extensions.drawable
import extensions.hide
import androidx.core.view.isVisible
import extensions.orFalse
import extensions.orZero
import extensions.then
import helpers.AddressSheet
import helpers.BasketManager
import helpers.BottomSheetHelper
import helpers.DrawableSpan
import helpers.SpanFormatter as TextReplacer
import helpers.goToStartStateWithoutAnimation
import extensions.runAction
import extensions.safeShow
import extensions.viewBinding
import kotlinx.coroutines.launch
import logging.AppLogger as Logger
import menus.MenuPresenter
import wc.MenuUpdateScheduler
import repository.MenuRepository
import menus.MenuView
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import session.AppSession
import session.EncodingConstants.AllergenLevel as MenuLevel
import session.ProductRules
import settings.SettingsStrings
import spans.TypefaceSpan
import tracing.TestAndTraceRepository
import utils.DisplayUtils as ColourUtils
import preferences.PreferenceStore
import java.util.concurrent.TimeUnit
import extensions.gone
import extensions.show
import extensions.showIf

class MenuActivity : WSActivity<MenuView, MenuPresenter>(), MenuView {
    /**
     * onCreate passes the root of this binding to setContentView, and every view access in the
     * class goes through it.
     */
    private val menuBinding: ActivityMenuBinding by viewBinding(ActivityMenuBinding::inflate)
    /**
     * This is created in setPubInfo and stays null until a pub is shown, so showAddress and
     * hideAddress do nothing before then.
     */
    private var addressSheet: AddressSheet? = null
    /**
     * Holds the current menu depth. It decides what back does, whether the wait-times item is
     * visible and which allergen and promotional rows are shown; setToolbarForLevel, handleIntent,
     * onCreate and the guest-ale path all write it.
     */
    private var menuLevel: MenuLevel = MenuLevel.TOP_LEVEL
    /**
     * This handler and its runnable are both kept so that onPause can remove a pending
     * menu-download retry.
     */
    private var retryHandler: Handler? = null
    private var retryRunnable: Runnable? = null
    /**
     * Holds the menu passed in the MENU extra. While it is non-null, back closes the screen
     * instead of stepping up a level; the presenter reads it via thirdLevelOnlyMenu and replaces
     * it via updateThirdLevelMenu.
     */
    private var onlyMenu: Menu? = null
    /**
     * The guest-ale menu and its toolbar name are set in showMenuNavigationPillForGuestAles and
     * read by the presenter. The menu is cleared when back leaves the third level or when another
     * sub-menu is picked.
     */
    private var guestAleMenu: Menu? = null
    private var guestAleToolbarName: String? = null
    /**
     * Comes from the STATE extra, defaults to true and is passed to presenter.init.
     */
    private var restoreState = true
    /**
     * A 1-based position of the banner's visible feature; the list index is featureIndex - 1, so
     * featureIndex 2 shows featuresList[1].
     */
    private var featureIndex: Int = 1
    /**
     * Read once when the activity is constructed. setupPromotionalRow hides the promotional row
     * when this is null.
     */
    private val guestAleMenuPromotion: Allergens? = LocalizedStrings.`object`(
        "GuestAleMenuPromotionJSON", "", Allergens::class.java
    )
    /**
     * Only setupAllergens sets this, and only with a non-null value. showAllergens reads it to
     * decide visibility for the current level.
     */
    private var allergens: Allergens? = null
    /**
     * toggleMenuNavigation flips this. onBackPressed collapses an expanded list before doing
     * anything else.
     */
    private var menuNavigationExpanded = false

    /**
     * Builds the review dialog from settings strings. The positive button runs the configured
     * ReviewURL string through performAction, and the negative button has an empty listener.
     */
    fun showReview() {
        val dialog = AlertDialogBuilder(this)
        dialog.setTitle(SettingsStrings.NNSettingsString("ReviewTitle"))
        dialog.setMessage(SettingsStrings.NNSettingsString("ReviewMessage"))
        dialog.setPositiveButton(
            SettingsStrings.NNSettingsString("ReviewPositiveButtonText"),
            { performAction(SettingsStrings.NNSettingsString("ReviewURL")) }
        )
        dialog.setNegativeButton(
            SettingsStrings.NNSettingsString("ReviewNegativeButtonText"),
            {}
        )
        safeShow(dialog.create())
    }

    /**
     * Exits when the dialog is already showing or the feature is off. A null selected pub counts
     * as disabled through orFalse, so the dialog also needs a pub with test and trace enabled and
     * an exceeded dwell time.
     */
    override fun checkTestAndTrace() {
        if (isTestAndTraceDialogShowing || !testAndTraceSwitchedOn) return
        if (AppSession.selectedPub?.testAndTraceEnabled.orFalse() &&
                TestAndTraceRepository.dwellTimeExceeded()
        ) {
            showTestAndTraceDialog()
        }
    }

    override fun hideAddress() {
        addressSheet?.collapse()
    }

    override fun hideFeaturesBanner() {
        menuBinding.featuresBanner.gone()
    }

    override fun hideFilterLayout() {
        menuBinding.partialNoFilterResultsLayout.gone()
    }

    override fun hideMenuNavigationPill() {
        toggleMenuTransition(false)
        menuBinding.menuNavigationPill.gone()
        menuBinding.menuVenueAllergensText.menuVenuePromotionalSeparator.show()
    }

    fun hideMenuVenuePromotionalRow() {
        menuBinding.menuVenuePromotionalRow.gone()
    }

    override fun hideNoMenuLayout() {
        menuBinding.partialNoMenusLayout.gone()
    }

    override fun hideRecyclerView() {
        menuBinding.menuRecyclerview.hide()
    }

    override fun isFilterLayoutVisible(): Boolean =
        menuBinding.partialNoFilterResultsLayout.root.visibility == View.VISIBLE

    /**
     * Runs from onResume and onNewIntent. Only when both UNIQUE_REF and ACCOUNT_NUMBER are
     * non-empty does it reset to the top level and show an order confirmation; otherwise it asks
     * the presenter to check whether the selected pub changed.
     */
    private fun handleIntent(intent: Intent) {
        if (!intent.getStringExtra("UNIQUE_REF").isNullOrEmpty() && !intent.getStringExtra(
                "ACCOUNT_NUMBER"
            ).isNullOrEmpty()
        ) {
            // The presenter's level is kept equal to the activity's so both treat the screen as
            // top level.
            menuLevel = MenuLevel.TOP_LEVEL
            presenter.currentLevel = menuLevel
            val uniqueRef = intent.getStringExtra("UNIQUE_REF") ?: ""
            val accountNumber = intent.getStringExtra("ACCOUNT_NUMBER") ?: ""
            // Avoids building and showing a dialog on an activity that is already closing.
            if (isFinishing) return
            // The confirmation is shown only once per order reference
            val orders = PreferenceStore.getStringSet("orders")
            if (!orders.contains(uniqueRef)) {
                val dialog =
                    AlertDialogBuilder(this).apply {
                        val message =
                            SettingsStrings.NNSettingsString(
                                "OrderConfirmationAlertMessage",
                                mapOf(
                                    "{UNIQUE_REF}" to uniqueRef,
                                    "{ORDER_REF}" to accountNumber,
                                    "{VENUE}" to (AppSession.selectedPub?.name ?: ""),
                                    "{TABLE}" to
                                        (
                                            AppSession.selectedTable?.tableNumber?.toString()
                                                ?: ""
                                        )
                                )
                            )
                        // Each match of the configured regex is bolded: its whole text is swapped
                        // for its first capture group, set in the avalon_medium font. If nothing
                        // matches, the message is shown unchanged.
                        val regex =
                            Regex(
                                SettingsStrings.NNSettingsString("BoldCaptureRegex")
                            )
                        val matches = regex.findAll(message).toList()
                        val formattedMessage =
                            matches.map { match ->
                                match.value to
                                    SpannableString(match.groups[1]?.value.orEmpty()).apply {
                                        setSpan(
                                            TypefaceSpan(
                                                ResourcesCompat.getFont(
                                                    this@MenuActivity,
                                                    R.font.avalon_medium
                                                )
                                            ),
                                            0,
                                            length,
                                            0
                                        )
                                    }
                            }
                        // TextUtils.replace swaps each source string for the matching spannable at
                        // the same array position, so the font spans survive in the shown text.
                        messageTextView.setText(
                            TextUtils.replace(
                                message,
                                formattedMessage.map { it.first }.toTypedArray(),
                                formattedMessage.map { it.second }.toTypedArray()
                            )
                        )
                        setTitle(
                            SettingsStrings.NNSettingsString("OrderConfirmationAlertTitleText")
                        )
                        setPositiveButton(
                            SettingsStrings.NNSettingsString("OrderConfirmationPositiveButton"),
                            {}
                        )
                        setNegativeButton(listener = {})
                    }
                // The set is copied into a mutable one before the reference is added. It is stored
                // before the dialog shows, so later resumes with the same extras skip the dialog.
                val updated = PreferenceStore.getStringSet("orders").toMutableSet().apply { add(uniqueRef) }
                PreferenceStore.putStringSet("orders", updated)
                safeShow(dialog.create())
                // The selected venue's basket is deleted, with venue id 0 when there is no pub,
                // and the badges refresh in the callback once deletion completes.
                BasketManager.deleteCurrentBasket(
                    AppSession.selectedPub?.venueId.orZero(),
                    { updateBadges() }
                )
            }
        } else {
            presenter.checkIfSelectedPubHasChanged()
        }
    }

    /**
     * Back is handled in this order: close the drawer, collapse the navigation list, pop a
     * fragment, leave a single-menu screen, then step up one menu level.
     */
    override fun onBackPressed() {
        if (drawerLayout.isDrawerOpen(GravityCompat.START)) {
            closeDrawer()
            return
        }
        if (menuNavigationExpanded) {
            toggleMenuNavigation()
            return
        }
        // The promotional row is hidden on every back that gets past the drawer and pill checks,
        // whichever branch follows.
        hideMenuVenuePromotionalRow()
        if (supportFragmentManager.backStackEntryCount.orZero() >= 1) {
            presenter.onFragmentPopped()
            invalidateOptionsMenu()
            super.onBackPressed()
        } else if (onlyMenu != null) {
            super.onBackPressed()
        } else {
            when (menuLevel) {
                MenuLevel.TOP_LEVEL -> super.onBackPressed()
                MenuLevel.THIRD_LEVEL -> {
                    // Clearing this makes thirdLevelGuestAlesMenu return null once the presenter
                    // steps back.
                    guestAleMenu = null
                    presenter.onBackPressed()
                }
                else -> presenter.onBackPressed()
            }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(menuBinding.root)
        menuBinding.let {
            // Uses a two-column grid whose getExtraLayoutSpace override asks for
            // DEFAULT_EXTRA_LAYOUT_SPACE pixels beyond the visible area, so off-screen rows are
            // laid out early.
            it.menuRecyclerview.layoutManager =
                object : GridLayoutManager(it.root.context, 2) {
                        override fun getExtraLayoutSpace(state: RecyclerView.State?): Int {
                            return DEFAULT_EXTRA_LAYOUT_SPACE
                        }
                    }
                    .apply {
                        spanSizeLookup =
                            object : GridLayoutManager.SpanSizeLookup() {
                                override fun getSpanSize(position: Int): Int {
                                    return false.then { 1 } ?: SPAN_COUNT
                                }
                            }
                    }
            // With no item animator, adapter changes show without change animations.
            it.menuRecyclerview.itemAnimator = null
        }
        // The extras must be read before presenter.init, which can reach them through directLinkId
        // and thirdLevelOnlyMenu.
        presenter.directLinkId = intent.getStringExtra("DIRECT_LINK_ID")
        onlyMenu = intent.getParcelableExtra("MENU")
        restoreState = intent.getBooleanExtra("STATE", true)
        searchMode = WSActivity.SearchMode.MENUS
        // A passed menu starts the screen at the third level, which the back and allergen logic
        // depend on.
        onlyMenu?.let { menuLevel = MenuLevel.THIRD_LEVEL }
        menuBinding.searchBar.searchField.hint =
            SettingsStrings.NNSettingsString("OrderMenuTextFieldPlaceholderText")
        menuBinding.partialNoFilterResultsLayout.let {
            it.button.setOnClickListener { performAction("GOTO_FILTERS") }
            it.title.text =
                SettingsStrings.NNSettingsString("FilterNoResultsTitle")
            it.description.text =
                SettingsStrings.NNSettingsString(
                    "FilterNoResultsDescription"
                )
            it.button.text =
                SettingsStrings.NNSettingsString(
                    "FilterNoResultsButtonText"
                )
        }
        // The extra defaults to false, so the promotional row is set up only when the launching
        // intent asked for it.
        if (intent.getBooleanExtra("SHOW_PROMOTIONAL_ROW", false)) {
            setupPromotionalRow(menuBinding.menuVenuePromotionalRow, guestAleMenuPromotion)
        }
        presenter.init(restoreState)
        presenter.downloadFeaturesForBanner()
        PreferenceStore.getInt("selectedBelt", -1)
        AppSession.selectedPub?.numOfCashBelts.orZero()
        checkBasketVisibilityBottom(baseBinding.basketFab)

        // The navigation-pill motion transition starts disabled;
        // toggleMenuTransitionWhenScrollable enables it only when the list can scroll.
        toggleMenuTransition(false)
    }

    /**
     * Because the subscription is sticky, it also gets an event posted before registration.
     * Removing the event afterwards stops a later registration from redrawing again.
     */
    @Subscribe(sticky = true)
    fun onFiltersChangedEvent(event: FiltersChangedEvent) {
        presenter.redrawMenu()
        EventBus.getDefault().removeStickyEvent(event)
    }

    /**
     * Stops the scheduled update service and downloads the menu on the lifecycle scope. If the
     * returned update time equals the time stored before the download, it retries the whole
     * handler after a configured delay; a setting of 30 gives a 30000 ms postDelayed. A different
     * time hands the update to the presenter.
     */
    @Subscribe(sticky = true)
    override fun onMenuUpdateAvailableEvent(event: MenuUpdateAvailableEvent) {
        EventLogger.logEvent("Menu Updated Event", mutableMapOf())
        MenuUpdateScheduler.stopMenuUpdateService()
        // Captured before launching, so the comparison uses the last-updated time as it was when
        // the event arrived.
        val prevUpdatedTime = AppSession.menuLastUpdatedTime
        lifecycleScope.launch {
            val mostRecentUpdate = MenuRepository.downloadMenuForUpdate()
            if (mostRecentUpdate == null) {
                Logger.e(null, "Menu failed to refresh")
                return@launch
            }
            // The download suspends, so the activity may have started finishing by the time it
            // returns.
            if (isFinishing) return@launch
            if (mostRecentUpdate == prevUpdatedTime) {
                retryHandler = Handler(Looper.getMainLooper())
                val runnable = Runnable { onMenuUpdateAvailableEvent(event) }
                // The backup delay setting is used when the session marks MenuList as loaded from
                // the backup collection.
                val settingsKey =
                    AppSession.usedBackupCollectionMap["MenuList"].orFalse().then {
                        "BackupMenuUpdatedRetryDownloadTimeInSeconds"
                    }
                        ?: "MenuUpdatedRetryDownloadTimeInSeconds"
                val retryDelaySeconds =
                    SettingsStrings.NNSettingsInt(settingsKey)
                retryHandler?.postDelayed(
                    runnable,
                    TimeUnit.SECONDS.toMillis(retryDelaySeconds.toLong())
                )
                // Each retry makes a new handler and overwrites both references, so onPause can
                // cancel only the latest pending runnable.
                retryRunnable = runnable
            } else {
                retryHandler = null
                presenter.handleMenuUpdate()
            }
        }
    }

    /**
     * Handles the extras of the new intent first and then sends the presenter back to the
     * top-level menus.
     */
    override fun onNewIntent(intent: Intent) {
        super.onNewIntent(intent)
        intent?.let { myIntent -> handleIntent(myIntent) }
        presenter.goToTopLevel()
    }

    /**
     * Bag opens the basket and filter opens the filters, and both return true; any other item goes
     * to the superclass.
     */
    @Suppress("ReturnCount")
    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        when (item.itemId) {
            R.id.action_bag -> startActivity(BaseBasketActivity.createIntent(this, true))
            R.id.action_filter -> performAction("GOTO_FILTERS")
            else -> return super.onOptionsItemSelected(item)
        }
        return true
    }

    /**
     * Cancels a pending menu-download retry and stops the presenter's update timer while the
     * screen is not in front.
     */
    override fun onPause() {
        super.onPause()
        retryRunnable?.let { runnable -> retryHandler?.removeCallbacks(runnable) }
        presenter.stopMenuUpdateTimer()
    }

    override fun onCreateOptionsMenu(menu: android.view.Menu): Boolean {
        menuInflater.inflate(R.menu.menu_screen, menu)
        return true
    }

    /**
     * Runs after each invalidateOptionsMenu. The screen counts as top level when no fragment is on
     * the back stack, and every menu button also needs a selected pub. Wait times additionally
     * needs the wait_times view setting and TOP_LEVEL. The bag item is hidden when basket
     * visibility is "bottom", and the drawer is enabled only at top level.
     */
    override fun onPrepareOptionsMenu(menu: android.view.Menu?): Boolean {
        super.onPrepareOptionsMenu(menu)
        val isTopLevel = (supportFragmentManager.backStackEntryCount == 0)
        val shouldShowMenuButtons = isTopLevel && (AppSession.selectedPub != null)
        menu?.findItem(R.id.action_filter)?.isVisible = shouldShowMenuButtons
        menu
            ?.findItem(R.id.action_wait_times)
            ?.isVisible =
            viewSettings?.menuItems?.get("wait_times").orFalse() &&
                menuLevel == MenuLevel.TOP_LEVEL &&
                shouldShowMenuButtons
        menu?.findItem(R.id.action_bag)?.isVisible = shouldShowMenuButtons &&
                ProductRules.basketABVisibility != "bottom"
        menu?.findItem(R.id.action_favourites)?.isVisible = shouldShowMenuButtons

        enableDrawer(isTopLevel)
        updateBadges()
        return true
    }

    /**
     * Checks test and trace, re-handles the current intent and, once per session, opens table
     * selection for a selected pub. The flag is set before the action runs so the action cannot
     * fire twice.
     */
    override fun onResume() {
        super.onResume()
        checkTestAndTrace()
        intent?.let { handleIntent(it) }

        if (AppSession.selectedPub != null && !AppSession.hasViewedTableSelection) {
            AppSession.hasViewedTableSelection = true
            runAction(BasketActions.buildAction("GOTO_TABLES", "0"))
        }
    }

    @Subscribe
    fun onStockLevelsUpdatedEvent(event: StockLevelsUpdatedEvent) = presenter.stockLevelUpdated()

    @Subscribe
    fun onTopLevelMenusUpdated(event: TopLevelMenusUpdatedEvent) {
        presenter.updateTopLevelMenus()
        presenter.updateCurrentMenu()
        presenter.updateSubMenuStack()
    }

    /**
     * Converts the colour strings of banner features, passing -1 as the second argument of
     * ColourUtils.parseColour.
     */
    private fun parseColour(color: String): Int =
        ColourUtils.parseColour(
            color,
            -1
        )

    /**
     * Sets the plain text first, so an empty replacement list leaves it as is. Otherwise each
     * replacement key is given to TextReplacer with a DrawableSpan whose drawable is found by the
     * replacement's asset name, and the result is applied to the view.
     */
    private fun setTextWithReplacements(textView: TextView, text: String, list: List<Replacement>) {
        textView.text = text
        if (list.isEmpty()) return
        val replacer = TextReplacer.from(text)
        list.forEach { replacement ->
            replacer
                .with(replacement.key, "_")
                .span(
                    DrawableSpan(
                        textView.context,
                        resources.getIdentifier(
                            replacement.assetName,
                            "drawable",
                            packageName
                        )
                    )
                )
        }
        replacer.into(textView)
    }

    /**
     * Flips the expanded state and rotates the arrow to match. The motion transition is enabled
     * only while the list is collapsed, and the list is visible only while expanded.
     */
    private fun toggleMenuNavigation() {
        menuNavigationExpanded = !menuNavigationExpanded
        BottomSheetHelper.rotateArrow(
            menuBinding.menuNavigationPill.menuNavigationDropdownArrow,
            menuNavigationExpanded
        )
        (!menuNavigationExpanded).let(::toggleMenuTransition)
        menuBinding.menuNavigationAdapter.root
            .showIf { menuNavigationExpanded }
    }

    /**
     * Fills the pill's dropdown list. Picking an entry first pops the top of the presenter's
     * sub-menu stack. It then either runs the entry's action or navigates to the entry, making
     * parentMenu current when one is given, and collapses the list afterwards in both cases.
     */
    private fun setupSubMenuNavigation(subMenu: SubMenu?, subMenus: List<SubMenu>, parentMenu: Menu?) {
        menuBinding.menuNavigationAdapter.apply {
            val adapter =
                MenuSubMenuAdapter(subMenu, subMenus) { subMenuSelected ->
                    EventLogger.logEvent(
                        "Menu Navigation Pill - Category selected",
                        mapOf("Selected category" to subMenuSelected.headerText.orEmpty())
                    )
                    presenter.subMenuStack.pop()
                    val action = subMenuSelected.action
                    // Entries whose action is a recognised basket action run it with the argument
                    // "true" instead of opening another menu level.
                    if (BasketActions.isAction(action) && action != null) {
                        performAction(BasketActions.buildAction(action, "true"))
                    } else {
                        parentMenu?.let { presenter.setCurrentMenu(it) }
                        presenter.goToAnotherSecondLevelMenuOrThirdLevelMenu(subMenuSelected)
                        hideMenuVenuePromotionalRow()
                        guestAleMenu = null
                    }
                    toggleMenuNavigation()
                }
            recyclerview.adapter = adapter
            recyclerview.layoutManager = LinearLayoutManager(baseContext, LinearLayoutManager.VERTICAL, false)
        }
    }

    /**
     * Hides the row when there are no allergens, or when showingLevels is non-empty and lacks the
     * current level. An empty showingLevels list therefore shows the row at every level.
     */
    private fun setupPromotionalRow(row: MenuPromotionalRow, allergens: Allergens?) {
        if (allergens == null) row.gone()
        else {
            if (allergens.showingLevels.isNotEmpty() &&
                    !allergens.showingLevels.contains(menuLevel)
            ) {
                row.gone()
            } else BottomSheetHelper.setupPromotionalRow(row, allergens)
        }
    }

    // backwards: null shows the first feature, true steps to the previous one, false to the next one
    private fun updateFeaturesBanner(backwards: Boolean?, featuresList: List<Feature>) {
        // For a failed step, index keeps pointing at the feature already shown, so the colours
        // below are reapplied to it.
        var index = featureIndex - 1
        menuBinding.featuresBanner.apply {
            backwards?.let {
                // Example: at featureIndex 3 of 3, stepping back gives featureIndex 2 and index 1.
                // Stepping forward there fails canGoForward, so the text is left unchanged.
                val canGoBack = featureIndex > 1
                val canGoForward = featureIndex < featuresList.size
                val shouldProceed = backwards.then { canGoBack } ?: canGoForward
                if (shouldProceed) {
                    featureIndex = if (backwards) featureIndex - 1 else featureIndex + 1
                    index = featureIndex - 1
                    featureTitle.text = featuresList[index].title
                    setTextWithReplacements(
                        bannerDescription,
                        featuresList[index].description,
                        featuresList[index].replacements
                    )
                }
            }
                ?: run {
                    // A null direction resets to the first feature. featuresList must therefore be
                    // non-empty, because first() and the indexing below need an element.
                    featureIndex = 1
                    index = 0
                    featureTitle.text = featuresList.first().title
                    setTextWithReplacements(
                        bannerDescription,
                        featuresList.first().description,
                        featuresList.first().replacements
                    )
                }

            // Fills {INDEX} and {COUNT}, so the second of three features shows its label with 2
            // and 3.
            var viewingText =
                SettingsStrings.NNSettingsString(
                    "FeatureNotificationCountLabelText",
                    mapOf("{INDEX}" to featureIndex.toString(), "{COUNT}" to featuresList.size.toString())
                )
            featuresPagerCounterText.apply {
                text = viewingText
                setTextColor(parseColour(featuresList[index].backgroundColour))
            }
            // The feature's background colour is used for the banner background, the counter text
            // and the count title, while its text colour is used for the title.
            root.setBackgroundColor(parseColour(featuresList[index].backgroundColour))
            featureTitle.setTextColor(parseColour(featuresList[index].textColour))
            countTitle.setTextColor(parseColour(featuresList[index].backgroundColour))
            // The action link is shown only when the feature has an action label; tapping it runs
            // that label's action.
            featuresList[index].actionLabel?.let {
                actionText.text = it.text
                actionText.setOnClickListener { _ -> performAction(it.action) }
                actionText.show()
            } ?: run { actionText.gone() }
            // The arrows show only where a step is possible: left from the second feature on,
            // right before the last.
            featuresBannerLeftButton.showIf { featureIndex > 1 }
            featuresBannerRightButton.showIf { featureIndex < featuresList.size }
        }
    }

    override fun scrollToTopOfRecyclerview() {
        menuBinding.menuRecyclerview.scrollToPosition(0)
    }

    /**
     * Does nothing without a selected pub. Otherwise it fills the venue header, makes a new
     * AddressSheet and wires the search, venue-details and change-venue taps. It also hides the
     * no-pub layout and invalidates the options menu, because the toolbar buttons depend on a
     * selected pub.
     */
    override fun setPubInfo() {
        val selectedPub = AppSession.selectedPub
        selectedPub?.let {
            menuBinding.let { binding ->
                binding.menuVenueInfo.title.text = it.title
                binding.menuVenueInfo.title.requestLayout()
                binding.menuVenueAddressText.text = it.categoriesAddressFormat()
                addressSheet = AddressSheet(binding.menuVenueAddressText)
                binding.searchBar.searchField.hint =
                    SettingsStrings.NNSettingsString("OrderMenuTextFieldPlaceholderText")
                binding.searchBar.root.setOnClickListener { goToSearch() }
                binding.menuVenueInfo.root.setOnClickListener { performAction("GOTO_VENUE_DETAILS::${selectedPub.venueId}") }
                binding.menuTitleChangePub.text =
                    SettingsStrings.NNSettingsString("MenuChangeVenueButtonText")
                binding.menuTitleChangePub.show()
                binding.menuTitleChangePub.setOnClickListener { performAction("GOTO_PUB_SELECTION") }
                invalidateOptionsMenu()
                binding.noPubSelectedLayout.gone()
            }

        }
    }

    override fun setRecyclerview(adapter: RecyclerView.Adapter<RecyclerView.ViewHolder>) {
        menuBinding.menuRecyclerview.adapter = adapter
    }

    /**
     * Stores the level and rebuilds the toolbar items, since the visibility of wait times depends
     * on the level.
     */
    override fun setToolbarForLevel(menuLevel: MenuLevel) {
        this.menuLevel = menuLevel
        invalidateOptionsMenu()
    }

    /**
     * Acts only while the pill is visible: it jumps the motion layout to its start state without
     * animating and disables the transition.
     */
    override fun setTransitionToStartPosition() {
        if (menuBinding.menuNavigationPill.root.isVisible) {
            menuBinding.activityMenu.goToStartStateWithoutAnimation()
            toggleMenuTransition(false)
        }
    }

    /**
     * A null argument is ignored, so the allergens stored earlier stay in use.
     */
    override fun setupAllergens(allergens: Allergens?) {
        allergens?.let {
            this.allergens = it
            setupPromotionalRow(menuBinding.menuVenueAllergensText, this.allergens)
        }
    }

    override fun showAddress() {
        addressSheet?.expand()
    }

    /**
     * The allergen row shows when showingLevels is empty or contains the current level; with no
     * stored allergens its visibility is left unchanged.
     */
    override fun showAllergens() {
        allergens?.let { currentAllergens ->
            menuBinding.menuVenueAllergensText.showIf {
                currentAllergens.showingLevels.isEmpty() || currentAllergens.showingLevels.contains(menuLevel)
            }
        }
    }

    /**
     * Resets the banner to the first feature, then picks singular or plural texts and graphics. A
     * single feature hides the counter and gets the single-dismiss label. Both arrow listeners
     * capture this same list, so later steps page through it.
     */
    override fun showFeaturesBanner(featuresList: List<Feature>) {
        updateFeaturesBanner(null, featuresList)
        menuBinding.featuresBanner.let {
            when (featuresList.size) {
                1 -> {
                    it.countTitle.text =
                        SettingsStrings.NNSettingsString("FeatureNotificationCountTitleSingularText")
                    it.countTitle.background =
                        drawable(this@MenuActivity, R.drawable.icn_new_feature_banner_single)
                    it.featuresPagerCounterText.gone()
                }
                else -> {
                    it.countTitle.text =
                        SettingsStrings.NNSettingsString("FeatureNotificationCountTitleText")
                    it.countTitle.background =
                        drawable(this@MenuActivity, R.drawable.icn_new_feature_banner)
                    it.featuresPagerCounterText.show()
                }
            }

            it.dismissAllButton.let { dismiss ->
                dismiss.text =
                    (featuresList.size == 1)
                        .then {
                            SettingsStrings.NNSettingsString("FeatureNotificationViewDismissButtonText")
                        }
                        ?: SettingsStrings.NNSettingsString("FeatureNotificationViewDismissAllButtonText")
                // Dismissing always passes the whole list to the presenter, even when only one
                // feature is visible.
                dismiss.setOnClickListener { presenter.dismissFeatures(featuresList) }
            }
            it.featuresBannerLeftButton.setOnClickListener { updateFeaturesBanner(true, featuresList) }
            it.featuresBannerRightButton.setOnClickListener { updateFeaturesBanner(false, featuresList) }
            it.show()
        }
    }

    override fun showFilterLayout() {
        menuBinding.partialNoFilterResultsLayout.show()
    }

    override fun showMenuNavigationPill(currentSubMenu: SubMenu, subMenus: List<SubMenu>) {
        // The pill is shown only for a sub-menu with header text among at least two sub-menus;
        // otherwise the current pill state is left alone.
        if (currentSubMenu.headerText.isNullOrEmpty() || subMenus.size <= 1) return
        menuBinding.menuNavigationPill.root.background.setTint(
            ColourUtils.parseColour(
                SettingsStrings.NNSettingsColour("MenuNavigationButtonColour")
            )
        )
        menuBinding.menuNavigationPill.apply {
            show()
            title.text = currentSubMenu.headerText
        }
        menuBinding.menuVenueAllergensText.menuVenuePromotionalSeparator.gone()
        // parentMenu is null here, so picking an entry does not change the presenter's current
        // menu before navigating.
        setupSubMenuNavigation(currentSubMenu, subMenus, null)
        menuBinding.menuNavigationPill.root.setOnClickListener { toggleMenuNavigation() }
        guestAleMenu = null
    }

    /**
     * Finds the top-level menu whose sub-menu list contains an entry with the given raw action,
     * and sets up the pill with that list only when it is found. The third level, the guest-ale
     * menu and its toolbar name are set whether or not it was found. The presenter's stack is
     * cleared and then given the found entry, which may be null.
     */
    override fun showMenuNavigationPillForGuestAles(guestAleMenu: Menu, rawAction: String) {
        presenter.subMenuStack.clear()
        val topLevelMenus = AppSession.userFilteredMenu?.menus
        val guestAlesSubMenus =
            topLevelMenus?.find {
                it.subMenu.any { subMenu -> subMenu.action == rawAction }
            }?.subMenu
        val guestAlesMenu =
            topLevelMenus
                ?.find {
                    // List equality compares elements, so this returns the first top-level menu
                    // whose sub-menu list equals the one found above.
                    it.subMenu == guestAlesSubMenus
                }
        val guestAlesMenuSubMenuFound =
            guestAlesSubMenus?.find { it.action == rawAction }

        guestAlesSubMenus?.let { subMenus ->
            menuBinding.menuNavigationPill.root.background.setTint(
                SettingsStrings.NNSettingsColourInt("MenuNavigationButtonColour")
            )
            menuBinding.menuNavigationPill.apply {
                show()
                title.text = guestAlesMenuSubMenuFound?.headerText
            }

            menuBinding.menuVenueAllergensText.menuVenuePromotionalSeparator.gone()

            guestAlesMenuSubMenuFound?.let { setupSubMenuNavigation(it, subMenus, guestAlesMenu) }
            menuBinding.menuNavigationPill.root.setOnClickListener { toggleMenuNavigation() }
        }

        menuLevel = MenuLevel.THIRD_LEVEL
        this.guestAleMenu = guestAleMenu
        this.guestAleToolbarName = guestAlesMenu?.name

        presenter.subMenuStack.push(guestAlesMenuSubMenuFound)
        this.guestAleMenu?.let {
            // The presenter opens the third level with this menu and the parent menu's name as
            // toolbar title.
            presenter.initThirdLevelOnly(
                it,
                guestAleToolbarName,
                true
            )
        }
        presenter.setCurrentMenu(guestAlesMenu)
        // The promotional row is re-evaluated now that menuLevel is THIRD_LEVEL.
        setupPromotionalRow(menuBinding.menuVenuePromotionalRow, guestAleMenuPromotion)
    }

    override fun showNoMenuLayout() {
        menuBinding.partialNoMenusLayout.apply {
            title.text = SettingsStrings.NNSettingsString("NoMenusTitle")
            description.text =
                SettingsStrings.NNSettingsString("NoMenusMessage")
            show()
        }
    }

    /**
     * Shows the prompt to pick a venue, clears the toolbar title, refreshes the toolbar items so
     * the pub-dependent buttons hide, and hides the loader.
     */
    override fun showNoSelectedPubLayout() {
        menuBinding.noPubSelectedLayout.let { pubPartial ->
            pubPartial.title.text = SettingsStrings.NNSettingsString("OrderNoVenueTitle")
            pubPartial.body.text = SettingsStrings.NNSettingsString("OrderNoVenueBodyText")
            pubPartial.button.let { button ->
                button.text = SettingsStrings.NNSettingsString("HomescreenSelectLocationButtonText")
                button.setOnClickListener { performAction("GOTO_PUB_SELECTION") }
            }
            pubPartial.show()
        }
        setToolbarTitle("")
        invalidateOptionsMenu()
        hideLoader()
    }

    override fun showRecyclerView() {
        menuBinding.menuRecyclerview.show()
    }

    /**
     * Hides the fragment container, pops the form fragment at once and tells the presenter. The
     * pop must happen before invalidateOptionsMenu so the toolbar sees the top-level state.
     */
    override fun testAndTraceFinished() {
        baseBinding.baseFragmentContent.hide()
        supportFragmentManager.popBackStackImmediate()
        presenter.onFragmentPopped()
        invalidateOptionsMenu()
        EventLogger.logEvent("Track & Trace - User completed form at the Pub Selection")
    }

    /**
     * These getters let the presenter read state set by the activity or the launching intent.
     */
    override fun thirdLevelGuestAlesMenu(): Menu? = guestAleMenu

    override fun thirdLevelGuestAlesToolbarName(): String? = guestAleToolbarName

    override fun thirdLevelOnlyMenu(): Menu? = onlyMenu

    /**
     * Turns the layout's menu_transition on or off, which decides whether scrolling can run the
     * motion animation.
     */
    fun toggleMenuTransition(shouldEnable: Boolean) {
        menuBinding.activityMenu.getTransition(R.id.menu_transition).isEnabled =
            shouldEnable
    }

    /**
     * Runs only while the pill is visible. The check is posted so it runs after the list has laid
     * out; the transition is then enabled only if the list can still scroll downward.
     */
    override fun toggleMenuTransitionWhenScrollable() {
        if (menuBinding.menuNavigationPill.root.isVisible) {
            menuBinding.activityMenu.goToStartStateWithoutAnimation()
            menuBinding.menuRecyclerview.post { toggleMenuTransition(menuBinding.menuRecyclerview.canScrollVertically(1)) }
        }
    }

    /**
     * Besides the superclass badges, also refreshes the count on the basket FAB.
     */
    override fun updateBadges() {
        super.updateBadges()
        updateFabBadge(baseBinding.basketFab)
    }

    override fun updateThirdLevelMenu(menu: Menu?) {
        onlyMenu = menu
    }

    companion object {
        /**
         * Used by the grid layout manager in onCreate: the extra layout space in pixels and the
         * span count per item.
         */
        private const val DEFAULT_EXTRA_LAYOUT_SPACE = 500
        private const val SPAN_COUNT = 2

        /**
         * Action parts at positions 2 and 3 become UNIQUE_REF and ACCOUNT_NUMBER. A list such as
         * [a, b, R1, N9] therefore sets both extras and triggers the order confirmation in
         * handleIntent, while a list of three sets only UNIQUE_REF and does not.
         */
        fun createIntent(context: Context, actionParts: List<String>): Intent {
            return Intent(context, MenuActivity::class.java).apply {
                flags = Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TOP
                putExtra("SHOW_PROMOTIONAL_ROW", false)
                if (actionParts.size > 2) putExtra("UNIQUE_REF", actionParts[2])
                if (actionParts.size > 3) putExtra("ACCOUNT_NUMBER", actionParts[3])
            }
        }

        /**
         * Brings a running instance to the front without adding any extras.
         */
        fun createReorderIntent(context: Context): Intent {
            return Intent(context, MenuActivity::class.java).apply { flags = Intent.FLAG_ACTIVITY_REORDER_TO_FRONT }
        }

        /**
         * Opens a screen limited to one menu: onCreate starts it at the third level, and it shows
         * the promotional row.
         */
        fun createIntent(context: Context, menu: Menu, shouldSetState: Boolean): Intent {
            return Intent(context, MenuActivity::class.java)
                .putExtra("MENU", menu)
                .putExtra("STATE", shouldSetState)
                .putExtra("SHOW_PROMOTIONAL_ROW", true)
        }

        /**
         * Passes a direct-link id for the presenter, with the promotional row turned off.
         */
        fun createIntent(context: Context, deepLinkId: String?): Intent {
            return Intent(context, MenuActivity::class.java)
                .putExtra("DIRECT_LINK_ID", deepLinkId)
                .putExtra("SHOW_PROMOTIONAL_ROW", false)
        }
    }

    /**
     * The presenter type is fixed here; the superclass pairs it with this view.
     */
    override fun createPresenter(): MenuPresenter = MenuPresenter()
}
