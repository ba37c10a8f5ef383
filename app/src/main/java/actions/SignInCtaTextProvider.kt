package actions

/** The settings key of the checkout pre-sign-in screen's sign-in button. */
object SignInCtaTextProvider : () -> String {
    override fun invoke(): String = "PreSignInCheckoutSignInCTAText"
}
