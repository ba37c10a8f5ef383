package salesareaviews

import com.nordevio.orderandpay.order.menu.model.Allergens
import mvp.ActivityView

/** The sales area screen: the selected pub's seating areas to choose from. */
interface SalesAreaView : ActivityView {
    fun setAllergens(allergens: Allergens?)
}
