/*
 * Adapters for the includes-a-drink list: one ExpandableGroupAdapter per drink section and a
 * footer for choosing no drink. They share the header and option view types and the holder
 * factory. Both read and write the pick through IncludesADrinkHost, and both redraw all their rows
 * when drinkSelectionChanged is called, so each tick is re-evaluated against the host's current
 * selection. A section starts as a lone header row. Tapping a closed header first runs
 * collapseOthers and then expands that section.
 */
package hd

import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.nordevio.orderandpay.databinding.PartialExpandableHeaderBinding
import com.nordevio.orderandpay.order.orderpreferences.includesadrink.IncludesADrinkFragment
import drinks.DrinkOption
import extensions.showIf
import helpers.showIfNotBlank
import preferences.OptionRowHolder
import settings.NNSettingsString
import stock.StockChecker

/** The includes-a-drink page, which holds the drink picked. */
interface IncludesADrinkHost {
    var selectedOption: DrinkOption?
}

/** Header rows and option rows; the adapters of the page share these view types. */
private const val HEADER = 0
private const val OPTION = 1

private class HeaderHolder(val binding: PartialExpandableHeaderBinding) : RecyclerView.ViewHolder(binding.root)

/**
 * Any type other than HEADER gets an OptionRowHolder, so the footer's OPTION row shares the option
 * rows' layout.
 */
private fun createHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder =
    if (viewType == HEADER) HeaderHolder(PartialExpandableHeaderBinding.inflate(LayoutInflater.from(parent.context), parent, false))
    else OptionRowHolder.create(parent)

/**
 * A section of drinks: its header, and while expanded its drinks and description lines. Opening
 * a section closes the others ([collapseOthers]); an out-of-stock drink goes to [outOfStock].
 */
class ExpandableGroupAdapter(
    val group: DrinkOption.GroupOption,
    private val collapseOthers: (DrinkOption.GroupOption) -> Unit,
    private val outOfStock: (Long) -> Unit,
    private val host: IncludesADrinkHost
) : RecyclerView.Adapter<RecyclerView.ViewHolder>(), IncludesADrinkFragment.DrinkSelectionListener {

    /**
     * Starts false, so a new section shows only its header (one row).
     */
    private var expanded = false

    fun expand(expand: Boolean) {
        // A call with the current state does nothing, so no needless full redraw happens.
        if (expanded == expand) return
        expanded = expand
        notifyDataSetChanged()
    }

    override fun drinkSelectionChanged(oldOption: DrinkOption?, newOption: DrinkOption?) {
        notifyDataSetChanged()
    }

    /**
     * The header, plus one row per option while expanded: a group of 3 options has 4 rows when
     * open and 1 when closed.
     */
    override fun getItemCount() = 1 + if (expanded) group.options.size else 0

    override fun getItemViewType(position: Int) = if (position == 0) HEADER else OPTION

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) = createHolder(parent, viewType)

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        if (holder is HeaderHolder) {
            holder.binding.partialExpandableHeaderTitle.showIfNotBlank(group.header)
            holder.binding.partialExpandableHeaderSubtitle.showIfNotBlank(group.description)
            holder.binding.partialExpandableHeaderSeparatorView.showIf { expanded }
            holder.binding.partialExpandableHeaderArrowIcon.rotation = if (expanded) 180f else 0f
            holder.binding.root.setOnClickListener {
                // The other sections are closed only when this one opens; closing this one leaves
                // them alone.
                if (!expanded) collapseOthers(group)
                expand(!expanded)
            }
            return
        }
        val row = holder as OptionRowHolder
        // Row 0 is the header, so option rows are offset by one: position 2 binds options[1].
        when (val option = group.options[position - 1]) {
            is DrinkOption.ProductOption -> {
                // Stock is checked on every bind, so a change shows on the next redraw.
                val inStock = StockChecker.isInStock(option.product.productId)
                // Set back to visible because a holder recycled from a Description row has it
                // gone.
                row.binding.optionSelected.visibility = android.view.View.VISIBLE
                row.bind(option.product.displayName, option.product.description, null, option == host.selectedOption, inStock) {
                    // An out-of-stock tap leaves the selection as it is and reports the product id
                    // instead.
                    if (inStock) host.selectedOption = option else outOfStock(option.product.productId)
                }
            }
            is DrinkOption.Description -> {
                // Description rows cannot be picked: the tap does nothing and the tick is hidden
                // after binding.
                row.bind(option.text, null, null, false) {}
                row.binding.optionSelected.visibility = android.view.View.GONE
            }
            else -> Unit
        }
    }
}

/** The last row of the page: no drink, thanks. */
class DrinkFooterAdapter(private val host: IncludesADrinkHost) :
    RecyclerView.Adapter<RecyclerView.ViewHolder>(), IncludesADrinkFragment.DrinkSelectionListener {

    override fun drinkSelectionChanged(oldOption: DrinkOption?, newOption: DrinkOption?) {
        notifyDataSetChanged()
    }

    override fun getItemCount() = 1

    override fun getItemViewType(position: Int) = OPTION

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) = createHolder(parent, viewType)

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        (holder as OptionRowHolder).binding.optionSelected.visibility = android.view.View.VISIBLE
        // Ticked only while the host's selection is NoDrink; a tap selects NoDrink even when it is
        // already selected.
        holder.bind(NNSettingsString("IncludesADrinkNoThanksText"), null, null, host.selectedOption == DrinkOption.NoDrink) {
            host.selectedOption = DrinkOption.NoDrink
        }
    }
}
