package mvp

import com.nordevio.orderandpay.base.model.DrawerMenuItem
import com.nordevio.orderandpay.base.model.ViewSettings
import com.nordevio.orderandpay.order.menu.model.Product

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

    /** A product chosen outside the menu; the ordering step adds it to the basket, then [response] runs. */
    open fun onProductSelected(product: Product, response: () -> Unit) = response()
}
