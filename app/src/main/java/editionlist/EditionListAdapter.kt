/*
 * Adapts a flat list of year headers and editions to a RecyclerView. getItemViewType reads each
 * row's own viewType, onCreateViewHolder makes a holder from that number, and onBindViewHolder
 * picks how to fill it by the row's Kotlin class. The two choices must agree: a Year must report 0
 * and an Edition anything else, or the casts in onBindViewHolder throw ClassCastException.
 */
package editionlist

import android.view.LayoutInflater
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.nordevio.orderandpay.databinding.ItemEditionBinding
import com.nordevio.orderandpay.news.newslanding.model.Edition
import com.nordevio.orderandpay.news.newslanding.model.Year
import com.squareup.picasso.Picasso
import extensions.runAction

/** The news editions: a header per year (view type 0), then its editions (1), whose tap runs their action. */
class EditionListAdapter(private val items: List<ListItem>) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    /**
     * The header row is the TextView itself, with no layout file behind it.
     */
    class HeaderHolder(val title: TextView) : RecyclerView.ViewHolder(title)

    class EditionHolder(val binding: ItemEditionBinding) : RecyclerView.ViewHolder(binding.root)

    override fun getItemCount() = items.size

    override fun getItemViewType(position: Int) = items[position].viewType

    /**
     * Type 0 gets a header; every other number gets an edition layout. setPadding takes raw
     * pixels, so the header's 32 and 8 are not scaled for screen density.
     */
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder =
        if (viewType == 0) HeaderHolder(TextView(parent.context).apply { textSize = 20f; setPadding(32, 32, 32, 8) })
        else EditionHolder(ItemEditionBinding.inflate(LayoutInflater.from(parent.context), parent, false))

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        // Rows that are neither Year nor Edition are left unfilled.
        when (val item = items[position]) {
            is Year -> (holder as HeaderHolder).title.text = item.headerTitle
            is Edition -> with((holder as EditionHolder).binding) {
                editionTitle.text = item.title
                // Holders are recycled, so a row without an image cancels any load still going
                // into this view and clears it. Otherwise the previous row's image would show.
                if (item.imageURL.isNotEmpty()) Picasso.with(root.context).load(item.imageURL).into(editionImage)
                else { Picasso.with(root.context).cancelRequest(editionImage); editionImage.setImageDrawable(null) }
                // The listener is set again on each bind, so a recycled row runs its current
                // edition's action.
                root.setOnClickListener { runAction(root.context, item.action) }
            }
        }
    }
}
