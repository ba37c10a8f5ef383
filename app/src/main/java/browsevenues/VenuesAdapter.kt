/*
 * Binds each venue of a fixed list, in list order, into a venue row and hands a tapped row's venue
 * to the callback. Every bind re-reads the unit preference and the label settings, so rows rebound
 * after a change show the new unit.
 */
package browsevenues

import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.nordevio.orderandpay.databinding.VenueItemBinding
import com.nordevio.orderandpay.venues.model.Venue
import extensions.layoutInflater
import extensions.showIf
import helpers.showIfNotBlank
import preferences.getBoolean
import settings.NNSettingsString

/** The order landing's nearest venues, the first marked as the nearest; a row tapped is [onSelected]. */
class VenuesAdapter(private val venues: List<Venue>, private val onSelected: (Venue) -> Unit) :
    RecyclerView.Adapter<VenuesAdapter.Holder>() {

    class Holder(val binding: VenueItemBinding) : RecyclerView.ViewHolder(binding.root)

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) =
        Holder(VenueItemBinding.inflate(parent.layoutInflater(), parent, false))

    override fun getItemCount() = venues.size

    override fun onBindViewHolder(holder: Holder, position: Int) = with(holder.binding) {
        val venue = venues[position]
        // Read on each bind; with no stored value, distances show in miles.
        val miles = getBoolean("measureInMiles", true)
        reusableItemVenueNearestText.text = NNSettingsString("OrderLandingNearestVenueText")
        // Checked on every bind because holders are reused, so a holder that showed row 0 gets the
        // condition re-evaluated for its new position.
        reusableItemVenueNearestText.showIf { position == 0 }
        reusableItemVenueName.text = venue.title
        reusableItemVenueAddress.text = venue.orderLandingVenueAddressFormat()
        reusableItemVenueDistance.text = venue.distanceDisplay(miles, NNSettingsString(if (miles) "BrowseAllPubsDistanceFormat" else "BrowseAllPubsDistanceFormatKm"))
        reusableItemVenueStatus.setTextColor(venue.statusMessageColour)
        reusableItemVenueStatus.showIfNotBlank(venue.statusMessage)
        // The listener captures this bind's venue, so a recycled holder reports the venue it now
        // shows.
        root.setOnClickListener { onSelected(venue) }
    }
}
