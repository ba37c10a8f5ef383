package staff

import mvp.BasePresenter
import preferences.PreferenceStore

/**
 * The staff discount: the email typed must be the one the discount link was issued to (its JWT's
 * `sub`, kept as `staffEmail`). Confirmed, the user is staff (`userIsStaff`) and the basket sends the
 * link's payload with the discount item (`StaffDiscountPromoItemJSON`) for the server to apply.
 */
class StaffDiscountPresenter : BasePresenter<StaffDiscountView>() {

    /** Whether [email] is the link's, case and surrounding spaces aside. */
    fun isStaffEmail(email: String): Boolean {
        val issued = PreferenceStore.getString("staffEmail")?.trim().orEmpty()
        return issued.isNotEmpty() && issued.equals(email.trim(), ignoreCase = true)
    }

    /** Continue: the link's email confirms the user as staff and the screen closes; another is refused. */
    fun confirm(email: String): Boolean {
        if (!isStaffEmail(email)) {
            view?.showEmailError()
            return false
        }
        PreferenceStore.putBoolean("userIsStaff", true)
        PreferenceStore.putBoolean("showStaffDiscountUI", false)
        view?.finishActivity()
        return true
    }
}
