package myprofile

import android.widget.EditText
import com.google.android.material.textfield.TextInputLayout
import com.nordevio.orderandpay.signin.password.ForgottenPasswordFragment

/** The forgotten password's email as it is typed: a valid email shows valid and makes the send button active. */
class EmailTextWatcher(
    private val fragment: ForgottenPasswordFragment,
    private val editText: EditText,
    private val layout: TextInputLayout,
) : (String) -> Unit {
    override fun invoke(text: String) {
        fragment.hasUserEdited = true
        val valid = fragment.presenter?.isValidEmail(text) == true
        if (valid) fragment.showValidState(editText, layout) else fragment.showDefaultState(editText, layout)
        fragment.setSendButtonActive(valid)
    }
}
