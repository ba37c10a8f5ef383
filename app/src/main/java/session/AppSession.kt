package session

import com.nordevio.orderandpay.venues.model.Venue

/** What the user has chosen in this run of the app: the pub, and the menu loaded for it. */
object AppSession {

    var selectedPub: Venue? = null

    /** Every venue, as last downloaded. */
    var venues: List<Venue> = emptyList()

    /** The server time (in seconds) of the menu in use; 0 until a menu is loaded. */
    var menuLastUpdatedTime: Long = 0

    fun hasMenu(): Boolean = menuLastUpdatedTime > 0
}
