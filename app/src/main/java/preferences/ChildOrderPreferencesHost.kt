package preferences

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.ConcatAdapter
import androidx.recyclerview.widget.RecyclerView
import com.nordevio.orderandpay.databinding.ItemOrderPreferenceOptionBinding
import com.nordevio.orderandpay.databinding.PartialExpandableHeaderBinding
import extensions.gone
import extensions.showIf

/** A product-options page whose list opens with the page's header row. */
interface ChildOrderPreferencesHost {
    /** Fills the header row of the list; pages without one leave it hidden. */
    fun updateHeaderInfo(binding: PartialExpandableHeaderBinding) {
        binding.root.gone()
    }
}

/**
 * The list of a page: [adapters] after the rows that [rows] asks for, a set of flags:
 * 1 a spacer row at the top, 2 the header row that [host] fills (after the spacer).
 */
fun concatBaseAdapter(adapters: List<RecyclerView.Adapter<out RecyclerView.ViewHolder>>, rows: Int, host: ChildOrderPreferencesHost): ConcatAdapter {
    val head = mutableListOf<RecyclerView.Adapter<out RecyclerView.ViewHolder>>()
    if (rows and 1 != 0) head += SpacerAdapter()
    if (rows and 2 != 0) head += HeaderInfoAdapter(host)
    return ConcatAdapter(head + adapters)
}

fun concatBaseAdapter(adapter: RecyclerView.Adapter<out RecyclerView.ViewHolder>, rows: Int, host: ChildOrderPreferencesHost): ConcatAdapter =
    concatBaseAdapter(listOf(adapter), rows, host)

private class SpacerAdapter : RecyclerView.Adapter<RecyclerView.ViewHolder>() {
    override fun getItemCount() = 1
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder =
        object : RecyclerView.ViewHolder(View(parent.context).apply {
            layoutParams = ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, parent.resources.getDimensionPixelSize(com.nordevio.orderandpay.R.dimen.orderPreferencesListSpacer))
        }) {}
    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) = Unit
}

private class HeaderInfoAdapter(private val host: ChildOrderPreferencesHost) : RecyclerView.Adapter<HeaderInfoAdapter.Holder>() {
    class Holder(val binding: PartialExpandableHeaderBinding) : RecyclerView.ViewHolder(binding.root)
    override fun getItemCount() = 1
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) =
        Holder(PartialExpandableHeaderBinding.inflate(LayoutInflater.from(parent.context), parent, false))
    override fun onBindViewHolder(holder: Holder, position: Int) = host.updateHeaderInfo(holder.binding)
}

/** A selectable row of the product-options lists: title, optional subtitle and price, and a tick. */
class OptionRowHolder(val binding: ItemOrderPreferenceOptionBinding) : RecyclerView.ViewHolder(binding.root) {

    fun bind(title: String, subtitle: String?, price: String?, selected: Boolean, enabled: Boolean = true, onClick: () -> Unit) {
        binding.optionTitle.text = title
        binding.optionSubtitle.showIf { !subtitle.isNullOrBlank() }
        binding.optionSubtitle.text = subtitle
        binding.optionPrice.showIf { !price.isNullOrBlank() }
        binding.optionPrice.text = price
        binding.optionSelected.isChecked = selected
        binding.root.alpha = if (enabled) 1f else .4f
        binding.root.setOnClickListener { onClick() }
    }

    companion object {
        fun create(parent: ViewGroup) =
            OptionRowHolder(ItemOrderPreferenceOptionBinding.inflate(LayoutInflater.from(parent.context), parent, false))
    }
}
