package portionselection

import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.nordevio.orderandpay.order.menu.model.Portion
import preferences.OptionRowHolder

/** The portions page, which holds the selected portion. */
interface PortionsContract {
    var selectedPortion: Portion?
}

/** The portions to pick from; a drink's portions show their price within the meal. */
class PortionAdapter(
    private val portions: List<Portion>,
    private val isDrink: Boolean,
    private val contract: PortionsContract
) : RecyclerView.Adapter<OptionRowHolder>() {

    override fun getItemCount() = portions.size

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) = OptionRowHolder.create(parent)

    override fun onBindViewHolder(holder: OptionRowHolder, position: Int) {
        val portion = portions[position]
        val price = if (isDrink) portion.includesADrinkDisplayPrice else portion.displayPrice
        holder.bind(portion.name, null, price, portion == contract.selectedPortion) {
            contract.selectedPortion = portion
        }
    }
}
