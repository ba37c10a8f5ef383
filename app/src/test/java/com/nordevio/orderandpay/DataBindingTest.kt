/*
 * Checks the app's data-binding mapper in two ways. It opens the reset-password screen through
 * MoreActivity's action intent and finds the binding from a served form field. It also asks
 * DataBinderMapperImpl directly which layout id a root tag names.
 */
package com.nordevio.orderandpay

import android.view.View
import androidx.databinding.DataBindingUtil
import com.nordevio.orderandpay.base.Screens
import com.nordevio.orderandpay.databinding.FragmentResetPasswordBinding
import com.nordevio.orderandpay.more.MoreActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

/** The data-binding layouts, bound through DataBinderMapperImpl as DataBindingUtil loads it. */
@RunWith(RobolectricTestRunner::class)
class DataBindingTest {

    @Test
    fun theResetScreenIsBoundThroughTheAppsMapperAndLaysItsFormInTheBoundContainer() {
        val server = Screens.startServer()
        try {
            // The action string selects the reset-password screen and carries the email address.
            val more = Robolectric.buildActivity(MoreActivity::class.java,
                MoreActivity.createIntent(RuntimeEnvironment.getApplication(), "NN4MWS::GOTO_RESET_PASSWORD::ann@example.com")).setup().get()
            // The form rows are served, so the field tagged with the password placeholder exists
            // only after a wait.
            Screens.waitFor { more.window.decorView.findViewWithTag<View>("{PASSWORD}") != null }
            val field = more.window.decorView.findViewWithTag<View>("{PASSWORD}")
            // findBinding walks up from the field to the nearest bound root view; a null result
            // fails the test here through !!.
            val binding = DataBindingUtil.findBinding<FragmentResetPasswordBinding>(field)!!
            // The served form's rows are laid in the bound layout's container.
            assertTrue(generateSequence(field.parent) { it.parent }.any { it === binding.resetPasswordFormContainer })
        } finally {
            Screens.stop(server)
        }
    }

    @Test
    fun aRootTagNamesItsLayoutAndAnyOtherTagNone() {
        val mapper = DataBinderMapperImpl()
        // Tags have the form layout/<name>_0; a name with no binding, such as sign_in, and a null
        // tag both give 0.
        assertEquals(R.layout.fragment_reset_password, mapper.getLayoutId("layout/fragment_reset_password_0"))
        assertEquals(R.layout.partial_input_field, mapper.getLayoutId("layout/partial_input_field_0"))
        assertEquals(0, mapper.getLayoutId("layout/sign_in_0"))
        assertEquals(0, mapper.getLayoutId(null))
    }
}
