package moremenu

/** The app's More screen's presenter. */
class MorePresenter : BaseMorePresenter<MoreView>()
