/*
 * Every call fetches the default shared preferences from the application context. Writes use
 * apply, so a later read in the same process already sees the new value.
 */
package preferences

import android.content.SharedPreferences
import android.preference.PreferenceManager
import app.AppContext

/** The app's default shared preferences. */
object PreferenceStore {

    private val prefs: SharedPreferences
        get() = PreferenceManager.getDefaultSharedPreferences(AppContext.getContext())

    @JvmStatic fun getBoolean(key: String, default: Boolean) = prefs.getBoolean(key, default)
    @JvmStatic fun getInt(key: String, default: Int) = prefs.getInt(key, default)
    @JvmStatic fun getLong(key: String, default: Long) = prefs.getLong(key, default)
    @JvmStatic fun getString(key: String): String? = prefs.getString(key, null)
    /**
     * A missing set reads as an empty set rather than null.
     */
    @JvmStatic fun getStringSet(key: String): Set<String> = prefs.getStringSet(key, null) ?: emptySet()

    @JvmStatic fun putBoolean(key: String, value: Boolean) = prefs.edit().putBoolean(key, value).apply()
    @JvmStatic fun putLong(key: String, value: Long) = prefs.edit().putLong(key, value).apply()
    /**
     * A null value removes the key, as the SharedPreferences editor does.
     */
    @JvmStatic fun putString(key: String, value: String?) = prefs.edit().putString(key, value).apply()
    @JvmStatic fun putStringSet(key: String, value: Set<String>) = prefs.edit().putStringSet(key, value).apply()
    @JvmStatic fun remove(key: String) = prefs.edit().remove(key).apply()
}
