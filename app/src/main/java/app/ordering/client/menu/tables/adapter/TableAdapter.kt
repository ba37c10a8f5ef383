/*
 * Shows tables as plain text rows in a ListAdapter, with the row marked selected in bold. A tap
 * passes that row's item back through the constructor's callback, and DiffUtil works out which
 * rows changed between lists.
 */
package app.ordering.client.menu.tables.adapter

import android.graphics.Typeface
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.DiffUtil
import androidx.recyclerview.widget.ListAdapter
import androidx.recyclerview.widget.RecyclerView
import com.nordevio.orderandpay.order.tables.model.Table
import extensions.asListRow

/** The tables to choose from, the selected one in bold; a tap hands the row to [onSelected]. */
class TableAdapter(private val onSelected: (TableItem) -> Unit) :
    ListAdapter<TableAdapter.TableItem, TableAdapter.Holder>(Diff) {

    data class TableItem(val table: Table, val selected: Boolean)

    class Holder(val text: TextView) : RecyclerView.ViewHolder(text)

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) = Holder(TextView(parent.context).asListRow())

    override fun onBindViewHolder(holder: Holder, position: Int) {
        val item = getItem(position)
        holder.text.text = item.table.tableName
        holder.text.setTypeface(null, if (item.selected) Typeface.BOLD else Typeface.NORMAL)
        holder.text.setOnClickListener { onSelected(item) }
    }

    private object Diff : DiffUtil.ItemCallback<TableItem>() {
        /**
         * Two rows count as the same row when they hold equal tables, whatever their selected
         * flag, so toggling selection rebinds the existing row instead of replacing it.
         */
        override fun areItemsTheSame(oldItem: TableItem, newItem: TableItem) = oldItem.table == newItem.table
        override fun areContentsTheSame(oldItem: TableItem, newItem: TableItem) = oldItem == newItem
    }
}
