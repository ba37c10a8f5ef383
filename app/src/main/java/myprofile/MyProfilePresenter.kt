package myprofile

import mvp.LoaderView

/** My profile's presenter: checks the new email and its confirmation, and updates the account's email. */
interface MyProfilePresenter : LoaderView<MyProfileView> {
    fun onEmailChanged(email: String, confirmation: String)
    fun onConfirmationChanged(email: String, confirmation: String)
    fun updateEmail(email: String, confirmation: String)
}
