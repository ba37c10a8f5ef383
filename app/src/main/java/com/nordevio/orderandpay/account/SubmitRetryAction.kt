package com.nordevio.orderandpay.account

// Resubmits the account update once the user has signed in again
class SubmitRetryAction(private val fragment: AccountUpdateFragment) : () -> Unit {
    /**
     * This reruns the full submit, so the loader shows again and another SESSION_EXPIRED asks for
     * sign-in again.
     */
    override fun invoke() {
        fragment.submitAccountUpdate()
    }
}
