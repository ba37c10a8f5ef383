package listeners

/** A list item chosen: its id and what it is (for venues, the venue's name). */
interface ItemListener<T> {
    fun onItemSelected(id: T, itemType: String)
}
