package menu

/** The More screen, as its saved cards ask it for the card entry. */
interface MoreMenuListener {
    fun openCardCapture()
}
