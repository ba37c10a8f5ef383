package staff

import android.view.View
import android.widget.EditText
import com.nordevio.orderandpay.databinding.ActivityStaffDiscountBinding
import com.nordevio.orderandpay.staffdiscount.StaffDiscountActivity

/** The staff email field: focused, its error is cleared; left, it is checked against the link's email. */
class EmailFocusListener(
    private val activity: StaffDiscountActivity,
    private val editText: EditText,
    private val binding: ActivityStaffDiscountBinding,
) : View.OnFocusChangeListener {
    override fun onFocusChange(v: View?, hasFocus: Boolean) {
        when {
            hasFocus -> activity.resetEmailField(editText, binding.emailInputLayout)
            activity.presenter.isStaffEmail(editText.text.toString()) -> activity.showEmailValid()
            else -> activity.showEmailError()
        }
    }
}
