package dc

import com.nordevio.orderandpay.order.menu.model.Allergens
import com.nordevio.orderandpay.order.menu.model.Product
import mvp.ActivityView

/** The homescreen's product list screen, as its presenter sees it. */
interface HomescreenProductListView : ActivityView {
    fun setAllergens(promotion: Allergens)
    fun setRecyclerView(products: List<Product>)
}
