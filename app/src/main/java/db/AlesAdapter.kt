/*
 * Shows a list of ales in a RecyclerView. Each row is an inflated ItemAleBinding that bindAle
 * fills. The companion exposes bindAle and typeName so other code can show a single ale the same
 * way. typeName looks up the ale's type index in the `AleFinderAleTypes` settings list.
 */
package db

import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.nordevio.orderandpay.alefinder.model.Ale
import com.nordevio.orderandpay.databinding.ItemAleBinding
import com.nordevio.orderandpay.order.menu.model.ProductColourDot
import extensions.layoutInflater
import settings.NNSettingsList
import settings.NNSettingsString

/** Ales, each with its name and its brewery, type and ABV (the setting `AleFinderAleTypeFormat`). */
class AlesAdapter(val ales: List<Ale>) : RecyclerView.Adapter<AlesAdapter.Holder>() {
    class Holder(val binding: ItemAleBinding) : RecyclerView.ViewHolder(binding.root)

    override fun getItemCount() = ales.size

    /**
     * attachToParent is false because the RecyclerView attaches the row itself.
     */
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) = Holder(ItemAleBinding.inflate(parent.layoutInflater(), parent, false))

    override fun onBindViewHolder(holder: Holder, position: Int) = bindAle(holder.binding, ales[position])

    companion object {
        /** The ale types' names (the setting `AleFinderAleTypes`), an ale's type being its index there. */
        fun typeName(ale: Ale): String = NNSettingsList("AleFinderAleTypes", ProductColourDot::class.java).getOrNull(ale.type)?.text.orEmpty()

        fun bindAle(binding: ItemAleBinding, ale: Ale) {
            binding.aleName.text = ale.name
            // Fills the three tokens of the format. For example, "{BREWERY}, {TYPE}, {ABV}%" with
            // brewery "Hill", type name "Bitter" and abv 4.5 gives "Hill, Bitter, 4.5%".
            binding.aleDetails.text = NNSettingsString("AleFinderAleTypeFormat")
                .replace("{BREWERY}", ale.brewery).replace("{TYPE}", typeName(ale)).replace("{ABV}", ale.abv.toString())
            // The row's checkbox is always hidden in this list.
            binding.aleCheckbox.visibility = View.GONE
        }
    }
}
