/*
 * Top-level shortcuts that forward to PreferenceStore unchanged.
 */
package preferences

fun getBoolean(key: String, default: Boolean) = PreferenceStore.getBoolean(key, default)

fun getStringSet(key: String): Set<String> = PreferenceStore.getStringSet(key)

fun getString(key: String): String? = PreferenceStore.getString(key)
