package moremenu

/** The app's More screen's presenter. */
class MorePresenter : BaseMorePresenter<MoreView>() {

    /**
     * After signing in again with the saved credentials failed ([message]): a session still kept goes on with [action]
     * (true), as a request it no longer covers signs in again; without one, false.
     */
    fun attemptToRenewSession(message: String?, action: String, callback: (Boolean) -> Unit) =
        callback(!preferences.PreferenceStore.getString("sessionToken").isNullOrEmpty())
}
