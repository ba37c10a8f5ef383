package helpers

/**
 * The basket as the toolbar shows it. The basket itself comes with the ordering step; until then it
 * holds no items.
 */
object BasketManager {
    val basketTotal: Int get() = 0
}
