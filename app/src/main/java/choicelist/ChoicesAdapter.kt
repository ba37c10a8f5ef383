/*
 * Shows a choice's options as option rows, submitted once when the adapter is built. The adapter
 * keeps no ticked state: each bind asks the listener for its current choice. A tap hands the
 * option to the listener, then rebinds the tapped row if the current choice changed.
 */
package choicelist

import android.view.ViewGroup
import androidx.recyclerview.widget.DiffUtil
import androidx.recyclerview.widget.ListAdapter
import com.nordevio.orderandpay.order.menu.model.Choice
import com.nordevio.orderandpay.order.menu.model.ProductChoice
import preferences.OptionRowHolder
import stock.StockChecker

/** The page that picks one of a choice's options. */
interface ChoiceListener {
    fun choiceSelected(choice: ProductChoice)
    fun currentChoice(): ProductChoice?
}

/** A row of a choice list. */
sealed class ChoiceListItem {
    data class ChoiceItem(val choice: ProductChoice) : ChoiceListItem()
}

/** The options of [choice], the page's current one ticked; out-of-stock options are dimmed. */
class ChoicesAdapter(
    choice: Choice,
    private val listener: ChoiceListener
) : ListAdapter<ChoiceListItem, OptionRowHolder>(Diff) {

    init {
        submitList(choice.productChoices.map { ChoiceListItem.ChoiceItem(it) })
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) = OptionRowHolder.create(parent)

    override fun onBindViewHolder(holder: OptionRowHolder, position: Int) {
        when (val item = getItem(position)) {
            is ChoiceListItem.ChoiceItem -> holder.bind(
                item.choice.displayName,
                item.choice.description,
                item.choice.displayPrice,
                item.choice == listener.currentChoice(),
                StockChecker.isInStock(item.choice.productId)
            ) {
                // Read before selecting, so a tap that changes nothing causes no rebind, such as
                // tapping the option already current.
                val previous = listener.currentChoice()
                listener.choiceSelected(item.choice)
                // bindingAdapterPosition is read at tap time, so it follows the row even if
                // positions moved since it was bound.
                if (previous != listener.currentChoice()) notifyItemChanged(holder.bindingAdapterPosition)
            }
        }
    }

    private object Diff : DiffUtil.ItemCallback<ChoiceListItem>() {
        /**
         * Both checks use data-class equality of the wrapped choice, so an equal choice counts as
         * the same, unchanged row.
         */
        override fun areItemsTheSame(oldItem: ChoiceListItem, newItem: ChoiceListItem) = oldItem == newItem
        override fun areContentsTheSame(oldItem: ChoiceListItem, newItem: ChoiceListItem) = oldItem == newItem
    }
}
