package repository

import account.AccountManager
import preferences.PreferenceStore

/** Registers an account at `RegisterURL` with the registration form's values (form field to value). */
object RegistrationRepository {

    /** The new account is signed in (its user and session kept), then [onSuccess]; a refusal gives the server's message. */
    fun register(values: Map<String, String>, onSuccess: () -> Unit, onFailure: (String?) -> Unit) {
        AccountManager.post("RegisterURL", values, { answer ->
            AccountManager.keepUser(answer)
            PreferenceStore.putString("sessionToken", answer.get("sessionToken").asText())
            onSuccess()
        }, onFailure)
    }
}
