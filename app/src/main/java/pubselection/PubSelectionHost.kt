package pubselection

/** A screen where choosing a venue from its list is handled. */
interface PubSelectionHost {
    fun onItemSelected(venueId: Long, name: String)
}
