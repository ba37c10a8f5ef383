package callbacks

/** The finder's map screen with its pubs/hotels tabs. */
interface FinderTabsView {
    fun setFinderTabs()
}
