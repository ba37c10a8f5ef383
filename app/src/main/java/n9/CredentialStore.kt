package n9

import preferences.PreferenceStore

/** The signed-in user's saved password. */
object CredentialStore {
    fun passwordExists(): Boolean = !PreferenceStore.getString("password").isNullOrEmpty()
}
