/*
 * Shows each event banner as a fixed-size image that Picasso loads from the localized
 * BannerImageUrl, with {ID} replaced by the image id. A tap runs the event's action string.
 */
package bc

import android.view.ViewGroup
import android.widget.ImageView
import androidx.recyclerview.widget.RecyclerView
import com.cyrolor.framework.nnhomescreens.banners.model.Banner
import com.squareup.picasso.Picasso
import extensions.dpToPx
import settings.LocalizedStrings

/** The upcoming events row: each event's image (the banner image URL with `{ID}` filled); a tap runs its action. */
class EventsAdapter(private val onItemClicked: (String) -> Unit) : RecyclerView.Adapter<EventsAdapter.Holder>() {

    class Holder(val image: ImageView) : RecyclerView.ViewHolder(image)

    private var events: List<Banner.Image> = emptyList()

    /**
     * Replaces the whole list and redraws every row, since no diff is computed.
     */
    fun updateEventList(events: List<Banner.Image>) {
        this.events = events
        notifyDataSetChanged()
    }

    override fun getItemCount() = events.size

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) = Holder(ImageView(parent.context).apply {
        // Each image is 200 by 120 dp with a 16 dp start margin, converted to pixels for the
        // device.
        layoutParams = ViewGroup.MarginLayoutParams(200.dpToPx(), 120.dpToPx()).apply { marginStart = 16.dpToPx() }
        scaleType = ImageView.ScaleType.CENTER_CROP
    })

    override fun onBindViewHolder(holder: Holder, position: Int) {
        val event = events[position]
        Picasso.with(holder.image.context)
            .load(LocalizedStrings.url("BannerImageUrl").replace("{ID}", event.imageId))
            .into(holder.image)
        holder.image.setOnClickListener { onItemClicked(event.action) }
    }
}
