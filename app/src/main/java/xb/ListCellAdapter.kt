package xb

/**
 * Lists cells of items that give their own height.
 */
abstract class ListCellAdapter {

    interface ListCellItem {
        val id: String
        /** The height of the item's cell, in dp. */
        val cellHeight: Int
        val isAvailable: Boolean
    }
}
