package viewholders

import android.widget.ImageView
import androidx.recyclerview.widget.RecyclerView
import com.nordevio.orderandpay.databinding.SymbolImageItemBinding
import com.nordevio.orderandpay.databinding.SymbolRowItemBinding
import com.nordevio.orderandpay.more.fragments.SymbolExplanationAdapter.SymbolViewModelInterface
import extensions.drawable
import helpers.showIfNotBlank

/** A section's title in the symbol key. */
class SymbolRowViewHolder(private val binding: SymbolRowItemBinding) : RecyclerView.ViewHolder(binding.root) {
    fun bind(item: SymbolViewModelInterface) {
        binding.symbolRowTitle.text = item.mainText()
    }
}

/** A symbol: its icon, its name and what it means. */
class SymbolImageRowViewHolder(private val binding: SymbolImageItemBinding) : RecyclerView.ViewHolder(binding.root) {
    fun bind(item: SymbolViewModelInterface) {
        binding.symbolIcon.setImageDrawable(binding.root.context.drawable(item.icon()))
        binding.symbolTitle.text = item.mainText()
        binding.symbolDescription.showIfNotBlank(item.secondaryText())
    }
}

/** An image alone, as the key shows it. */
class SymbolImageViewHolder(private val image: ImageView) : RecyclerView.ViewHolder(image) {
    fun bind(item: SymbolViewModelInterface) {
        image.setImageDrawable(image.context.drawable(item.imageId()))
    }
}
