/*
 * Lists the user's saved cards in one of two modes, fixed by createInstance. In MORE_MENU mode the
 * host activity is used as a MoreMenuListener. In any other mode the host's presenter is used as a
 * BasketCallback2 for payment. onViewCreated asks SavedCardsPresenter for the cards. The presenter
 * answers through the SavedCardsView methods here: it fills the list or the empty layout, removes
 * a card, continues a vaulted payment, or goes to card capture.
 */
package com.nordevio.orderandpay.account.cards

import adapters.SavedCardsAdapter
import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import basket.BasketCallback2
import signin.PresenterProvider
import session.ProductRules
import core.WSConstants.SignInMode
import com.nordevio.orderandpay.base.WSFragment
import com.nordevio.orderandpay.checkout.account.model.SavedCard
import com.nordevio.orderandpay.databinding.FragmentSavedCardsBinding
import menu.MoreMenuListener
import savedcards.SavedCardsCallback
import savedcards.SavedCardsPresenter
import savedcards.SavedCardsView
import settings.NNSettingsString
import utils.FragmentArgument
import helpers.BottomSheetHelper as PriceFormatter
import extensions.gone
import extensions.show
import extensions.snackbar
import extensions.gone
import extensions.orZero
import extensions.show

class SavedCardsFragment : WSFragment<FragmentSavedCardsBinding, SavedCardsView, SavedCardsPresenter>(), SavedCardsView {

    companion object {
        fun createInstance(signInMode: SignInMode): SavedCardsFragment {
            val fragment = SavedCardsFragment()
            // mode must be set here, before attachment, because onAttach reads it to pick which
            // host reference to take.
            fragment.mode = signInMode
            return fragment
        }
    }

    var mode: SignInMode by FragmentArgument<SignInMode>()
        /**
         * The private setter leaves createInstance as the only place that sets mode.
         */
        private set

    private var paymentPresenter: BasketCallback2? = null
    private var moreMenuListener: MoreMenuListener? = null
    private var cardsAdapter: SavedCardsAdapter? = null

    override fun cardRemoved(card: SavedCard) {
        cardsAdapter?.removeCardItem(card)
        snackbar(NNSettingsString("RemovedCardSuccessfulMessage"))
    }

    override fun continuePayment(nonce: String, token: String, cardType: String) {
        // In MORE_MENU mode paymentPresenter is null, so this call and noSavedCards do nothing.
        paymentPresenter?.initVaultedPayment(nonce, token, cardType)
    }

    override fun noSavedCards() {
        paymentPresenter?.goToCardCapture(true)
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)
        // Only one of the two references is set. The unchecked cast throws ClassCastException if
        // the host does not implement the expected type.
        if (mode == SignInMode.MORE_MENU) {
            moreMenuListener = context as MoreMenuListener
        } else {
            paymentPresenter = (context as PresenterProvider).presenter as BasketCallback2
        }
    }

    override fun onDetach() {
        super.onDetach()
        // After detach both references are null, so later presenter callbacks reach no host.
        paymentPresenter = null
        moreMenuListener = null
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        activity?.invalidateOptionsMenu()
        setToolbarTitle(NNSettingsString("SavedCardsViewTitle"))
        presenter.requestSavedCards(mode)
    }

    override fun setCardsLayout(cards: List<SavedCard>, callback: SavedCardsCallback) {
        // Outside MORE_MENU the amount row shows the basket total; orZero turns a missing basket
        // response or total into 0 before formatting.
        when (mode) {
            SignInMode.MORE_MENU -> {
                binding.amountToPayLayout.gone()
            }
            else -> {
                binding.amountToPayLayout.amountToPayValue.text = PriceFormatter.getFormattedPrice(ProductRules.basketResponse?.basketTotal.orZero())
                binding.amountToPayLayout.amountToPayLabel.text = NNSettingsString("CheckoutChoosePaymentAmountToPayText")
                binding.amountToPayLayout.show()
            }
        }
        // Hiding the empty layout here is the reverse of setEmptyLayout, so only one of the two
        // layouts is visible.
        binding.savedCardsEmptyLayout.gone()
        // Each call builds a new adapter and replaces the old one; setEditMode and cardRemoved act
        // on whichever adapter was set last.
        cardsAdapter =
                SavedCardsAdapter(
                        cards,
                        mode,
                        callback
                )

        binding.savedCardsRecyclerview.apply {
            layoutManager = LinearLayoutManager(context, RecyclerView.VERTICAL, false)
            adapter = cardsAdapter
            show()
        }

        // The add-card button is shown under the list. Its click goes to paymentPresenter, or to
        // moreMenuListener when paymentPresenter is null.
        binding.emptyCardsAddCardButton.apply {
            this.text = NNSettingsString("AddNewCardButtonText")
            // In MORE_MENU mode paymentPresenter is null: More opens its card entry.
            setOnClickListener { paymentPresenter?.goToCardCapture(true) ?: moreMenuListener?.openCardCapture() }
            show()
        }
    }

    fun setEditMode(editMode: Boolean) {
        // Until setCardsLayout has run, cardsAdapter is null and this does nothing.
        cardsAdapter?.updateAdapterMode(editMode)
    }

    override fun setEmptyLayout() {
        // The amount row, list and add-card button are all hidden; the empty layout brings its own
        // button with the same click routing.
        binding.amountToPayLayout.gone()
        binding.savedCardsRecyclerview.gone()
        binding.emptyCardsAddCardButton.gone()


        binding.savedCardsEmptyLayout.apply {
            this.noSavedCardsLabel.text = NNSettingsString("NoSavedCardsLabelText")
            this.acceptedMethodsTitle.text = NNSettingsString("CheckoutCardEntryAcceptedMethodsTitle")
            this.noSavedCardsButton.apply {
                this.text = NNSettingsString("NoSavedCardsButtonText")
                // In MORE_MENU mode paymentPresenter is null: More opens its card entry.
                this.setOnClickListener { paymentPresenter?.goToCardCapture(true) ?: moreMenuListener?.openCardCapture() }
            }
            show()
        }
    }

    override fun createPresenter(): SavedCardsPresenter {
        return SavedCardsPresenter()
    }

    override fun createViewBinding(layoutInflater: LayoutInflater, container: ViewGroup?): FragmentSavedCardsBinding {
        // attachToParent is false, so the returned root is not yet added to container.
        return FragmentSavedCardsBinding.inflate(layoutInflater, container, false)
    }
}
