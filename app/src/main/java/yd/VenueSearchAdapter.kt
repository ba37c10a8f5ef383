/*
 * Builds the venue search's rows. Type `VENUE` inflates the venue item layout, and any other type
 * gets a padded title `TextView`. When binding, header items cast `itemView` to `TextView` and
 * venues re-bind `VenueItemBinding` to it. The search mode, fixed at construction, decides whether
 * the info icon shows.
 */
package yd

import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.nordevio.orderandpay.R
import com.nordevio.orderandpay.base.WSActivity.SearchMode
import com.nordevio.orderandpay.databinding.VenueItemBinding
import com.nordevio.orderandpay.search.viewmodels.SearchResultCorrectionHeader
import com.nordevio.orderandpay.search.viewmodels.SearchResultHeaderViewModel
import com.nordevio.orderandpay.venues.model.Venue
import extensions.gone
import extensions.layoutInflater
import extensions.showIf
import listeners.ItemListener
import preferences.getBoolean
import searchadapter.SearchableItem
import settings.NNSettingsString
import xd.VenueInfoListener

/**
 * The venue search's rows: a kind's header, the "showing results for" header of a correction, and venues
 * with their address and distance. A venue tapped goes to [itemListener]; in pub selection its info icon
 * goes to [infoListener].
 */
class VenueSearchAdapter(
    private val itemListener: ItemListener<Long>,
    private val infoListener: VenueInfoListener,
    private val searchMode: SearchMode
) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    /**
     * Assigning a new list redraws every row; changing the list in place does not notify the
     * adapter.
     */
    var items: MutableList<SearchableItem> = mutableListOf()
        set(value) {
            field = value
            notifyDataSetChanged()
        }

    private class Holder(view: android.view.View) : RecyclerView.ViewHolder(view)

    override fun getItemCount() = items.size

    override fun getItemViewType(position: Int) = items[position].searchAdapterViewType()

    /**
     * Header items must report a type other than `VENUE`, since binding casts their view to
     * `TextView`.
     */
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder =
        if (viewType == VENUE) Holder(VenueItemBinding.inflate(parent.layoutInflater(), parent, false).root)
        else Holder(TextView(parent.context).apply { setTextAppearance(R.style.nwsTitle5Font); setPadding(24, 24, 24, 8) })

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        when (val item = items[position]) {
            is SearchResultHeaderViewModel -> (holder.itemView as TextView).text = item.text
            is SearchResultCorrectionHeader -> (holder.itemView as TextView).text =
                NNSettingsString("SearchResultCorrectionText").replace("{TERM}", item.originalSearchTerm).replace("{CORRECTION}", item.correction)
            is Venue -> with(VenueItemBinding.bind(holder.itemView)) {
                // The stored preference defaults to miles. It picks both the unit and which
                // distance format setting is used.
                val miles = getBoolean("measureInMiles", true)
                // The nearest label is always hidden in search rows.
                reusableItemVenueNearestText.gone()
                reusableItemVenueName.text = item.title
                reusableItemVenueAddress.text = item.searchAddressFormat()
                reusableItemVenueDistance.text = item.distanceDisplay(miles, NNSettingsString(if (miles) "BrowseAllPubsDistanceFormat" else "BrowseAllPubsDistanceFormatKm"))
                // The distance shows only when the presenter set `shouldShowDistance`, which it
                // does only when a last location is known.
                reusableItemVenueDistance.showIf { item.shouldShowDistance }
                reusableItemVenueInfo.showIf { searchMode == SearchMode.PUB_SELECTION }
                reusableItemVenueInfo.setOnClickListener { infoListener.onVenueInfo(item.venueId) }
                // The venue's name goes as `itemType`, and the ale finder uses it as the name.
                root.setOnClickListener { itemListener.onItemSelected(item.venueId, item.name) }
            }
        }
    }

    companion object {
        /**
         * The view type that inflates the venue layout.
         */
        const val VENUE = 31
    }
}
