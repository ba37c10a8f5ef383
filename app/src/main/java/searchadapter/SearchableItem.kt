package searchadapter

/** An item the search results list can show; the view type picks its row layout. */
interface SearchableItem {
    fun searchAdapterViewType(): Int
}
