package moremenu

import account.AccountManager
import cardcapture.CheckoutCardValidationCallback
import com.braintreepayments.api.CardNonce
import com.braintreepayments.api.ErrorWithResponse
import settings.NNSettingsString

/** The app's More screen's presenter. */
class MorePresenter : BaseMorePresenter<MoreView>() {

    /**
     * After signing in again with the saved credentials failed ([message]): a session still kept goes on with [action]
     * (true), as a request it no longer covers signs in again; without one, false.
     */
    fun attemptToRenewSession(message: String?, action: String, callback: (Boolean) -> Unit) =
        callback(!preferences.PreferenceStore.getString("sessionToken").isNullOrEmpty())

    /**
     * The gateway's refusal of a card to be saved: the fields it names are shown in error in the card entry
     * ([callback]); answers its field errors' messages, else the general error.
     */
    fun onBraintreeError(error: Exception?, callback: CheckoutCardValidationCallback?): String {
        val messages = (error as? ErrorWithResponse)?.fieldErrors?.mapNotNull { it.message?.takeIf(String::isNotEmpty) }.orEmpty()
        if (messages.isNotEmpty()) callback?.cardIsInvalid(
            messages.any { "number" in it }, messages.any { "Expiration" in it }, messages.any { "CVV" in it })
        return messages.takeIf { it.isNotEmpty() }?.joinToString(NNSettingsString("CheckoutErrorMessageSerparator"))
            ?: NNSettingsString("CheckoutGeneralError")
    }

    /** The card tokenised in More kept for the signed-in account (`AddCardURL`): back to the saved cards, or the refusal. */
    fun vaultCard(nonce: CardNonce) {
        AccountManager.post("AddCardURL", mapOf("nonce" to nonce.string), {
            view?.hideLoader()
            view?.backPressed()
            view?.showSnackbar(NNSettingsString("AddedCardSuccessfulMessage"))
        }, { message ->
            view?.hideLoader()
            view?.showDialog(ErrorDialog(message ?: NNSettingsString("CheckoutGeneralError")))
        })
    }
}
