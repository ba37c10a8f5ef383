package user

import account.AccountManager
import com.nordevio.orderandpay.checkout.account.model.User

/** The signed-in user's details (kept by `AccountManager`) and their update at the server. */
object UserManager {

    fun user(): User? = AccountManager.user()

    /**
     * Sends the form's values to `UpdateAccountURL`; the user the server answers is kept and handed to [success]. An
     * expired session gives [failure] "SESSION_EXPIRED", a refusal the server's message.
     */
    fun update(formData: Map<String, String?>, success: (User) -> Unit, failure: (String?) -> Unit) {
        AccountManager.post("UpdateAccountURL", formData.mapValues { it.value.orEmpty() }, { answer ->
            success(AccountManager.keepUser(answer))
        }, failure)
    }
}
