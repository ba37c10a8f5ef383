package moremenu

import menu.MoreMenuListener

/** The app's More screen: the More list, and the account screens it opens over it. */
interface MoreView : BaseMoreView, MoreMenuListener {
    fun openAccountDetails()
}
