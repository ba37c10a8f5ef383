package extensions

import android.app.Activity
import android.view.MenuItem
import android.widget.TextView
import com.nordevio.orderandpay.databinding.PromotionalRowBinding
import com.nordevio.orderandpay.order.menu.model.Allergens
import graphics.parseColour

/** The basket item of a toolbar: its title carries the number of items in the basket. */
object MenuBadge {
    fun update(activity: Activity, item: MenuItem?, count: Int) {
        item?.title = if (count > 0) count.toString() else ""
    }
}

/** The promotional row (the allergens banner): its text and colours from the menu; a tap runs its action. */
object PromotionalRowHelper {
    fun setupPromotionalRow(row: PromotionalRowBinding, promotion: Allergens) {
        with(row.promotionalRowText) {
            text = promotion.text
            setTextColor(promotion.textColour.parseColour())
            setBackgroundColor(promotion.backgroundColour.parseColour())
            setOnClickListener { runAction(context, promotion.action) }
        }
    }
}
