package mvp

import com.nordevio.orderandpay.base.model.DrawerMenuItem

/** The presenter side of a screen: it holds its view between attach and detach. */
interface LoaderView<V : ActivityView> {
    val view: V?
    fun onAttach(view: V)
    fun onDetach()
    fun drawerItemSelected(item: DrawerMenuItem)
}
