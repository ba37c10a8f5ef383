package mvp

import com.nordevio.orderandpay.base.model.DrawerMenuItem
import com.nordevio.orderandpay.base.model.ViewSettings
import com.nordevio.orderandpay.order.menu.model.Product
import app.main.core.order.preferences.OrderPreferencesPresenter
import session.AppSession
import stock.StockChecker

/** A presenter with nothing of its own: it keeps the view; a drawer item's action runs once the drawer closes. */
open class BasePresenter<V : ActivityView> : LoaderView<V> {

    override var view: V? = null

    override fun onAttach(view: V) {
        this.view = view
    }

    override fun onDetach() {
        view = null
    }

    override fun drawerItemSelected(item: DrawerMenuItem) {
        view?.closeDrawer()
    }

    /** Applies the screen's view settings: drawer, up button, title. */
    fun initialiseViewSettings(viewSettings: ViewSettings?) {
        viewSettings ?: return
        view?.enableDrawer(viewSettings.drawerEnabled)
        view?.enableUp(viewSettings.upEnabled)
        viewSettings.title.takeIf { it.isNotEmpty() }?.let { view?.setToolbarTitle(it) }
    }

    /**
     * A product tapped (menu and its search, homescreen, product list, favourites): an out-of-stock one
     * says so; else the table is asked for when there is none yet, then an age-restricted one, until the
     * user has confirmed their age, asks for it (confirming adds it); one with options opens them on the
     * way to the basket; a plain one goes to the basket at once, and the add-to-bag sheet shows it.
     */
    open fun onProductSelected(product: Product, response: () -> Unit) {
        val view = view ?: return
        if (!StockChecker.isInStock(product.productId)) return view.showOOSDialog(product.productId)
        view.tableSelectionForAddToBag(product) {
            if (product.minimumAge > 0 && !AppSession.hasVerifiedAge) view.showAgeRestrictionDialog(1, product, false, response)
            else if (OrderPreferencesPresenter(product, null).hasPages) view.showOrderPreferencesDialog(product, response)
            else addToBasket(product, { view.showStandardAddToBagDialog(product, 1); response() })
        }
    }
}
