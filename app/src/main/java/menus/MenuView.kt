/*
 * Declares the calls a menu presenter makes on its screen, on top of the general ActivityView
 * ones. It pairs show and hide calls for each part of the layout, sets up the list, toolbar,
 * allergens and navigation pill, and reads back the third-level menu, which may be null.
 * Implementations decide how each part is drawn; the interface fixes only names and argument
 * types.
 */
package menus

import androidx.recyclerview.widget.RecyclerView
import com.nordevio.orderandpay.order.menu.model.Allergens
import com.nordevio.orderandpay.order.menu.model.Feature
import com.nordevio.orderandpay.order.menu.model.Menu
import com.nordevio.orderandpay.order.menu.model.SubMenu
import fb.MenuUpdatedAtChanged
import mvp.ActivityView
import session.EncodingConstants.AllergenLevel as MenuLevel

/** The menu screen, as its presenter sees it. */
interface MenuView : ActivityView {
    fun checkTestAndTrace()
    fun hideAddress()
    fun showAddress()
    fun hideFeaturesBanner()
    fun showFeaturesBanner(featuresList: List<Feature>)
    fun hideFilterLayout()
    fun showFilterLayout()
    /**
     * Returns the filter layout's visibility as the implementation currently holds it.
     */
    fun isFilterLayoutVisible(): Boolean
    fun hideMenuNavigationPill()
    fun showMenuNavigationPill(currentSubMenu: SubMenu, subMenus: List<SubMenu>)
    fun showMenuNavigationPillForGuestAles(guestAleMenu: Menu, rawAction: String)
    fun hideNoMenuLayout()
    fun showNoMenuLayout()
    fun showNoSelectedPubLayout()
    fun hideRecyclerView()
    fun showRecyclerView()
    fun onMenuUpdateAvailableEvent(event: MenuUpdatedAtChanged)
    fun scrollToTopOfRecyclerview()
    fun setPubInfo()
    fun setRecyclerview(adapter: RecyclerView.Adapter<RecyclerView.ViewHolder>)
    /**
     * MenuLevel here is session.EncodingConstants.AllergenLevel, imported under another name.
     */
    fun setToolbarForLevel(menuLevel: MenuLevel)
    fun setTransitionToStartPosition()
    fun toggleMenuTransitionWhenScrollable()
    fun setupAllergens(allergens: Allergens?)
    fun showAllergens()
    fun testAndTraceFinished()
    fun thirdLevelGuestAlesMenu(): Menu?
    fun thirdLevelGuestAlesToolbarName(): String?
    fun thirdLevelOnlyMenu(): Menu?
    fun updateThirdLevelMenu(menu: Menu?)
}
