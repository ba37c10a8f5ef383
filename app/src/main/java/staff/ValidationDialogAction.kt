package staff

import com.nordevio.orderandpay.staffdiscount.StaffDiscountActivity
import preferences.PreferenceStore

/** After a refused staff check: the link's state is dropped and the screen closes. */
class ValidationDialogAction(private val activity: StaffDiscountActivity) : () -> Unit {
    override fun invoke() {
        PreferenceStore.remove("staffDiscountPayload")
        PreferenceStore.remove("showStaffDiscountUI")
        activity.finish()
    }
}
