package filters

import preferences.PreferenceStore

/** Whether the user has menu filters set (the filter screen saves them under `menuFilters`). */
object FilterStore {
    fun hasFilters(callback: (Boolean) -> Unit) = callback(PreferenceStore.getStringSet("menuFilters").isNotEmpty())
}
