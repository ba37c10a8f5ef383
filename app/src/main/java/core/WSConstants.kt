package core

object WSConstants {
    /** The ales listed for a pub: all of them, or those matching the selected ales. */
    enum class AleSearchType { UNREFINED, REFINED }

    /** Where a sign-in screen was opened from: the More screen, or the basket's checkout. */
    enum class SignInMode { MORE_MENU, CHECKOUT }
}
