package staff

import mvp.ActivityView

/** What the staff discount's presenter asks of its screen. */
interface StaffDiscountView : ActivityView {
    fun displayTermsAndConditions()
    fun showEmailError()
    fun showEmailValid()
    fun setContinueButton()
}
