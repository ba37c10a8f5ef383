package content

import com.nordevio.orderandpay.order.menu.model.Product

/** What a screen does with a product tapped outside the menu (the homescreen's featured products). */
interface ProductActions {
    fun onProductSelected(product: Product, response: () -> Unit)
}
