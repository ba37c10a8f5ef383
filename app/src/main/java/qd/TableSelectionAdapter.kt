/*
 * Binds a list of tables into plain text rows and keeps two pieces of state: the list currently
 * shown and the table number to highlight. Either update replaces its state and redraws every row.
 * Each row's tap passes that table's number and name to the listener.
 */
package qd

import android.graphics.Typeface
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.nordevio.orderandpay.order.tables.model.Table
import extensions.asListRow
import mb.ItemSelectedListener

/** The table dialog's tables, those of the search shown, the one chosen in bold; a tap tells [listener]. */
class TableSelectionAdapter(
    tables: List<Table>,
    private var selectedTableNumber: Int?,
    private val listener: ItemSelectedListener<Int>
) : RecyclerView.Adapter<TableSelectionAdapter.Holder>() {

    class Holder(val text: TextView) : RecyclerView.ViewHolder(text)

    /**
     * Starts as the constructor's list and is replaced by each search, so adapter positions always
     * index this list.
     */
    private var shown: List<Table> = tables

    fun updateWithSearchResults(tables: List<Table>) {
        shown = tables
        notifyDataSetChanged()
    }

    fun updatePreselectedTable(tableNumber: Int?) {
        selectedTableNumber = tableNumber
        notifyDataSetChanged()
    }

    override fun getItemCount() = shown.size

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) = Holder(TextView(parent.context).asListRow())

    override fun onBindViewHolder(holder: Holder, position: Int) {
        val table = shown[position]
        holder.text.text = table.tableName
        // The typeface is set in both cases because recycled rows keep their previous style; a
        // null selection matches no table, so every row is normal.
        holder.text.setTypeface(null, if (table.tableNumber == selectedTableNumber) Typeface.BOLD else Typeface.NORMAL)
        holder.text.setOnClickListener { listener.onItemSelected(table.tableNumber, table.tableName) }
    }
}
