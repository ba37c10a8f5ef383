/*
 * Builds the filter screen's list in code, with every item a vertical LinearLayout that is emptied
 * and refilled on each bind. The page and its sections get bold titles, a switch row gets one
 * checkbox and a limit row gets one checkbox per offered option. The map selected starts from the
 * applied filters and decides which boxes are checked. Each change updates the map and reaches the
 * listener at once, and clearAllSelections removes every entry and redraws.
 */
package filterscreen

import android.graphics.Typeface
import android.view.ViewGroup
import android.widget.CheckBox
import android.widget.LinearLayout
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.nordevio.orderandpay.database.model.SavedFilter
import com.nordevio.orderandpay.database.model.SavedFilterType
import com.nordevio.orderandpay.filter.model.FilterItemViewType
import com.nordevio.orderandpay.filter.model.FilterLayout
import com.nordevio.orderandpay.filter.model.Row
import com.nordevio.orderandpay.filter.model.Section
import extensions.dpToPx

/**
 * The filter screen's rows: the page title, each section's title and its filters. A switch row
 * saves its filter while it is in its save state; a limit row offers its options up to the menu's
 * highest value ([initialAttributes]), one of them chosen at a time.
 */
class FilterAdapter(
    private val items: List<FilterItemViewType>,
    private val initialAttributes: Map<String, Any>,
    appliedFilters: List<SavedFilter>,
    private val listener: Listener
) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    /** Where the choices go: each is saved at once. */
    interface Listener {
        fun addFilter(filter: SavedFilter)
        fun removeFilter(rowId: String)
    }

    /**
     * Keyed by row id, so a row holds at most one filter; choosing another option of a limit row
     * replaces the old one.
     */
    private val selected = appliedFilters.associateBy { it.key }.toMutableMap()

    class Holder(val root: LinearLayout) : RecyclerView.ViewHolder(root)

    override fun getItemCount() = items.size

    override fun getItemViewType(position: Int) = items[position].viewType()

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) = Holder(LinearLayout(parent.context).apply {
        orientation = LinearLayout.VERTICAL
        layoutParams = ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
        setPadding(16.dpToPx(), 8.dpToPx(), 16.dpToPx(), 8.dpToPx())
    })

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        val root = (holder as Holder).root
        // Holders are reused across view types, so the old children must go before the new ones
        // are added.
        root.removeAllViews()
        when (val item = items[position]) {
            is FilterLayout -> root.addView(title(root, item.title(), 20f))
            is Section -> root.addView(title(root, item.title(), 17f))
            is Row -> if (item.type == SavedFilterType.Bool) bindSwitch(root, item) else bindLimit(root, item)
        }
    }

    private fun title(root: ViewGroup, text: String, size: Float) = TextView(root.context).apply {
        this.text = text
        textSize = size
        setTypeface(typeface, Typeface.BOLD)
    }

    private fun bindSwitch(root: ViewGroup, row: Row) {
        // By default a checked box saves the filter; with saveWhen false, the unchecked box saves
        // it. The saved value is "true" unless negate is set, which saves "false".
        val saveWhen = row.boolRules?.saveWhen ?: true
        val negate = row.boolRules?.negate ?: false
        root.addView(CheckBox(root.context).apply {
            text = row.title()
            // Set before the listener is attached, so showing the saved state on bind neither
            // saves nor removes a filter.
            isChecked = if (row.rowId in selected) saveWhen else !saveWhen
            setOnCheckedChangeListener { _, checked ->
                if (checked == saveWhen) select(SavedFilter(row.rowId, row.title(), SavedFilterType.Bool, (!negate).toString()))
                else unselect(row.rowId)
            }
        })
    }

    private fun bindLimit(root: ViewGroup, row: Row) {
        root.addView(title(root, row.title(), 15f).apply { setTypeface(null, Typeface.NORMAL) })
        // When the loaded menu has no number for this attribute, every option is offered.
        val highest = (initialAttributes[row.rowId] as? Number)?.toInt() ?: Int.MAX_VALUE
        // The first option is kept even above the highest value. With options [5, 10, 20], a
        // highest value of 8 offers 5 only, and a highest value of 3 still offers 5.
        row.options.filter { it <= highest || it == row.options.first() }.forEach { option ->
            root.addView(CheckBox(root.context).apply {
                text = option.toString()
                // Only the option whose text equals the saved value is checked.
                isChecked = selected[row.rowId]?.value == option.toString()
                setOnCheckedChangeListener { _, checked ->
                    if (checked) select(SavedFilter(row.rowId, row.title(), SavedFilterType.Int, option.toString()))
                    else unselect(row.rowId)
                    // Rebinding the row unchecks its other options, because checking one has
                    // already replaced the saved filter; the fresh boxes fire no listeners.
                    notifyItemChanged(items.indexOf(row))
                }
            })
        }
    }

    private fun select(filter: SavedFilter) {
        selected[filter.key] = filter
        listener.addFilter(filter)
    }

    private fun unselect(rowId: String) {
        // The listener hears only about rows that had a filter, so removing the same row twice
        // reaches it once.
        if (selected.remove(rowId) != null) listener.removeFilter(rowId)
    }

    /** Every filter is removed, and the rows show it. */
    fun clearAllSelections() {
        // The keys are copied first, since unselect removes entries from the map being walked.
        selected.keys.toList().forEach { unselect(it) }
        notifyDataSetChanged()
    }
}
