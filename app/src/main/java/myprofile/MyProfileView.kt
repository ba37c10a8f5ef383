package myprofile

import mvp.ActivityView

/** My profile: the new email and its confirmation, each valid or in error, and the update button. */
interface MyProfileView : ActivityView {
    fun showEmailError(error: String)
    fun showEmailValid()
    fun showConfirmEmailError(error: String)
    fun showConfirmEmailValid()
    fun enableButton()
    fun disableButton()
}
