package common

import androidx.recyclerview.widget.ItemTouchHelper
import androidx.recyclerview.widget.RecyclerView

/**
 * Swiping a list's row to the left; rows don't move. A basket row swiped is removed ([onSwiped] gets its position);
 * another screen says what a swipe does by overriding [onSwiped].
 */
open class SwipeCallback(private val onSwiped: (Int) -> Unit = {}) : ItemTouchHelper.SimpleCallback(0, ItemTouchHelper.LEFT) {
    override fun onMove(recyclerView: RecyclerView, viewHolder: RecyclerView.ViewHolder, target: RecyclerView.ViewHolder) = false

    override fun onSwiped(viewHolder: RecyclerView.ViewHolder, direction: Int) = onSwiped(viewHolder.bindingAdapterPosition)
}
