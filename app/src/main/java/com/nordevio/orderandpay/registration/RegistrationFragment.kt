/*
 * Registration form screen that WSFormsFragment builds from a JSON form definition; its local
 * path, last-updated number and remote URL come from settings. The mode argument sets the flow
 * filter, the toolbar title and who is told when registration succeeds. In MORE_MENU mode that is
 * the activity as a RegistrationHost; otherwise it is the RegistrationPresenter taken from the
 * activity as a PresenterProvider. Pressing the form button sends the collected values to
 * RegistrationRepository, and the loader stays up until either callback runs.
 */
package com.nordevio.orderandpay.registration

import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import core.WSConstants.SignInMode
import com.nordevio.orderandpay.base.WSFormsFragment
import com.nordevio.orderandpay.databinding.RegistrationBinding
import utils.FragmentArgument as valueDelegate
import app.AppContext as ContextProvider
import navigation.RegistrationHost
import repository.RegistrationRepository
import settings.SettingsStrings
import signin.PresenterProvider
import signin.RegistrationPresenter
import utils.ColorResolver

class RegistrationFragment : WSFormsFragment() {
    //This checks if we are calling from checkout or on more tab.
    private var mode by valueDelegate<SignInMode>()
    /**
     * Only one of host and presenter is set in onAttach, depending on mode. Both are cleared in
     * onDetach, so no detached activity is kept.
     */
    private var host: RegistrationHost? = null
    private var presenter: RegistrationPresenter? = null

    companion object {
        fun createInstance(signInMode: SignInMode): RegistrationFragment = RegistrationFragment().apply {
            mode = signInMode
            // CHECKOUT gives "checkoutFlow". Every other mode, MORE_MENU included, gives
            // "moreFlow".
            flowFilter = (
                when (signInMode) {
                    SignInMode.CHECKOUT -> "checkoutFlow"
                    else -> "moreFlow"
                }
            )
        }
    }

    override fun buttonCallback(buttonType: String?) {
        // Nothing happens while the form is incomplete.
        if (isFormCompleted()) {
            activityView?.dismissKeyboard()
            activityView?.showLoader()
            // Each form entry becomes its key mapped to its field's value. The keys come from a
            // map, so none repeat.
            val formValues = formData.map { it.key to it.value.value }.toMap()
            // The failure callback only hides the loader. This fragment shows no message for it.
            RegistrationRepository.register(formValues, {
                activityView?.hideLoader()
                // MORE_MENU reports success to the host. CHECKOUT and any other mode report it to
                // the presenter.
                if (mode == SignInMode.MORE_MENU) host?.onRegistrationComplete() else presenter?.onRegistrationComplete()
            }, {
                activityView?.hideLoader()
            })
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val binding: RegistrationBinding = RegistrationBinding.inflate(inflater)
        // formLayout must be set here, before onViewCreated calls startForm.
        formLayout = binding.registrationFormContainer
        return binding.root
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)
        // mode must already be set when the fragment attaches, which createInstance ensures. The
        // cast throws if the activity does not implement the interface for that mode.
        if (mode == SignInMode.MORE_MENU) host = context as RegistrationHost else presenter = (context as PresenterProvider).presenter as RegistrationPresenter
    }

    override fun onDetach() {
        super.onDetach()
        presenter = null
        host = null
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Makes the activity rebuild its options menu for this screen.
        activity?.invalidateOptionsMenu()
        activityView?.setToolbarTitle(SettingsStrings.NNSettingsString(if (mode == SignInMode.CHECKOUT) "RegisterToolbarTitleCheckout" else "RegisterToolbarTitle"))
        val context = ContextProvider.getContext()
        // Local path of the form definition file, resolved through ColorResolver.jsonFileDir.
        localLocation = ColorResolver.jsonFileDir(context, "forms/RegistrationForm.json")
        // The integer setting is widened to Long for lastUpdated.
        lastUpdated = SettingsStrings.NNSettingsInt("RegistrationFormLastUpdated").toLong()
        // startForm runs last, after localLocation and lastUpdated are set.
        startForm(SettingsStrings.NNSettingsUrl("RegistrationFormURL"))
    }
}
