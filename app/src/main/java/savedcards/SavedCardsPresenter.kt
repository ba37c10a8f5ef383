package savedcards

import account.AccountManager
import com.fasterxml.jackson.databind.JsonNode
import com.nordevio.orderandpay.checkout.account.model.SavedCard
import com.nordevio.orderandpay.checkout.account.model.SavedCardsResponse
import com.nordevio.orderandpay.checkout.account.model.VaultedNonceResponse
import core.WSConstants.SignInMode
import json.Mapper
import moremenu.ErrorDialog
import mvp.ActivityView
import mvp.BasePresenter
import session.ProductRules
import settings.NNSettingsString

/** The saved cards screen, as its presenter sees it. */
interface SavedCardsView : ActivityView {
    fun setCardsLayout(cards: List<SavedCard>, callback: SavedCardsCallback)
    fun setEmptyLayout()
    fun noSavedCards()
    fun cardRemoved(card: SavedCard)
    fun continuePayment(nonce: String, token: String, cardType: String)
}

/** A saved card's row: paid with, or removed. */
interface SavedCardsCallback {
    fun onCardSelected(card: SavedCard)
    fun onRemoveCard(card: SavedCard)
}

/**
 * The signed-in account's saved cards (`SavedCardsURL`): listed, or, with none, the card entry at checkout and the
 * empty state in More; a card is removed at `RemoveCardURL`, and paid with by the nonce `VaultedNonceURL` makes of
 * its token for the basket's payment token. A refusal shows the server's message.
 */
class SavedCardsPresenter : BasePresenter<SavedCardsView>(), SavedCardsCallback {

    fun requestSavedCards(mode: SignInMode) {
        view?.showLoader()
        post("SavedCardsURL", emptyMap()) { answer ->
            view?.hideLoader()
            val cards = Mapper.get().treeToValue(answer, SavedCardsResponse::class.java).cards.orEmpty()
            when {
                cards.isNotEmpty() -> view?.setCardsLayout(cards, this)
                mode == SignInMode.CHECKOUT -> view?.noSavedCards()
                else -> view?.setEmptyLayout()
            }
        }
    }

    override fun onCardSelected(card: SavedCard) {
        view?.showLoader()
        val body = mapOf("token" to card.token, "braintreeToken" to ProductRules.basketResponse?.braintreeToken.orEmpty())
        post("VaultedNonceURL", body) { answer ->
            view?.hideLoader()
            Mapper.get().treeToValue(answer, VaultedNonceResponse::class.java).nonce?.let {
                view?.continuePayment(it, card.token, card.cardType)
            } ?: showError(null)
        }
    }

    override fun onRemoveCard(card: SavedCard) {
        view?.showLoader()
        post("RemoveCardURL", mapOf("token" to card.token)) {
            view?.hideLoader()
            view?.cardRemoved(card)
        }
    }

    /** An expired session signs in again (`authUser`: the saved credentials, else the sign-in) and the request goes again. */
    private fun post(urlKey: String, body: Map<String, String>, onSuccess: (JsonNode) -> Unit) {
        AccountManager.post(urlKey, body, onSuccess) { message ->
            view?.hideLoader()
            if (message == "SESSION_EXPIRED") view?.authUser("GOTO_SAVED_CARDS") { post(urlKey, body, onSuccess) }
            else showError(message)
        }
    }

    private fun showError(message: String?) {
        view?.showDialog(ErrorDialog(message ?: NNSettingsString("CheckoutGeneralError")))
    }
}
