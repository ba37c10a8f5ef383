package account

import preferences.PreferenceStore
import settings.NNSettingsBool

/** The signed-in account. */
object AccountManager {

    val isVaultedPaymentsEnabled: Boolean
        get() = NNSettingsBool("VaultedPaymentsEnabled")

    /** Forgets the signed-in user and the saved password, then calls [onLogout] with the signed-out e-mail. */
    fun logout(onLogout: (String) -> Unit) {
        val email = PreferenceStore.getString("email").orEmpty()
        PreferenceStore.remove("password")
        PreferenceStore.remove("user")
        onLogout(email)
    }
}
