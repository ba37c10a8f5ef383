package app.customise

import com.nordevio.orderandpay.R
import com.nordevio.orderandpay.basket.model.BasketProduct
import com.nordevio.orderandpay.order.addtobag.CustomiseFragment
import com.nordevio.orderandpay.order.menu.model.CommonTillRequest
import com.nordevio.orderandpay.order.menu.model.CommonTillRequestChoice
import bag.AddToBagCallback

/** What the customise list tells its dialog (the dialog takes [CustomiseFragment.onChoiceSelected]). */
interface ChoiceSelectionListener

/**
 * The customise dialog's state: the basket item, its optional till request and the rows ticked
 * ([selectedIndices], positions in the list of the request's groups and choices). Update gives the
 * item with the ticked choices, one a group, to the [addToBagCallback].
 */
class CustomisePresenter {
    var fragment: CustomiseFragment? = null
    var basketProduct: BasketProduct? = null
    var addToBagCallback: AddToBagCallback? = null
    var commonTillRequest: CommonTillRequest? = null
    val selectedIndices: MutableList<Int> = mutableListOf()

    fun onChoiceSelected(selectedPositions: List<Int>) {
        selectedIndices.clear()
        selectedIndices.addAll(selectedPositions)
        fragment?.view?.findViewById<android.view.View>(R.id.order_preferences_base_positive_button)?.isClickable = true
    }

    fun onAddToBagTapped() {
        val old = basketProduct ?: return
        val groups = commonTillRequest?.commonTillRequestChoiceGroups.orEmpty()
        val rows = groups.flatMap { group -> (if (group.ctrChoiceDescription.isNotEmpty()) listOf(group) else emptyList()) + group.commonTillRequestChoices }
        val preferences = old.preferences?.copy(commonTillRequests = old.preferences?.commonTillRequests.orEmpty().filterKeys { it !in groups }.toMutableMap())
            ?: return
        selectedIndices.mapNotNull { rows.getOrNull(it) as? CommonTillRequestChoice }.forEach { choice ->
            groups.firstOrNull { choice in it.commonTillRequestChoices }?.let { preferences.commonTillRequests[it] = choice }
        }
        addToBagCallback?.onProductCustomised(old, old.copy(preferences = preferences))
    }
}
