package mvp

import com.google.android.material.snackbar.Snackbar
import com.nordevio.orderandpay.base.model.DrawerMenuItem
import dialogs.DialogBuilder

/**
 * What a presenter may ask of its screen. Activities get it from WSActivity; fragments forward it
 * to their WSActivity.
 */
interface ActivityView {
    fun performAction(action: String)
    fun showDialog(f: DialogBuilder.() -> Unit)
    fun showSnackbar(message: String?, f: Snackbar.() -> Unit = {})
    fun setToolbarTitle(title: String)
    fun showLoader(opaque: Boolean = false)
    fun hideLoader()
    fun finishActivity()
    fun dismissKeyboard()
    fun enableDrawer(enabled: Boolean)
    fun enableUp(upEnabled: Boolean)
    fun closeDrawer()
    fun refreshDrawer()
    fun backPressed()
    fun setDrawerItems(items: List<DrawerMenuItem>)
    fun setWindowSoftInputMode(mode: Int)
}
