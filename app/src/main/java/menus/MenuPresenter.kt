package menus

import com.google.android.material.snackbar.Snackbar
import com.nordevio.orderandpay.order.menu.model.Feature
import com.nordevio.orderandpay.order.menu.model.Menu
import com.nordevio.orderandpay.order.menu.model.MenuHeaderView
import com.nordevio.orderandpay.order.menu.model.MenuSpacerHeaderView
import com.nordevio.orderandpay.order.menu.model.Product
import com.nordevio.orderandpay.order.menu.model.ProductGroup
import com.nordevio.orderandpay.order.menu.model.SubMenu
import com.nordevio.orderandpay.order.menu.model.TopLevelMenu
import events.TopLevelMenusUpdatedEvent
import filters.FilterManager
import kotlinx.coroutines.MainScope
import kotlinx.coroutines.launch
import mvp.ActivityView
import mvp.BasePresenter
import org.greenrobot.eventbus.EventBus
import preferences.PreferenceStore
import repository.MenuRepository
import session.AppSession
import settings.NNSettingsList
import settings.NNSettingsString
import stock.StockChecker
import wc.MenuUpdateScheduler
import wc.StockJobScheduler
import java.util.Stack
import actions.BasketActions
import session.EncodingConstants.AllergenLevel as MenuLevel

/**
 * The menu screen's presenter: the selected pub's menu in three levels, its menus (top level), a
 * menu's sub-menus (second level) and a sub-menu's product groups with their products (third level).
 * [subMenuStack] holds the sub-menus opened within the current menu, the one shown on top.
 */
class MenuPresenter : BasePresenter<MenuView>() {

    var currentLevel = MenuLevel.TOP_LEVEL

    /** The link id of a menu or sub-menu to open once the menu is loaded (a deep link). */
    var directLinkId: String? = null

    val subMenuStack = Stack<SubMenu?>()

    private var currentMenu: Menu? = null
    private var shownVenueId: Long? = null
    private var onlyMenuTitle: String? = null
    private val toggledGroups = mutableSetOf<String>()
    private val scope = MainScope()

    /** Shows the menu given in the intent, or the selected pub's menu (loading it when needed). */
    fun init(restoreState: Boolean) {
        if (!EventBus.getDefault().isRegistered(FilterManager)) EventBus.getDefault().register(FilterManager)
        val onlyMenu = view?.thirdLevelOnlyMenu()
        if (onlyMenu != null) return initThirdLevelOnly(onlyMenu, onlyMenu.name, restoreState)
        checkIfSelectedPubHasChanged()
    }

    /** Third level only: the sub-menus of [menu], each its header, groups and products, under [toolbarName]. */
    fun initThirdLevelOnly(menu: Menu, toolbarName: String?, restoreState: Boolean) {
        shownVenueId = AppSession.selectedPub?.venueId
        currentMenu = menu
        onlyMenuTitle = toolbarName
        currentLevel = MenuLevel.THIRD_LEVEL
        if (!restoreState) toggledGroups.clear()
        showCurrentLevel()
    }

    /** Without a pub the screen says so; a pub other than the one shown gets its menu. */
    fun checkIfSelectedPubHasChanged() {
        val pub = AppSession.selectedPub ?: return run { view?.showNoSelectedPubLayout() }
        if (pub.venueId == shownVenueId) {
            if (!MenuUpdateScheduler.isMenuUpdatedAtServiceRunning()) MenuUpdateScheduler.runMenuUpdatedAtJobService()
            return
        }
        shownVenueId = pub.venueId
        view?.setPubInfo()
        goToTopLevel()
        loadMenu()
    }

    /**
     * The session's menu when it is this pub's, else the pub's menu from the server (`GetMenuURL`);
     * a failed download offers to try again.
     */
    private fun loadMenu() {
        val venueId = shownVenueId ?: return
        if (AppSession.userFilteredMenu?.venueId == venueId) return onMenuLoaded()
        view?.showLoader(true)
        scope.launch {
            val menu = MenuRepository.downloadMenu()
            view?.hideLoader()
            if (venueId != AppSession.selectedPub?.venueId) return@launch
            if (menu == null) {
                view?.showSnackbar(NNSettingsString("MenuLoadErrorMessage")) {
                    duration = Snackbar.LENGTH_INDEFINITE
                    setAction(NNSettingsString("MenuLoadRetryButtonText")) { loadMenu() }
                }
                return@launch
            }
            useMenu(menu) { onMenuLoaded() }
        }
    }

    /** [menu] becomes the menu in use, as loaded and as the user's filters leave it; then [onUsed] runs. */
    private fun useMenu(menu: TopLevelMenu, onUsed: () -> Unit) {
        AppSession.initialUnfilteredMenu = menu
        AppSession.userFilteredMenu = menu
        AppSession.menuLastUpdatedTime = menu.menuLastUpdated
        FilterManager.filterMenu(onUsed)
    }

    private fun onMenuLoaded() {
        view?.setupAllergens(AppSession.userFilteredMenu?.supplements?.allergens)
        StockJobScheduler.runMenuStockLevelJobService()
        MenuUpdateScheduler.runMenuUpdatedAtJobService()
        val linkId = directLinkId
        directLinkId = null
        val menus = AppSession.userFilteredMenu?.menus.orEmpty()
        linkId?.let { id ->
            menus.firstOrNull { it.linkId == id }?.let { return onMenuSelected(it) }
            menus.firstNotNullOfOrNull { menu -> menu.getAllSubMenus().firstOrNull { it.linkId == id }?.let { menu to it } }
                ?.let { (menu, subMenu) -> currentMenu = menu; return goToAnotherSecondLevelMenuOrThirdLevelMenu(subMenu) }
        }
        showCurrentLevel()
    }

    /** A menu tapped at the top level: its action when it has one, else its sub-menus. */
    fun onMenuSelected(menu: Menu) {
        if (runMenuAction(menu.action)) return
        currentMenu = menu
        subMenuStack.clear()
        currentLevel = MenuLevel.SECOND_LEVEL
        showCurrentLevel()
    }

    /** A sub-menu: its action when it has one, else its nested sub-menus (second level) or its products (third level). */
    fun goToAnotherSecondLevelMenuOrThirdLevelMenu(subMenu: SubMenu) {
        if (runMenuAction(subMenu.action)) return
        subMenuStack.push(subMenu)
        currentLevel = if (subMenu.nestedSubMenu.isEmpty()) MenuLevel.THIRD_LEVEL else MenuLevel.SECOND_LEVEL
        showCurrentLevel()
    }

    private fun runMenuAction(action: String?): Boolean =
        BasketActions.isAction(action).also { if (it) view?.performAction(action.orEmpty()) }

    fun setCurrentMenu(menu: Menu?) {
        currentMenu = menu
    }

    /** One level up: the sub-menu below on the stack, the current menu's sub-menus, or the top level. */
    fun onBackPressed() {
        val popped = subMenuStack.isNotEmpty()
        if (popped) subMenuStack.pop()
        currentLevel = when {
            subMenuStack.isNotEmpty() -> MenuLevel.SECOND_LEVEL
            currentMenu != null && (popped || currentLevel == MenuLevel.THIRD_LEVEL) -> MenuLevel.SECOND_LEVEL
            else -> MenuLevel.TOP_LEVEL
        }
        if (currentLevel == MenuLevel.TOP_LEVEL) currentMenu = null
        showCurrentLevel()
    }

    fun goToTopLevel() {
        subMenuStack.clear()
        currentMenu = null
        currentLevel = MenuLevel.TOP_LEVEL
        showCurrentLevel()
    }

    fun onFragmentPopped() = view?.setToolbarForLevel(currentLevel)

    /** A collapsible group's header opens or closes the group. */
    fun toggleGroup(header: MenuHeaderView) {
        if (!toggledGroups.remove(header.title)) toggledGroups.add(header.title)
        showCurrentLevel()
    }

    /** The rows of the level shown, rebuilt from the session's menu (after the filters changed). */
    fun redrawMenu() {
        updateCurrentMenu()
        updateSubMenuStack()
    }

    fun stockLevelUpdated() = showCurrentLevel()

    /** The newer menu the screen downloaded replaces the one in use; the screens showing it redraw. */
    fun handleMenuUpdate() {
        MenuUpdateScheduler.runMenuUpdatedAtJobService()
        AppSession.updatedUnfilteredMenu?.let { useMenu(it) { EventBus.getDefault().post(TopLevelMenusUpdatedEvent()) } }
    }

    fun updateTopLevelMenus() = view?.setupAllergens(AppSession.userFilteredMenu?.supplements?.allergens)

    /** The current menu is looked up again in the menu in use; when it is gone, the top level shows. */
    fun updateCurrentMenu() {
        val menuId = currentMenu?.menuId ?: return
        currentMenu = AppSession.userFilteredMenu?.menus?.firstOrNull { it.menuId == menuId }
        if (currentMenu == null) goToTopLevel()
    }

    /** Each opened sub-menu is looked up again (by its header) in the current menu; the levels stop at the first one gone. */
    fun updateSubMenuStack() {
        val subMenus = currentMenu?.getAllSubMenus().orEmpty()
        val updated = subMenuStack.map { old -> subMenus.firstOrNull { old != null && it.equalsHeaderText(old) } }
        subMenuStack.clear()
        updated.takeWhile { it != null }.forEach { subMenuStack.push(it) }
        if (subMenuStack.size < updated.size) currentLevel = if (currentMenu == null) MenuLevel.TOP_LEVEL else MenuLevel.SECOND_LEVEL
        showCurrentLevel()
    }

    /** Stops the menu's update check while the screen is away; it starts again on return. */
    fun stopMenuUpdateTimer() = MenuUpdateScheduler.stopMenuUpdateService()

    /**
     * The features banner: the features of the setting `MenuFeatures` whose filters match, less
     * those dismissed (the preference `PREF_DISMISSED_FEATURES`).
     */
    fun downloadFeaturesForBanner() {
        val dismissed = PreferenceStore.getStringSet(PREF_DISMISSED_FEATURES)
        val features = NNSettingsList("MenuFeatures", Feature::class.java).filter { it.isValid && it.id !in dismissed }
        if (features.isEmpty()) view?.hideFeaturesBanner() else view?.showFeaturesBanner(features)
    }

    /** The features are dismissed for good. */
    fun dismissFeatures(features: List<Feature>) {
        PreferenceStore.putStringSet(PREF_DISMISSED_FEATURES, PreferenceStore.getStringSet(PREF_DISMISSED_FEATURES) + features.map { it.id })
        view?.hideFeaturesBanner()
    }

    /** A product's allergens and nutrition. */
    fun onProductInfoSelected(product: Product) = view?.showDietaryFragment(product.productId.toString())

    private fun showCurrentLevel() {
        val view = view ?: return
        // Another pub's menu, still in the session while this pub's loads, is not shown.
        val menu = AppSession.userFilteredMenu?.takeIf { it.venueId == shownVenueId }
        val subMenu = subMenuStack.lastOrNull()
        val rows: List<Any> = when {
            currentLevel == MenuLevel.TOP_LEVEL -> menu?.menus.orEmpty().filter { it.showMenu }
            currentLevel == MenuLevel.SECOND_LEVEL -> subMenu?.nestedSubMenu ?: currentMenu?.subMenu.orEmpty()
            subMenu != null -> groupRows(subMenu.productGroups)
            else -> currentMenu?.subMenu.orEmpty().flatMap { sub ->
                listOf(MenuHeaderView(sub.headerText.orEmpty(), sub.headerDescription.orEmpty(), false, MenuAdapter.PROMO_HEADER_ROW, true)) +
                    groupRows(sub.productGroups)
            }
        }
        view.setToolbarTitle(
            when {
                onlyMenuTitle != null && currentLevel == MenuLevel.THIRD_LEVEL && subMenu == null -> onlyMenuTitle.orEmpty()
                subMenu != null -> subMenu.headerText.orEmpty()
                currentMenu != null -> currentMenu?.name.orEmpty()
                else -> AppSession.selectedPub?.name.orEmpty()
            }
        )
        val siblings = (subMenuStack.getOrNull(subMenuStack.size - 2)?.nestedSubMenu ?: currentMenu?.subMenu).orEmpty()
        if (currentLevel == MenuLevel.THIRD_LEVEL && subMenu != null) view.showMenuNavigationPill(subMenu, siblings)
        else view.hideMenuNavigationPill()
        view.setToolbarForLevel(currentLevel)
        if (currentLevel == MenuLevel.TOP_LEVEL) view.showAddress() else view.hideAddress()
        view.showAllergens()
        if (menu != null && rows.isEmpty() && currentLevel == MenuLevel.TOP_LEVEL) {
            view.hideRecyclerView()
            view.showNoMenuLayout()
        } else {
            view.hideNoMenuLayout()
            view.showRecyclerView()
        }
        // Filters that leave a sub-menu without products say so, with the way back to them.
        if (currentLevel == MenuLevel.THIRD_LEVEL && FilterManager.activeFilters.isNotEmpty() && rows.none { it is Product }) {
            view.showFilterLayout()
        } else {
            view.hideFilterLayout()
        }
        @Suppress("UNCHECKED_CAST")
        view.setRecyclerview(MenuAdapter(rows, this) as androidx.recyclerview.widget.RecyclerView.Adapter<androidx.recyclerview.widget.RecyclerView.ViewHolder>)
        view.scrollToTopOfRecyclerview()
        view.setTransitionToStartPosition()
        view.toggleMenuTransitionWhenScrollable()
    }

    /**
     * A group's rows: its spacer, promotion header and group header, then its products unless the
     * user closed it (or it starts closed and the user has not opened it).
     */
    private fun groupRows(groups: List<ProductGroup>): List<Any> = groups.flatMap { group ->
        val rows = mutableListOf<Any>()
        if (group.spacerHeight > 0) rows.add(MenuSpacerHeaderView(group.spacerHeight))
        if (group.promoHeader.isNotEmpty()) {
            rows.add(MenuHeaderView(group.promoHeader, group.promoDescription, false, MenuAdapter.PROMO_HEADER_ROW, true))
        }
        val expanded = (group.groupHeader in toggledGroups) != group.defaultExpanded || !group.allowCollapse
        if (group.groupHeader.isNotEmpty()) {
            rows.add(MenuHeaderView(group.groupHeader, group.groupDescription, group.allowCollapse, MenuAdapter.GROUP_HEADER_ROW, expanded))
        }
        if (expanded) rows.addAll(group.products)
        rows
    }

    companion object {
        const val PREF_DISMISSED_FEATURES = "PREF_DISMISSED_FEATURES"
    }
}
