package passwordreset

import android.view.View
import android.widget.EditText
import com.google.android.material.textfield.TextInputLayout
import com.nordevio.orderandpay.signin.password.ForgottenPasswordFragment

/** Leaving the email field shows whether the email is valid, once the user has typed in it. */
class EmailFocusChangeListener(
    private val fragment: ForgottenPasswordFragment,
    private val editText: EditText,
    private val layout: TextInputLayout,
    private val view: View,
) : View.OnFocusChangeListener {
    override fun onFocusChange(v: View?, hasFocus: Boolean) {
        if (hasFocus || v != view || !fragment.hasUserEdited) return
        fragment.showEmailValidation(editText, layout, fragment.presenter?.isValidEmail(editText.text.toString()) == true)
    }
}
