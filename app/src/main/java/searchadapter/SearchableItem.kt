package searchadapter

/**
 * An item the search screens list; the view type picks the row layout.
 */
interface SearchableItem {

    fun searchAdapterViewType(): Int
}
