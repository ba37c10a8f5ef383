package adapters

import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import alesearch.AleSearchPresenter
import com.nordevio.orderandpay.alefinder.model.Ale
import com.nordevio.orderandpay.databinding.ItemAleBinding
import db.AlesAdapter
import extensions.layoutInflater
import extensions.show

/** The ale search's rows: each ale with its box, ticked when chosen; a tap goes to [presenter]. */
class AleSearchAdapter(private val presenter: AleSearchPresenter) : RecyclerView.Adapter<AlesAdapter.Holder>() {
    private var items: List<Ale> = emptyList()

    fun setItems(ales: List<Ale>) {
        items = ales
        notifyDataSetChanged()
    }

    override fun getItemCount() = items.size

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) = AlesAdapter.Holder(ItemAleBinding.inflate(parent.layoutInflater(), parent, false))

    override fun onBindViewHolder(holder: AlesAdapter.Holder, position: Int) {
        val ale = items[position]
        AlesAdapter.bindAle(holder.binding, ale)
        holder.binding.aleCheckbox.show()
        holder.binding.aleCheckbox.isChecked = presenter.isSelected(ale)
        holder.binding.root.setOnClickListener {
            presenter.onAleSelected(ale)
            notifyItemChanged(holder.bindingAdapterPosition)
        }
    }
}
