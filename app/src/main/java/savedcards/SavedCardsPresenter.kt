package savedcards

import account.AccountManager
import com.nordevio.orderandpay.checkout.account.model.SavedCard
import com.nordevio.orderandpay.checkout.account.model.SavedCardsResponse
import com.nordevio.orderandpay.checkout.account.model.VaultedNonceResponse
import core.WSConstants.SignInMode
import json.Mapper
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
        AccountManager.post("SavedCardsURL", emptyMap(), { answer ->
            view?.hideLoader()
            val cards = Mapper.get().treeToValue(answer, SavedCardsResponse::class.java).cards.orEmpty()
            when {
                cards.isNotEmpty() -> view?.setCardsLayout(cards, this)
                mode == SignInMode.CHECKOUT -> view?.noSavedCards()
                else -> view?.setEmptyLayout()
            }
        }, ::showError)
    }

    override fun onCardSelected(card: SavedCard) {
        view?.showLoader()
        val body = mapOf("token" to card.token, "braintreeToken" to ProductRules.basketResponse?.braintreeToken.orEmpty())
        AccountManager.post("VaultedNonceURL", body, { answer ->
            view?.hideLoader()
            Mapper.get().treeToValue(answer, VaultedNonceResponse::class.java).nonce?.let {
                view?.continuePayment(it, card.token, card.cardType)
            } ?: showError(null)
        }, ::showError)
    }

    override fun onRemoveCard(card: SavedCard) {
        view?.showLoader()
        AccountManager.post("RemoveCardURL", mapOf("token" to card.token), {
            view?.hideLoader()
            view?.cardRemoved(card)
        }, ::showError)
    }

    private fun showError(message: String?) {
        view?.hideLoader()
        view?.showDialog {
            setMessage(message ?: NNSettingsString("CheckoutGeneralError"))
            setPositiveButton()
        }
    }
}
