package gd

import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.nordevio.orderandpay.order.menu.model.CommonTillRequestChoice
import com.nordevio.orderandpay.order.menu.model.CommonTillRequestChoiceGroup
import preferences.OptionRowHolder

/** The till-requests page, which keeps one choice per group. */
interface CommonTillRequestHost {
    fun selectChoice(group: CommonTillRequestChoiceGroup, choice: CommonTillRequestChoice?)
    fun selectedChoice(group: CommonTillRequestChoiceGroup): CommonTillRequestChoice?
}

/**
 * A group of till requests: its description row, then its choices. Tapping a choice selects it;
 * tapping the selected one again clears it, unless the group is mandatory.
 */
class CommonTillRequestChoiceGroupAdapter(
    private val group: CommonTillRequestChoiceGroup,
    private val host: CommonTillRequestHost
) : RecyclerView.Adapter<OptionRowHolder>() {

    override fun getItemCount() = 1 + group.commonTillRequestChoices.size

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) = OptionRowHolder.create(parent)

    override fun onBindViewHolder(holder: OptionRowHolder, position: Int) {
        if (position == 0) {
            holder.bind(group.ctrChoiceDescription, null, null, false) {}
            holder.binding.optionSelected.visibility = View.GONE
            return
        }
        holder.binding.optionSelected.visibility = View.VISIBLE
        val choice = group.commonTillRequestChoices[position - 1]
        val selected = host.selectedChoice(group) == choice
        holder.bind(choice.displayName, null, null, selected) {
            host.selectChoice(group, if (selected && !group.isMandatory) null else choice)
            notifyDataSetChanged()
        }
    }
}
