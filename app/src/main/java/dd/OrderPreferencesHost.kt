package dd

import com.nordevio.orderandpay.order.orderpreferences.model.OrderPreferenceStep
import com.nordevio.orderandpay.order.orderpreferences.model.OrderPreferencesChoices

/** What a product-options page asks of the flow it is a page of. */
interface OrderPreferencesHost {
    val isFirstPage: Boolean
    val isLastPage: Boolean

    /** The choices made so far, which the pages read and fill. */
    fun usersChoices(): OrderPreferencesChoices

    /** Makes [steps] the pages that follow the current one; with [proceed], goes on to the first. */
    fun injectExtraSteps(steps: List<OrderPreferenceStep>, proceed: Boolean)

    /** Goes back [numberOfPages] pages at once, without the pages undoing their choices. */
    fun goBackPages(numberOfPages: Int)

    /** Goes back one page; with [undoChoices], the page leaves first undoes what it chose. */
    fun goToPreviousPage(undoChoices: Boolean)

    fun showOos(productId: Long)
}

/** A page of the flow: it writes its choices on the way forward and undoes them on the way back. */
interface ChildOrderPreferencesView {
    fun goingBack(orderPreferencesChoices: OrderPreferencesChoices)
    fun goingForward(orderPreferencesChoices: OrderPreferencesChoices)
}

/** The icon of a minimum age, for the title of a page; none for no age. */
fun MinimumAgeIcons(minimumAge: Int): List<String> =
    if (minimumAge > 0) listOf("icn_item_${minimumAge}_years") else emptyList()
