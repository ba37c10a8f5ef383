package dc

import mvp.BasePresenter
import session.AppSession
import utils.getMenuProduct

/** Lists the products of the homescreen's "view all": those of the given ids on the selected pub's menu. */
class HomescreenProductListPresenter : BasePresenter<HomescreenProductListView>() {

    /** Shows the menu's products with [productIds], in that order (ids not on the menu are left out), and the menu's allergens row. */
    fun fetchProducts(productIds: List<Long>) {
        view?.setRecyclerView(productIds.mapNotNull { getMenuProduct(it) })
        AppSession.initialUnfilteredMenu?.supplements?.allergens?.let { view?.setAllergens(it) }
    }
}
