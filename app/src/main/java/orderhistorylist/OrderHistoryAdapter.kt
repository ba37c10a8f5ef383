/*
 * Flattens the year, month and order tree into the rows shown, and rebuilds that flat list
 * whenever a year row is tapped. Only order rows use normal type and show a date line; tapping one
 * passes it to the callback.
 */
package orderhistorylist

import android.graphics.Typeface
import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.nordevio.orderandpay.databinding.ItemOrderHistoryRowBinding
import com.nordevio.orderandpay.orderhistory.model.OrderHistoryItem
import com.nordevio.orderandpay.orderhistory.model.OrderHistoryMonth
import com.nordevio.orderandpay.orderhistory.model.OrderHistoryYear
import extensions.goneIf

/** The order history's rows: each year (a tap opens or closes it), an open year's months and their orders ([onClick]). */
class OrderHistoryAdapter(
    private val list: List<OrderHistoryListItem>,
    private val onClick: (OrderHistoryItem) -> Unit
) : RecyclerView.Adapter<OrderHistoryAdapter.Holder>() {

    class Holder(val binding: ItemOrderHistoryRowBinding) : RecyclerView.ViewHolder(binding.root)

    private var rows = rows()

    /**
     * A closed year gives only its own row, and an open one is followed by each month and then
     * that month's orders. For example, an open year with two months of three orders each gives 1
     * + 2 + 6 = 9 rows.
     */
    private fun rows(): List<OrderHistoryListItem> = list.flatMap { item ->
        if (item is OrderHistoryYear && item.expanded) listOf(item) + item.months.flatMap { listOf(it) + it.items } else listOf(item)
    }

    override fun getItemCount() = rows.size

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) =
        Holder(ItemOrderHistoryRowBinding.inflate(LayoutInflater.from(parent.context), parent, false))

    override fun onBindViewHolder(holder: Holder, position: Int) {
        val row = rows[position]
        with(holder.binding) {
            title.text = when (row) {
                is OrderHistoryYear -> row.text
                is OrderHistoryMonth -> row.text
                is OrderHistoryItem -> row.venueName
                else -> ""
            }
            title.setTypeface(null, if (row is OrderHistoryItem) Typeface.NORMAL else Typeface.BOLD)
            detail.text = (row as? OrderHistoryItem)?.formattedDate
            detail.goneIf { row !is OrderHistoryItem }
            root.setOnClickListener {
                when (row) {
                    is OrderHistoryYear -> {
                        // The expanded flag is changed in place on the model object, so the next
                        // rows() call sees it. The whole list is redrawn because every row after
                        // the year moves.
                        row.expanded = !row.expanded
                        rows = rows()
                        notifyDataSetChanged()
                    }
                    is OrderHistoryItem -> onClick(row)
                }
            }
        }
    }
}
