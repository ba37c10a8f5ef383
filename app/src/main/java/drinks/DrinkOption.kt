package drinks

import com.nordevio.orderandpay.order.menu.model.Product

/** A row of the includes-a-drink page. */
sealed class DrinkOption {
    /** A section of drinks under a header. */
    data class GroupOption(val header: String, val description: String, val options: List<DrinkOption>) : DrinkOption()

    data class ProductOption(val product: Product) : DrinkOption()

    /** A line of text between the drinks of a section. */
    data class Description(val text: String) : DrinkOption()

    /** No drink. */
    object NoDrink : DrinkOption()
}
