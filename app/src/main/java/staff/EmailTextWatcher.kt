package staff

import android.widget.EditText
import com.nordevio.orderandpay.databinding.ActivityStaffDiscountBinding
import com.nordevio.orderandpay.staffdiscount.StaffDiscountActivity

/** The staff email as it is typed: the link's email shows valid, anything else shows plain. */
class EmailTextWatcher(
    private val activity: StaffDiscountActivity,
    private val editText: EditText,
    private val binding: ActivityStaffDiscountBinding,
) : (String) -> Unit {
    override fun invoke(text: String) {
        if (activity.presenter.isStaffEmail(text)) activity.showEmailValid()
        else activity.resetEmailField(editText, binding.emailInputLayout)
    }
}
