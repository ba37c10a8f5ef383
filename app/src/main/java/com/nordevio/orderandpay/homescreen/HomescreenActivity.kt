/*
 * Runs the home screen: a hosted fragment shows the modules, an order button leads on to pub
 * selection or ordering, and a two-layer toolbar blends from a transparent overlay into a solid
 * bar. onCreateSetup builds the layout, inset handling and fragment once, and onResume refreshes
 * content each time, first loading the menu when a pub is selected but has no menu yet. Public
 * setters take a button position and alpha values and move the button, fade the toolbars and flip
 * the status-bar icon style. The spinner stays up until both the hero module and the pub's menu
 * state allow hideLoader to clear it. The lightStatusBar and heroModuleLoaded flags carry that
 * state between the callbacks.
 */
package com.nordevio.orderandpay.homescreen

import analytics.Analytics as AnalyticsLogger
import android.graphics.Color
import android.os.Build
import android.view.Menu
import android.view.MenuItem
import android.view.View
import android.view.WindowInsets
import android.view.WindowInsetsController
import android.view.WindowManager
import android.widget.ImageView
import android.widget.TextView
import androidx.appcompat.graphics.drawable.DrawerArrowDrawable
import androidx.drawerlayout.widget.DrawerLayout
import androidx.lifecycle.lifecycleScope
import com.cyrolor.framework.nnhomescreens.model.HomescreenModule
import com.nordevio.orderandpay.R
import com.nordevio.orderandpay.base.WSActivity
import com.nordevio.orderandpay.databinding.ActivityHomescreenBaseBinding
import com.nordevio.orderandpay.order.menu.model.Product
import com.nordevio.orderandpay.waittimes.WaitTimesActivity
import helpers.FavouritesAdapterHost
import extensions.MenuBadge
import extensions.PromotionalRowHelper
import extensions.gone
import extensions.hideSpinner
import extensions.showIf
import extensions.showSpinner
import extensions.viewBinding
import tb.FavouritesManager as FavouritesStore
import filters.FilterStore
import graphics.parseColour
import home.BadgeHost
import home.HomescreenAdapterImpl
import homescreens.HomescreenAdapter
import homescreens.HomescreenHost
import homescreens.RefreshHomescreenEvent
import kotlinx.coroutines.launch
import mvp.ActivityView
import mvp.BasePresenter
import org.greenrobot.eventbus.EventBus
import session.AppSession
import helpers.BasketManager
import settings.NNSettingsColour
import settings.NNSettingsString
import settings.NNSettingsUrl
import extensions.color
import extensions.dpToPx
import extensions.drawable
import extensions.gone
import extensions.orFalse
import extensions.show
import extensions.then

class HomescreenActivity : WSActivity<ActivityView, HomescreenActivity.HomescreenPresenter>(), HomescreenHost, BadgeHost, FavouritesAdapterHost {
    /**
     * Inflates the homescreen layout through the viewBinding delegate. onCreateSetup passes its
     * root to setContentView.
     */
    private val binding by viewBinding(ActivityHomescreenBaseBinding::inflate)

    /**
     * Action-bar toolbar. setToolbarAlpha fades it out as the homescreen toolbar fades in.
     */
    private val containerToolbar by lazy { binding.homescreenToolbarContainer.toolbar.root }
    /**
     * Overlay toolbar that holds the home menu. onPrepareOptionsMenu reads its items here, not
     * from the menu parameter it is given.
     */
    private val homescreenToolbar by lazy { binding.homescreenToolbarContainer.homescreenToolbar.root }

    /**
     * Created lazily, so one fragment instance serves the whole activity. It is keyed "HomeScreen"
     * and gets its content URL from the HomeScreenURL setting.
     */
    private val homescreenFragment by lazy {
        WSHomescreenFragment.newInstance(
            "HomeScreen",
            NNSettingsUrl("HomeScreenURL"),
        )
    }
    /**
     * Current status-bar icon style. It is not assigned directly after setup: each
     * updateSystemBarsAppearance call inverts it and then applies the new value.
     */
    private var lightStatusBar = false
    private var topOffset = 0
    /**
     * Gate for hideLoader. It is set by onHeroModuleLoaded and cleared again whenever the modules
     * are refreshed.
     */
    private var heroModuleLoaded = false

    /**
     * Cached by onPrepareOptionsMenu and null until it first runs. updateBadges reaches these
     * items only through safe calls.
     */
    private var bagMenuItem: MenuItem? = null
    private var filterMenuItem: MenuItem? = null
    private var favouritesMenuItem: MenuItem? = null
    private var reusableIconMenuItem: MenuItem? = null
    private var searchMenuItem: MenuItem? = null
    private var waitTimesMenuItem: MenuItem? = null

    override fun onCreateSetup() {
        // Shows the opaque spinner straight away. It stays up until hideLoader's conditions are
        // met.
        showLoader(true)

        // Hides the base activity layout, because the content view is replaced on the next line.
        baseBinding.root.gone()

        delegate.setContentView(binding.root)

        setSupportActionBar(containerToolbar)
        setupDrawer()

        containerToolbar.background = null
        homescreenToolbar.inflateMenu(R.menu.home)

        // Runs on every inset pass. It pads the overlay toolbar below the status bar, because
        // content is laid out behind the system bars further down.
        binding.homescreenToolbarContainer.homescreenToolbar.root.setOnApplyWindowInsetsListener { view: View, windowInsets: WindowInsets ->
            // Adjust toolbar padding to account for status bar
            val statusBarHeight = if (Build.VERSION.SDK_INT < Build.VERSION_CODES.R) {
                statusBarHeight()
            } else {
                windowInsets.getInsets(WindowInsets.Type.statusBars()).top
            }
            // Forces the flag to true so the toggle in the next call always turns it false. This
            // clears the light status-bar appearance no matter what state came before.
            lightStatusBar = true
            updateSystemBarsAppearance()
            view.setPadding(0, statusBarHeight, 0, 0)
            binding.homescreenToolbarContainer.toolbarSpacer.let {
                it.layoutParams = it.layoutParams.apply {
                    // Keeps the spacer as tall as a 48dp toolbar plus the status bar. For example,
                    // with dpToPx(48) giving 144 px and a 72 px status bar, the spacer is 216 px.
                    height = dpToPx(48) + statusBarHeight
                }
            }

            // Records the status bar height applied by the latest inset pass.
            topOffset = statusBarHeight

            windowInsets
        }

        binding.homescreenToolbarContainer.homeSearchLayout.root.setOnClickListener {
            goToSearch()
        }

        // A transparent status bar lets the header show through. Below API 30 this uses layout
        // flags; from API 30 it turns off setDecorFitsSystemWindows, which is why the inset
        // listener above has to pad the toolbar itself.
        window.statusBarColor = Color.TRANSPARENT
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.R) {
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS or WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION)
            @Suppress("Deprecation")
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS)
            @Suppress("Deprecation")
            window.decorView.systemUiVisibility =
                View.SYSTEM_UI_FLAG_LAYOUT_STABLE or View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
        } else {
            window.setDecorFitsSystemWindows(false)
        }

        // The active flag will determine the color of the status bar
        updateSystemBarsAppearance()

        // Picks the pub-selected text key when a pub is selected, and the select-location key
        // otherwise.
        binding.orderNowButton.text = NNSettingsString(
            hasSelectedPub().then { "HomescreenPubSelectedButtonText" } ?: "HomescreenSelectLocationButtonText",
        )
        binding.orderNowButton.setTextColor(NNSettingsColour("HomescreenOrderNowButtonTextColour").parseColour())
        binding.orderNowButton.setBackgroundColor(NNSettingsColour("HomescreenOrderNowButtonBackgroundColour").parseColour())
        binding.orderNowButton.setOnClickListener {
            when (AppSession.selectedPub) {
                null -> performAction("GOTO_PUB_SELECTION")
                else -> performAction("GOTO_ORDER_LANDING")
            }
        }

        binding.buttonContainer.show()

        // Runs before the fragment is attached. It hands viewSettings to the presenter;
        // onPrepareOptionsMenu reads that same viewSettings menuItems map to decide which items
        // show.
        presenter.initialiseViewSettings(viewSettings)
        supportFragmentManager.beginTransaction()
            .replace(R.id.base_fragment_content, homescreenFragment)
            .commitAllowingStateLoss()

        checkBasketVisibilityBottom(binding.basketFab)
    }

    override fun hideLoader() {
        // Hides the spinner only after the hero module has loaded and the menu is ready. A
        // selected pub with no menu yet keeps it showing; with no pub selected, only the hero
        // module is waited for.
        if ((AppSession.hasMenu() || !hasSelectedPub()) && heroModuleLoaded) binding.baseSpinner.hideSpinner()
    }

    fun onHeroModuleLoaded() {
        heroModuleLoaded = true
        hideLoader()
    }

    override fun isModuleTypeKnown(type: String) = type in HomescreenAdapterImpl.KNOWN_TYPES

    override fun createHomescreenAdapter(
        definitionKey: String,
        modules: List<HomescreenModule>,
        dataBaseUrl: String,
    ): HomescreenAdapter =
        HomescreenAdapterImpl(definitionKey, modules, dataBaseUrl) { actionUrl ->
            actionUrl?.let { performAction(it) }
        }

    override fun onResume() {
        super.onResume()
        // Shows the spinner on every resume, so each of the three branches below must end in
        // refreshHomescreenContent, which calls hideLoader.
        showLoader(true)

        if (hasSelectedPub()) {
            if (AppSession.hasMenu()) {
                refreshHomescreenContent()
            } else {
                // The menu is loaded in lifecycleScope, so this work is cancelled if the activity
                // is destroyed. Modules refresh only after loadMenu returns.
                lifecycleScope.launch {
                    loadMenu(this@HomescreenActivity)
                    refreshHomescreenModules()
                }
            }
        } else {
            refreshHomescreenContent()
        }

        AnalyticsLogger.logEvent("Homescreen - User viewed homescreen")
    }

    private fun hasSelectedPub() = AppSession.selectedPub != null

    private fun refreshHomescreenModules() {
        // Resets the hero gate before posting RefreshHomescreenEvent. This keeps the spinner up
        // until onHeroModuleLoaded is called again for the reloaded modules.
        heroModuleLoaded = false
        EventBus.getDefault().post(RefreshHomescreenEvent())
        refreshHomescreenContent()
    }

    private fun refreshHomescreenContent() {
        binding.orderNowButton.text = NNSettingsString(
            hasSelectedPub().then { "HomescreenPubSelectedButtonText" } ?: "HomescreenSelectLocationButtonText",
        )
        // Replaces the listener set in onCreateSetup. Every onResume path reaches this method, so
        // after resume the button follows the current pub selection.
        binding.orderNowButton.setOnClickListener {
            when (AppSession.selectedPub) {
                null -> performAction("GOTO_PUB_SELECTION")
                else -> performAction("GOTO_ORDER_LANDING")
            }
        }
        binding.buttonContainer.show()

        // The allergens banner needs the unfiltered menu's allergen supplements. With no menu or
        // no allergens it is hidden, and even with data it shows only while a pub is selected.
        val allergens = AppSession.initialUnfilteredMenu?.supplements?.allergens
        if (allergens != null) {
            PromotionalRowHelper.setupPromotionalRow(binding.homescreenToolbarContainer.toolbarAllergensBanner, allergens)
            binding.homescreenToolbarContainer.toolbarAllergensBanner.showIf { hasSelectedPub() }
        } else {
            binding.homescreenToolbarContainer.toolbarAllergensBanner.gone()
        }

        binding.homescreenToolbarContainer.homeSearchLayout.searchText.text = NNSettingsString("HomescreenSearchBarHint")
        // Re-apply the current search alpha so the search bar visibility follows the selected pub state
        setSearchAlpha(binding.homescreenToolbarContainer.homeSearchLayout.root.alpha)

        // Triggers onPrepareOptionsMenu again, so menu items are re-evaluated against the current
        // pub selection.
        invalidateOptionsMenu()
        hideLoader()
    }

    override fun onPrepareOptionsMenu(menu: Menu?): Boolean {
        bagMenuItem = homescreenToolbar.menu.findItem(R.id.action_bag_home)?.apply {
            // orFalse turns a missing key or null viewSettings into a hidden item.
            isVisible = viewSettings?.menuItems?.get("basket").orFalse()
        }
        filterMenuItem = homescreenToolbar.menu.findItem(R.id.action_filter)?.apply {
            isVisible = viewSettings?.menuItems?.get("filter").orFalse()
        }
        favouritesMenuItem = homescreenToolbar.menu.findItem(R.id.action_favourites)?.apply {
            // Favourites and wait times also need a selected pub, while the other items depend
            // only on the settings map.
            isVisible = hasSelectedPub() && viewSettings?.menuItems?.get("favourites").orFalse()
        }
        reusableIconMenuItem = homescreenToolbar.menu.findItem(R.id.action_reusable_icon)?.apply {
            isVisible = viewSettings?.menuItems?.get("reusable_icon").orFalse()
        }
        searchMenuItem = homescreenToolbar.menu.findItem(R.id.action_search)?.apply {
            isVisible = viewSettings?.menuItems?.get("search").orFalse()
        }
        waitTimesMenuItem = homescreenToolbar.menu.findItem(R.id.action_wait_times)?.apply {
            isVisible = hasSelectedPub() && viewSettings?.menuItems?.get("wait_times").orFalse()
        }

        return super.onPrepareOptionsMenu(menu)
    }

    override fun onProductSelected(product: Product, response: () -> Unit) {
        presenter.onProductSelected(product, response)
    }

    override fun showLoader(opaque: Boolean) {
        binding.baseSpinner.showSpinner(opaque)
    }

    override fun enableUp(upEnabled: Boolean) {
        super.enableUp(upEnabled)
        val icon = drawable(R.drawable.icn_back_white)
        // The icon is swapped only when enabling. Disabling leaves whatever navigation icon the
        // overlay toolbar already had.
        if (upEnabled) homescreenToolbar.navigationIcon = icon
    }

    override fun enableDrawer(enabled: Boolean) {
        super.enableDrawer(enabled)

        val icon = DrawerArrowDrawable(this).apply { color = Color.WHITE }
        if (enabled) homescreenToolbar.navigationIcon = icon
    }

    override val drawerLayout: DrawerLayout get() = binding.drawerLayout
    override val drawerContent get() = binding.drawerContent

    override fun createPresenter() = HomescreenPresenter()

    fun setButtonPosition(position: Float) {
        val allergensBannerHeight =
            if (binding.homescreenToolbarContainer.toolbarAllergensBanner.root.visibility == View.VISIBLE) {
                binding.homescreenToolbarContainer.toolbarAllergensBanner.root.bottom.toFloat()
            } else {
                binding.homescreenToolbarContainer.toolbarSpacer.bottom.toFloat()
            }
        // Places the button so its bottom sits 10dp above the given position.
        val newYPosition =
            position - binding.buttonContainer.height - dpToPx(10)

        // Clamps the button so it never rises above the allergens banner, or above the spacer,
        // which already covers the status bar, when the banner is hidden. With position 500, a height of 150 and 10dp =
        // 30px, newY is 320. Against a limit of 400 the button sits at 400.
        binding.buttonContainer.y = if (newYPosition >= allergensBannerHeight) newYPosition else allergensBannerHeight

        // Receives the limit and the unclamped y, so the background can tell whether the button is
        // pinned at the limit.
        setButtonBackgroundAlpha(allergensBannerHeight, newYPosition)
    }

    fun setSearchAlpha(alpha: Float) {
        binding.homescreenToolbarContainer.homeSearchLayout.root.alpha = alpha
        // The search bar is shown only while a pub is selected and its alpha is above zero. A
        // fully faded bar is removed from the layout, not just drawn invisible.
        binding.homescreenToolbarContainer.homeSearchLayout.showIf { hasSelectedPub() && alpha > 0 }
    }

    fun setToolbarAlpha(alpha: Float, allergensAlpha: Float) {
        // Crossfades the two toolbar layers. For example, alpha 0.3 gives the overlay toolbar 0.3
        // and the action-bar toolbar and its background 0.7.
        val inverseAlpha = 1F - alpha
        val allergensInverseAlpha = 1F - allergensAlpha

        // alpha of 0 is transparent toolbar and 1 is solid toolbar
        binding.homescreenToolbarContainer.homescreenToolbar.root.alpha = alpha
        binding.homescreenToolbarContainer.toolbar.root.alpha = inverseAlpha
        binding.homescreenToolbarContainer.toolbarBackground.alpha = inverseAlpha

        // The allergens banner and its background fade on their own alpha value, apart from the
        // toolbars.
        binding.homescreenToolbarContainer.toolbarAllergensBanner.root.alpha = allergensInverseAlpha
        binding.homescreenToolbarContainer.allergensBannerBackground.alpha = allergensInverseAlpha

        // Toggle the system bar appearance when the toolbar crosses half opacity
        if ((alpha > 0.5 && lightStatusBar) || (alpha <= 0.5 && !lightStatusBar)) {
            updateSystemBarsAppearance()
        }
    }

    private fun updateSystemBarsAppearance() {
        // Inverts the flag before applying it, so callers must call this only when a flip is
        // wanted.
        lightStatusBar = !lightStatusBar
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.R) {
            @Suppress("Deprecation")
            window.decorView.systemUiVisibility = lightStatusBar.then {
                View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR or View.SYSTEM_UI_FLAG_LAYOUT_STABLE or View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
            } ?: View.SYSTEM_UI_FLAG_LAYOUT_STABLE or View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
        }

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            // From API 30 only the light-status-bar bit is set or cleared, through the mask
            // argument. If the insets controller is null, nothing changes.
            window.decorView.windowInsetsController?.setSystemBarsAppearance(
                lightStatusBar.then { WindowInsetsController.APPEARANCE_LIGHT_STATUS_BARS } ?: 0,
                WindowInsetsController.APPEARANCE_LIGHT_STATUS_BARS,
            )
        }
    }

    fun setButtonBackgroundAlpha(fixPosition: Float, dynamicPosition: Float) {
        // Exact float equality holds only when setButtonPosition clamped y to the limit. An
        // unclamped button gets a fully transparent background.
        if (binding.buttonContainer.y == fixPosition) {
            val gradientAlpha = 1.0 / binding.buttonContainer.height

            // Fades the background in as the unclamped y drops toward the button's height. With
            // height 150, a y of 180 gives (180 − 150) / 150 = 0.2, so the background alpha is
            // 0.8; any y of 150 or less gives 1.
            val alpha = (gradientAlpha * (dynamicPosition - binding.buttonContainer.height).coerceAtLeast(0F)).toFloat()

            binding.buttonBackground.alpha = (1F - alpha)
        } else {
            binding.buttonBackground.alpha = 0F
        }
    }

    override fun updateBadges() {
        super.updateBadges()
        MenuBadge.update(this, bagMenuItem, BasketManager.basketTotal)
        // The filter icon is refreshed only while the filter item is visible. The icon choice
        // comes from the asynchronous hasFilters result.
        if (filterMenuItem?.isVisible.orFalse()) {
            FilterStore.hasFilters {
                updateIcon(filterMenuItem, if (it) FILTER_ICON_CLOSED else FILTER_ICON_OPEN, false)
            }
        }
        (favouritesMenuItem?.actionView as? ImageView)?.apply {
            setImageDrawable(
                this@HomescreenActivity.drawable(
                    FavouritesStore.favourites.isEmpty().then { FAVOURITES_ICON_EMPTY } ?: R.drawable.icn_nav_favourites_active_white,
                ),
            )
            setOnClickListener {
                goToFavourites()
            }
        }
        (waitTimesMenuItem?.actionView as? TextView)?.takeIf { waitTimesMenuItem?.isVisible.orFalse() }?.apply {
            text = NNSettingsString("WaitTimesBarButtonTitle")
            setTextColor(this@HomescreenActivity.color(R.color.background_white))
            setOnClickListener {
                if (!hasSelectedPub()) {
                    performAction("GOTO_PUB_SELECTION")
                    return@setOnClickListener
                }

                AppSession.selectedPub?.let {
                    startActivity(WaitTimesActivity.startIntent(this@HomescreenActivity, it))
                }
            }
        }
        updateFabBadge(binding.basketFab)
    }

    companion object {
        private const val REQUEST_CODE = 0
    }

    /**
     * Presenter with no behaviour of its own. All its logic comes from BasePresenter.
     */
    class HomescreenPresenter : BasePresenter<ActivityView>()
}
