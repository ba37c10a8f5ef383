package bag

import callbacks.BasketCallback

/** The add-to-bag sheet's buttons and its line's quantity, answered by the screen that shows it. */
interface AddToBagCallback : BasketCallback {
    fun openBasket()
    fun returnToMenu()
}
