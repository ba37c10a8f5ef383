package stock

/** Whether a product can be ordered: the out-of-stock list of the selected pub. */
object StockChecker {

    /** The ids the stock service last reported out of stock. */
    @Volatile
    var outOfStockProductIds: Set<Long> = emptySet()

    fun isInStock(productId: Long): Boolean = productId !in outOfStockProductIds
}
