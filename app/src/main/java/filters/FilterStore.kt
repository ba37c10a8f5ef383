package filters

/** Whether the user has menu filters set: the filters table, through [FilterManager]. */
object FilterStore {
    fun hasFilters(callback: (Boolean) -> Unit) = FilterManager.hasFilters(callback)
}
