package tracing

import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView

/** The guests checked in at the venue: each one's name, with the date and time they were checked in. */
class GuestListAdapter : RecyclerView.Adapter<GuestListAdapter.GuestHolder>() {
    class GuestHolder(val text: TextView) : RecyclerView.ViewHolder(text)

    private var guests = TestAndTraceRepository.guests.toList()

    fun updateGuestList() {
        guests = TestAndTraceRepository.guests.toList()
        notifyDataSetChanged()
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) = GuestHolder(TextView(parent.context).apply { setPadding(32, 16, 32, 16) })

    override fun onBindViewHolder(holder: GuestHolder, position: Int) {
        holder.text.text = guests[position].let { "${it.fullName}  ${it.checkedDate} ${it.checkedTime}" }
    }

    override fun getItemCount() = guests.size
}
