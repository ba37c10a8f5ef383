/*
 * Flattens a map of sub-group name to venues into one list of header and venue rows with two view
 * types: a styled TextView for headers and an inflated venue row for venues. The visited mark, the
 * distance text and its colour are read from preferences and settings each time a row is bound. In
 * visited mode a tap toggles the stored visited state and rebinds that row before the selection is
 * reported. The decoration below reads the adapter's view types so that it spaces venue rows only.
 */
package pager

import android.graphics.Rect
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import app.order.core.Finder.FinderMode
import com.nordevio.orderandpay.R
import com.nordevio.orderandpay.databinding.VenueItemBinding
import com.nordevio.orderandpay.venues.model.Venue
import com.nordevio.orderandpay.venues.model.VenueHeader
import com.nordevio.orderandpay.venues.model.VenueViewType
import extensions.color
import extensions.dpToPx
import extensions.gone
import extensions.isHotelVisited
import extensions.layoutInflater
import extensions.showIf
import extensions.toggleVisited
import helpers.ProductIcons
import helpers.isPubVisited
import helpers.showIfNotBlank
import preferences.getBoolean
import settings.NNSettingsInt
import settings.NNSettingsString

/**
 * One country's page of the finder: each sub-group's name over its venues, a visited one marked (on the
 * visited screen's hotels tab, a hotel stayed at). A venue tapped goes to [itemListener] with its id and
 * name; on the visited screen the tap first ticks or unticks it.
 */
class PubsPagerAdapter(
    venuesMap: Map<String, List<Venue>>,
    private val itemListener: listeners.ItemListener<Long>,
    private val mode: FinderMode?
) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    /**
     * Only has an effect in visited mode. When the owner sets it, marks and taps use the hotels'
     * visited state rather than the pubs'.
     */
    var isHotelTab = false

    /**
     * A blank group name adds no header, so its venues follow the previous group's venues
     * directly. The map's iteration order sets the group order.
     */
    val items: List<VenueViewType> = venuesMap.flatMap { (group, venues) ->
        (if (group.isBlank()) emptyList() else listOf(VenueHeader(group))) + venues
    }

    private class Holder(view: View) : RecyclerView.ViewHolder(view)

    override fun getItemViewType(position: Int) = items[position].viewType()

    override fun getItemCount() = items.size

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder =
        if (viewType == VenueViewType.HEADER) Holder(TextView(parent.context).apply { setTextAppearance(R.style.nwsTitle5Font) })
        else Holder(VenueItemBinding.inflate(parent.layoutInflater(), parent, false).root)

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        when (val item = items[position]) {
            is VenueHeader -> (holder.itemView as TextView).text = item.headerText
            is Venue -> with(VenueItemBinding.bind(holder.itemView)) {
                // Defaults to miles when the preference was never set.
                val miles = getBoolean("measureInMiles", true)
                val distance = item.distanceValueInMiles()
                // The nearest label is hidden on every venue row of this page.
                reusableItemVenueNearestText.gone()
                val id = item.venueId.toString()
                val hotels = mode == FinderMode.PUBS_VISITED && isHotelTab
                if (if (hotels) isHotelVisited(id) else isPubVisited(id)) {
                    ProductIcons.setProductIcons(reusableItemVenueName, item.title, 0, emptyList(), listOf("icn_visited_pub_finder"))
                } else {
                    reusableItemVenueName.text = item.title
                }
                reusableItemVenueAddress.text = item.browsePubsAddressFormat()
                reusableItemVenueDistance.text = item.distanceDisplay(miles, NNSettingsString(if (miles) "BrowseAllPubsDistanceFormat" else "BrowseAllPubsDistanceFormatKm"))
                // Unknown distances (no location: 0) are hidden; far ones are shaded as in the finder's list.
                reusableItemVenueDistance.showIf { distance > 0 && item.shouldShowDistance }
                // The threshold is compared with the distance in miles, whichever unit is
                // displayed.
                reusableItemVenueDistance.setTextColor(root.context.color(if (distance > NNSettingsInt("DistanceFromPubColourChangeThreshold")) R.color.nws_dark_shade else R.color.nwsBodyDefaultTextColor))
                reusableItemVenueStatus.setTextColor(item.statusMessageColour)
                reusableItemVenueStatus.showIfNotBlank(item.statusMessage)
                root.setOnClickListener {
                    if (mode == FinderMode.PUBS_VISITED) {
                        toggleVisited(id, hotels)
                        // The position is the one captured at bind time. Rebinding it makes the
                        // mark show the toggled state.
                        notifyItemChanged(position)
                    }
                    itemListener.onItemSelected(item.venueId, item.name)
                }
            }
        }
    }
}


/** Spaces the venue rows of a finder page apart; a sub-group's name sits close over its first venue. */
class PagerDistanceDecoration(recycler: RecyclerView, private val adapter: PubsPagerAdapter) : RecyclerView.ItemDecoration() {
    override fun getItemOffsets(outRect: Rect, view: View, parent: RecyclerView, state: RecyclerView.State) {
        val position = parent.getChildAdapterPosition(view)
        // Header rows and positions no longer in the adapter get no offset. The 8 dp gap goes
        // below each venue row, so a header sits tight against the venue that follows it.
        if (position != RecyclerView.NO_POSITION && adapter.getItemViewType(position) == VenueViewType.VENUE) outRect.bottom = 8.dpToPx()
    }
}
