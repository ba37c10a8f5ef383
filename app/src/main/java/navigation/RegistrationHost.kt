package navigation

/** The More screen that hosts the registration, told when the account is made. */
interface RegistrationHost {
    fun onRegistrationComplete()
}
