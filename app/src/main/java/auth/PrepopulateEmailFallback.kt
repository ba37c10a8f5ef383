package auth

import preferences.PreferenceStore

/** The email stored on the device, for a sign-in form to start with; null when there is none. */
object PrepopulateEmailFallback : () -> String? {
    override fun invoke(): String? = PreferenceStore.getString("email")?.takeIf { it.isNotEmpty() }
}
