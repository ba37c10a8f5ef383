package cells

import android.view.ViewGroup

/** Shows items as cells in a list. */
object CellDisplay {

    /** An item shown as a cell; the view type picks its layout. */
    interface Cell {
        val id: String

        /** The height of the cell; by default the cell wraps its content. */
        fun getCellHeight(): Int = ViewGroup.LayoutParams.WRAP_CONTENT

        /** Whether the item can be chosen; items are available unless they say otherwise. */
        val isAvailable: Boolean
            get() = true

        fun viewType(): Int
    }
}
