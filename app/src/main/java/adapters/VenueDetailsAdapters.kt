package adapters

import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.nordevio.orderandpay.databinding.ItemFacilityBinding
import com.nordevio.orderandpay.databinding.ItemOpeningTimeBinding
import com.nordevio.orderandpay.venues.model.Facility
import com.nordevio.orderandpay.venues.model.OpeningTime
import com.nordevio.orderandpay.venues.model.SpecialOpeningTime
import com.squareup.picasso.Picasso

class OpeningTimeHolder(val binding: ItemOpeningTimeBinding) : RecyclerView.ViewHolder(binding.root)

/** The week's opening times: a row per day, its label and times. */
open class OpeningTimesAdapter(private val rows: List<OpeningTime>) : RecyclerView.Adapter<OpeningTimeHolder>() {
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) =
        OpeningTimeHolder(ItemOpeningTimeBinding.inflate(LayoutInflater.from(parent.context), parent, false))

    override fun onBindViewHolder(holder: OpeningTimeHolder, position: Int) {
        holder.binding.openingTimeLabel.text = rows[position].label
        holder.binding.openingTimeTimes.text = rows[position].times
    }

    override fun getItemCount() = rows.size
}

/** The special opening times: each title, then its dates' rows. */
class SpecialOpeningTimesAdapter(specialOpeningTimes: List<SpecialOpeningTime>) :
    OpeningTimesAdapter(specialOpeningTimes.flatMap { listOf(OpeningTime(it.title, "", "")) + it.dates })

class FacilityHolder(val binding: ItemFacilityBinding) : RecyclerView.ViewHolder(binding.root)

/** The venue's facilities: each one's icon and name. */
class FacilitiesAdapter(private val facilities: List<Facility>) : RecyclerView.Adapter<FacilityHolder>() {
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) =
        FacilityHolder(ItemFacilityBinding.inflate(LayoutInflater.from(parent.context), parent, false))

    override fun onBindViewHolder(holder: FacilityHolder, position: Int) {
        holder.binding.facilityName.text = facilities[position].displayName
        if (facilities[position].icon.isNotBlank()) Picasso.with(holder.itemView.context).load(facilities[position].icon).into(holder.binding.facilityIcon)
    }

    override fun getItemCount() = facilities.size
}
