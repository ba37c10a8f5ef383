package historydetail

import com.nordevio.orderandpay.basket.adapter.BasketCellType
import com.nordevio.orderandpay.basket.model.Basket
import mvp.ActivityView

/** An order's details as its presenter sees them: the pub, payment, lines and total, reorder and the receipt. */
interface OrderHistoryDetailsView : ActivityView {
    fun setAdapter(basketItems: List<BasketCellType>, basket: Basket, currency: String)
    fun updateAdapter(basketItems: List<BasketCellType>)
    fun setBasketTotal(total: String)
    fun setReorderButton()
    fun setOrderHistoryDetailsLayout(payment: String)
    fun onOrderReorder()
}
