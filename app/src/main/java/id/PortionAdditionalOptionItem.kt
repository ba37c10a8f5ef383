package id

import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.nordevio.orderandpay.order.orderpreferences.model.PortionAdditionalChoices
import com.nordevio.orderandpay.order.orderpreferences.model.PortionAdditionalOption
import com.nordevio.orderandpay.order.orderpreferences.portions.PortionsAdditionalOptionsFragment.AdditionalOptionViewType
import preferences.OptionRowHolder

/** The page of portion options, told when a selection changes. */
interface AdditionalOptionsView {
    fun selectionChange()
}

/**
 * One group of portion options: its title row, then its options, of which one (or none) is
 * selected; tapping the selected option again clears it.
 */
class PortionAdditionalOptionItem(
    private val choices: PortionAdditionalChoices,
    private val view: AdditionalOptionsView
) : RecyclerView.Adapter<OptionRowHolder>() {

    var selectedOption: AdditionalOptionViewType? = null

    /** The group and its selected option; null when none is selected. */
    val choicePair: Pair<PortionAdditionalChoices, PortionAdditionalOption>?
        get() = (selectedOption as? PortionAdditionalOption)?.let { choices to it }

    private val rows: List<AdditionalOptionViewType> = listOf(choices) + choices.options

    override fun getItemCount() = rows.size

    override fun getItemViewType(position: Int) = rows[position].viewType()

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) = OptionRowHolder.create(parent)

    override fun onBindViewHolder(holder: OptionRowHolder, position: Int) {
        when (val row = rows[position]) {
            is PortionAdditionalChoices -> {
                holder.bind(row.title, row.subText, null, false) {}
                holder.binding.optionSelected.visibility = android.view.View.GONE
            }
            is PortionAdditionalOption -> {
                holder.binding.optionSelected.visibility = android.view.View.VISIBLE
                holder.bind(row.displayText, null, null, row == selectedOption) {
                    selectedOption = if (row == selectedOption) null else row
                    notifyDataSetChanged()
                    view.selectionChange()
                }
            }
        }
    }
}
