package byoselection

import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.fasterxml.jackson.annotation.JsonProperty
import com.google.android.material.tabs.TabLayout
import com.nordevio.orderandpay.R
import com.nordevio.orderandpay.order.menu.model.ProductChoice
import com.nordevio.orderandpay.order.orderpreferences.base.ChildOrderPreferencesFragment
import com.nordevio.orderandpay.order.orderpreferences.model.OrderPreferencePage
import extensions.color
import preferences.OptionRowHolder
import stock.StockChecker

/** A build-your-own page: the items picked so far, and picking or dropping one. */
interface ChoiceSelectionListener {
    fun addChoice(choice: ProductChoice)
    fun removeChoice(choice: ProductChoice)
    fun selectedChoices(): List<ProductChoice>
    fun showOos(productChoice: ProductChoice)
}

/** A tab of a build-your-own list (setting `BYOFilterTabDefinitions`): a title key or an icon. */
data class FilterTab(
    @JsonProperty("titleKey") val titleKey: String = "",
    @JsonProperty("assetName") val assetName: String = ""
)

/** Tints the icon of the selected tab, and the others in the inactive colour. */
class FilterTabSelectedListener(
    private val listener: ChoiceSelectionListener,
    private val tabLayout: TabLayout
) : TabLayout.OnTabSelectedListener {

    override fun onTabSelected(tab: TabLayout.Tab) {
        tab.icon?.setTint(tabLayout.context.color(R.color.nwsStandardBlue))
    }

    override fun onTabUnselected(tab: TabLayout.Tab) {
        tab.icon?.setTint(tabLayout.context.color(R.color.nwsTitleSgtCtrlInactiveTextColor))
    }

    override fun onTabReselected(tab: TabLayout.Tab) = Unit
}

/**
 * The items of the page's build-your-own step. Tapping an item picks or drops it; once [maxItems]
 * are picked (null: no limit) the others can't be picked. Out-of-stock items report to the page.
 */
class ByoAdapter(
    private val maxItems: Int?,
    private val listener: ChoiceSelectionListener
) : RecyclerView.Adapter<OptionRowHolder>() {

    val items: List<ProductChoice>
        get() = when (val step = (listener as? ChildOrderPreferencesFragment<*, *>)?.step) {
            is OrderPreferencePage.BuildYourOwnIncluded -> step.choices
            is OrderPreferencePage.BuildYourOwnAddons -> step.choices
            else -> emptyList()
        }

    override fun getItemCount() = items.size

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) = OptionRowHolder.create(parent)

    override fun onBindViewHolder(holder: OptionRowHolder, position: Int) {
        val choice = items[position]
        val selected = listener.selectedChoices().contains(choice)
        val full = maxItems != null && listener.selectedChoices().size >= maxItems
        val inStock = StockChecker.isInStock(choice.productId)
        holder.bind(choice.displayName, choice.description, choice.displayPrice, selected, inStock && (selected || !full)) {
            when {
                !inStock -> listener.showOos(choice)
                selected -> listener.removeChoice(choice)
                !full -> listener.addChoice(choice)
            }
        }
    }
}
