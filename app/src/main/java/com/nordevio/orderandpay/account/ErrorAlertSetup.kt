/*
 * Fills in the dialog for a failed account update: a fixed title, the given message or a general
 * fallback when it is null, a visible image, no cancelling and a positive button.
 */
package com.nordevio.orderandpay.account

import dialogs.DialogBuilder as AlertConfig
import settings.NNSettingsString
import extensions.show

// Configures the dialog shown when the account update fails
class ErrorAlertSetup(private val message: String?) : (AlertConfig) -> Unit {
    override fun invoke(alertSetup: AlertConfig) {
        alertSetup.setTitle(NNSettingsString("AccountUpdateErrorAlertTitle"))
        alertSetup.setMessage(message ?: NNSettingsString("AccountGeneralError"))
        alertSetup.imageView.show()
        alertSetup.setCancelable(false)
        alertSetup.setPositiveButton()
    }
}
