package decoration

import androidx.recyclerview.widget.DividerItemDecoration
import androidx.recyclerview.widget.RecyclerView

/** A line between the rows of [adapter]'s list in [recyclerView]. */
class ListItemDecoration(recyclerView: RecyclerView, adapter: RecyclerView.Adapter<*>) :
    DividerItemDecoration(recyclerView.context, VERTICAL)
