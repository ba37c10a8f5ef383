package signin

/** The checkout's presenter, told when a registration from the checkout is complete. */
interface RegistrationPresenter {
    fun onRegistrationComplete()
}
