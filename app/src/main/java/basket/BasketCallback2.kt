package basket

/** The checkout's presenter, as the sign-in screen opened from the basket asks it to go on. */
interface BasketCallback2 {
    fun goToSavedCards()
    fun goToResetPassword(email: String)
}
