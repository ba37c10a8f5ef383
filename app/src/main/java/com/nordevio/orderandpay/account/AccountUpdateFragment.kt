/*
 * Shows an editable account-details form and submits it to update the signed-in user. It builds on
 * WSFormsFragment. onCreateView hands over the form container. onViewCreated sets the form's local
 * file and lastUpdated value before calling startForm with a remote URL. prepopulate fills the
 * fields from the current user. A button press submits only once isFormCompleted() passes. The
 * entered values go to UserManager.update: success navigates back with a snackbar, an expired
 * session re-authenticates and then reruns the submit through SubmitRetryAction, and any other
 * failure shows an ErrorAlertSetup dialog.
 */
package com.nordevio.orderandpay.account

import framework.ActionBuilder as ActivityAction
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import app.AppContext
import com.nordevio.orderandpay.base.WSFormsFragment
import com.nordevio.orderandpay.databinding.FragmentAccountUpdateBinding
import settings.NNSettingsInt
import settings.NNSettingsString
import settings.NNSettingsUrl
import user.UserManager
import utils.ColorResolver.jsonFileDir

class AccountUpdateFragment : WSFormsFragment() {

    companion object {
        fun createInstance(): AccountUpdateFragment {
            return AccountUpdateFragment()
        }
    }

    override fun onCreateView(
            inflater: LayoutInflater,
            container: ViewGroup?,
            savedInstanceState: Bundle?
    ): View? {

        val binding = FragmentAccountUpdateBinding.inflate(inflater)

        // formLayout is assigned here because onCreateView runs before onViewCreated, so the
        // container already exists when startForm runs.
        formLayout = binding.accountUpdateFormContainer

        return binding.root
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        activity?.invalidateOptionsMenu()
        activityView?.setToolbarTitle(NNSettingsString("MyJDAccountDetailsRowTitle"))

        // localLocation and lastUpdated are both set before startForm, which is called last in
        // this method.
        localLocation = jsonFileDir(AppContext.getContext(), "forms/AccountUpdateForm.json")
        lastUpdated = NNSettingsInt("EditAccountDetailsFormDate").toLong()
        startForm(NNSettingsUrl("EditAccountDetailsFormRemoteURL"))
    }

    override fun prepopulate() {
        super.prepopulate()
        // Each field calls UserManager.user() again; with no user, every field gets an empty
        // string.
        addValueToFormDataAndField("{FIRST_NAME}", UserManager.user()?.firstName ?: "")
        addValueToFormDataAndField("{LAST_NAME}", UserManager.user()?.lastName ?: "")
        addValueToFormDataAndField("{EMAIL}", UserManager.user()?.email ?: "")
        // The confirm field gets the same email, so the two fields start out matching.
        addValueToFormDataAndField("{CONFIRM_EMAIL}", UserManager.user()?.email ?: "")
    }

    override fun buttonCallback(buttonType: String?) {
        // An incomplete form makes the press do nothing, and buttonType is ignored.
        if(isFormCompleted()) {
            activityView?.dismissKeyboard()
            submitAccountUpdate()
        }
    }

    fun submitAccountUpdate() {
        // The loader is hidden on success or on a non-session failure; on SESSION_EXPIRED it stays
        // visible while authUser runs.
        activityView?.showLoader()

        // Flattens each form entry to its key and inner value, so the map passed to update holds
        // plain values rather than field entries.
        val formDataPair = formData.map { Pair(it.key, it.value.value) }.toMap()

        UserManager.update(
            formData = formDataPair,
            success = { user ->
                activityView?.let { view ->
                    view.hideLoader()
                    view.performAction(ActivityAction.buildAction("GOTO_MORE"))
                    view.showSnackbar(NNSettingsString("successfullyUpdatedDetailsMessage"))
                }
            },
            failure = { message ->
                if (message ?: "" == "SESSION_EXPIRED") {
                    // Re-authenticate, then retry the update
                    activityView?.authUser("GOTO_ACCOUNT_DETAILS", SubmitRetryAction(this))
                } else {
                    // ErrorAlertSetup falls back to a general message when message is null.
                    activityView?.hideLoader()
                    activityView?.showDialog(ErrorAlertSetup(message))
                }
            }
        )
    }
}
