package adapters

import android.graphics.Typeface
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.nordevio.orderandpay.order.menu.model.SubMenu
import extensions.asListRow

/** The navigation dropdown's sub-menus, the [current] one in bold; a tap hands the sub-menu to [onSelected]. */
class MenuSubMenuAdapter(
    private val current: SubMenu?,
    private val subMenus: List<SubMenu>,
    private val onSelected: (SubMenu) -> Unit
) : RecyclerView.Adapter<MenuSubMenuAdapter.Holder>() {

    class Holder(val text: TextView) : RecyclerView.ViewHolder(text)

    override fun getItemCount() = subMenus.size

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) = Holder(TextView(parent.context).asListRow())

    override fun onBindViewHolder(holder: Holder, position: Int) {
        val subMenu = subMenus[position]
        holder.text.text = subMenu.headerText
        holder.text.setTypeface(null, if (current != null && subMenu.equalsHeaderText(current)) Typeface.BOLD else Typeface.NORMAL)
        holder.text.setOnClickListener { onSelected(subMenu) }
    }
}
