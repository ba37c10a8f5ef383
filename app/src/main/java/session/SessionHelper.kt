package session

import account.AccountManager
import com.nordevio.orderandpay.account.cards.model.BraintreeTokenResponse
import preferences.PreferenceStore

/** The signed-in user's session at the server (`AccountManager` keeps it). */
object SessionHelper {

    /** Signs in again with the saved email and password; without them, [onFailure] gets no message. */
    fun loginWithSavedCredentials(onSuccess: () -> Unit, onFailure: (String?) -> Unit) {
        val email = PreferenceStore.getString("email")
        val password = PreferenceStore.getString("password")
        if (email.isNullOrEmpty() || password.isNullOrEmpty()) return onFailure(null)
        AccountManager.login(email, password, true, false, { onSuccess() }, onFailure)
    }

    /**
     * Ends the session at `LogoutURL`, then forgets the user and calls [onSuccess]; a refusal or failure leaves the
     * user signed in and gives [onFailure] the server's message (null without one).
     */
    fun logout(onSuccess: () -> Unit, onFailure: (String?) -> Unit) {
        AccountManager.post("LogoutURL", emptyMap(), { AccountManager.logout { onSuccess() } }, onFailure)
    }

    /** A payment client token for the signed-in account (`BraintreeTokenURL`); a refusal gives [onFailure] its message. */
    fun getBraintreeToken(onSuccess: (String) -> Unit, onFailure: (Exception?) -> Unit) =
        AccountManager.post("BraintreeTokenURL", emptyMap(), {
            onSuccess(json.Mapper.get().treeToValue(it, BraintreeTokenResponse::class.java).braintreeToken)
        }, { onFailure(it?.let(::IllegalStateException)) })
}
