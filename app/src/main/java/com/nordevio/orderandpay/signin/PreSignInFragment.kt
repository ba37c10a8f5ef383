/*
 * Builds the pre-sign-in screen for two contexts, checkout or the More menu, and picks its titles,
 * messages, buttons and visible sections from the sign-in mode. The factory sets the mode before
 * any view exists, and onViewCreated reads it once. Every text is filled through an
 * NNSettingsString key: a checkout key when the mode is CHECKOUT, and a More-menu key otherwise.
 * The basket callback is looked up from the host on attach and cleared on detach, and only the
 * continue-as-guest button uses it. The registration and sign-in buttons pass control on through
 * performAction with fixed action strings.
 */
package com.nordevio.orderandpay.signin

import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import actions.SignInCtaTextProvider
import com.nordevio.orderandpay.R
import core.WSConstants
import com.nordevio.orderandpay.base.WSFragment
import com.nordevio.orderandpay.databinding.FragmentPreSignInBinding
import helpers.NullableValueDelegate
import extensions.color
import extensions.gone
import extensions.goneIf
import extensions.show
import extensions.showIf
import extensions.then
import mvp.ActivityView
import mvp.BasePresenter
import mvp.LoaderView
import callbacks.BasketCallback
import presenter.PresenterHolder
import settings.NNSettingsString

class PreSignInFragment
	:
	WSFragment<FragmentPreSignInBinding, ActivityView, LoaderView<ActivityView>>() {

	companion object {
		/**
		 * Use this rather than the bare constructor, because otherwise mode stays null; a null
		 * mode renders the More-menu variant, since only CHECKOUT counts as checkout.
		 */
		fun createInstance(signInMode: WSConstants.SignInMode): PreSignInFragment {
			return PreSignInFragment().apply {
				mode = signInMode
			}
		}

	}

	private var mode by NullableValueDelegate<WSConstants.SignInMode?>()

	var basketCallback: BasketCallback? = null

	override fun createPresenter(): BasePresenter<ActivityView> {
		return BasePresenter()
	}

	override fun onAttach(context: Context) {
		super.onAttach(context)

		// Resolves to null when the host is not a PresenterHolder or its presenter is not a
		// BasketCallback, and tapping the guest button then does nothing.
		basketCallback = (context as? PresenterHolder)?.getPresenter() as? BasketCallback
	}

	override fun onDetach() {
		super.onDetach()

		// Cleared on detach so the fragment keeps no reference to the old host's presenter.
		basketCallback = null
	}

	override fun createViewBinding(
		layoutInflater: LayoutInflater,
		container: ViewGroup?
	) =
		FragmentPreSignInBinding.inflate(layoutInflater, container, false)

	override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
		super.onViewCreated(view, savedInstanceState)

		// Computed once, and every checkout-or-More choice below depends on it; for example, a
		// null or any non-CHECKOUT mode gives false.
		val isCheckout = mode == WSConstants.SignInMode.CHECKOUT

		// The elvis fallback supplies the More-menu key whenever then yields no checkout key.
		isCheckout.then(CheckoutTitle).also {
			setToolbarTitle(NNSettingsString(it ?: "PreSignInMoreTitle"))
		}

		binding.preSignInHeader.headerTitle.text = NNSettingsString(
			isCheckout.then(HeaderTitle) ?: "PreSignInMoreHeaderTitle")
		binding.preSignInHeader.headerSubtitle.text = NNSettingsString(
			isCheckout.then(HeaderSubtitle) ?: "PreSignInMoreHeaderSubtitle")

		binding.preSignInInfoMessage.apply {
			reusableInfoMessageIcon.show()
			reusableInfoMessageAttentionIcon.gone()

			reusableInfoMessageText.text = NNSettingsString(
				isCheckout.then(InfoMessage)
					?: "PreSignInInfoMessageMoreMenu")
		}

		// The second message reverses the first one's icons: the attention icon is shown and given
		// a card drawable.
		binding.preSignInSecondInfoMessage.let { secondMessage ->
			secondMessage.reusableInfoMessageIcon.gone()
			secondMessage.reusableInfoMessageAttentionIcon.show()

			secondMessage.reusableInfoMessageAttentionIcon.setImageResource(R.drawable.icn_card_circle)

			secondMessage.reusableInfoMessageText.text = NNSettingsString("PreSignInSecondInfoMessage")
			// The text colour is applied only while a context is available.
			context?.let {
				secondMessage.reusableInfoMessageText.setTextColor(it.color(R.color.nwsTitleCaptionTextColor))
			}
		}

		binding.preSignInBottomSectionHeader.text = NNSettingsString("PreSignInBottomSectionHeader")
		binding.preSignInMoreMenuBottomSectionHeader.text = NNSettingsString("PreSignInMoreMenuBottomSectionHeader")

		binding.preSignInRegistrationCta.run {
			text = NNSettingsString("PreSignInRegistrationCTAText")
			setOnClickListener(
				{ performAction("NN4MWS::GOTO_REGISTRATION") }
			)
		}

		binding.preSignInContinueAsGuestCta.run {
			// Shown only in checkout mode, matching isCheckout.
			showIf { mode == WSConstants.SignInMode.CHECKOUT }
			text = NNSettingsString("PreSignInContinueAsGuestCTAText")
			setOnClickListener(
				{ basketCallback?.continueAsGuest() }
			)
		}

		// The sign-in button lives in a different section depending on the mode
		(isCheckout.then(TitleViewProvider(binding)) ?: binding.preSignInMoreSignInCta)
			.apply {
				// The text key also depends on the mode: checkout uses the SignInCtaTextProvider
				// key, and the More menu uses its own key.
				text = NNSettingsString(
					isCheckout.then(SignInCtaTextProvider)
						?: "PreSignInSignInCTAtext")
				this.setOnClickListener({ performAction("NN4MWS::GOTO_SIGN_IN") })
			}

		// Both bottom sections are toggled by the same flag in opposite senses, so the checkout
		// group goes with checkout and the More group with every other mode.
		binding.preSignInCheckoutBottomSectionGroup.showIf { isCheckout }
		binding.preSignInMoreBottomSectionGroup.goneIf { isCheckout }
	}

	// These objects implement () -> String so they can be passed to then, which decides whether
	// the key is used at all.
	object CheckoutTitle : () -> String {
		override fun invoke(): String = "PreSignInCheckoutTitle"
	}

	object HeaderTitle : () -> String {
		override fun invoke(): String = "PreSignInHeaderTitle"
	}

	object HeaderSubtitle : () -> String {
		override fun invoke(): String = "PreSignInHeaderSubtitle"
	}

	object InfoMessage : () -> String {
		override fun invoke(): String = "PreSignInInfoMessage"
	}

	// Wraps the binding so the checkout sign-in button can be passed to then in the same way as
	// the string providers.
	class TitleViewProvider(private val binding: FragmentPreSignInBinding) : () -> TextView {
		override fun invoke(): TextView = binding.preSignInCheckoutSignInCta
	}

}
