package mvp

import com.nordevio.orderandpay.base.model.DrawerMenuItem
import com.nordevio.orderandpay.basket.model.BasketProduct
import com.nordevio.orderandpay.order.menu.model.MenuRequest
import com.nordevio.orderandpay.order.menu.model.Product
import com.nordevio.orderandpay.order.orderpreferences.model.OrderPreferencesChoices
import session.AppSession
import session.ProductRules
import util.BasketDatabase

/** The presenter side of a screen: it holds its view between attach and detach. */
interface LoaderView<out V : ActivityView> {
    val view: V?
    fun onAttach(view: @UnsafeVariance V)
    fun onDetach()
    fun drawerItemSelected(item: DrawerMenuItem)

    /**
     * Adds one [product], with the options chosen, to the current basket of the selected pub and
     * saves the basket for that pub, then runs [onAdded]. Without a selected pub there is no basket.
     */
    fun addToBasket(
        product: Product, onAdded: () -> Unit,
        preferences: OrderPreferencesChoices? = null, menuRequests: List<MenuRequest>? = null
    ) {
        val venueId = AppSession.selectedPub?.venueId ?: return
        ProductRules.currentBasket.add(BasketProduct(product, 1, preferences, menuRequests = menuRequests.orEmpty()))
        BasketDatabase.updateBasket(venueId, ProductRules.currentBasket)
        view?.updateBadges()
        onAdded()
    }
}
