/*
 * Flattens the More sections into one list of headers and rows and shows each item as a TextView.
 * updateSections rebuilds that list and refreshes the whole view, and binding picks header or row
 * styling by the item's type.
 */
package moremenu

import android.graphics.Typeface
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.nordevio.orderandpay.more.model.MoreRow
import com.nordevio.orderandpay.more.model.MoreSections
import extensions.asListRow

/** The More list: each section's name, then its rows; a row tapped hands its action to [onAction]. */
class MoreSectionsAdapter(private val onAction: (String) -> Unit) : RecyclerView.Adapter<MoreSectionsAdapter.Holder>() {

    class Holder(val text: TextView) : RecyclerView.ViewHolder(text)

    private var items: List<Any> = emptyList()

    fun updateSections(sections: MoreSections) {
        /**
         * An empty or null section name adds no header. So a section named A with rows r1 and r2
         * becomes A, r1, r2, and an unnamed section adds just its rows.
         */
        items = sections.sections.flatMap { section -> listOfNotNull(section.sectionName?.takeIf { it.isNotEmpty() }) + section.rows }
        notifyDataSetChanged()
    }

    override fun getItemCount() = items.size

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) = Holder(TextView(parent.context).asListRow())

    override fun onBindViewHolder(holder: Holder, position: Int) {
        when (val item = items[position]) {
            is MoreRow -> {
                holder.text.text = item.title
                holder.text.setTypeface(null, Typeface.NORMAL)
                holder.text.setOnClickListener { onAction(item.action) }
            }
            else -> {
                holder.text.text = item.toString()
                holder.text.setTypeface(null, Typeface.BOLD)
                // Headers clear the click listener, since a recycled holder may still hold a row's
                // listener.
                holder.text.setOnClickListener(null)
            }
        }
    }
}
