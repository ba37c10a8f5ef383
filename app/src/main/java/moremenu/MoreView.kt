package moremenu

/** The app's More screen: the More list, and the account screens it opens over it. */
interface MoreView : BaseMoreView {
    fun openAccountDetails()
    fun openCardCapture()
}
